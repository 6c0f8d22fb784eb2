// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): an ImageView that shows what its controller loads.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

public class DraweeView<DH extends GenericDraweeHierarchy> extends ImageView {
    private DH hierarchy;
    private DraweeController controller;

    public DraweeView(Context context) {
        super(context);
    }

    public DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHierarchy(DH hierarchy) {
        this.hierarchy = hierarchy;
        hierarchy.attach(this);
    }

    /**
     * Gives null before setHierarchy; Fresco's holder checks the hierarchy and throws instead.
     */
    public DH getHierarchy() {
        return hierarchy;
    }

    public void setController(DraweeController controller) {
        if (this.controller instanceof AbstractDraweeController && this.controller != controller) {
            ((AbstractDraweeController) this.controller).release();
        }
        this.controller = controller;
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).attach(this);
        }
    }

    public DraweeController getController() {
        return controller;
    }
}
