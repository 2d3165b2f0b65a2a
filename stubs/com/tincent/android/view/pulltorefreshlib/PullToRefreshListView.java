// Stand-in for the app framework's com.tincent.android.view.pulltorefreshlib.PullToRefreshListView: a pull-to-refresh ListView.
package com.tincent.android.view.pulltorefreshlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** The loading layouts are the list's header and footer, so the first item is at position 1. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        mHeaderLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        mFooterLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(mHeaderLayout, null, false);
        listView.addFooterView(mFooterLayout, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getFirstVisiblePosition() == 0 && (mRefreshableView.getChildCount() == 0
                || mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        int last = mRefreshableView.getChildCount() - 1;
        return mRefreshableView.getLastVisiblePosition() >= mRefreshableView.getCount() - 1 && (last < 0
                || mRefreshableView.getChildAt(last).getBottom() <= mRefreshableView.getHeight());
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }
}
