/*
 * Shows two tabs whose content is lazily created MainFragment children in R.id.content_view,
 * listing chapters from the same-city or the nearby server action. A tap on a label sets
 * mCurrentItem and calls setTabSelection, which gates the city tab on login, hides both children
 * and shows or adds the current one. setBundle builds a new child's arguments from mCurrentItem.
 * mCurrentItem, mSelectItem and mIsPrepared survive recreation through saved state.
 */
package com.norrorix.album.store.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.view.BaseFragment;

import java.util.List;

public class CityMainFragment extends BaseFragment implements View.OnClickListener {
	private MainFragment mFirstFragment;
	private MainFragment mSecondFragment;
	private FragmentTransaction mTransaction;
	private TextView mFirst_Text;
	private TextView mSecond_Text;
	/**
	 * 0 until setTabSelection commits a transaction, then 1; lazyLoad only acts while it is 0.
	 */
	private int mSelectItem;
	/**
	 * Current tab: 0 is city, 1 is nearby; also indexes mArrs.
	 */
	private int mCurrentItem;
	/**
	 * Child fragment tags, indexed like mCurrentItem, used to find the children again after
	 * recreation.
	 */
	private String[] mArrs = {
			"CITYWIDE","NEARBY"	
		};
	/**
	 * Root view cached across onCreateView calls.
	 */
	private View mView;
	private int mMarkid = 2;
	private boolean mIsPrepared = false;
	@Override
	protected void lazyLoad() {
		// Keeps retrying the first selection until one commits, because a failed login gate leaves
		// mSelectItem at 0.
		if(!mIsPrepared  || !isVisible || getActivity()==null || getActivity().isFinishing() || mSelectItem != 0){
			return;
		}
		setTabSelection();
	}
	private void initUI(){
		mView = getActivity().getLayoutInflater().inflate(R.layout.activity_city_fragment, null);
		mFirst_Text = (TextView) mView.findViewById(R.id.first_text);
		mSecond_Text = (TextView) mView.findViewById(R.id.second_text);
		// The first label starts highlighted because mCurrentItem defaults to 0.
		mFirst_Text.setTextColor(getActivity().getResources().getColor(R.color.headbg));
	}
	private void addEventListener(){
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mCurrentItem", mCurrentItem);
		outState.putInt("mSelectItem", mSelectItem);
		outState.putBoolean("mIsPrepared", mIsPrepared);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(getActivity()==null || getActivity().isFinishing()){
			return null;
		}

		if(mView==null){
			initUI();
			addEventListener();
			// Fresh start: mark prepared and try to show the first tab at once.
			if(savedInstanceState==null){
				mIsPrepared = true;
				lazyLoad();
			}else{
				mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
				mCurrentItem = savedInstanceState.getInt("mCurrentItem");
				mSelectItem = savedInstanceState.getInt("mSelectItem");
				// The child manager restores the children itself, so they are found by tag;
				// otherwise setTabSelection would add duplicates.
				List<Fragment> fragments = getChildFragmentManager().getFragments();
				if(fragments!=null && fragments.size()>0){
					mFirstFragment = (MainFragment) getChildFragmentManager().findFragmentByTag(mArrs[0]);
					mSecondFragment = (MainFragment) getChildFragmentManager().findFragmentByTag(mArrs[1]);
					setTabSelection();
				}
			}
		}else{
			// The cached view may still sit in an earlier parent; Android throws if a view with a
			// parent is added again.
			ViewGroup parent = (ViewGroup)mView.getParent();
			if(parent!=null){
				parent.removeView(mView);
			}
		}
		return mView;
	}
	
	private void setTabSelection() {
		// If the city tab is wanted and the user is not logged in, the login flow opens and
		// nothing else changes; a tab already shown stays current.
		if(mCurrentItem==0 && DiyData.getIntance().getIntegerData(getActivity(),"loginuid",0)==0&& !UpdateUserInfoDialog.getIntance().checkIsLogin(getActivity()))
		{
			UpdateUserInfoDialog.getIntance().takeToUpdateInfo(getActivity());
			// If a tab was already selected, fall back to 1 (nearby); before any selection it
			// stays 0 so the city tab is retried.
			if(mSelectItem != 0){
				mCurrentItem = 1;
			}
			return;
		}
		// Otherwise each call opens a new transaction: hide both tabs, reset both labels, then
		// show or add only the current one.
		mTransaction = getChildFragmentManager().beginTransaction();
		hideFragments();
		clearSelection();
		// Marks that a selection has committed, which stops lazyLoad and makes a tap on the
		// current first label a no-op.
		mSelectItem = 1;
		switch (mCurrentItem) {
		case 0:	//按城市搜索
		{	
			mFirst_Text.setTextColor(getActivity().getResources().getColor(R.color.headbg));
			if (mFirstFragment == null) {
				mFirstFragment = new MainFragment();
				mFirstFragment.setArguments(setBundle());
				mTransaction.add(R.id.content_view,mFirstFragment, mArrs[0]);							
			} else {
				mTransaction.show(mFirstFragment);
			}
			// Children read isVisible; clearSelection has set it false on both before the current
			// one is set true.
			mFirstFragment.isVisible = true;
		}
			break;
		case 1:		//按附近搜索
		{
			
			mSecond_Text.setTextColor(getActivity().getResources().getColor(R.color.headbg));
			if (mSecondFragment == null) {
				mSecondFragment = new MainFragment();
				mSecondFragment.setArguments(setBundle());
				mTransaction.add(R.id.content_view,mSecondFragment, mArrs[1]);							
			} else {
				mTransaction.show(mSecondFragment);
			}
			mSecondFragment.isVisible = true;
		}
			break;	
		}
		// Does not throw if state is already saved, but the change may then be lost on restore.
		mTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Reads mCurrentItem, so it must run after that field names the tab being built: 0 gives
	 * comictype 0 and the sameCityChapters URL, 1 gives comictype 1 and nearByChapters; markid is
	 * always 2.
	 */
	public Bundle setBundle()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("comictype", ((mCurrentItem == 0) ? 0 : 1));
		bundle.putInt("markid", mMarkid);
		bundle.putString("url", ((mCurrentItem == 0) ? 
				Util.GetRightUrl2("ChapterQueryAction_sameCityChapters",getActivity()) : Util.GetRightUrl2("ChapterQueryAction_nearByChapters",getActivity())));
		return bundle;
	}
	
	private void clearSelection() {
		mFirst_Text.setTextColor(Color.BLACK);
		mSecond_Text.setTextColor(Color.BLACK);
		if(mFirstFragment!=null)mFirstFragment.isVisible = false;
		if(mSecondFragment!=null)mSecondFragment.isVisible = false;
	}
	
	/**
	 * Children not yet created are skipped.
	 */
	private void hideFragments() {
		if (mFirstFragment != null) {
			mTransaction.hide(mFirstFragment);
		}
		if (mSecondFragment != null) {
			mTransaction.hide(mSecondFragment);
		}
	}
	@Override
	public void onClick(View view) {
		// Clicking the tab that is already shown returns early and changes nothing.
		switch (view.getId()) {
		case R.id.first_text:
			// The first label also proceeds while mSelectItem is 0, so tapping city retries after
			// the login gate returned.
			if (mCurrentItem != 0 || mSelectItem == 0) {
				mCurrentItem = 0;
			} else {
				return;
			}
			break;
		case R.id.second_text:
			if (mCurrentItem != 1) {
				mCurrentItem = 1;
			} else {
				return;
			}
			break;
		}
		setTabSelection();
	}
}
