/*
 * Lays out one view per adapter item in two columns, each item going under whichever column is
 * shorter so far, and scrolls by moving the children rather than the view itself. populate
 * rebuilds the children when the adapter is set or reports a change. onMeasure and onLayout then
 * repeat the same column choice, so sizes and positions agree. Touch moves go through overScrollBy
 * into onOverScrolled, which shifts every child and updates scrollOffset, the shared scroll state
 * that onLayout reapplies and clamps.
 */
package com.lorleria.linkeddesigner.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Grid of two columns in which each item keeps its own height and goes under the shorter column.
 * It holds a view for every item of its adapter and scrolls them by touch through overScrollBy.
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

    private static final int COLUMN_COUNT = 2;

    private ListAdapter adapter;
    /**
     * Rebuilds every child on any change or invalidation, since the grid keeps no views to update
     * in place.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };
    private final int touchSlop;
    /**
     * scrollOffset is how far the content is pushed up, from 0 to getScrollRange(); contentHeight
     * is the stacked column height plus padding from the last measure.
     */
    private int scrollOffset, contentHeight;
    private float lastY;
    private boolean dragging;

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unhooked first, so its later changes no longer rebuild this grid.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        populate();
    }

    // Items are never selected in this grid.
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public int getFirstVisiblePosition() {
        // Walks children in adapter order and returns the first whose bottom is below the view's
        // top edge; with no such child it returns 0.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getBottom() > 0) {
                return i;
            }
        }
        return 0;
    }

    private void populate() {
        // Each item gets a fresh view from a null convertView; adding in layout skips per-child
        // layout requests, and the single requestLayout below covers them all.
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new SizedLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Index of the lowest column total, with ties going to the lower index: {0, 0} gives 0 and
     * {300, 200} gives 1.
     */
    private static int shortest(int[] columns) {
        int shortest = 0;
        for (int i = 1; i < columns.length; i++) {
            if (columns[i] < columns[shortest]) {
                shortest = i;
            }
        }
        return shortest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division drops the remainder, e.g. 721 px with no padding gives two columns of
        // 360.
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
        int[] columns = new int[COLUMN_COUNT];
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int height = child.getLayoutParams().height;
            // A fixed height in the params is kept exactly; WRAP_CONTENT or MATCH_PARENT, both
            // negative, lets the child choose its own height.
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), height >= 0
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Heights 300, 200 and 150 go to column 0, column 1 and column 1, leaving totals of
            // 300 and 350, so tallest is 350.
            int column = shortest(columns);
            columns[column] += child.getMeasuredHeight();
            tallest = Math.max(tallest, columns[column]);
        }
        contentHeight = tallest + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
        int[] columns = new int[COLUMN_COUNT];
        // Clamped because a smaller data set or a taller view can shrink the range below the
        // current offset.
        scrollOffset = Math.min(scrollOffset, getScrollRange());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gives the same column as onMeasure as long as the children and their measured
            // heights are unchanged since measuring.
            int column = shortest(columns);
            int childLeft = getPaddingLeft() + column * columnWidth;
            int childTop = getPaddingTop() + columns[column] - scrollOffset;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            columns[column] += child.getMeasuredHeight();
        }
    }

    private int getScrollRange() {
        // E.g. 1000 px of content in a 600 px view allows 400 px of scroll; content shorter than
        // the view gives 0.
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes the gesture from a child only after vertical travel past touchSlop since the down,
        // so taps still reach the child views.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (lastY - event.getY());
                dragging = dragging || Math.abs(delta) > touchSlop;
                if (dragging) {
                    // Moves lastY by only the whole pixels applied, so the truncated fraction
                    // carries into the next move.
                    lastY -= delta;
                    // With no overscroll allowed, overScrollBy clamps the new position to
                    // 0..getScrollRange() and passes it to onOverScrolled.
                    overScrollBy(0, delta, 0, scrollOffset, 0, getScrollRange(), 0, 0, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    clickItemAt((int) event.getX(), (int) event.getY());
                }
                dragging = false;
                break;
        }
        return true;
    }

    private void clickItemAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                // The child index equals the adapter position because populate adds one child per
                // item, in order.
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        for (int i = 0; i < getChildCount(); i++) {
            // Shifts each child by the change in offset, so child bounds stay in view coordinates
            // for clickItemAt; e.g. going from 100 to 150 moves every child up 50.
            getChildAt(i).offsetTopAndBottom(scrollOffset - scrollY);
        }
        scrollOffset = scrollY;
        invalidate();
    }

    public static class SizedLayoutParams extends ViewGroup.LayoutParams {
        public SizedLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
