/*
 * Turns a comma-separated list of names in a TextView into clickable spans, each opening either
 * the current user's main screen or another user's page. getEachWord splits the text with
 * getIndices and matches the i-th segment to the i-th PraInfo in the list. Clicking a span reads
 * the uid through the GetNormalInfo instance it stored.
 */
package com.norrorix.album.store.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.db.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ZanText {

	private GetNormalInfo normalInfo;
	
	// 设置点赞文字可以点击
	public void getEachWord(final TextView textView, final Context context,
			final ArrayList<PraInfo> list,String headtext) {
		// Kept in a field because the click handlers read it later, so getEachWord must run before
		// any span is clicked.
		normalInfo = new GetNormalInfo();
		// The cast needs the TextView to hold a Spannable buffer; otherwise it throws
		// ClassCastException.
		Spannable spans = (Spannable) textView.getText();
		Integer[] indices = getIndices(textView.getText().toString().trim() + " " ,',');
		int start = 0;
		int end = 0;
		// n commas give n+1 spans: for "Ann,Bob" the indices are [3], so span 0 covers 0 to 3 and
		// span 1 covers 4 to the end, skipping the comma. The list needs at least that many
		// entries.
		for (int i = 0; i <= indices.length; i++) {
			ClickableSpan clickSpan = getClickableSpan(context, i, list,headtext);

			end = (i < indices.length ? indices[i] : spans.length());
			spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			start = end + 1;
		}
		textView.setHighlightColor(context.getResources().getColor(
				R.color.clickcolor));
	}

	private ClickableSpan getClickableSpan(final Context context,
			final int position, final ArrayList<PraInfo> list,final String headtext) {
		return new ClickableSpan() 
		{
			@Override
			public void onClick(View widget) 
			{
				TextView tv = (TextView) widget;
				tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.jm_normal_selecto_zantext));
				int uid = list.get(position).uid;
				int myuid = normalInfo.getUserUid(context);
				Intent intent = new Intent();
				// uid 0 is never treated as the current user, even when the stored uid is also 0.
				if(uid == myuid && uid != 0){
					SharedPreferenceUtil.getInstance().setBooleanValue(context, "ismyself", true);
					intent = new Intent(context, MainActivity.class);	
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}else{
					intent.putExtra("otheruserid", uid);
					intent.setClass(context, OtherUserChapterIdActivity.class);
				}
				context.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) 
			{
				ds.setColor(context.getResources().getColor(
						R.color.commentusername));// 设置文本颜色
				// 去除下划线
				ds.setUnderlineText(false);
			}
		};
	}
	
	//通过相应分隔符获取位置
	public static Integer[] getIndices(String s, char c) {

	    // Returns every position of c in ascending order, or an empty array if c is absent;
	    // "a,b,c" gives [1,3].
	    int pos = s.indexOf(c, 0);
	    List<Integer> indices = new ArrayList<Integer>();
	    while (pos != -1) {
	        indices.add(pos);
	        pos = s.indexOf(c, pos + 1);
	    }
	    return indices.toArray(new Integer[0]);
	}
	
}
