/*
 * Lists the current user's messages from MsgDao inside MainMessageActivity. The first visible
 * showing reads the DAO on a background thread and posts message 1, and the handler then hides the
 * loader and builds the adapter. notifyData rereads the DAO synchronously and restores the saved
 * position, shifted by the height of the rows added. The scroll listener keeps that position up to
 * date, and the static intance field points at the fragment whose view was last created.
 */
package com.norrorix.album.store.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainMessageActivity;
import com.norrorix.album.store.adapter.RMsgAdapter;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.MsgDao;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MsgFragment extends BaseFragment {
    private boolean isPrepared;
    private View msgView;
    public RMsgAdapter adapter;
    public ListView listView;
    private RelativeLayout load_view;
    private ImageView loadImage;
    private AnimationDrawable animationDrawable;
    public ArrayList<MessageInfo> msgList = new ArrayList<>();
    /**
     * These are written by the scroll listener and read by showUI, so a rebuilt adapter reopens at
     * the same row and pixel offset.
     */
    private int scrollPos = 0, scrollTop = 0;
    public static MsgFragment intance;

    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible) {
            if (MainMessageActivity.intance != null && !MainMessageActivity.intance.isFinishing()) {
                if (msgList.size() == 0) {
                    load_view.setVisibility(View.VISIBLE);
                    loadImage.setVisibility(View.VISIBLE);
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            // The DAO read runs off the main thread; the UI is built only after
                            // the handler receives message 1.
                            msgList = MsgDao.getInstan(MainMessageActivity.intance).getMsgList(GetNormalInfo.getIntance().getUserUid(MainMessageActivity.intance));
                            handler.sendEmptyMessage(1);
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * height is an extra pixel offset for setSelectionFromTop, covering rows added since the last
     * load. It stays 0 until notifyData runs.
     */
    int height = 0;

    public void notifyData() {
        if (MainMessageActivity.intance != null && !MainMessageActivity.intance.isFinishing()) {
            if (adapter != null) {
                DisplayMetrics dm = MainMessageActivity.intance.getResources().getDisplayMetrics();
                // Each row is taken as 70dp plus 1 px. For example, at density 3 with 3 new
                // messages, height is (210 + 1) × 3 = 633 px. Fewer messages than before make it
                // negative.
                height = (int) (dm.density * 70) + 1;
                ArrayList<MessageInfo> msgInfos = MsgDao.getInstan(
                        MainMessageActivity.intance).getMsgList(
                        GetNormalInfo.getIntance().getUserUid(
                                MainMessageActivity.intance));
                height = height * (msgInfos.size() - msgList.size());
                msgList.clear();
                msgList = msgInfos;
                showUI();
            }
        }
    }

    /**
     * Sets a new adapter, restores the saved position, then orders msgList by _id, largest first.
     * For example, ids 3, 7, 5 become 7, 5, 3.
     */
    void showUI() {
        adapter = new RMsgAdapter(MainMessageActivity.intance, msgList);
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(scrollPos, scrollTop + height);
        Collections.sort(msgList, new Comparator<MessageInfo>() {
            @Override
            public int compare(MessageInfo lhs, MessageInfo rhs) {
                return rhs._id - lhs._id;
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 1 is posted only by the loader thread in lazyLoad.
            case 1:
                load_view.setVisibility(View.GONE);
                loadImage.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                showUI();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Reuses the magic_tab layout but wires only the list and loader views. It inflates through
     * MainMessageActivity, so that activity must be alive.
     */
    void initUI() {
        msgView = MainMessageActivity.intance.getLayoutInflater().inflate(R.layout.magic_tab, null);
        listView = (ListView) msgView.findViewById(R.id.listView);
        listView.setDividerHeight(0);
        listView.setOnScrollListener(new OnScrollListenerImpl());
        load_view = (RelativeLayout) msgView.findViewById(R.id.load_view);
        loadImage = (ImageView) msgView.findViewById(R.id.loadImage);
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and loaded only once. Later calls detach the cached view from its old
        // parent and return it without reloading, and intance is refreshed on every call.
        if (MainMessageActivity.intance != null && !MainMessageActivity.intance.isFinishing()) {
            intance = this;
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


    class OnScrollListenerImpl implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The top offset of the first child is recorded on every state change while messages
            // exist. The first position is recorded only when scrolling stops.
            if (MsgFragment.this.msgList.size() != 0) {
                View v = MsgFragment.this.listView.getChildAt(0);
                scrollTop = (v == null) ? 0 : v.getTop();
            }

            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    scrollPos = listView.getFirstVisiblePosition();
                    break;
            }
        }
    }
}
