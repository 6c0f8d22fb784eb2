/*
 * ViewPager subclass whose two touch entry points wrap the superclass call. When an
 * IllegalArgumentException is raised, its stack trace is printed and the event is reported as not
 * handled.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 捕获触摸事件处理中抛出的 IllegalArgumentException 的 ViewPager。
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false after a failure means the pager does not intercept this event, so it keeps
     * going to the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean flag = false;
        try {
            flag = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return flag;
    }

    /**
     * Returning false after a failure tells the caller this event was not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        try {
            flag = super.onTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return flag;
    }
}
