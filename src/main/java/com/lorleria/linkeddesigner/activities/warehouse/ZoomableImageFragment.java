/*
 * Shows one full-size image that can be zoomed. onCreate reads the URL from the "REAL_URL"
 * argument, and onCreateView inflates the layout and calls setupView. setupView hides the detail
 * bar, attaches a ZoomAttacher to the image view at scale 1, and starts a Universal Image Loader
 * request whose callbacks show the progress bar while loading and hide it on success, failure or
 * cancel. The attacher is refreshed once the bitmap arrives and released in onDestroy.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.http.ZoomAttacher;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.lang.ref.WeakReference;

public class ZoomableImageFragment extends Fragment {

    private String imageUrl;
    private Context context;
    /**
     * The image view is held only weakly; setupView reads it right after creating the reference,
     * while the inflated view still holds it.
     */
    private WeakReference<ImageView> imageViewRef;
    private ProgressBar progressBar;
    private ZoomAttacher zoomAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            imageUrl = args.getString("REAL_URL");
        }
        // The application context is kept for the URI lookup in setupView.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_item_preview, null, false);
        setupView(view);
        return view;
    }

    private void setupView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        view.findViewById(R.id.item_detail_ll).setVisibility(View.GONE);
        imageViewRef = new WeakReference<ImageView>(
                (ImageView) view.findViewById(R.id.zoomable));
        // The attacher is created before any image is loaded, and it is shared with the loading
        // callback and onDestroy.
        zoomAttacher = new ZoomAttacher(imageViewRef.get());
        zoomAttacher.setScale(1.0f);
        // The app's ImageLoader helper builds the URI; its string form is then handed to the
        // Universal Image Loader singleton.
        Uri uri = ImageLoader
                .getImageUri(context, imageUrl, 1, 1, true);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(uri.toString(), imageViewRef.get(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                  FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                        // Refreshes the attacher after the bitmap is displayed, since it was set
                        // up before the image existed.
                        zoomAttacher.update();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // Swallows clicks on the detail bar
        view.findViewById(R.id.item_detail_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher created in setupView.
        zoomAttacher.cleanup();
    }
}
