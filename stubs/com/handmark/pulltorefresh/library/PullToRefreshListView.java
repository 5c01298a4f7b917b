// Stand-in for the handmark PullToRefresh library (com.handmark.pulltorefresh.library), written from the app's calls; not the vendor's code.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Small replacement for handmark's PullToRefreshListView: a ListView that refreshes when pulled
 * down from its top (see PullToRefreshBase). Its list holds, as the library's does, an empty
 * unselectable header row first, so the app's own rows and headers start at position 1, and an
 * empty unselectable footer row, added at its first setAdapter after the footers the app added.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs) {
            private boolean footerAdded;

            @Override
            public void setAdapter(ListAdapter adapter) {
                if (!footerAdded) {
                    footerAdded = true;
                    addFooterView(new FrameLayout(getContext()), null, false);
                }
                super.setAdapter(adapter);
            }
        };
        listView.setId(android.R.id.list);
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }
}
