/*
 * Shows a list of PhotoInfo entries that PhotoDiyHelper.listAlldir builds on a worker thread, with
 * a loading animation while it runs. The worker passes the list to mHandler, which hides the
 * loader and builds the adapter in showUI. On recreation, a list that had finished loading is read
 * back from the saved bundle with its scroll position, and is reloaded otherwise. A result for
 * request code 10 triggers a reload only when the media count differs from the one recorded at the
 * last load.
 */
package com.norrorix.album.store.fragment.media.photo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.media.AllPhotoCategoryAdapter;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter is handed this fragment in showUI, and getScroll only records the position it is
 * given.
 */
public class AllPhotoCategroyFragment extends Fragment implements ScrollCustomFilter {

    private View mView;
    private ListView mListView;
    private AllPhotoCategoryAdapter mAdapter;
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Set once a load result has been delivered; on recreation it decides whether the saved list
     * is reused or loaded again.
     */
    private boolean mIsLoad;
    /**
     * mLastCount is the count listAlldir reported at the last load, and mType comes from the
     * arguments (0 when absent).
     */
    private int mLastCount, mScrollPos, mScrollTop, mType;
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<>();


    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * view changes below run there and not on the loader thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mIsLoad = true;
            mLoad_View.setVisibility(View.GONE);
            mAnimationDrawable.stop();
            mListView.setVisibility(View.VISIBLE);
            mPhotoList.clear();
            mPhotoList = (ArrayList<PhotoInfo>) msg.obj;
            // A list of one entry still triggers the empty-gallery toast, because the test is size
            // <= 1.
            if (mPhotoList.size() <= 1)
                Util.toastMessage(getActivity(), "图库中暂未存在图片");
            showUI();
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared in-memory cache held by DiyHelper.
        DiyHelper.getIntance().clearMemoryCache();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putSerializable("mPhotoList", mPhotoList);
        outState.putInt("mLastCount", mLastCount);
        outState.putInt("mScrollPos", mScrollPos);
        outState.putInt("mScrollTop", mScrollTop);
        outState.putBoolean("mIsLoad", mIsLoad);
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        mType = bundle != null ? bundle.getInt("type", 0) : 0;
    }

    private void initUI() {
        DiyHelper.getIntance().initMkdir(getActivity());
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_listview_normal, null);
        RelativeLayout title_Head = (RelativeLayout) mView.findViewById(R.id.title_head);
        title_Head.setVisibility(View.GONE);
        mListView = (ListView) mView.findViewById(R.id.listView);
        mListView.setDividerHeight(0);
        // Checking the footer count keeps the footer from being added twice, and type 1 never gets
        // one.
        if (mListView.getFooterViewsCount() == 0 && mType != 1) mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_footer_white, null));
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.loadImage)).getDrawable();
    }

    private void getData() {
        mListView.setVisibility(View.GONE);
        mLoad_View.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();

        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> map = PhotoDiyHelper.getIntance().listAlldir(getActivity());
                // Assigned on the worker thread before the message is sent, so it is set by the
                // time handleMessage runs.
                mLastCount = (int) map.get("mLastCount");
                Message message = Message.obtain();
                message.obj = map.get("mPhotoList");
                mHandler.sendMessage(message);
            }
        }.start();
    }

    private void showUI() {
        // A new adapter is built on every load or restore, bound to the current mPhotoList.
        mAdapter = new AllPhotoCategoryAdapter(getActivity(), this, mPhotoList, mListView);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the activity is gone or finishing, nothing is built and a null view may be
        // returned.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The view is built once and cached; later calls detach it from its old parent so the
            // container can attach it again.
            if (mView == null) {
                getIntentData();
                initUI();
                if (savedInstanceState == null) {
                    // On a fresh start, a load runs only if no list is held yet.
                    if (mPhotoList.size() == 0) getData();
                } else {
                    mIsLoad = savedInstanceState.getBoolean("mIsLoad");
                    if (mIsLoad) {
                        mPhotoList = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mPhotoList");
                        mLastCount = savedInstanceState.getInt("mLastCount");
                        mScrollPos = savedInstanceState.getInt("mScrollPos");
                        mScrollTop = savedInstanceState.getInt("mScrollTop");
                        showUI();
                        // Restores the first visible row and its offset that the adapter last
                        // reported through getScroll.
                        mListView.setSelectionFromTop(mScrollPos, mScrollTop);
                    } else getData();
                }
            } else {
                ViewGroup parent = (ViewGroup) mView.getParent();
                if (parent != null) parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 10 the cursor is used only for its row count; for example, a last count of
        // 120 and a new count of 121 starts a reload, while an equal count keeps the current list.
        if (requestCode == 10) {
            Cursor mCursor = PhotoDiyHelper.getIntance().getCursor(getActivity(), "");
            if (mCursor != null) {
                int count = mCursor.getCount();
                mCursor.close();
                if (count != mLastCount) getData();
            }
        }
    }

    @Override
    public void getScroll(int mScrollPos, int mScrollTop) {
        this.mScrollPos = mScrollPos;
        this.mScrollTop = mScrollTop;
    }

}
