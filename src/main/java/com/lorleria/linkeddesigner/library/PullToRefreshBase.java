package com.lorleria.linkeddesigner.library;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a scrollable view between a header and a footer. Pulling the view down at its start, or
 * up at its end where the mode allows, past the header's height starts a refresh and calls the
 * listener; onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Key under which the LinearLayout's own state sits in the saved bundle.
     */
    private static final String STATE_SUPER = "ptr_super";
    // The header follows the finger at half its speed.
    private static final float FRICTION = 2f;

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    // No caller picks a style: the header and footer are plain text labels.
    public enum AnimationStyle {
    }

    public enum Orientation {
        VERTICAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Without a mode argument, both ends may pull.
     */
    private Mode mode = Mode.BOTH;
    private T refreshableView;
    private LoadingLayout header, footer;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean refreshing, dragging, fromStart;
    private float initialY;
    private int touchSlop, refreshHeight;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, mode);
    }

    @SuppressWarnings("unchecked")
    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp: at density 3 that is a 180 px header, reached after 360 px of finger travel.
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footer = new LoadingLayout(context, "上拉加载更多", "松开加载", "正在加载...");
        // super.addView is needed because this class's addView forwards into the refreshable view.
        // Header and footer start at height 0, hidden, and the refreshable view takes the rest by
        // weight.
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added between them, so the child order is header, view, footer.
        refreshableView = (T) createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    /**
     * Children given in a layout go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    final View getHeaderLayout() {
        return header;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Only one listener is active; setting either one clears the other.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Shows the header and calls the listener as a pull from the start would.
     */
    public final void setRefreshing() {
        startRefresh(true);
    }

    /**
     * Until this is called canPull stays false, so no pull or overscroll shows a header again.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        setHeaderScroll(0);
    }

    final boolean canPull(boolean start) {
        // DISABLED never pulls, PULL_FROM_START pulls only at the start, and BOTH at either end.
        // None pulls during a refresh.
        return !refreshing && (mode == Mode.BOTH || start && mode == Mode.PULL_FROM_START);
    }

    /**
     * Shows the header that many pixels tall for a positive value, the footer for a negative one,
     * and neither for 0.
     */
    final void setHeaderScroll(int value) {
        header.show(Math.max(value, 0));
        footer.show(Math.max(-value, 0));
    }

    private void startRefresh(final boolean start) {
        // Set before the header is sized so its label reads as refreshing.
        refreshing = true;
        setHeaderScroll(start ? refreshHeight : -refreshHeight);
        // Posted, so the listener runs after the current touch or onCreate finishes, and is looked
        // up at that time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An OnRefreshListener gets both directions, with no sign of which end was pulled.
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshBase.this);
                } else if (onRefreshListener2 != null && start) {
                    onRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
                } else if (onRefreshListener2 != null) {
                    onRefreshListener2.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackPull(event);
        // The child keeps the gesture until a pull begins; from then on this view takes the moves.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        // Consumes a gesture the child left while a start pull is possible, so later moves still
        // arrive here.
        return canPull(true) || dragging;
    }

    private void trackPull(MotionEvent event) {
        // For ACTION_DOWN this uses the previous gesture's start and is ignored.
        float distance = event.getY() - initialY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Direction is fixed once the slop is passed. Moving back the other way clamps to
                // 0 instead of switching ends.
                if (!dragging && Math.abs(distance) > touchSlop) {
                    // A pull starts once the finger passes the slop while the view is at that end.
                    fromStart = distance > 0;
                    dragging = canPull(fromStart) && (fromStart ? isReadyForPullStart() : isReadyForPullEnd());
                }
                if (dragging) {
                    // Example: 200 px of pull shows a 100 px header.
                    setHeaderScroll((int) ((fromStart ? Math.max(distance, 0) : Math.min(distance, 0)) / FRICTION));
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture counts as a release, so one past the threshold still refreshes.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Judged by the final position: pulling back below refreshHeight before
                    // release cancels the refresh.
                    if (Math.abs(distance) / FRICTION >= refreshHeight) {
                        startRefresh(fromStart);
                    } else {
                        setHeaderScroll(0);
                    }
                }
                break;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        // Subclass state goes into the same bundle, after the super state.
        onSaveInstanceState(bundle);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the bundle written by onSaveInstanceState above.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
        onRestoreInstanceState(bundle);
    }

    /**
     * Lets a subclass keep its own state in the bundle this view saves.
     */
    protected void onSaveInstanceState(Bundle saveState) {
    }

    protected void onRestoreInstanceState(Bundle savedState) {
    }

    /**
     * Header or footer: one line of text that says whether letting go will refresh.
     */
    private class LoadingLayout extends TextView {
        private final CharSequence pullLabel, releaseLabel, refreshingLabel;
        private CharSequence shown;

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel, CharSequence refreshingLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            setGravity(Gravity.CENTER);
        }

        void show(int height) {
            // Refreshing wins over release, and release over pull.
            CharSequence label = refreshing ? refreshingLabel : height >= refreshHeight ? releaseLabel : pullLabel;
            // Comparing by identity is enough because the labels are fixed instances. An unchanged
            // height and label skip a layout pass.
            if (height == getLayoutParams().height && label == shown) {
                return;
            }
            shown = label;
            setText(label);
            // Relies on the params set when init added this view.
            getLayoutParams().height = height;
            requestLayout();
        }

        // A list measures a row of height 0 to its text's height: the header keeps the height it is given.
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
        }
    }
}
