/*
 * Shows one album folder's photos in a sticky-header grid, grouped by add time. On first view
 * creation it reads the folder name and type, shows a loading animation and fetches the photos on
 * a background thread. The result goes to mHandler, which on the main thread hides the loader,
 * numbers each photo's section, counts section sizes and binds MediaPhotoShowAdapter.
 */
package com.norrorix.album.store.fragment.media;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.media.MediaPhotoShowAdapter;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * 自定义的相册内图片展示
 */
public class PhotoShowFragment extends Fragment {

    /**
     * Points at the most recently built fragment; onDestroy clears it only if it still refers to
     * that same fragment.
     */
    private static PhotoShowFragment mInstance;

    public static PhotoShowFragment getinstance(){
        return mInstance;
    }

    private View mView;

    public ArrayList<PhotoInfo> mPhotoList = new ArrayList<>();//照片集合
    private String mCurrentFolderName = "";//相册名
    private int mType;//导入入口

    private StickyGridHeadersGridView mGridView;
    private MediaPhotoShowAdapter mAdapter;

    private boolean mIsLoad;//是否已经加载图片

    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;

    /**
     * Next section number to hand out; it starts at 1 and grows by one for each new add-time key.
     */
    private int mSection = 1;
    private int[] mSectionCount;
    /**
     * Maps each add-time string to the section number it was given.
     */
    private Map<String, Integer> mSectionMap = new HashMap<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        DiyHelper.getIntance().clearMemoryCache();
        if(mInstance == this){
            mInstance = null;
        }
    }

    /**
     * 1.获取图片成功之后直接渲染界面
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the handler; sortList must come before
            // getSectionCount, which reads the section numbers that sortList sets.
            mIsLoad = true;
            mGridView.setVisibility(View.VISIBLE);
            mLoad_View.setVisibility(View.GONE);
            if(mAnimationDrawable.isRunning()){
                mAnimationDrawable.stop();
            }
            mPhotoList = (ArrayList<PhotoInfo>) msg.obj;
            sortList();
            getSectionCount();
            showUI();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //相册title
        outState.putString("mCurrentFolderName",mCurrentFolderName);
        outState.putBoolean("mIsLoad",mIsLoad);
        if(mGridView != null){
            outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());
        }
    }

    /**
     * 1.当前的相册名字
     * 2.获取当前相册下的所有照片
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mView == null){
            /**
             * 1.初始化页面
             * 2.获取图片
             */
            getIntentData();
            initUI();
            addEventListener();
            getImages();
        }else {
            ViewGroup mViewGroup = (ViewGroup) mView.getParent();
            if(mViewGroup != null){
                mViewGroup.removeView(mView);
            }
        }
        return mView;
    }

    /**
     * 1.获取当前相册名字跟类型
     */
    private void getIntentData(){
        Bundle bundle = getArguments();
        mCurrentFolderName = bundle.getString("currentFolderName");
        // Makes sure the name ends with a separator, e.g. "/DCIM/Camera" becomes "/DCIM/Camera/";
        // a missing "currentFolderName" argument would throw here.
        mCurrentFolderName = mCurrentFolderName.endsWith("/") ? mCurrentFolderName : mCurrentFolderName + File.separator;
        mType = bundle.getInt("type",0);
    }

    /**
     * 1.初始化页面
     */
    private void initUI(){
        mInstance = this;
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_photoshow_fragment,null);
        mGridView = (StickyGridHeadersGridView)mView.findViewById(R.id.gridView);
        mLoad_View = (RelativeLayout)mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView)mView.findViewById(R.id.loadImage)).getDrawable();
        LinearLayout mBottom_View = (LinearLayout)mView.findViewById(R.id.bottom_view);
        mBottom_View.setVisibility(View.GONE);
    }

    /**
     * 1.给GridView添加滚动的监听
     */
    private void addEventListener(){
        //1.添加滚动的监听
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * 1.获取图片
     */
    private void getImages(){
        mPhotoList.clear();
        mGridView.setVisibility(View.GONE);
        mLoad_View.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
        new Thread(){
            @Override
            public void run() {
                // The lookup runs off the main thread, and the result travels back through
                // mHandler because views may only be changed on the main thread.
                Message mMessage = Message.obtain();
                mMessage.obj = PhotoDiyHelper.getIntance().getPhotosByCurrentFolderName(getActivity(),mCurrentFolderName);
                mHandler.sendMessage(mMessage);
            }
        }.start();
    }

    /**
     * 1.根据年月分组，并添加索引
     */
    private void sortList(){
        // Photos keep their order, and each one receives the section of its add time; for example,
        // times A, A, B, A give sections 1, 1, 2, 1 and leave mSection at 3.
        ListIterator<PhotoInfo> list = mPhotoList.listIterator();
        //  写一个迭代,确定分组的标示
        while(list.hasNext()){
            PhotoInfo mPhotoInfo = list.next();
            String mDate = mPhotoInfo.mAddTime;
            //  头部标签还不存在
            if(!mSectionMap.containsKey(mDate)){
                //  设置内容
                mPhotoInfo.mSection = mSection;
                //  标签添加到头部
                mSectionMap.put(mDate, mSection);
                mSection++;
            }else{
                mPhotoInfo.mSection = mSectionMap.get(mDate);
            }
        }
    }

    /**
     * 1.获取每个月份的照片数目
     */
    private void getSectionCount(){
        // Walks the list in order, with mSize tracking the current section; each even-numbered
        // photo in a run gets mPosition 1. For example, sections 1, 1, 1, 2 mark the second photo,
        // and on reaching section 2 they store 3 in mSectionCount[0] and restart the count at 1.
        int mCurrentSize = 0;
        int mSize = 1;
        //  设置总头部
        if(mSection >= 2){
            mSectionCount = new int[mSection - 2];
        }
        //  循环数组，设置头部
        for(int i = 0; i < mPhotoList.size(); i++){
            if(mSize == mPhotoList.get(i).mSection){
                mCurrentSize++;
                if(mCurrentSize % 2 == 0){
                    mPhotoList.get(i).mPosition = 1;
                }
            }else{
                // 设置组的数量
                mSectionCount[mSize-1] = mCurrentSize;
                mCurrentSize = 1;
                mSize++;
            }
        }
    }

    private void showUI(){
        // Each call builds a new adapter over the current list and the import type.
        mAdapter = new MediaPhotoShowAdapter(getActivity(),mPhotoList,mGridView,mType);
        mGridView.setAdapter(mAdapter);
    }
}
