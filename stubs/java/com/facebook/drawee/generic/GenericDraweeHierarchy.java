// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): the scale type and placeholder of a drawee view,
// and where its image lies.
package com.facebook.drawee.generic;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {
    private final ScalingUtils.ScaleType scaleType;
    private ImageView view;
    private Drawable placeholder;

    GenericDraweeHierarchy(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Called by the view that takes this hierarchy.
     */
    public void attach(ImageView view) {
        this.view = view;
        view.setScaleType(scaleType.getImageViewScaleType());
        if (placeholder != null && view.getDrawable() == null) {
            view.setImageDrawable(placeholder);
        }
    }

    public void setPlaceholderImage(int resId) {
        // Throws NullPointerException before attach, since resources come from the view; Fresco's
        // hierarchy has its own resources.
        setPlaceholderImage(view.getResources().getDrawable(resId));
    }

    public void setPlaceholderImage(Drawable drawable) {
        placeholder = drawable;
        if (view != null && view.getDrawable() == null) {
            view.setImageDrawable(drawable);
        }
    }

    /**
     * The image's rectangle in view coordinates; empty while there is no image.
     */
    public void getActualImageBounds(RectF outBounds) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            outBounds.setEmpty();
            return;
        }
        outBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        view.getImageMatrix().mapRect(outBounds);
        outBounds.offset(view.getPaddingLeft(), view.getPaddingTop());
    }
}
