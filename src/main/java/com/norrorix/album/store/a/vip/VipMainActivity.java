/*
 * Shows the logged-in user's general VIP status: avatar, a grade label derived from viptotaltime,
 * remaining days and an open-or-renew label. onCreate builds the views, binds the back and
 * recharge rows, then calls setData, which reads the user from UserDao by the stored loginuid. The
 * static intance lets UnicomVipChargeActivity finish this screen when it moves the user to the
 * Unicom VIP screen.
 */
package com.norrorix.album.store.a.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

public class VipMainActivity extends Activity implements View.OnClickListener{
	private ImageView mUser_Image;//用户头像
	private DisplayImageOptions userOptions;
	private TextView mNoVip_Text;//非VIP显示文本
	private TextView mVipDay_Text;//VIP有效天
	private TextView grade_text;
	private TextView year_text;
	private LinearLayout mYesVip_View;//VIP用户显示区域
	private RelativeLayout back_view;
	private LinearLayout recharge_view;
	private TextView rechare_text;//是否开通VIP显示文本
	private UserInfo userInfo = new UserInfo();
	/**
	 * Set in initUI and cleared in onDestroy; it is non-null only between those two calls.
	 */
	public static VipMainActivity intance = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipmain);
		initUI();
		addEventListener();
		setData();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onDestroy() {
		super.onDestroy();
		intance = null;
	};
	private void initUI() {
		intance = this;
		userOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true,false, ImageScaleType.IN_SAMPLE_INT,0);
		mUser_Image = (ImageView) findViewById(R.id.user_image);
		mNoVip_Text = (TextView) findViewById(R.id.novip_text);
		mVipDay_Text = (TextView) findViewById(R.id.vipday_text);
		grade_text = (TextView) findViewById(R.id.grade_text);
		year_text = (TextView) findViewById(R.id.year_text);
		mYesVip_View = (LinearLayout) findViewById(R.id.yesvip_view);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_my_vip_str);
		recharge_view = (LinearLayout) findViewById(R.id.recharge_view);
		rechare_text = (TextView) findViewById(R.id.rechare_text);
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		recharge_view.setOnClickListener(this);
	}

	/**
	 * 刷新界面UI
	 */
	public void setData() {
		userInfo = UserDao.getInstan(this).readUser(DiyData.getIntance().getIntegerData(VipMainActivity.this, "loginuid", 0));
		// Same avatar rule as the Unicom screen: empty URLs and URLs ending in "/" are not loaded.
		if(!userInfo.avatarimgurl.endsWith("/") && userInfo.avatarimgurl.length() > 0){
			ImageLoader.getInstance().displayImage(userInfo.avatarimgurl, mUser_Image,userOptions);
		}
		if (userInfo.vipid > 0) {
			mYesVip_View.setVisibility(View.VISIBLE);
			mNoVip_Text.setVisibility(View.GONE);
			grade_text.setTextColor(getResources().getColor(R.color.color_normal_red_e81871));
			int nyears = userInfo.viptotaltime;
			// The year label turns red at a viptotaltime of 12 or more and stays grey below that.
			if(nyears>=12){
				year_text.setTextColor(getResources().getColor(R.color.color_normal_red_e81871));
			}else{
				year_text.setTextColor(getResources().getColor(R.color.color_a5a5a5));
			}
			// Integer division gives the grade: 0 to 11 gives V1, 12 gives V2, and 25 gives V3.
			// Non-VIP users get V0 in the else branch.
			int k =(nyears/12) + 1;
			grade_text.setText("V"+k);
			mVipDay_Text.setText(RelativeDateFormat.daysBetween(userInfo.vipdeadline));
		} else {
			year_text.setTextColor(getResources().getColor(R.color.color_a5a5a5));
			grade_text.setTextColor(getResources().getColor(R.color.color_a5a5a5));
			grade_text.setText("V"+0);
			mYesVip_View.setVisibility(View.GONE);
			mNoVip_Text.setVisibility(View.VISIBLE);
		}
		// Only a vipid of exactly 0 gets the open label. Any other value, including a negative one
		// that the branch above shows as non-VIP, gets renew.
		rechare_text.setText(userInfo.vipid == 0 ? R.string.jm_open_vip	: R.string.jm_renew_vip);
	}

	@Override
	public void onClick(View v) {
		// Double taps are ignored, so the recharge screen cannot be pushed twice.
		if(!FastClickUtil.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.recharge_view:
				// The left-slide animation here pairs with the right-slide animation used in
				// onBackPressed.
				startActivity(new Intent(this,VipRechargeActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
