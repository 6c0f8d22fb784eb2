package com.lorleria.linkeddesigner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List variant of the pull-to-refresh base: it scrolls vertically and puts the base's header
 * inside the list as its first row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The list takes the layout's attributes but an id of its own.
        listView.setId(android.R.id.list);
        // The header becomes the list's first row, so item positions start at 1.
        View header = getHeaderLayout();
        // A view can have only one parent, so the header is detached from this layout before the
        // list takes it.
        removeView(header);
        // The header starts at zero height, so its row takes no space.
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // The header row is not selectable and carries no data.
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        // An empty list, or one whose first row shows in full (the list drops the hidden header row once scrolled).
        return first == null || listView.getFirstVisiblePosition() <= 1 && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        // With no children the index is -1, and getChildAt returns null for it, which counts as
        // ready.
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // An empty list, or one whose last row shows in full.
        return last == null || listView.getLastVisiblePosition() == listView.getCount() - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
