// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): hands out controller builders.
package com.facebook.drawee.backends.pipeline;

public class Fresco {
    /**
     * Needs no Fresco.initialize call, unlike Fresco, which fails without it.
     */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
