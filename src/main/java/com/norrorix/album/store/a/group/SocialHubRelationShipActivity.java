/*
 * Shows a menu of three relationship lists and opens SocialHubRelShipGroupActivity for the chosen
 * one, passing the list kind as the int extra "types" and a display title as "tittle"; the back
 * row finishes the screen. init must run after setContentView, since it looks up its rows in that
 * layout. Analytics sessions are opened in onResume and closed in onPause through MobclickAgent.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.umeng.analytics.MobclickAgent;

public class SocialHubRelationShipActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout back_view, btn_fans, btn_friend, btn_attention;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_social_hub_relationship);
		// Runs after setContentView; before it, findViewById would find none of the rows and the
		// listener calls would fail.
		init();
	}

	public void init() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		btn_fans = (RelativeLayout) findViewById(R.id.btn_fans);
		btn_friend = (RelativeLayout) findViewById(R.id.btn_friend);
		btn_attention = (RelativeLayout) findViewById(R.id.btn_attention);

		back_view.setOnClickListener(this);
		btn_fans.setOnClickListener(this);
		btn_friend.setOnClickListener(this);
		btn_attention.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_fans:
			intent = new Intent(SocialHubRelationShipActivity.this,
					SocialHubRelShipGroupActivity.class);
			// Fans is sent as kind 2, friends as 0 and attention as 1, each with its title under
			// the key "tittle".
			intent.putExtra("types", 2);
			intent.putExtra("tittle", "粉丝");
			startActivity(intent);
			break;
		case R.id.btn_friend:
			intent = new Intent(SocialHubRelationShipActivity.this,
					SocialHubRelShipGroupActivity.class);
			intent.putExtra("types", 0);
			intent.putExtra("tittle", "好友");
			startActivity(intent);
			break;
		case R.id.btn_attention:
			intent = new Intent(SocialHubRelationShipActivity.this,
					SocialHubRelShipGroupActivity.class);
			intent.putExtra("types", 1);
			intent.putExtra("tittle", "关注");
			startActivity(intent);
			break;

		case R.id.back_view:
			// Routed through onBackPressed, which here only finishes this activity.
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
