// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): a drawee view with a fit-center hierarchy.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class SimpleDraweeView extends DraweeView<GenericDraweeHierarchy> {
    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML hierarchy attributes are ignored here, unlike Fresco.
        setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources()).build());
    }
}
