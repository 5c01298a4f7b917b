/*
 * Shows a help screen with three tappable views: the back area closes it, the help text opens
 * WebUrlActivity on a fixed help page, and the coin text opens InvitedSinglePage. The pause and
 * resume callbacks report the screen's lifecycle to MobclickAgent analytics.
 */
package com.norrorix.album.store.a.invited;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.WebUrlActivity;
import com.umeng.analytics.MobclickAgent;

public class OutputVedioHelp extends Activity implements View.OnClickListener{
	private RelativeLayout back_view;
	private TextView title_text,output_help,get_coin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_help);
		init();
	}
	/**
	 * Must run after setContentView, because every lookup reads the layout just inflated; this
	 * activity is the single click listener for all three views.
	 */
	public void init(){
		title_text=(TextView)findViewById(R.id.title_text);
		output_help=(TextView)findViewById(R.id.output_local_help);	
		get_coin=(TextView)findViewById(R.id.coin_get);
		back_view=(RelativeLayout)findViewById(R.id.back_view);
		title_text.setText("帮助");
		output_help.setOnClickListener(this);	
		get_coin.setOnClickListener(this);
		back_view.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_view:
			onBackPressed();			
			break;
		case R.id.output_local_help:
			Intent helpIntent = new Intent();					
			// WebUrlActivity is given two extras: a display name under "curActivityName", taken
			// from the help string resource, and the page address under "url".
			helpIntent.putExtra("curActivityName",getResources().getString(R.string.help));
			helpIntent.putExtra("url", "http://www.album-app.example:8889/help.aspx");
			helpIntent.setClass(OutputVedioHelp.this, WebUrlActivity.class);				
			startActivity(helpIntent);	
			break;	
		case R.id.coin_get:
			Intent intent=new Intent(OutputVedioHelp.this,InvitedSinglePage.class);
			startActivity(intent);		
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();	
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent.onPause and onResume are paired with the activity's own callbacks so each
		// visible period of this screen is reported.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
