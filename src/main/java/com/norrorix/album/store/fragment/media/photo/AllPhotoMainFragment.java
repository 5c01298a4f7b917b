/*
 * Hosts two child fragments in one container, a category list tagged FIRST and a per-folder photo
 * view tagged SECOND, above a draggable grid of chosen photos and a panel that toggles between two
 * heights. The static mIntance exposes the live instance so other screens can call addPhoto,
 * removePhoto and putData; it is set in initUI and cleared in onDestroy. The chosen photos come
 * from PhotoDao and are shown through AllDragAdapter with an "added n of photoCount" label.
 * getIntentData must run before initUI, because the layout heights and counts depend on mType and
 * photoCount.
 */
package com.norrorix.album.store.fragment.media.photo;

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
import com.norrorix.album.store.a.diy.media.photo.MediaAllPhotoMainActivity;
import com.norrorix.album.store.adapter.diy.media.AllDragAdapter;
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

public class AllPhotoMainFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the live fragment only between initUI and onDestroy, and is null at any other time.
     */
    public static AllPhotoMainFragment mIntance;
    private View mView;
    private ImageView mArraw_Image, mNext_Image;
    private TextView mPhotoCount_Text;
    private RelativeLayout mTip_Layout;
    private DragGridView mGridView;
    private AllDragAdapter mAdapter;
    private LinearLayout mMask_View;
    private FragmentTransaction mTransaction;
    private AllPhotoCategroyFragment mPhotoCategroyFragment;
    private AllPhotoShowFragment mPhotoShowFragment;
    /**
     * Child fragment tags; they let the instances recreated by the child manager be found again
     * after a restore.
     */
    private String[] mArrs = {"FIRST", "SECOND"};
    private String mCurrentFolderName = "";
    /**
     * mTop, mBottom and mTabHeight are in dp and are scaled by mDensity; the derived heights and
     * offsets are in pixels.
     */
    private float mBottomHeight, mOffset, mDensity;
    public int mType, mScreenHeight, mTop, mTabHeight, mBottom, photoCount, mMinCount, mMaxCount, mMinHeight, mMaxHeight, mCurrentItem;
    public boolean mIsFull, mIsLoad;
    public ArrayList<PhotoInfo> mPhotoList = new ArrayList<>();

    public static AllPhotoMainFragment getIntance() {
        return mIntance;
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        // Unlike the category fragment, this reads the arguments without a null check, so
        // arguments must always be set.
        mType = bundle.getInt("type", 0);
        photoCount = bundle.getInt("photocount");
    }

    private void initUI() {
        mIntance = this;
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        mScreenHeight = dm.heightPixels;
        mDensity = dm.density;

        mView = getActivity().getLayoutInflater().inflate(R.layout.activity_photomain_fragment, null);

        mMask_View = (LinearLayout) mView.findViewById(R.id.mask_view);
        mMask_View.setVisibility(mType == 1 ? View.GONE : View.VISIBLE);
        mTip_Layout = (RelativeLayout) mView.findViewById(R.id.tiplayout);
        mGridView = (DragGridView) mView.findViewById(R.id.gridView);

        int mStatusHeight = DiyHelper.getIntance().getStatusHeight(getActivity());
        // Only type 0 fills the layout constants and the count limits; other types leave them at
        // 0.
        if (mType == 0) {
            mTop = 45;
            mBottom = 0;
            mTabHeight = 0;
            mMinCount = photoCount;
            mMaxCount = photoCount;
        }

        // For example, at density 3 the collapsed height is 180 * 3 = 540 px.
        mMinHeight = (int) (180 * mDensity);
        // With a 1920 px screen, density 3 and a 72 px status bar, the full height is 1920 - 3 *
        // 45 - 72 = 1713 px.
        mMaxHeight = (int) (mScreenHeight - mDensity * (mTop + mBottom + mTabHeight)) - mStatusHeight;
        // For the same screen, mBottomHeight is 1920 - 309 = 1611 and mOffset is 1920 + 30 = 1950.
        mBottomHeight = mScreenHeight - mDensity * (mBottom + 103);
        mOffset = mScreenHeight + mDensity * (10 - mBottom);

        // Starts with the collapsed panel, giving 1950 - 540 = 1410 in the example above.
        mGridView.setContentHeight(mOffset - mMinHeight, mBottomHeight);

        mPhotoCount_Text = (TextView) mView.findViewById(R.id.photoCount_text);
        mArraw_Image = (ImageView) mView.findViewById(R.id.arraw_image);
        mNext_Image = (ImageView) mView.findViewById(R.id.next_image);
        mNext_Image.setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
    }

    private void addEventListener() {
        mNext_Image.setOnClickListener(this);
        mTip_Layout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIntance = null;
    }

    public void addPhoto(PhotoInfo mPhotoInfo) {
        mPhotoList.add(mPhotoInfo);
        // The count label is refreshed after every add.
        mAdapter.notifyDataSetChanged();
        mPhotoCount_Text.setText("已添加(" + mPhotoList.size() + "/" + photoCount + ")张图片");
        int size = mPhotoList.size();
        // Only an exact match fires the hint: for example, with photoCount 9 the dialog opens on
        // the ninth add, unless the "dragPoint" preference is already true.
        if (size == photoCount) {
            boolean dragPoint = DiyData.getIntance().getBoolean(getActivity(), "dragPoint", false);
            if (!dragPoint) {
                int screenHeight = mIsFull ? mMaxHeight : mMinHeight;
                // The dialog's position comes from the current panel height, for example 540 + 3 *
                // (0 - 68) = 336 when collapsed.
                new DragPointDialog(getActivity(), 1, screenHeight + mDensity * (mBottom - 68)).show();
            }
        }
    }

    public void removePhoto(PhotoInfo mPhotoInfo) {
        int size = mPhotoList.size();
        for (int i = 0; i < size; i++) {
            // Matches on mPhotoPath and removes only the first matching entry.
            if (mPhotoInfo.mPhotoPath.equals(mPhotoList.get(i).mPhotoPath)) {
                mPhotoList.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        mPhotoCount_Text.setText("已添加(" + mPhotoList.size() + "/" + photoCount + ")张图片");
    }

    public void showUI() {
        mPhotoCount_Text.setText("已添加(" + mPhotoList.size() + "/" + photoCount + ")张图片");
        if (mPhotoList != null) {
            // The min and max counts passed to the adapter are the limits set in initUI.
            mAdapter = new AllDragAdapter(getActivity(), mPhotoList, mGridView, mPhotoCount_Text, mMinCount, mMaxCount);
            mGridView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoad", mIsLoad);
        outState.putInt("mCurrentItem", mCurrentItem);
        outState.putBoolean("mIsFull", mIsFull);
        // The grid's own saved state is stored so its scroll position can be restored.
        if (mGridView != null) outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            getIntentData();
            initUI();
            addEventListener();
            if (savedInstanceState == null) {
                // On a fresh start, the selection is read from PhotoDao rather than from a bundle.
                mPhotoList = PhotoDao.getInstan(getActivity()).getPhotoList();
                mIsLoad = true;
                showUI();
                setTabSelection(false);
            } else {
                mIsLoad = savedInstanceState.getBoolean("mIsLoad");
                mCurrentItem = savedInstanceState.getInt("mCurrentItem");
                if (mIsLoad) {
                    mIsFull = savedInstanceState.getBoolean("mIsFull");
                    // Even on restore, the list comes from PhotoDao; the bundle supplies only the
                    // tab, the panel state and the grid position.
                    mPhotoList = PhotoDao.getInstan(getActivity()).getPhotoList();
                    showUI();
                    Parcelable mParcelable = savedInstanceState.getParcelable("mKeepPos");
                    if (mParcelable != null) mGridView.onRestoreInstanceState(mParcelable);
                    // Reapplies the saved panel height directly, with no animation.
                    int mHeight = mIsFull ? mMaxHeight : mMinHeight;
                    mMask_View.getLayoutParams().height = mHeight;
                    mGridView.setContentHeight(mOffset - mHeight, mBottomHeight);
                    mArraw_Image.setImageResource(mIsFull ? R.mipmap.arraw_bottom : R.mipmap.arraw_top);

                    // The child manager recreates the child fragments itself, so the fields are
                    // reattached by tag; otherwise setTabSelection would add second copies.
                    List<Fragment> fragments = getChildFragmentManager().getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        mPhotoCategroyFragment = (AllPhotoCategroyFragment) getChildFragmentManager().findFragmentByTag(mArrs[0]);
                        mPhotoShowFragment = (AllPhotoShowFragment) getChildFragmentManager().findFragmentByTag(mArrs[1]);
                    }
                    // Passing true keeps a restored photo fragment instead of rebuilding it.
                    setTabSelection(mPhotoShowFragment != null);
                } else setTabSelection(false);
            }
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) parent.removeView(mView);
        }
        return mView;
    }

    public void setTabSelection(boolean isNotify) {
        // mTransaction must be assigned before hideFragments runs, because hideFragments adds its
        // hide steps to it.
        mTransaction = getChildFragmentManager().beginTransaction();

        hideFragments();

        switch (mCurrentItem) {
            case 0://分类窗口
                if (mPhotoCategroyFragment == null) {
                    mPhotoCategroyFragment = new AllPhotoCategroyFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("type", mType);
                    mPhotoCategroyFragment.setArguments(mBundle);
                    mTransaction.add(R.id.content_view, mPhotoCategroyFragment, mArrs[0]);
                } else mTransaction.show(mPhotoCategroyFragment);
                break;
            case 1://图片窗口
                // A new photo fragment is created so it picks up the current mCurrentFolderName.
                // The previous instance is removed in the same transaction.
                if (!isNotify && mPhotoShowFragment != null) mTransaction.remove(mPhotoShowFragment);
                // When isNotify is false, the photo fragment is always rebuilt; when true, an
                // existing one is only shown.
                if (!isNotify) mPhotoShowFragment = null;
                if (mPhotoShowFragment == null) {
                    mPhotoShowFragment = new AllPhotoShowFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("type", mType);
                    mBundle.putInt("photocount", photoCount);
                    mBundle.putString("currentFolderName", mCurrentFolderName);
                    mPhotoShowFragment.setArguments(mBundle);
                    mTransaction.add(R.id.content_view, mPhotoShowFragment, mArrs[1]);
                } else mTransaction.show(mPhotoShowFragment);
                break;
        }
        // Commits even after the state has been saved, which means this change may be missing when
        // the activity is restored.
        mTransaction.commitAllowingStateLoss();
    }

    private void hideFragments() {
        if (mPhotoCategroyFragment != null) mTransaction.hide(mPhotoCategroyFragment);
        if (mPhotoShowFragment != null) mTransaction.hide(mPhotoShowFragment);
    }

    /**
     * For example, putData(1, name) stores the folder name and rebuilds the photo fragment with
     * it.
     */
    public void putData(int currentItem, String folderName) {
        mCurrentItem = currentItem;
        mCurrentFolderName = folderName;
        setTabSelection(false);
    }

    /**
     * 设置切换效果
     */
    public void setMaskTransformation() {
        // Reads mIsFull before it is flipped, so the new content height uses the opposite panel
        // height: a collapsed panel opening to full gives 1950 - 1713 = 237.
        mGridView.setContentHeight(mOffset - (mIsFull ? mMinHeight : mMaxHeight), mBottomHeight);
        mArraw_Image.setImageResource(mIsFull ? R.mipmap.arraw_top : R.mipmap.arraw_bottom);
        HeightResizeAnimation heightAnimation = new HeightResizeAnimation(mMask_View);
        heightAnimation.setDuration(320);
        heightAnimation.setParams(mIsFull?mMaxHeight:mMinHeight, mIsFull?mMinHeight:mMaxHeight);
        // The resize animation is built for the mask view but is started through the arrow image.
        mArraw_Image.startAnimation(heightAnimation);
        // The flag is flipped last, because every line above relies on the old state.
        mIsFull = !mIsFull;
    }

    @Override
    public void onClick(View view) {
        // Clicks that FastClickUtil reports as a fast double click are ignored.
        if (!FastClickUtil.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.tiplayout:
                    setMaskTransformation();
                    break;
                case R.id.next_image:
                    // The click is forwarded only while the activity's static instance is present.
                    if (MediaAllPhotoMainActivity.getIntance() != null)
                        MediaAllPhotoMainActivity.getIntance().onNextClick();
                    break;
            }
        }
    }
}
