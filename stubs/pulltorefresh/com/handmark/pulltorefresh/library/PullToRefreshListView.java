package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the pull-to-refresh library's list: a ListView whose first row is the start label
 * row (so item positions count from 1) and whose last row is the end label row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        refreshableView.addHeaderView(wrap(rows[0]), null, false);
        refreshableView.addFooterView(wrap(rows[1]), null, false);
    }

    /** A hidden row must not keep its height in the list, so each sits in a FrameLayout. */
    private FrameLayout wrap(View row) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(row);
        return frame;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    @Override
    protected boolean isAtStart() {
        ListView list = refreshableView;
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isAtEnd() {
        ListView list = refreshableView;
        int last = list.getChildCount() - 1;
        return last < 0 || list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
