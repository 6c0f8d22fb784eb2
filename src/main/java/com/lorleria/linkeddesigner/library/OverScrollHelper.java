package com.lorleria.linkeddesigner.library;

/**
 * Lets a fling that runs past an edge of the refreshable view show that edge's header or footer
 * by the overshoot; pulls by touch are handled by PullToRefreshBase itself.
 */
final class OverScrollHelper {

    private OverScrollHelper() {
    }

    static void onOverScroll(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                             boolean isTouchEvent) {
        // With a range of 0, any positive overshoot counts as past the end.
        onOverScroll(view, deltaX, scrollX, deltaY, scrollY, 0, isTouchEvent);
    }

    static void onOverScroll(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                             int scrollRange, boolean isTouchEvent) {
        // Touch pulls are tracked by PullToRefreshBase. Nothing shows while a refresh runs or when
        // pulling is disabled.
        if (isTouchEvent || !view.canPull(true)) {
            return;
        }
        int newScrollY = scrollY + deltaY;
        // Example: scrollY 0 and deltaY -30 give a 30 px header. With a range of 500, a new
        // position of 540 gives a 40 px footer.
        if (newScrollY < 0) {
            view.setHeaderScroll(-newScrollY);
        } else if (newScrollY > scrollRange && view.canPull(false)) {
            view.setHeaderScroll(scrollRange - newScrollY);
        } else {
            view.setHeaderScroll(0);
        }
    }
}
