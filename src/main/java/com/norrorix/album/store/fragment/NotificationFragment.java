/*
 * Lists notifications from NotificationDao inside MainMessageActivity, using the same build-once
 * view and position-keeping scheme as the message list. The DAO is read on the calling thread,
 * with no loader animation. notifyData reloads and shifts the saved position by the rows added.
 * The static intance field is cleared in onDestroy only if it still refers to this fragment.
 */
package com.norrorix.album.store.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainMessageActivity;
import com.norrorix.album.store.adapter.NotificationAdapter;
import com.norrorix.album.store.bean.NotificationInfo;
import com.norrorix.album.store.db.NotificationDao;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;

public class NotificationFragment extends BaseFragment {
    private boolean isPrepared;
    private View msgView;
    private NotificationAdapter adapter;
    private ArrayList<NotificationInfo> notificationList = new ArrayList<>();
    private ListView listView;
    public static NotificationFragment intance;

    @Override
    protected void lazyLoad() {
        // Loads only while the list is empty, so later visibility changes keep the rows already
        // shown.
        if (isPrepared && isVisible) {
            if (notificationList.size() == 0) {
                notificationList = NotificationDao.getInstan(MainMessageActivity.intance).getNotificationList(MainMessageActivity.intance);
                showUI();
            }
        }
    }

    /**
     * A new adapter is set each time, then the list scrolls back to the saved row, offset by
     * height pixels for newly added rows.
     */
    void showUI() {
        adapter = new NotificationAdapter(MainMessageActivity.intance, notificationList);
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(scrollPos, scrollTop + height);
    }

    void initUI() {
        msgView = MainMessageActivity.intance.getLayoutInflater().inflate(R.layout.magic_tab, null);
        listView = (ListView) msgView.findViewById(R.id.listView);
        listView.setDividerHeight(0);
        listView.setOnScrollListener(new OnScrollListenerImpl());
    }

    /**
     * height stays 0 until notifyData runs, so the first showUI restores the exact saved position.
     */
    int height = 0;

    public void notifyData() {
        if (MainMessageActivity.intance != null && !MainMessageActivity.intance.isFinishing()) {
            if (adapter != null) {
                DisplayMetrics dm = MainMessageActivity.intance.getResources().getDisplayMetrics();
                // Rows are taken as 70dp plus 1 px. For example, at density 2 with 4 new
                // notifications, height is (140 + 1) × 4 = 564 px.
                height = (int) (dm.density * 70) + 1;
                ArrayList<NotificationInfo> notificationInfos = NotificationDao
                        .getInstan(MainMessageActivity.intance).getNotificationList(MainMessageActivity.intance);
                height = height * (notificationInfos.size() - notificationList.size());
                notificationList.clear();
                notificationList = notificationInfos;
                showUI();
            }
        }
    }

    private int scrollPos = 0, scrollTop = 0;

    class OnScrollListenerImpl implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The first child's top edge is recorded only when the list has items; a missing child
            // gives 0.
            if (notificationList.size() != 0) {
                View v = listView.getChildAt(0);
                scrollTop = (v == null) ? 0 : v.getTop();
            }

            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    scrollPos = listView.getFirstVisiblePosition();
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (MainMessageActivity.intance != null && !MainMessageActivity.intance.isFinishing()) {
            intance = this;
            // The first call builds and loads the view. Later calls detach the cached view so it
            // can be attached to the new container.
            if (msgView == null) {
                isPrepared = true;
                initUI();
                lazyLoad();
            } else {
                // 防止多次切换出现：The specified child already has a parent. You must call removeView() on the child's parent first.
                ViewGroup parent = (ViewGroup) msgView.getParent();
                if (parent != null) {
                    parent.removeView(msgView);
                }
            }
        }
        return msgView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static field is cleared only when it still points at this instance, so destroying an
        // older fragment does not drop a newer one.
        if (intance == this) {
            intance = null;
        }
    }
}
