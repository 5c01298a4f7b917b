/*
 * Shows the group search results passed in extra "listdata" through GroupItemAdapter in mode 1. It
 * relabels the shared title bar with its own text, background color and back icon, reports resume
 * and pause to Umeng analytics, and finishes when the back bar is tapped.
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
import com.norrorix.album.store.adapter.group.GroupItemAdapter;
import com.norrorix.album.store.bean.group.GroupItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 查找群组的结果列表
 */
public class SearchGroupShow extends Activity implements View.OnClickListener
{
	private ListView				lv;
	/**
	 * onCreate replaces this empty list with the extra; a missing extra leaves it null when it
	 * reaches the adapter.
	 */
	private ArrayList<GroupItem>	listdata	= new ArrayList<GroupItem>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_search_show);
		listdata = (ArrayList<GroupItem>) getIntent().getSerializableExtra("listdata");

		lv = (ListView) findViewById(R.id.search_list_show);
		lv.setAdapter(new GroupItemAdapter(listdata, this, 1));
		((TextView) findViewById(R.id.title_text)).setText("查找群组");
		// 设置标题的背景色
		findViewById(R.id.title_head).setBackgroundColor(Color.parseColor("#d03b00"));
		((ImageView) findViewById(R.id.back_icon)).setImageDrawable(getResources().getDrawable(R.drawable.aa_back_icon));
		((RelativeLayout) findViewById(R.id.back_view)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_view:
				// Closes with the default transition, unlike the screens here that override the
				// exit animation.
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
