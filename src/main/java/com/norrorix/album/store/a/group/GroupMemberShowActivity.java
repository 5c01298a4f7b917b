/*
 * Shows a group's member list passed in by the caller, with a back control that closes the screen.
 * onCreate reads the Intent first, because init builds the SocialHubRelAdapterUserInfo from the
 * member list, roletype and groupID that the Intent supplies.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.SocialHubRelAdapterUserInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GroupMemberShowActivity extends Activity implements
		View.OnClickListener
{
	// 显示界面信息
	private TextView						title_text;
	private RelativeLayout					back_view;
	// 显示成员列表
	private ListView						paoyou;
	// 得到的数据源
	private ArrayList<UserInfo>			userInfo	= new ArrayList<UserInfo>();
	// 存储是什么类型
	private int								roletype	= -1;
	// 列表的适配器
	private SocialHubRelAdapterUserInfo	adapter;
	/**
	 * Overwritten from the Intent and defaulting to 0 when the extra is absent, so -1 holds only
	 * until getPrevActivityData runs.
	 */
	private int groupID = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_social_friend);
		// 获取数据
		getPrevActivityData();
		// 初始化元件
		init();
	}
	/**
	 * 初始化元件
	 */
	public void init()
	{
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("群成员");
		paoyou = (ListView) findViewById(R.id.paoyou);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		// The list handed over here is the one from the Intent, which has already replaced the
		// field's initial empty list.
		adapter = new SocialHubRelAdapterUserInfo(userInfo, this, roletype,groupID);
		paoyou.setAdapter(adapter);
		back_view.setOnClickListener(this);
	}
	/**
	 * 获取界面传过来的数据
	 */
	@SuppressWarnings("unchecked")
	public void getPrevActivityData()
	{
		// The "UserInfo" extra must be present: its value replaces the empty initial list and is
		// null without it.
		userInfo = (ArrayList<UserInfo>) getIntent().getSerializableExtra(
				"UserInfo");
		roletype = getIntent().getIntExtra("roletype", 0);
		groupID = getIntent().getIntExtra("groupID", 0);
	}
	/**
	 * 监听器
	 */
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
		// 统计sdk
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// 统计sdk
		MobclickAgent.onPause(this);
	}
}
