/*
 * Shows a screen for starting a new post: a grid of ten empty photo slots, a counter line, and a
 * button that opens EditReleaseActivity. The grid's adapter receives the counter view and this
 * activity as its SocialReleaseClickFilter. Tapping the first cell opens SocialPhotoMainActivity
 * with isFirstChoose set to true. initUI stores this activity in a static field that getIntance
 * returns. It must run before getData, which needs the grid and counter views.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.SocialReleaseAdapter;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.utils.customfilter.SocialReleaseClickFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SocialReleaseActivity extends Activity implements SocialReleaseClickFilter, View.OnClickListener {
	/**
	 * Holds the most recently created screen, set in initUI, so getIntance returns null until one
	 * has been created.
	 */
	private static SocialReleaseActivity instance;
	/**
	 * Static, so its value is shared by every instance; the counter line shows it when the screen
	 * is built.
	 */
	private static int pickNum=0;
	private RelativeLayout back_view;
	private ImageView back_img;
	private TextView text_title,text_release;
	private GridView grid_release;
	private Button btn_next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socialrelease);
		initUI();
		// Must follow initUI, because getData reads grid_release and text_release and they are
		// null before it.
		getData();
		addEventlistener();
	}
	public static SocialReleaseActivity getIntance(){
		return instance;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	private void initUI(){
		instance=this;
		back_view = findViewById(R.id.back_view);
		back_img = findViewById(R.id.back_icon);
		text_title = findViewById(R.id.title_text);
		back_img.setImageResource(R.mipmap.arrow_white);
		text_title.setText("发布");
		text_release=(TextView) findViewById(R.id.text_picture);
		text_release.setText("发布内容需添加2张主题照片("+pickNum+")");
		grid_release=(GridView) findViewById(R.id.gridview_release);
		btn_next=(Button) findViewById(R.id.btn_release);
	}
	private void addEventlistener(){
		btn_next.setOnClickListener(this);
		
	}
	private void getData(){
		ArrayList<PhotoInfo>datas=new ArrayList<PhotoInfo>();
		PhotoInfo photoInfo;
		// Builds ten placeholder slots, each marked unchosen with mIsChoose set to 0, so the grid
		// always starts with ten cells.
		for (int i=0;i<10;i++){
			photoInfo=new PhotoInfo();
			photoInfo.mIsChoose=0;
			datas.add(photoInfo);
		}
		grid_release.setAdapter(new SocialReleaseAdapter(datas,this,text_release,this));
		grid_release.setOnItemClickListener(new itemClick());
	}
	private void setData(){

	}

	@Override
	public void dealClickresult() {
		
	}
	class itemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the first cell reacts to a tap; taps on positions 1 to 9 do nothing here.
			if (position==0){
				Intent in=new Intent(SocialReleaseActivity.this, SocialPhotoMainActivity.class);
				in.putExtra("isFirstChoose",true);
				startActivity(in);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_release:
			Intent in=new Intent(SocialReleaseActivity.this,EditReleaseActivity.class);
			startActivity(in);
			break;
		}
	}

}
