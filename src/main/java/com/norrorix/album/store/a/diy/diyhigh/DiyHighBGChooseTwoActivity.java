/*
 * Shows a grid of background styles read from local storage, with no network call. getData appends
 * the "name" extra to the ConstansInfo comic-model path and gets the item list from
 * StartDiyHighActivityUtils. The "type" extra chooses the title and is passed on to the adapter,
 * which handles the choice itself.
 */
package com.norrorix.album.store.a.diy.diyhigh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.diyhigh.DiyHighBGChooseTwoAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;

import java.util.ArrayList;

public class DiyHighBGChooseTwoActivity extends Activity implements View.OnClickListener{

	private GridView scene_gridView;
	private RelativeLayout back_view;
	private TextView title_text;

	private DiyHighBGChooseTwoAdapter adapter;

	private ArrayList<DiyHighSpectacleSoInfo>list=new ArrayList<DiyHighSpectacleSoInfo>();
	private int type;

	/**
	 * Static reference set in onCreate and passed to ConstansInfo and the adapter as the context.
	 */
	public static DiyHighBGChooseTwoActivity instant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_show);

		instant=this;

		init();
		getData();
	}

	private void init()
	{
		scene_gridView = (GridView) findViewById(R.id.gridView);
		title_text = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		LinearLayout bottom_view=(LinearLayout) findViewById(R.id.bottom_view);
		bottom_view.setVisibility(View.GONE);

		type=getIntent().getIntExtra("type", 0);
		// Type 1100 gets the first title and any other value gets the second; the same type also
		// goes to the adapter.
		if(type==1100){
			title_text.setText("背景选择");
		}else{
			title_text.setText("当前背景样式");
		}
		back_view.setOnClickListener(this);
	}

	private void getData() {
		String name = getIntent().getStringExtra("name");
		// Replaces the initial empty list with the entries loaded from the comic-model path plus
		// the given name.
		list = StartDiyHighActivityUtils.getInstant().getSpectacleSo(ConstansInfo.getCOMIC_MODEL(instant) + name);
		adapter=new DiyHighBGChooseTwoAdapter(list,instant,type);
		scene_gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// back_view is the only view with this listener, so any click closes the screen.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
}
