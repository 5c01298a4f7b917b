/*
 * Hosts a photo-picking screen that swaps between a category page and a photo-grid page in one
 * container and tracks the chosen photos. onCreateView reads the "type" argument, derives layout
 * heights from it, loads the photo list from PhotoDao and shows the page picked by mCurrentItem
 * through setTabSelection. The inflated view is kept and reused across onCreateView calls. A
 * static instance, set in initUI and cleared in onDestroy, lets other screens call addPhoto,
 * removePhoto and putData. The first two update the list, the next button's count and
 * MediaMainActivity's bottom view; putData switches page and folder.
 */
package com.norrorix.album.store.fragment.group;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.MediaMainActivity;
import com.norrorix.album.store.a.group.SocialPhotoMainActivity;
import com.norrorix.album.store.adapter.group.SocialDragAdapter;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.view.dragGridView.DragGridView;

import java.util.ArrayList;
import java.util.List;

public class SocialPhotoMainFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Null before initUI runs and after onDestroy, so callers must check it.
	 */
	public static SocialPhotoMainFragment mIntance;
	// 图片信息集合
	public ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	/**
	 * Comes from the "type" argument, default 0; it picks the dp values and counts in initUI and
	 * is passed on to both child pages.
	 */
	public int mType;
	private View mView;

	private FragmentTransaction mTransaction;
	private SocialPhotoCategroyFragment mPhotoCategroyFragment;
	private SocialPhotoShowFragment mPhotoShowFragment;
	public static SocialPhotoMainFragment getIntance()
	{
		return mIntance;
	}
	private ImageView mArraw_Image;
	private ImageView mNext_Image;
	private TextView mPhotoCount_Text;
	private RelativeLayout mTip_Layout;
	private DragGridView mGridView;
	private SocialDragAdapter mAdapter;
	// 是否加载
	public boolean mIsLoad;
	// 子Fragment的标签
	private String[] mArrs = { "FIRST", "SECOND" };
	// 标示当前显示的页面
	public int mCurrentItem;
	private LinearLayout mMask_View;
	private float mDensity;// 屏幕密度
	public int mScreenHeight;// 屏幕高度
	public int mMaxHeight;// 最大高度
	public int mMinHeight;// 最小高度
	private float mBottomHeight;

	public int mTop;// 用于计算高度（dp）
	public int mBottom;// 用于计算高度（dp）
	public int mTabHeight;// 用于计算高度（dp）
	public int mMaxCount;
	public int mMinCount;
	private float mOffset;// 偏移量
	private Button btn_next;
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mIntance = null;
	}

	/**
	 * No duplicate check; the bottom view shows once the list holds two or more photos, and the
	 * button text is not capped, so a third photo reads "(3/2)". btn_next must already exist, so
	 * this needs initUI to have run.
	 */
	public void addPhoto(PhotoInfo mPhotoInfo)
	{
		mPhotoList.add(mPhotoInfo);
		if(MediaMainActivity.getIntance()!=null)
		{
			MediaMainActivity.getIntance().showBottomView(mPhotoList.size() >= 2);
		}
		btn_next.setText("下一步("+mPhotoList.size()+"/2)");
	}

	public void removePhoto(PhotoInfo info)
	{
		int size = mPhotoList.size();
		// The break stops the loop right after removal, so the cached size never indexes past the
		// shortened list; only the first entry with the same path is removed.
		for (int i = 0; i < size; i++)
		{
			if (info.mPhotoPath.equals(mPhotoList.get(i).mPhotoPath))
			{
				mPhotoList.remove(i);
				break;
			}
		}
		// Runs even when nothing matched, so the bottom view and button text are refreshed either
		// way.
		if(MediaMainActivity.getIntance()!=null)
		{
			MediaMainActivity.getIntance().showBottomView(mPhotoList.size() >= 2);
		}
		btn_next.setText("下一步("+mPhotoList.size()+"/2)");
	}

	private void initUI()
	{
		SocialPhotoMainFragment.mIntance = this;
		// 计算宽和高
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		mScreenHeight = dm.heightPixels;
		mDensity = dm.density;
		
		mView = getActivity().getLayoutInflater().inflate(R.layout.activity_socialphotomain_fragment, null);
		btn_next=(Button) mView.findViewById(R.id.btn_socialphoto);
		
		int mStatusHeight = DiyHelper.getIntance().getStatusHeight(getActivity());
		// Type 1 and any other unlisted value leave the dp values and counts at their defaults of
		// 0.
		if (mType == 0)
		{
			mTop = 45;
			mBottom = 0;
			mTabHeight = 0;

			mMinCount = 2;
			mMaxCount = 2;
		}
		else if (mType == 2)
		{
			mTop = 45;
			mBottom = 0;
			mTabHeight = 0;

			mMinCount = 1;
			mMaxCount = 3;
		}
		else if (mType == 3)
		{
			mTop = 45;
			mBottom = 50;
			mTabHeight = 0;

			mMinCount = 8;
			mMaxCount = 60;
		}else if (mType == 4)
		{
			mTop = 45;
			mBottom = 50;
			mTabHeight = 35;

			mMinCount = 8;
			mMaxCount = 60;
		}

		// Example with density 2, screen 1920px, status bar 50px, type 3: mMinHeight 360,
		// mMaxHeight 1920 - 95*2 - 50 = 1680, mBottomHeight 1920 - 153*2 = 1614, mOffset 1920 +
		// (10 - 50)*2 = 1840.
		mMinHeight = (int) (180 * mDensity);
		mMaxHeight = (int) (mScreenHeight - (mTop + mBottom + mTabHeight) * mDensity) - mStatusHeight;
		mBottomHeight = mScreenHeight - (mBottom + 103) * mDensity;
		mOffset = mScreenHeight + (10 - mBottom) * mDensity;
		btn_next.setText("下一步");
	}

	private void addEventListener()
	{
		btn_next.setOnClickListener(this);
	}

	private void getIntentData()
	{
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments bundle; a missing "type" key gives 0.
		mType = bundle.getInt("type", 0);

	}

	private String mCurrentFolderName="";// 用于存放当前相册

	public void setMaskTransformation()
	{
	}

	public void showUI()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is built once; later calls return the same view.
		if (mView == null)
		{
			getIntentData();
			initUI();
			addEventListener();
			if (savedInstanceState == null)
			{
				// Fresh start: the list comes from PhotoDao and the page shown is mCurrentItem,
				// which is 0 unless putData ran earlier.
				mPhotoList = PhotoDao.getInstan(getActivity()).getPhotoList();
				mIsLoad = true;
				showUI();

				setTabSelection(false);
			}
			else
			{
				// Restore path: the page index and load flag come from the bundle, but the list is
				// reread from PhotoDao because onSaveInstanceState does not store it.
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				mCurrentItem = savedInstanceState.getInt("mCurrentItem");
				if (mIsLoad)
				{
					mIsFull = savedInstanceState.getBoolean("mIsFull");
					mPhotoList = PhotoDao.getInstan(getActivity()).getPhotoList();
					showUI();
					Parcelable mParcelable = savedInstanceState.getParcelable("mKeepPos");
					if (mIsFull)
					{
						int mY = mMaxHeight;
					}
					else
					{
						int mY = mMinHeight;
					}

					// 检查是否已经存在子Fragment

					List<Fragment> fragments = getChildFragmentManager().getFragments();
					// Child pages restored by the child manager are found by tag so
					// setTabSelection reuses them instead of adding a second copy; passing true
					// keeps an existing photo page.
					if (fragments != null && fragments.size() > 0)
					{
						mPhotoCategroyFragment = (SocialPhotoCategroyFragment) getChildFragmentManager().findFragmentByTag(mArrs[0]);
						mPhotoShowFragment = (SocialPhotoShowFragment) getChildFragmentManager().findFragmentByTag(mArrs[1]);
					}
					setTabSelection(mPhotoShowFragment != null);

				}
				else
				{
					setTabSelection(false);
				}
			}
		}
		else
		{
			// A view can have only one parent, so it is detached from its old container before
			// being returned again.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
			{
				parent.removeView(mView);
			}
		}
		return mView;

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsLoad", mIsLoad);
		outState.putInt("mCurrentItem", mCurrentItem);
		outState.putBoolean("mIsFull", mIsFull);
	}

	/**
	 * 根据mCurrentItem来设置选中的page.
	 * 
	 * @param flag 是否保留已存在的显示页面
	 */
	public void setTabSelection(boolean flag)
	{
		// 开始事务
		mTransaction = getChildFragmentManager().beginTransaction();
		// 隐藏全部Fragment
		hideFragments();
		// Only 0 and 1 are handled; any other value commits a transaction that just hides both
		// pages.
		switch (mCurrentItem)
		{// 根据点击时的传递过来的值来做判定
			case 0:
				if (mPhotoCategroyFragment == null)
				{
					mPhotoCategroyFragment = new SocialPhotoCategroyFragment();
					Bundle mBundle = new Bundle();
					mBundle.putInt("type", mType);
					mPhotoCategroyFragment.setArguments(mBundle);
					mTransaction.add(R.id.content_view, mPhotoCategroyFragment, mArrs[0]);
				}
				else
				{
					mTransaction.show(mPhotoCategroyFragment);
				}
				break;
			case 1:
				// With flag false a new photo page is always built, so it gets the current folder
				// name. The earlier instance is removed in this transaction.
				if (!flag)
				{
					if (mPhotoShowFragment != null)
					{
						mTransaction.remove(mPhotoShowFragment);
					}
					mPhotoShowFragment = null;
				}
				if (mPhotoShowFragment == null)
				{
					mPhotoShowFragment = new SocialPhotoShowFragment();
					Bundle mBundle = new Bundle();
					mBundle.putInt("type", mType);
					mBundle.putString("currentFolderName", mCurrentFolderName);
					mPhotoShowFragment.setArguments(mBundle);
					mTransaction.add(R.id.content_view, mPhotoShowFragment, mArrs[1]);
				}
				else
				{
					mTransaction.show(mPhotoShowFragment);
				}
				break;
		}

		// 事务提交保存
		mTransaction.commitAllowingStateLoss();
	}

	// 隐藏所有Fragment
	private void hideFragments()
	{
		if (mPhotoCategroyFragment != null)
		{
			mTransaction.hide(mPhotoCategroyFragment);
		}
		if (mPhotoShowFragment != null)
		{
			mTransaction.hide(mPhotoShowFragment);
		}
	}

	// 传递数据 mCurrentItem: 0 或者 1

	public void putData(int mCurrentItem, String mCurrentFolderName)
	{
		// Calling setTabSelection(false) means index 1 always gets a new photo page built with
		// this folder name, while index 0 reuses the category page.
		this.mCurrentItem = mCurrentItem;
		this.mCurrentFolderName = mCurrentFolderName;
		setTabSelection(false);
	}

	public boolean mIsFull;

	@Override
	public void onClick(View v)
	{
		// Clicks arriving too close together are dropped.
		if(FastClickUtil.isFastDoubleClick())
		{
			return;
		}
		switch (v.getId())
		{
			case R.id.btn_socialphoto:
				// The next step is handled by SocialPhotoMainActivity; nothing happens if that
				// instance is gone.
				if(SocialPhotoMainActivity.getIntance()!=null)
				{
					SocialPhotoMainActivity.getIntance().onNextClick();
				}
		}
	}
}
