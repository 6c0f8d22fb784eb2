// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): builds an ImageRequest from a Uri or a
// drawable resource ("res:///id").
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
        return new ImageRequestBuilder(Uri.parse("res:///" + resId));
    }

    /**
     * Ignored; the image is not downsized as Fresco would.
     */
    public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        return this;
    }

    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(uri);
    }
}
