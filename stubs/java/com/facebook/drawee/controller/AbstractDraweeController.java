// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): shows its request's image in a view.
// Images from the network are handed to Universal-Image-Loader; files, content Uris and
// "res:///id" resources are shown directly.
package com.facebook.drawee.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of this controller get null for the id and image info, unlike Fresco, which passes the
 * controller's id and the decoded image's info.
 */
public class AbstractDraweeController implements DraweeController {
    private final ImageRequest request;
    private final List<ControllerListener> listeners = new ArrayList<>();

    public AbstractDraweeController(ImageRequest request) {
        this.request = request;
    }

    public void addControllerListener(ControllerListener listener) {
        listeners.add(listener);
    }

    public void removeControllerListener(ControllerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the image into the view and tells the listeners.
     */
    public void attach(ImageView view) {
        Uri uri = request == null ? null : request.getSourceUri();
        String scheme = uri == null ? null : uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            ImageLoader loader = ImageLoader.getInstance();
            if (!loader.isInited()) {
                loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
            }
            loader.displayImage(uri.toString(), view, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap image) {
                    finalImageSet();
                }

                @Override
                public void onLoadingFailed(String imageUri, View v, FailReason reason) {
                    failure(reason.getCause());
                }
            });
        } else if ("res".equals(scheme)) {
            view.setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            finalImageSet();
        } else if ("file".equals(scheme)) {
            view.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
            finalImageSet();
        } else if (scheme != null) {
            view.setImageURI(uri);
            finalImageSet();
        }
    }

    public void release() {
        for (ControllerListener listener : new ArrayList<>(listeners)) {
            listener.onRelease(null);
        }
    }

    private void finalImageSet() {
        for (ControllerListener listener : new ArrayList<>(listeners)) {
            listener.onFinalImageSet(null, null, null);
        }
    }

    private void failure(Throwable throwable) {
        for (ControllerListener listener : new ArrayList<>(listeners)) {
            listener.onFailure(null, throwable);
        }
    }
}
