/*
 * Makes a vertical pull-to-refresh container that wraps a ScrollView by plugging it into
 * PullToRefreshBase. The base class asks createRefreshableView for the inner view, then uses the
 * two isReadyFor methods to decide whether a drag may start a pull from the top or from the
 * bottom. On API 9 and up the inner view is an OverScrollScrollView that reports each overscroll
 * to OverScrollHelper, so flings past an edge can also trigger the pull behaviour.
 */
package com.lorleria.linkeddesigner.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.lorleria.linkeddesigner.R;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready only when the scroll view is exactly at its top, with no scroll offset.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = getRefreshableView().getChildAt(0);
        return scrollViewChild != null && getRefreshableView().getScrollY() >= (scrollViewChild.getHeight() - getHeight());
    }

    protected ScrollView createScrollView(Context context, AttributeSet attrs) {
        ScrollView scrollView;
        // Below API 9 a plain ScrollView is used, so overscroll is not reported there.
        if (Build.VERSION.SDK_INT >= 9) {
            scrollView = new OverScrollScrollView(context, attrs);
        } else {
            scrollView = new ScrollView(context, attrs);
        }

        // A fixed id lets Android save and restore the scroll view's state with the view
        // hierarchy.
        scrollView.setId(R.id.scrollview);
        return scrollView;
    }

    @TargetApi(9)
    final class OverScrollScrollView extends ScrollView {
        public OverScrollScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                       boolean isTouchEvent) {

            // The superclass applies the scroll first; the helper is told afterwards, and the
            // superclass result is returned unchanged.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverScrollHelper.onOverScroll(PullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY, getOverScrollRange(), isTouchEvent);
            return returnValue;
        }

        /**
         * How far the content can scroll: child height minus the visible area inside the padding;
         * e.g. child 1500, height 1000, padding 20 and 20, giving 1500 - 960 = 540. It is clamped
         * to 0 when the content is shorter, and is 0 with no child.
         */
        private int getOverScrollRange() {
            return getChildCount() > 0 ? Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop())) : 0;
        }
    }
}
