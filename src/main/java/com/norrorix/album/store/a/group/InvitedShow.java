/*
 * Shows the user search results that GroupInviteActivity's SearchTask sends over, using
 * SearchUserAdapter together with the group ID. getIntentData runs before init because the adapter
 * is built from the list and ID it reads. init also sets the title text and header colour in code
 * and wires the back control to finish.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.SearchUserAdapter;
import com.norrorix.album.store.bean.FriendInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class InvitedShow extends Activity implements
		View.OnClickListener
{
	private ListView				lv;
	private SearchUserAdapter		searchAdapter;
	private ArrayList<FriendInfo>	searchList	= new ArrayList<FriendInfo>();
	private TextView				title_text;
	private RelativeLayout			back_view;
	private ImageView				back_icon;
	/**
	 * Kept as text: the int extra is turned into a string, so an absent extra gives "0".
	 */
	private String					groupID		= "";
	private View					view;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_search_show);
		getIntentData();
		init();
	}
	void init()
	{
		lv = (ListView) findViewById(R.id.search_list_show);
		title_text = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		back_icon = (ImageView) findViewById(R.id.back_icon);
		view = findViewById(R.id.title_head);

		// searchList here is the list from "listdata", not the field's initial empty list, because
		// getIntentData has already replaced it.
		searchAdapter = new SearchUserAdapter(searchList, this, groupID);
		lv.setAdapter(searchAdapter);
		
		title_text.setText("查找好友");
		// 设置标题的背景色
		view.setBackgroundColor(Color.parseColor("#d03b00"));
		back_icon.setImageDrawable(getResources().getDrawable(R.drawable.aa_back_icon));
		back_view.setOnClickListener(this);
		
	}
	/**
	 * 获取界面传输过程来的数据
	 */
	@SuppressWarnings("unchecked")
	public void getIntentData(){
		searchList = (ArrayList<FriendInfo>) getIntent().getSerializableExtra("listdata");
		groupID = getIntent().getIntExtra("groupID", 0)+"";
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_view:
				finish();
				break;
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
