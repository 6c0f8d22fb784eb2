// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): builds a hierarchy.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchyBuilder {
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.FIT_CENTER;

    public GenericDraweeHierarchyBuilder(Resources resources) {
    }

    public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /**
     * Ignored; Fresco shows this image while loading.
     */
    public GenericDraweeHierarchyBuilder setProgressBarImage(Drawable progressBarImage) {
        return this;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(scaleType);
    }
}
