/*
 * Shared UI helpers reached through a lazily created singleton: showing and hiding the soft
 * keyboard, testing text for punctuation characters, and opening a user's page with a slide-in
 * animation. A click on the logged-in user's own id leads to MainActivity instead of another
 * user's page.
 */
package com.norrorix.album.store.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.user.HotUserChapterIdActivity;
import com.norrorix.album.store.a.user.OtherUserChapterIdActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonHelper {

	public static CommonHelper intance;
	
	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static CommonHelper getIntance() {
		if(intance == null) {
			intance = new CommonHelper();
		}
		return intance;
	}
	
	public void hideSoftInputView(Activity mActivity) {
		InputMethodManager manager = ((InputMethodManager)mActivity. getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hiding needs the focused view's window token, so nothing happens when the window's soft
		// input mode is hidden or no view has focus.
		if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {  
		    if (mActivity.getCurrentFocus() != null)  
		        manager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		}  
	}
	
	public void showSoftInputView(View view) {
		InputMethodManager manager = ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.showSoftInput(view, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	 /** 跨站脚本的 */
	  public boolean hasCrossScriptRisk(String qString) {
	    if (qString != null) {
	      // One character class, so any single listed ASCII or full-width punctuation mark is a
	      // match, e.g. "a.b" returns true and "abc" returns false; null returns false.
	      String regex = "[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）—|{}【】‘；：”“'。，、？]";
	      Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	      Matcher m = p.matcher(qString);
	      return m.find();
	    }
	    return false;
	  }
	
	  public void intentToUserActivity(Context mContext, int clickuid) {
		  Intent intent = new Intent();
		  
		  // The stored loginuid defaults to 0, so a clickuid of 0 counts as the user's own page
		  // when no login id is stored.
		  if(clickuid == DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)) {
			  DiyData.getIntance().insertBooleanData(mContext, "ismyself", true);
			  intent = new Intent(mContext, MainActivity.class);
			  // CLEAR_TOP returns to an existing MainActivity on the stack rather than stacking
			  // another one, and the ismyself flag is set before it starts.
			  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  }else {
			  intent.putExtra("otheruserid", clickuid);
			  intent.setClass(mContext, OtherUserChapterIdActivity.class);
		  }
		  // mContext must be an Activity, because it is cast for the transition animation after
		  // the start.
		  mContext.startActivity(intent);
		  ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	  }
	  
	  public void intentToHotUserActivity(Context mContext, int clickuid) {
		  Intent intent = new Intent();
		  
		  // Same routing as intentToUserActivity, except that other users open
		  // HotUserChapterIdActivity.
		  if(clickuid == DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)) {
			  DiyData.getIntance().insertBooleanData(mContext, "ismyself", true);
			  intent = new Intent(mContext, MainActivity.class);
			  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  }else {
			  intent.putExtra("otheruserid", clickuid);
			  intent.setClass(mContext, HotUserChapterIdActivity.class);
		  }
		  mContext.startActivity(intent);
		  ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	  }
}
