/*
 * Loads the photos of one folder on a worker thread, numbers them into sections by their mAddTime
 * value, and shows them in a sticky-header grid. onCreateView builds the view once, reuses it on
 * later calls, and then either starts a load or restores the list and scroll position from saved
 * state. The load result reaches mHandler, which must run sortList, then getSectionCount, then
 * showUI in that order, because each step reads what the one before it wrote. A static mInstance
 * points at the fragment whose UI was built most recently.
 */
package com.norrorix.album.store.fragment.media.photo;

import android.annotation.SuppressLint;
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
import com.norrorix.album.store.adapter.diy.media.AllMediaPhotoShowAdapter;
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
 * @see 全部页面
 */
public class AllPhotoShowFragment extends Fragment{

	public ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();

	private String mCurrentFolderName = "";

	/**
	 * Next section number to hand out; it starts at 1, so after N distinct mAddTime keys it equals
	 * N+1. Neither this nor mSectionMap is reset by getImages, so numbering carries on across
	 * reloads of the same fragment.
	 */
	private int mSection = 1;
	/**
	 * Photo count per section. Only sections 1..N-1 get a slot, as getSectionCount explains.
	 */
	private int mSectionCount[];
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();

	private StickyGridHeadersGridView mGridView;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	private AllMediaPhotoShowAdapter mAdapter;

	private boolean mIsLoad;

	private static AllPhotoShowFragment mInstance;

	private int mType;
	private int photoCount;

	private View mView;

	

	/**
	 * Clears the static reference only while it still points here, so a newer fragment that has
	 * registered itself keeps its entry.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DiyHelper.getIntance().clearMemoryCache();
		if (mInstance == this) {
			mInstance = null;
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("mPhotoList", mPhotoList);
		outState.putString("mCurrentFolderName", mCurrentFolderName);
		outState.putBoolean("mIsLoad", mIsLoad);

		if(mGridView!=null){
			Parcelable mParcelable = mGridView.onSaveInstanceState();
			outState.putParcelable("mKeepPos", mParcelable);
		}

	}

	/**
	 * A View can have only one parent, so a reused mView is detached from its old container before
	 * it is returned again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mView==null){
			getIntentData();
			initUI();
			addEventListener();
			if(savedInstanceState==null){
				// A fragment that already holds photos skips the reload.
				if(mPhotoList.size()==0){
					getImages();
				}
			}else{
				// If the saved state says loading had not finished, the list is fetched again
				// rather than shown half-built.
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				if(mIsLoad){
					mPhotoList = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mPhotoList");
					mCurrentFolderName = savedInstanceState.getString("mCurrentFolderName");
					showUI();

					// Scroll state is restored after showUI sets the adapter, so the saved
					// positions map onto the restored data.
					Parcelable mParcelable = savedInstanceState.getParcelable("mKeepPos");
					if(mParcelable!=null){
						mGridView.onRestoreInstanceState(mParcelable);
					}
				}else{
					getImages();
				}
			}
		}else{
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}

		return mView;
	}


	/**
	 * Requires arguments with "currentFolderName"; the folder gets a trailing separator if it
	 * lacks one, e.g. "/sdcard/DCIM" becomes "/sdcard/DCIM/".
	 */
	private void getIntentData() {
		Bundle bundle =getArguments();
		mCurrentFolderName = bundle.getString("currentFolderName");
		mCurrentFolderName=mCurrentFolderName.endsWith("/")?mCurrentFolderName:mCurrentFolderName+File.separator;
		mType = bundle.getInt("type",0);
		photoCount = bundle.getInt("photocount", 0);

	}

	@SuppressLint("InflateParams")
	private void initUI() {
		mInstance = this;
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_photoshow_fragment, null);
		mGridView = (StickyGridHeadersGridView) mView.findViewById(R.id.gridView);

		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView)mView.findViewById(R.id.loadImage)).getDrawable();
		((LinearLayout)mView.findViewById(R.id.bottom_view)).setVisibility(View.GONE);
	}


	private void addEventListener() {
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	/**
	 * The grid stays hidden behind the loading animation until mHandler receives the worker
	 * thread's result in message.obj.
	 */
	private void getImages() {
		mPhotoList.clear();

		mGridView.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();

		new Thread(){
			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = PhotoDiyHelper.getIntance().getPhotosByCurrentFolderName(getActivity(), mCurrentFolderName);
				mHandler.sendMessage(message);
			}

		}.start();
	}

	/**
	 * Created with the fragment, so it handles messages on that thread's Looper, where touching
	 * the views is allowed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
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

	/**
	 * Assigns section numbers without reordering the list: the first new mAddTime gets the next
	 * number, and repeats reuse it. For times A, B, A the photos get sections 1, 2, 1.
	 */
	private void sortList() {
		PhotoInfo mPhotoInfo;
		for (ListIterator<PhotoInfo> it = mPhotoList.listIterator(); it.hasNext();) {
			mPhotoInfo = it.next();
			String ym = mPhotoInfo.mAddTime;
			if (!mSectionMap.containsKey(ym)) {
				mPhotoInfo.mSection = mSection;
				mSectionMap.put(ym, mSection);
				mSection++;
			} else {
				mPhotoInfo.mSection = mSectionMap.get(ym);
			}
		}
	}

	/**
	 * Assumes each section's photos are contiguous and in ascending section order. For sections
	 * 1,1,2: counter reaches 2 and the second photo gets mPosition 1. The switch to section 2
	 * stores mSectionCount[0]=2 and restarts counter at 1. The last section's count is never
	 * stored, which is why the array has mSection-2 slots.
	 */
	private void getSectionCount() {
		int newSection = 1;
		int counter = 0;
		if (mSection >= 2) {
			mSectionCount = new int[mSection - 2];
		}
		for (int i = 0; i < mPhotoList.size(); i++) {
			if (newSection == mPhotoList.get(i).mSection) {
				counter++;
				if(counter%2==0){
					mPhotoList.get(i).mPosition=1;
				}
			} else {
				mSectionCount[newSection - 1] = counter;
				counter = 1;
				newSection++;
			}
		}
	}

	private void showUI() {
		mAdapter = new AllMediaPhotoShowAdapter(getActivity(), mPhotoList, mGridView,mType,photoCount);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * Returns null before any initUI has run or after onDestroy cleared the reference.
	 */
	public static AllPhotoShowFragment getinstance() {
		return mInstance;
	}


}
