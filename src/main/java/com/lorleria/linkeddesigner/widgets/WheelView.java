/*
 * A vertical picker that draws up to visibleItems rows of adapter text, centred on currentItem and
 * framed by two lines one item-height apart. Each drag of a whole item-height moves the current
 * item by one and carries the leftover distance forward. Every change goes through setCurrentItem,
 * which clamps the index and notifies the listeners in the order they were added. An adapter must
 * be set before any item can be chosen or drawn.
 */
package com.lorleria.linkeddesigner.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lorleria.linkeddesigner.widgets.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items with the current one in the middle, between two lines. Dragging by one
 * item's height moves to the next or previous item.
 */
public class WheelView extends View {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One row is 40 dp, for example 80 px at density 2.
     */
    private final int itemHeight;
    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Does not reset currentItem, so a shorter new adapter can leave it past the end until the
     * next setCurrentItem.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item, kept within the adapter's items, and tells the listeners if it changed.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null) {
            return;
        }
        // The index is clamped to the range 0 to count−1. With 10 items, 12 becomes 9 and −3
        // becomes 0. With an empty adapter, min gives −1 and max lifts it to 0.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        // Setting the same item does nothing, and listeners hear only real changes.
        if (index != currentItem) {
            int oldValue = currentItem;
            currentItem = index;
            invalidate();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, oldValue, currentItem);
            }
        }
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is visibleItems rows, for example 5 × 80 = 400 px. A parent's exact
        // or smaller limit can override it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(visibleItems * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(0xFFDFDFDF);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (viewAdapter == null) {
            return;
        }
        // Ascent is negative, so subtracting the midpoint of ascent and descent centres the glyphs
        // on each row's centre line.
        float baseline = (paint.descent() + paint.ascent()) / 2;
        // Integer halves mean an even count still draws an odd number of rows. A count of 4 gives
        // i from −2 to 2, which is five rows.
        for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
            int index = currentItem + i;
            if (index >= 0 && index < viewAdapter.getItemsCount()) {
                paint.setColor(i == 0 ? 0xFF333333 : 0xFF9B9B9B);
                canvas.drawText(viewAdapter.getItemText(index).toString(), getWidth() / 2f,
                        centerY + i * itemHeight - baseline, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down brings earlier items to the middle.
                int steps = (int) ((event.getY() - lastY) / itemHeight);
                if (steps != 0) {
                    // Only whole steps are consumed, so the 10 px left over counts toward the next
                    // move.
                    lastY += steps * itemHeight;
                    setCurrentItem(currentItem - steps);
                }
                break;
        }
        // Every event is consumed, including ACTION_UP, so the wheel keeps the whole gesture.
        return true;
    }
}
