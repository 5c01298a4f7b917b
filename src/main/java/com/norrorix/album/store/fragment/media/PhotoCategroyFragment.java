/*
 * Lists the phone's picture folders, scanned on a background thread, with a loading animation
 * shown until the scan posts its result to mHandler. The view is built once and reused. A saved
 * state holding a finished scan restores the list and scroll position instead of scanning again.
 * The adapter reports scrolling back through getScroll, and those values, the list and the last
 * photo count are written out in onSaveInstanceState. Returning from request 10 rescans only when
 * the photo count has changed.
 */
package com.norrorix.album.store.fragment.media;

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
import com.norrorix.album.store.adapter.diy.PhotoCategoryAdapter;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 手机每个图库相册的详情
 */
public class PhotoCategroyFragment extends Fragment implements ScrollCustomFilter {
    private View mView;
    private int mType;
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
    /**
     * Set by the scan and compared with a fresh cursor count in onActivityResult to decide whether
     * to rescan.
     */
    private int mLastCount; //上次扫描到的图片数

    private ListView mListView;
    private RelativeLayout mLoad_View;
    private PhotoCategoryAdapter mAdapter;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Set once a scan result has been shown, and saved so that a restore can skip scanning.
     */
    private boolean mIsLoad;

    private int mScrollPos; //滚动时第一个显示的Item的位置
    private int mScrollTop; //top位置

    private void getIntentData() {
        Bundle bundle = getArguments();
        mType = bundle != null ? bundle.getInt("type", 0) : 0;
    }

    private void initUI() {
        DiyHelper.getIntance().initMkdir(getActivity());
        mView = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_listview_normal, null);
        RelativeLayout mTitle_RelativeLayout = (RelativeLayout) mView.findViewById(R.id.title_head);
        mTitle_RelativeLayout.setVisibility(View.GONE);

        mListView = (ListView) mView.findViewById(R.id.listView);
        mListView.setDividerHeight(0);

        // Types other than 1 get one white footer; the count check keeps it from being added
        // twice.
        if (mListView.getFooterViewsCount() == 0 && mType != 1) {
            mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_footer_white, null));
        }

        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.loadImage)).getDrawable();
    }

    private void getData() {
        mListView.setVisibility(View.GONE);
        mLoad_View.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
        // 开启线程扫描所有的图片
        new Thread() {
            @SuppressWarnings("unchecked")
            public void run() {
                // Runs off the main thread. If the result has no "mLastCount" key, nothing is
                // posted and the loading animation keeps running.
                HashMap<String, Object> hm = PhotoDiyHelper.getIntance().listAlldir(getActivity());
                if (hm.containsKey("mLastCount")) {
                    mLastCount = (Integer) hm.get("mLastCount");
                    Message msg = Message.obtain();
                    msg.obj = hm.get("mPhotoList");
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there and can touch the views.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message arg0) {
            mIsLoad = true;
            mLoad_View.setVisibility(View.GONE);
            mAnimationDrawable.stop();
            mListView.setVisibility(View.VISIBLE);
            mPhotoList.clear();
            // The scanned list replaces the old one, and a size of one or less triggers the
            // empty-gallery toast.
            mPhotoList = (ArrayList<PhotoInfo>) arg0.obj; // 从手机中查找到的所有图片
            if (mPhotoList.size() <= 1) {
                Util.toastMessage(getActivity(), "图库中暂未存在图片");
            }
            showUI();

        }
    };

    private void showUI() {
        // The adapter receives this fragment as its ScrollCustomFilter, which is how getScroll
        // gets scroll positions.
        mAdapter = new PhotoCategoryAdapter(getActivity(), this, mPhotoList, mListView);
        mListView.setAdapter(mAdapter);

    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // When the activity is gone or finishing, nothing is built and the cached view, possibly
        // null, is returned.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mView == null) {
                getIntentData();
                initUI();
                if (savedInstanceState == null) {
                    // A fresh start scans only if no list is held yet.
                    if (mPhotoList.size() == 0) {
                        getData();
                    }
                } else {
                    mIsLoad = savedInstanceState.getBoolean("mIsLoad");
                    if (mIsLoad) {
                        mPhotoList = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mPhotoList");
                        mLastCount = savedInstanceState.getInt("mLastCount");
                        mScrollPos = savedInstanceState.getInt("mScrollPos");
                        mScrollTop = savedInstanceState.getInt("mScrollTop");
                        showUI();
                        // Restores the first visible row and its top offset as recorded through
                        // getScroll.
                        mListView.setSelectionFromTop(mScrollPos, mScrollTop);
                    } else {
                        getData();
                    }
                }
            } else {
                ViewGroup parent = (ViewGroup) mView.getParent();
                if (parent != null) {
                    parent.removeView(mView);
                }
            }
        }
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // Counts photos with an empty filter and compares the result to the last scan. A
            // different count triggers a full rescan, and a null cursor does nothing.
            final Cursor mCursor = PhotoDiyHelper.getIntance().getCursor(getActivity(), "");
            if (mCursor != null) {
                int cout = mCursor.getCount();
                mCursor.close();
                if (cout != mLastCount) {
                    getData();
                }
            }
        }
    }

    @Override
    public void getScroll(int pos, int top) {
        mScrollPos = pos;
        mScrollTop = top;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        DiyHelper.getIntance().clearMemoryCache(); //清除内存缓存

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mPhotoList", mPhotoList);
        outState.putInt("mLastCount", mLastCount);
        outState.putInt("mScrollPos", mScrollPos);
        outState.putInt("mScrollTop", mScrollTop);
        outState.putBoolean("mIsLoad", mIsLoad);
    }
}
