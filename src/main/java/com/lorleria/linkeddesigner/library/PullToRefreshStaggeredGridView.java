/*
 * Makes a vertical pull-to-refresh container around a StaggeredGridView, built on
 * PullToRefreshBase. Each constructor installs a do-nothing refresh listener, so a listener is set
 * even if the caller never supplies one. The base class obtains the grid through
 * createRefreshableView and asks isReadyForPullStart and isReadyForPullEnd whether the grid sits
 * at its first or last item before a drag may pull. On API 9 and up the grid is an
 * OverScrollGridView that passes overscroll events to OverScrollHelper after its superclass has
 * handled them.
 */
package com.lorleria.linkeddesigner.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.lorleria.linkeddesigner.R;

public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {
    /**
     * Shared, stateless listener whose onRefresh does nothing; callers can replace it with
     * setOnRefreshListener.
     */
    private static final OnRefreshListener<StaggeredGridView> EMPTY_LISTENER = new OnRefreshListener<StaggeredGridView>() {
        public void onRefresh(PullToRefreshBase<StaggeredGridView> PullToRefreshBase) {
            //什么也不做
        }
    };

    public PullToRefreshStaggeredGridView(Context context) {
        super(context);
        setOnRefreshListener(EMPTY_LISTENER);
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(EMPTY_LISTENER);
    }

    public PullToRefreshStaggeredGridView(Context context, Mode mode) {
        super(context, mode);
        setOnRefreshListener(EMPTY_LISTENER);
    }

    public PullToRefreshStaggeredGridView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        setOnRefreshListener(EMPTY_LISTENER);
    }

    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }


    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return this.createGridView(context, attrs);
    }

    /**
     * Only delegates to the superclass, which restores the saved state.
     */
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    protected StaggeredGridView createGridView(Context context, AttributeSet attrs) {
        StaggeredGridView view;
        // Below API 9 a plain StaggeredGridView is created, so overscroll is not reported.
        if (Build.VERSION.SDK_INT >= 9) {
            view = new PullToRefreshStaggeredGridView.OverScrollGridView(context, attrs);
        } else {
            view = new StaggeredGridView(context, attrs);
        }

        // A fixed id lets Android save and restore the grid's state with the view hierarchy.
        view.setId(R.id.gridview);
        return view;
    }

    protected void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);
    }

    protected boolean isReadyForPullStart() {
        View firstVisibleChild = this.getRefreshableView().getChildAt(0);
        // Parsed as (position is 0 and child present) ? top >= 0 : false, so the pull can start
        // only when the first item is showing and its top edge is not scrolled above the grid. An
        // empty grid gives false.
        return this.getRefreshableView().getFirstVisiblePosition() == 0 && firstVisibleChild != null ? firstVisibleChild.getTop() >= 0 : false;
    }

    protected boolean isReadyForPullEnd() {
        // The last laid-out child is the one at childCount - 1.
        int lastItemPosition = this.getRefreshableView().getChildCount() - 1;
        View lastVisibleChild = this.getRefreshableView().getChildAt(lastItemPosition);
        // The first test checks that the last adapter item is laid out; e.g. first visible 10 with
        // 6 children and 16 items gives 16 >= 16. The pull can then start only if that last
        // child's bottom fits within the grid's height; with no child the result is false.
        return this.getRefreshableView().getFirstVisiblePosition() + this.getRefreshableView().getChildCount() >= this.getRefreshableView().getAdapter().getCount() && lastVisibleChild != null ? lastVisibleChild.getBottom() <= this.getRefreshableView().getHeight() : false;
    }


    @TargetApi(9)
    final class OverScrollGridView extends StaggeredGridView {
        public OverScrollGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The superclass result is returned unchanged after OverScrollHelper has been told of
            // the scroll.
            boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverScrollHelper.onOverScroll(PullToRefreshStaggeredGridView.this, deltaX, scrollX, deltaY, this.getOverScrollRange(), isTouchEvent);
            return returnValue;
        }

        /**
         * Scrollable extent past the viewport: first child's height minus the height inside the
         * padding, clamped to 0, and 0 when there are no children.
         */
        private int getOverScrollRange() {
            return this.getChildCount() > 0 ? Math.max(0, this.getChildAt(0).getHeight() - (this.getHeight() - this.getPaddingBottom() - this.getPaddingTop())) : 0;
        }

        protected int findMotionRow(int x) {
            throw new AbstractMethodError();
        }

        protected void fillGap(boolean down) {
            throw new AbstractMethodError();
        }

        protected void setSelectionInt(int position) {
            throw new AbstractMethodError();
        }
    }
}
