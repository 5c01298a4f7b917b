/*
 * Reads a list of PhotoInfo entries from PhotoDiyHelper.listAlldir on a background thread, hands
 * it to the main thread through mHandler, and shows it in a ListView through
 * SocialPhotoCategoryAdapter. The adapter reports scroll position back through getScroll, and that
 * position is saved with the list so a recreated fragment restores without loading again. After a
 * result for request code 10 the fragment counts rows from a new cursor and reloads only if the
 * count differs from mLastCount.
 */
package com.norrorix.album.store.fragment.group;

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
import com.norrorix.album.store.adapter.group.SocialPhotoCategoryAdapter;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialPhotoCategroyFragment extends Fragment implements ScrollCustomFilter {
	private ListView mListView;
	private View mView;

	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;

	private SocialPhotoCategoryAdapter mAdapter;

	private ArrayList<PhotoInfo> mPhotoList=new ArrayList<PhotoInfo>();
	
	private int mType;//类型功能0普通发表页 1查看历史（点击分类目录）
	
	/**
	 * A count returned by listAlldir together with the list, compared later with a cursor's count
	 * to decide whether to reload.
	 */
	private int mLastCount;
	
	private int mScrollPos;
	
	private int mScrollTop;
	
	/**
	 * True once a load has been shown; decides whether a restore reuses the saved list.
	 */
	private boolean mIsLoad;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the helper's in-memory cache when this fragment is destroyed.
		DiyHelper.getIntance().clearMemoryCache();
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

	private void getIntentData() {
		Bundle mIntentData = getArguments();
		// With no arguments the type defaults to 0.
		mType=mIntentData!=null?mIntentData.getInt("type",0):0;
	}

	private void initUI() {
		DiyHelper.getIntance().initMkdir(getActivity());

		mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_listview_normal, null);
		
		((RelativeLayout)mView.findViewById(R.id.title_head)).setVisibility(View.GONE);
		
		mListView = (ListView) mView.findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		// The white footer is added only when mType is not 1.
		if (mListView.getFooterViewsCount()==0&&mType!=1) {
			mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_footer_white, null));
		}

		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView
				.findViewById(R.id.loadImage)).getDrawable();
	}

	private void getData() {
		mListView.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		// listAlldir runs off the main thread; only the Handler touches views, since views must be
		// changed on the main thread.
		new Thread() {
			public void run() {
				HashMap<String, Object> map=PhotoDiyHelper.getIntance().listAlldir(getActivity());
				mLastCount=(Integer) map.get("mLastCount");
				
				Message message = Message.obtain();
				message.obj=map.get("mPhotoList");
				mHandler.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * A Handler built without a Looper uses the Looper of the thread that creates the fragment, so
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mIsLoad=true;
			mLoad_View.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			mListView.setVisibility(View.VISIBLE);
			mPhotoList.clear();
			mPhotoList=(ArrayList<PhotoInfo>) msg.obj;
			// A result with zero or one entries triggers the empty-gallery toast, but the list is
			// still shown.
			if (mPhotoList.size()<=1) {
				Util.toastMessage(getActivity(),"图库中暂未存在图片");
			}
			showUI();
		}
	};

	private void showUI() {
		mAdapter = new SocialPhotoCategoryAdapter(getActivity(),this,
				mPhotoList, mListView);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no live activity the cached view is returned as is, which may be null.
		if (getActivity() == null || getActivity().isFinishing()) {
			return mView;
		} else {
			if (mView == null) {
				getIntentData();
				
				initUI();
				
				if (savedInstanceState==null) {
					if (mPhotoList.size()==0) {
						getData();
					}
				}else {
					mIsLoad=savedInstanceState.getBoolean("mIsLoad");
					if (mIsLoad) {
						mPhotoList=(ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mPhotoList");
						mLastCount=savedInstanceState.getInt("mLastCount");
						mScrollPos=savedInstanceState.getInt("mScrollPos");
						mScrollTop=savedInstanceState.getInt("mScrollTop");
						
						showUI();
						mListView.setSelectionFromTop(mScrollPos, mScrollTop);
					}else {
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
		// The cursor is used only for its row count and is closed at once; a changed count
		// triggers a full reload.
		if (requestCode == 10) {
			Cursor mCursor=PhotoDiyHelper.getIntance().getCursor(getActivity(), "");
			if (mCursor!=null) {
				int count = mCursor.getCount();
				mCursor.close();
				if (count!=mLastCount) {
					getData();
				}
			}
		}
	}

	@Override
	public void getScroll(int mScrollPos, int mScrollTop) {
		this.mScrollPos=mScrollPos;
		this.mScrollTop=mScrollTop;
	}
	
}
