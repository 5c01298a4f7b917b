/*
 * Runs the photo-import screen: a draggable grid of the chosen photos sits under a mask that
 * toggles between a short and a tall height, and a child area switches between the album-category
 * fragment and one folder's photos. onCreateView builds the view once and sets margins and count
 * limits from the "type" argument. It then loads the chosen list from PhotoDao and shows the child
 * picked by mCurrentItem; later calls reuse that view after detaching it from its old parent.
 * Other screens reach it through mIntance and call addPhoto, removePhoto and putData, which
 * refresh the adapter, the count label and the activity's bottom bar.
 */
package com.norrorix.album.store.fragment.media;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.a.diy.media.MediaMainActivity;
import com.norrorix.album.store.adapter.diy.media.DragAdapter;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.diy.DragPointDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.view.animation.HeightResizeAnimation;
import com.norrorix.album.store.view.dragGridView.DragGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的容器
 */
public class PhotoMainFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in initUI and cleared in onDestroy, so it is null before the first view is built and
     * after the fragment is destroyed.
     */
    public static PhotoMainFragment mIntance;

    public static PhotoMainFragment getIntance(){
        return mIntance;
    }

    private View mView;

    /**
     * The same list object is handed to DragAdapter in showUI; addPhoto and removePhoto change it
     * in place and then notify that adapter.
     */
    public ArrayList<PhotoInfo> mPhotoList = new ArrayList<>();

    private FragmentTransaction mTransaction;

    /**
     * Tags for adding and later finding the two child fragments: index 0 is the category list and
     * index 1 is the folder contents.
     */
    private String[] mArrs = {"FIRST","SECOND"};

    private PhotoCategroyFragment mPhotoCategroyFragment;
    private PhotoShowFragment mPhotoShowFragment;

    private String mCurrentFolderName = "";//当前的相册文件夹

    public int mType;//导入方式(上传类型)

    public int mTabHeight;//框架高度
    public int mTop;//相册文件高度的topMargin
    public int mBottom;//热点底部的Margin
    public int mMinCount;//最小导入图片的数量
    public int mMaxCount;//最大导入图片的数量

    private float mDensity;
    public int mMinHeight;//最小的高度
    public int mMaxHeight;//最大的高度
    public int mScreenHeight;//屏幕的高度
    private float mBottomHeight;//页面下面的高度
    private float mOffset;//偏移量

    private DragGridView mGridView;
    private DragAdapter mAdapter;

    private TextView mPhotoCount_Text;

    public boolean mIsLoad;//是否已经加载图片
    public int mCurrentItem;//展示页面的状态

    private LinearLayout mMask_View;
    private RelativeLayout mTip_Layout;//提示点击切换最大化跟还原的箭头布局
    private ImageView mArraw_Image;//箭头点击之后旋转
    private ImageView mNext_Image;
    public boolean mIsFull;
    private void getIntentData(){
        // Requires arguments to be set; a missing "type" falls back to 0.
        mType = getArguments().getInt("type",0);
    }

    private void initUI(){
        mIntance = this;
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        mScreenHeight = dm.heightPixels;
        mDensity = dm.density;
        mView = getActivity().getLayoutInflater().inflate(R.layout.activity_photomain_fragment,null);
        mMask_View = (LinearLayout)mView.findViewById(R.id.mask_view);
        mMask_View.setVisibility(mType == 1 ? View.GONE : View.VISIBLE);
        mTip_Layout = (RelativeLayout)mView.findViewById(R.id.tiplayout);

        mGridView = (DragGridView)mView.findViewById(R.id.gridView);

        final int mStatusHeight = DiyHelper.getIntance().getStatusHeight(getActivity());
        // Type 1 matches no branch, so margins and counts keep their default 0; its mask is hidden
        // above.
        if(mType == 0){
            mTop = 45;
            mBottom = 0;
            mTabHeight = 0;
            mMinCount = 8;
            mMaxCount = 60;
        }else if(mType == 2){
            mTop = 45;
            mBottom = 0;
            mTabHeight = 0;
            mMinCount = 1;
            mMaxCount = 3;

        }else if(mType == 3){
            mTop = 45;
            mBottom = 50;
            mTabHeight = 0;
            mMinCount = 8;
            mMaxCount = 60;
        }else if(mType == 4){
            mTop = 45;
            mBottom = 50;
            mTabHeight = 35;
            mMinCount = 8;
            mMaxCount = 60;
        }
        // Example with density 2, screen 1920, status bar 50 and type 4: min 360, max 1920 - 130*2
        // - 50 = 1610, bottom 1920 - 153*2 = 1614, offset 1920 + (10 - 50)*2 = 1840.
        mMinHeight = (int) (180 * mDensity);
        mMaxHeight = (int) (mScreenHeight - (mTop + mBottom + mTabHeight) * mDensity) - mStatusHeight;
        mBottomHeight = mScreenHeight - (mBottom + 103) * mDensity;
        mOffset =  mScreenHeight + (10 - mBottom) * mDensity;

        // Starts collapsed, so the grid area is bounded by the offset minus the short mask height
        // (1840 - 360 = 1480 in the example).
        mGridView.setContentHeight(mOffset - mMinHeight,mBottomHeight);

        mPhotoCount_Text = (TextView)mView.findViewById(R.id.photoCount_text);
        mArraw_Image = (ImageView)mView.findViewById(R.id.arraw_image);
        mNext_Image = (ImageView)mView.findViewById(R.id.next_image);
        mNext_Image.setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
    }

    private void addEventListener(){
        mNext_Image.setOnClickListener(this);
        mTip_Layout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIntance = null;
    }

    /**
     * 添加照片
     */
    public void addPhoto(PhotoInfo mPhotoInfo){
        // The list is changed before the bar and label are updated, so both of them read the new
        // size.
        mPhotoList.add(mPhotoInfo);
        mAdapter.notifyDataSetChanged();

        if(MediaMainActivity.getIntance() != null){
            // The bottom bar threshold is taken from mMinCount.
            MediaMainActivity.getIntance().showBottomView(mPhotoList.size() >= mMinCount);
        }
        mPhotoCount_Text.setText("已添加" + mPhotoList.size() +"张图片");
        int mPhotoCount = mPhotoList.size();
        // The hint dialog appears only when the count is exactly 8 and the "dragPoint" flag is
        // still false; adding a ninth photo does not show it.
        if(mPhotoCount == 8 && !DiyData.getIntance().getBoolean(getActivity(),"dragPoint",false)){
            //第一次导入8张照片的时候提示可以拖动位置

            float mOffset = mIsFull ? mMaxHeight : mMinHeight;//计算中间点的偏移量
            // The dialog's vertical position is the current mask height shifted by the bottom
            // margin; for example, collapsed 360 with bottom 50 and density 2 gives 360 + (50 -
            // 68)*2 = 324.
            DragPointDialog mDragPointDialog = new DragPointDialog(getActivity(),1,mOffset + (mBottom - 68) * mDensity);
            mDragPointDialog.show();
        }
    }

    /**
     * 移除照片
     */
    public void removePhoto(PhotoInfo mPhotoInfo){
        // Photos match by mPhotoPath, and only the first match is removed; the break also keeps
        // the loop from indexing past the shortened list.
        int mSize = mPhotoList.size();
        for(int i = 0;i < mSize;i ++){
            if(mPhotoInfo.mPhotoPath.equals(mPhotoList.get(i).mPhotoPath)){
                mPhotoList.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        // The bar and label are refreshed even when no photo matched.
        if(MediaMainActivity.getIntance() != null){
            MediaMainActivity.getIntance().showBottomView(mPhotoList.size() >= mMinCount);
        }
        mPhotoCount_Text.setText("已添加" + mPhotoList.size() +"张图片");
    }

    /**
     * Builds a new DragAdapter over the current list and the count limits; addPhoto and
     * removePhoto depend on the mAdapter set here.
     */
    public void showUI(){
        mPhotoCount_Text.setText("已添加" + mPhotoList.size() +"张图片");
        if(mPhotoList != null){
            mAdapter = new DragAdapter(getActivity(),mPhotoList,mGridView,mPhotoCount_Text,mMinCount,mMaxCount);
            mGridView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoad",mIsLoad);
        outState.putInt("mCurrentItem",mCurrentItem);
        outState.putBoolean("mIsFull",mIsFull);
        if(mGridView != null){
            outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime, so setup and loading run only the
        // first time.
        if(mView == null){
            getIntentData();
            initUI();
            addEventListener();
            if(savedInstanceState == null){
                // On a fresh start, the chosen photos come from PhotoDao and the category child is
                // shown, because mCurrentItem is still 0.
                mPhotoList = PhotoDao.getInstan(getActivity()).getPhotoList();
                mIsLoad = true;
                showUI();
                setTabSelection(false);
            }else {
                mIsLoad = savedInstanceState.getBoolean("mIsLoad");
                mCurrentItem = savedInstanceState.getInt("mCurrentItem");
                // When nothing had been loaded before the save, only the child for the restored
                // mCurrentItem is shown.
                if(mIsLoad){
                    mIsFull = savedInstanceState.getBoolean("mIsFull");
                    mPhotoList = PhotoDao.getInstan(getActivity()).getPhotoList();
                    showUI();
                    Parcelable mParcelable = savedInstanceState.getParcelable("mKeepPos");
                    if(mParcelable != null){
                        mGridView.onRestoreInstanceState(mParcelable);
                    }

                    // Applies the restored full or collapsed height straight to the mask and the
                    // grid bounds, without the toggle animation.
                    int mHeight = mIsFull ? mMaxHeight : mMinHeight;
                    mMask_View.getLayoutParams().height = mHeight;
                    mGridView.setContentHeight(mOffset - mHeight,mBottomHeight);
                    mArraw_Image.setImageResource(mIsFull ?R.mipmap.arraw_bottom : R.mipmap.arraw_top);

                    // Re-binds the children that the child manager restored, looked up by tag, so
                    // setTabSelection shows them instead of adding duplicates.
                    List<Fragment> mFragmentList = getChildFragmentManager().getFragments();
                    if(mFragmentList != null && mFragmentList.size() > 0){
                        mPhotoCategroyFragment = (PhotoCategroyFragment)getChildFragmentManager().findFragmentByTag(mArrs[0]);
                        mPhotoShowFragment = (PhotoShowFragment)getChildFragmentManager().findFragmentByTag(mArrs[1]);
                    }
                    // Passing true keeps a restored folder fragment instead of replacing it.
                    setTabSelection(mPhotoShowFragment != null);
                }else {
                    setTabSelection(false);
                }
            }
        }else {
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            if(viewGroup != null){
                viewGroup.removeView(mView);
            }
        }

        return mView;
    }

    /**
     * Hides both children, then shows or adds the one for mCurrentItem in a single transaction;
     * commitAllowingStateLoss lets it commit even after state has been saved.
     */
    public void setTabSelection(boolean mIsExist){
        mTransaction = getChildFragmentManager().beginTransaction();
        hideFragments();
        switch (mCurrentItem){
            case 0://相册分类
                if(mPhotoCategroyFragment == null){
                    mPhotoCategroyFragment = new PhotoCategroyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",mType);
                    mPhotoCategroyFragment.setArguments(bundle);
                    mTransaction.add(R.id.content_view, mPhotoCategroyFragment,mArrs[0]);
                }else {
                    mTransaction.show(mPhotoCategroyFragment);
                }
                break;
            case 1://文件夹图片详情
                // The previous instance is removed from the child manager before a new one is
                // added.
                if(!mIsExist){
                    if(mPhotoShowFragment != null){
                        mTransaction.remove(mPhotoShowFragment);
                    }
                    mPhotoShowFragment = null;
                }

                // A new instance takes mCurrentFolderName in its arguments, which is how putData's
                // folder reaches the child.
                if(mPhotoShowFragment == null){
                    mPhotoShowFragment = new PhotoShowFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",mType);
                    bundle.putString("currentFolderName",mCurrentFolderName);
                    mPhotoShowFragment.setArguments(bundle);
                    mTransaction.add(R.id.content_view,mPhotoShowFragment,mArrs[1]);
                }else {
                    mTransaction.show(mPhotoShowFragment);
                }
                break;
        }

        mTransaction.commitAllowingStateLoss();
    }

    private void hideFragments(){
        if(mPhotoCategroyFragment != null){
            mTransaction.hide(mPhotoCategroyFragment);
        }

        if(mPhotoShowFragment != null){
            mTransaction.hide(mPhotoShowFragment);
        }
    }

    public void putData(int mIndex,String mCurrentFolderName){
        // For example, putData(1, folder) switches to the folder view and, because it passes
        // false, always rebuilds that fragment for the new folder.
        this.mCurrentItem = mIndex;
        this.mCurrentFolderName = mCurrentFolderName;
        setTabSelection(false);
    }

    /**
     * 设置覆盖状态以及点击动画
     */
    public void setMaskTransformation(){
        // The grid bounds and arrow use the target state (the opposite of mIsFull); the flag flips
        // only at the end, after the animation has been set up.
        mGridView.setContentHeight(mOffset - (mIsFull ? mMinHeight : mMaxHeight),mBottomHeight);
        mArraw_Image.setImageResource(mIsFull ? R.mipmap.arraw_top : R.mipmap.arraw_bottom);
        HeightResizeAnimation mAnimation = new HeightResizeAnimation(mMask_View);
        mAnimation.setDuration(320);
        // The animation runs from the current state's height to the other one over 320 ms, e.g.
        // collapsed 360 to full 1610.
        mAnimation.setParams(mIsFull ? mMaxHeight : mMinHeight,mIsFull ? mMinHeight : mMaxHeight);
        mArraw_Image.startAnimation(mAnimation);
        mIsFull = !mIsFull;
    }

    @Override
    public void onClick(View view) {
        // Clicks that FastClickUtil reports as too quick are ignored, so a double tap does not
        // toggle the mask twice.
        if(!FastClickUtil.isFastDoubleClick()){
            switch (view.getId()){
                case R.id.tiplayout:
                    /**
                     * 点击可以切换遮罩大小
                     */
                    setMaskTransformation();
                    break;
                case R.id.next_image: //点击下一步
                    // The next button is visible only for type 0, as set in initUI.
                    if(PhotoMainActivity.getIntance() != null){
                        PhotoMainActivity.getIntance().onNextClick();
                    }
                    break;
            }
        }
    }
}
