/*
 * Turns image references into URIs and loads them into Fresco views. Absolute http URLs get a size
 * suffix appended, and any other string is treated as a path under the configured host's /api/v1/.
 * showImage then issues a resized, progressive Fresco request. loadImage and loadImageThumb have
 * identical bodies.
 */
package com.lorleria.linkeddesigner.util;

import com.facebook.drawee.backends.pipeline.Fresco;
import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

    public static Uri getImageUri(Context context, String url, int reWidth, int reHeight, boolean isItemImage){
        if(url.startsWith("http")){
            if(isItemImage){
                return Uri.parse(url + "@!large");
            }else{
                return Uri.parse(url + String.format("@!cn%s_%s_i3x", reWidth, reHeight));
            }
        }else{
            return Uri.parse(AppPreferences.getHost(context) + "/api/v1/" + url);
        }
    }

    public static void loadImage(Context context, SimpleDraweeView draweeView, String url, int width, int height,
                                 int reWidth, int reHeight, boolean isItemImage){

        // A null url still goes through showImage with an empty Uri, so the view gets a new
        // controller instead of keeping the old one.
        if(url != null){
            Uri uri = getImageUri(context, url, reWidth, reHeight, isItemImage);
            showImage(draweeView, uri, width, height);
        }else{
            showImage(draweeView, Uri.parse(""), width, height);
        }
    }

    public static void showImage(SimpleDraweeView draweeView, Uri uri, int width, int height){
        // width and height set the decode size through ResizeOptions; this is separate from the
        // reWidth and reHeight used in the URL suffix.
        ResizeOptions resizeOptions = new ResizeOptions(width, height);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(resizeOptions)
                .setProgressiveRenderingEnabled(true)
                .build();

        // Passing the old controller lets Fresco reuse it for this view.
        DraweeController controller2 = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setAutoPlayAnimations(true)
                .build();

        draweeView.setController(controller2);
        // Stores the shown Uri on the view as its tag.
        draweeView.setTag(uri);
    }

    /**
     * String version of getImageUri that returns null for a null url instead of requiring a
     * non-null one.
     */
    public static String getImageUrl(Context context, String url, int reWidth, int reHeight, boolean isItemImage){
        if(url == null){
            return null;
        }
        if(url.startsWith("http")){
            if(isItemImage){
                return url + "@!large";
            }else{
                return url + String.format("@!cn%s_%s_i3x", reWidth, reHeight);
            }
        }else{
            return AppPreferences.getHost(context) + "/api/v1/" + url;
        }
    }

    public static void loadImageThumb(Context context, SimpleDraweeView draweeView, String url, int width, int height,
                                      int reWidth, int reHeight, boolean isItemImage){
        if(url != null){
            Uri uri = getImageUri(context, url, reWidth, reHeight, isItemImage);
            showImage(draweeView, uri, width, height);
        }else{
            showImage(draweeView, Uri.parse(""), width, height);
        }
    }
}
