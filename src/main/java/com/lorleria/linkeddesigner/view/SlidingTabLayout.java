/*
 * A horizontal row of page titles that stays in step with a ViewPager. setViewPager reads the
 * pager's adapter once, making one equal-width, clickable title per page inside a LinearLayout
 * strip. It then listens to the pager: scroll callbacks store the page and offset that onDraw
 * reads to slide a 3 dp bar between titles, and page selection scrolls the row to the chosen
 * title. All three callbacks are forwarded to the listener set by setOnPageChangeListener. onDraw
 * also paints a 1 dp divider at the left edge of every title after the first.
 */
package com.lorleria.linkeddesigner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of page titles over a ViewPager: a tap on a title opens its page, and a bar under the titles
 * follows the pager as it scrolls. Dividers separate the titles.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_COLOR = 0xFFF2554C;

    private final LinearLayout strip;
    private final List<TextView> titleTextViews = new ArrayList<>();
    private final Paint paint = new Paint();
    /**
     * Pixels per dp, used for the title padding, the bar height and the divider width.
     */
    private final float density;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int dividerColor = 0x20000000;
    /**
     * The page at the left of the current scroll, as given by onPageScrolled. It indexes
     * titleTextViews in onDraw.
     */
    private int selectedPosition;
    /**
     * The fraction from 0 to 1 of the way toward the next page, from onPageScrolled.
     */
    private float selectionOffset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the full width when the titles are narrower than
        // the view.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Needs the pager's adapter to be set first. The titles are made from its count and page
     * titles at this moment, and any earlier titles are removed.
     */
    public void setViewPager(final ViewPager viewPager) {
        strip.removeAllViews();
        titleTextViews.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        // Padding of 12 dp on each side, for example 24 px at density 2.
        int padding = (int) (12 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, padding, padding, padding);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every title an equal share of the strip's width.
            strip.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            titleTextViews.add(title);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                selectedPosition = position;
                selectionOffset = positionOffset;
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Scrolls so the chosen title's left edge is at the row's left, clamped by the
                // scroll range.
                smoothScrollTo(titleTextViews.get(position).getLeft(), 0);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setDividerColors(int color) {
        dividerColor = color;
        invalidate();
    }

    /**
     * Returns the live list itself, so callers can style the titles. It is refilled by each
     * setViewPager.
     */
    public List<TextView> getTitleTextViews() {
        return titleTextViews;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setViewPager has made titles.
        if (titleTextViews.isEmpty()) {
            return;
        }
        int height = getHeight();
        View tab = titleTextViews.get(selectedPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (selectedPosition + 1 < titleTextViews.size()) {
            // Between two pages the bar slides from one title toward the next.
            View next = titleTextViews.get(selectedPosition + 1);
            // For example, titles at 0–200 and 200–400 with offset 0.5 give a bar from 100 to 300.
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        paint.setColor(INDICATOR_COLOR);
        // The bar is 3 dp tall and sits on the bottom edge.
        canvas.drawRect(left, height - 3 * density, right, height, paint);
        paint.setColor(dividerColor);
        for (int i = 1; i < titleTextViews.size(); i++) {
            int x = titleTextViews.get(i).getLeft();
            // Each divider is 1 dp wide and spans the middle half of the height, from one quarter
            // to three quarters.
            canvas.drawRect(x, height / 4f, x + density, height * 3 / 4f, paint);
        }
    }
}
