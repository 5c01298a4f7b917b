/*
 * Shows another user's profile, read from the local user store by the "otheruserid" intent extra
 * rather than fetched from the network. onCreate loads the record first, then builds the title and
 * views, and then fills each field. Null text fields show as empty, and coded fields are mapped to
 * labels. The header image comes from the image loader, or a default drawable is used when the
 * record has no avatar.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.UserDao;
import com.umeng.analytics.MobclickAgent;

/**
 * 他人资料
 */
public class OtherUserImformationActivity extends Activity implements View.OnClickListener
{
	private RelativeLayout back_view;//返回
	private TextView title_text;//title
	private ImageView headphotoimageView;//头像
	private TextView nicheng_content;//用户昵称
	private TextView address_content;//用户地区
	private TextView sex_content;//用户性别
	private TextView birthday_content;//用户生日
	private TextView qinggan_content;//用户情感
	private TextView qianming,socialid;
	private UserDao userDao;

	/**
	 * Defaults to 0 when the extra is missing.
	 */
	private int otheruserid = 0;
	private UserInfo userInfo = null;

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_otheruserinformation);
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this);
		userDao = UserDao.getInstan(this);
		// Must run before initUI, because the title reads userInfo.
		getIntentData();
		initUI();
		addEventListener();
		settextviewValue();
	}

	/**
	 * 得到外界输入值
	 */
	void getIntentData()
	{
		//得到前个页面传递过来的值
		otheruserid = this.getIntent().getIntExtra("otheruserid", 0);
		// initUI and settextviewValue read userInfo's fields directly, so the store must return a
		// record for this id.
		userInfo = userDao.readUser(otheruserid);
	}

	void initUI()
	{
		socialid = (TextView) findViewById(R.id.uid_content);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		// A null or empty username falls back to "用户的详细资料"; otherwise the trimmed name is used.
		title_text.setText(userInfo.username==null||(userInfo.username.length()==0) ?"用户的详细资料":userInfo.username.toString().trim()+"的详细资料");
		headphotoimageView = (ImageView) findViewById(R.id.head_photo_imageView);
		nicheng_content = (TextView) findViewById(R.id.nicheng_content);
		address_content = (TextView) findViewById(R.id.address_content);
		sex_content = (TextView) findViewById(R.id.sex_content);
		birthday_content = (TextView) findViewById(R.id.birthday_content);
		qinggan_content = (TextView) findViewById(R.id.qinggan_content);
		qianming = (TextView) findViewById(R.id.qianming_content);
	}

	void addEventListener()
	{
		back_view.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	void settextviewValue()
	{
		// Null fields show as empty text instead of "null".
		nicheng_content.setText(userInfo.username==null?"":userInfo.username.toString().trim());
		address_content.setText(userInfo.address==null?"":userInfo.address.toString().trim());
		address_content.setText(userInfo.address==null?"":userInfo.address.toString());
		socialid.setText(userInfo.socialid==null?"":userInfo.socialid.toString().trim());
		qianming.setText(userInfo.usay==null?"":userInfo.usay.toString().trim());
		// -1 and 0 show nothing, 1 shows 男, and any other value shows 女.
		if(userInfo.male==-1||userInfo.male==0)
		{
			sex_content.setText("");
		}else{
			sex_content.setText(userInfo.male==1?"男":"女");
		}
		// Codes 1 to 4 map to labels; any other non-null code leaves the field with its layout
		// text.
		if(userInfo.emstatus==null)
		{
			qinggan_content.setText("");
		}else if(userInfo.emstatus.equals("1"))
		{
			qinggan_content.setText("已婚");
		}else if(userInfo.emstatus.equals("2"))
		{
			qinggan_content.setText("单身");
		}else if(userInfo.emstatus.equals("3"))
		{
			qinggan_content.setText("保密");
		}else if(userInfo.emstatus.equals("4"))
		{
			qinggan_content.setText("单身交友");
		}
		birthday_content.setText(userInfo.birthday==null?"":userInfo.birthday.toString().trim());

		// avatarimgurl only decides whether an image exists; the image itself is loaded from
		// fullheadphotopath.
		if(userInfo.avatarimgurl==null)
		{
			userInfo.avatarimgurl ="";
		}
		if(userInfo.avatarimgurl.length()!=0)
		{
			imageLoader.DisplayImage(userInfo.fullheadphotopath, this, headphotoimageView);
		}else{
			headphotoimageView.setImageDrawable(getResources().getDrawable(R.drawable.normal_head_photo));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back_view:
			finish();
			break;
		}
	}

	@Override
	protected void onResume()
	{
		// Reports the screen's resume and pause to the analytics agent.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
