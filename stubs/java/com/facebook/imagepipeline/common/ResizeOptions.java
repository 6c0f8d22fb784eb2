// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): the size an image is decoded to.
package com.facebook.imagepipeline.common;

public class ResizeOptions {
    public final int width;
    public final int height;

    /**
     * No check that width and height are positive, unlike Fresco.
     */
    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
