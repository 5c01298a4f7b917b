/*
 * First step of group creation: takes a group name, refuses an empty one with a toast, stores it
 * in the "group" XML file under "groupname" and opens GroupCreateSecondActivity.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.umeng.analytics.MobclickAgent;

/**
 * 创建群：第一页
 */
public class GroupCreate extends Activity implements OnClickListener {

	private Button next_btn;
	private RelativeLayout back_iv;
	private EditText input_et;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static GroupCreate groupCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_group_create);
		groupCreate = this;
		init();
	}

	public void init() {
		// The next button reuses the id group_main_more_btn, which onClick matches on.
		next_btn = (Button) findViewById(R.id.group_main_more_btn);
		back_iv = (RelativeLayout) findViewById(R.id.back_view);
		input_et = (EditText) findViewById(R.id.create_groupname_et);
		next_btn.setOnClickListener(this);
		back_iv.setOnClickListener(this);
	}

	public void saveGroupName() {
		String str = input_et.getText().toString();
		FileStorageXML.saveXmlFile(this, "group", "groupname", str);
	}

	// onclick 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.group_main_more_btn:
			// An empty name stays on this screen; any non-empty text, even spaces only, proceeds.
			if (input_et.getText().length() == 0) {
				Toast.makeText(GroupCreate.this, "群名称不能为空！！！", Toast.LENGTH_LONG)
						.show();
			} else {
				// 保存当前输入的群名字
				// 进入第二个创建群ACTIVITY
				Intent intent = new Intent(GroupCreate.this,
						GroupCreateSecondActivity.class);
				startActivity(intent);
				// The name is saved on each press of next, overwriting any earlier value.
				saveGroupName();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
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
