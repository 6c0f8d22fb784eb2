// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): how the image is fitted into the view.
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {
    public static class ScaleType {
        /**
         * Only FIT_CENTER exists here, unlike Fresco's many scale types.
         */
        public static final ScaleType FIT_CENTER = new ScaleType(ImageView.ScaleType.FIT_CENTER);

        final ImageView.ScaleType imageViewScaleType;

        private ScaleType(ImageView.ScaleType imageViewScaleType) {
            this.imageViewScaleType = imageViewScaleType;
        }

        public ImageView.ScaleType getImageViewScaleType() {
            return imageViewScaleType;
        }
    }
}
