/*
 * Shows the photos of one folder in a grid with sticky headers, grouped by mAddTime. On first
 * creation it reads the folder and type arguments, then getImages loads photos on a background
 * thread and posts them to mHandler. mHandler hides the loading animation, numbers the sections in
 * sortList, marks every second photo of each section in getSectionCount and builds the adapter in
 * showUI. On restore after a finished load, the serialized list, folder and grid scroll state are
 * reused instead of reloading.
 */
package com.norrorix.album.store.fragment.group;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.SocialMediaPhotoShowAdapter;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.utils.DisplayUtil;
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
 * 社交照片相册显示页面
 * 
 */
public class SocialPhotoShowFragment extends Fragment
{
	/**
	 * Set in initUI and cleared in onDestroy.
	 */
	private static SocialPhotoShowFragment mInstance;
	// 存放照片信息的集合
	public ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	/**
	 * Read from the "type" argument; it sets the grid's bottom padding and is passed to the
	 * adapter.
	 */
	private int mType;
	private View mView;
	private StickyGridHeadersGridView mGridView;
	// 显示加载效果-父视图
	private RelativeLayout mLoad_View;
	// 显示加载效果-动画
	private AnimationDrawable mAnimationDrawable;
	// 存放当前相册的绝对路径
	private String mCurrentFolderName = "";
	// 加载是否完成
	private boolean mIsLoad;
	// image表间隔每段的数量
	private int[] mSectionCount;
	/**
	 * Next section number to hand out; after sortList it is one more than the count of distinct
	 * mAddTime values.
	 */
	private int mSection = 1;
	// 存放分段索引的map
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
	// 适配器对象
	private SocialMediaPhotoShowAdapter mAdapter;

	public static SocialPhotoShowFragment getinstance()
	{
		return mInstance;
	}

	// 更新UI的Handler
	private Handler mHandler = new Handler()
	{
		// The Handler is created with the fragment on the main thread, so this runs there and may
		// touch views.
		@Override
		public void handleMessage(Message msg)
		{
			mIsLoad = true;
			mGridView.setVisibility(View.VISIBLE);
			mLoad_View.setVisibility(View.GONE);
			if (mAnimationDrawable.isRunning())
			{
				mAnimationDrawable.stop();
			}
			// msg.obj is the list returned by getPhotosByCurrentFolderName in getImages and
			// replaces the cleared list.
			mPhotoList = (ArrayList<PhotoInfo>) msg.obj;
			sortList();
			getSectionCount();
			showUI();
		}
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only a still-registered instance is cleared, so a newer page's registration is not
		// wiped.
		if (mInstance == this)
		{
			mInstance = null;
		}
		DiyHelper.getIntance().clearMemoryCache();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list elements must be Serializable for this save to work.
		outState.putSerializable("mPhotoList", mPhotoList);
		outState.putString("mCurrentFolderName", mCurrentFolderName);
		outState.putBoolean("mIsLoad", mIsLoad);
		if (mGridView != null)
		{
			outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mView == null)
		{
			getIntentData();
			initUI();
			addEventListener();
			if (savedInstanceState == null)
			{
				// Photos load only when the list is still empty.
				if (mPhotoList.size() == 0)
				{
					getImages();
				}
			}
			else
			{
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				if (mIsLoad)
				{
					mPhotoList = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mPhotoList");
					mCurrentFolderName = savedInstanceState.getString("mCurrentFolderName");
					showUI();
					Parcelable mParcelable = savedInstanceState.getParcelable("mKeepPos");
					if (mParcelable != null)
					{
						mGridView.onRestoreInstanceState(mParcelable);
					}
				}
				else
				{
					getImages();
				}
			}
		}
		else
		{
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
			{
				parent.removeView(mView);
			}
		}
		return mView;
	}

	private void getIntentData()
	{
		Bundle bundle = getArguments();
		mCurrentFolderName = bundle.getString("currentFolderName");
		// A trailing separator is added if missing, so "" becomes "/". The "currentFolderName"
		// argument must be present, because a null value throws here.
		mCurrentFolderName = mCurrentFolderName.endsWith("/") ? mCurrentFolderName : mCurrentFolderName + File.separator;
		mType = bundle.getInt("type", 0);
	}

	private void initUI()
	{
		mInstance = this;
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_photoshow_fragment, null);
		mGridView = (StickyGridHeadersGridView) mView.findViewById(R.id.gridView);
		// No bottom padding for type 1; every other type gets 50dp of bottom padding.
		mGridView.setPadding(0, 0, 0, mType==1?0:DisplayUtil.dip2px(getActivity(), 50));
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.loadImage)).getDrawable();
		((LinearLayout) mView.findViewById(R.id.bottom_view)).setVisibility(View.GONE);
	}

	private void addEventListener()
	{
		// Both flags true pause image loading while the grid scrolls and while it flings.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	/**
	 * 获取图片集合
	 */
	private void getImages()
	{
		// The loading view stays up until mHandler receives the result.
		mPhotoList.clear();
		mGridView.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		new Thread()
		{
			@Override
			public void run()
			{
				Message message = Message.obtain();
				message.obj = PhotoDiyHelper
						.getIntance()
						.getPhotosByCurrentFolderName(
								getActivity(),
								mCurrentFolderName
						);
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 按添加时间给图片分组
	 */
	private void sortList()
	{
		// Sections are numbered in order of first appearance: times A, A, B, A give sections 1, 1,
		// 2, 1. mSectionMap and mSection are not reset here, so a second call continues the
		// numbering.
		ListIterator<PhotoInfo> it = mPhotoList.listIterator();// 拿到指向集合的迭代器
		while (it.hasNext())// it内部会记录查询到了第几个
		{
			PhotoInfo mPhotoInfo = it.next();// 和查数据库的时候的记录指针差不多
			String ym = mPhotoInfo.mAddTime;
			if (!mSectionMap.containsKey(ym))
			{
				mPhotoInfo.mSection = mSection;
				mSectionMap.put(ym, mSection);
				mSection++;
			}
			else
			{
				mPhotoInfo.mSection = mSectionMap.get(ym);
			}
		}
	}

	// 获取图片间隔间间的数量
	private void getSectionCount()
	{
		// Relies on each section's photos being contiguous and numbered 1, 2, 3 in list order.
		// Example with sections 1,1,1,2,2: the second photo is marked, the switch to section 2
		// stores mSectionCount[0] = 3, and the last photo is marked. The last section's count is
		// never stored.
		int newSection = 1;
		int counter = 0;
		if (mSection >= 2)
		{
			// 最后一组的数量不会写入，所以长度为(mSection-2)
			mSectionCount = new int[mSection - 2];
		}
		for (int i = 0; i < mPhotoList.size(); i++)
		{
			if (newSection == mPhotoList.get(i).mSection)
			{// newSection：表示每一组新的分组
				counter++;
				if (counter % 2 == 0)
				{
					mPhotoList.get(i).mPosition = 1;
				}
			}
			else
			{
				mSectionCount[newSection - 1] = counter;
				counter = 1;
				newSection++;
			}
		}
	}

	private void showUI()
	{
		// A new adapter is built on every call, replacing any earlier one.
		mAdapter = new SocialMediaPhotoShowAdapter(getActivity(), mPhotoList, mGridView, mType);
		mGridView.setAdapter(mAdapter);
	}
}
