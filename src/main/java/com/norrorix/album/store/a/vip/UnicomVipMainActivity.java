/*
 * Shows the logged-in user's Unicom VIP status: avatar, VIP or non-VIP view, remaining days and a
 * year badge, all read from UserDao in setData. onCreate builds the views, binds the clicks, then
 * calls setData. setData is public so UnicomVipChargeActivity can refresh this screen through the
 * static intance after a payment. The recharge row leads either to unsubscribing or to a payment
 * choice, and getstatusresult relabels it from an order-status JSON reply.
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
import com.norrorix.album.store.myui.PayChooseDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.customfilter.GetOrderStatusFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UnicomVipMainActivity extends Activity implements View.OnClickListener,GetOrderStatusFilter{
	private ImageView mUser_Image;//用户头像
	private DisplayImageOptions userOptions;
	private TextView mNoVip_Text;//非VIP显示文本
	private TextView mVipDay_Text;//VIP有效天
	private LinearLayout mYesVip_View;//VIP用户显示区域
	private RelativeLayout back_view;
	private LinearLayout recharge_view;
	private LinearLayout ll_vipdays;
	private TextView rechare_text;//是否开通VIP显示文本
	private UserInfo userInfo = new UserInfo();
	private TextView mVipnotice_text;
	private ImageView mVip_Year_Img;
	private ImageView mVip_Grade_Img;
	
	
	/**
	 * Set in initUI and cleared in onDestroy, so a non-null value means a created screen that has
	 * not been destroyed yet.
	 */
	public static UnicomVipMainActivity intance = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unicomvipmain);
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
		mYesVip_View = (LinearLayout) findViewById(R.id.yesvip_view);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		((TextView)findViewById(R.id.back_textView)).setTextColor(getResources().getColor(R.color.white));
	    ((TextView)findViewById(R.id.back_textView)).setText("返回");
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_my_vip_str);
		recharge_view = (LinearLayout) findViewById(R.id.recharge_view);
		rechare_text = (TextView) findViewById(R.id.rechare_text);
		ll_vipdays = (LinearLayout) findViewById(R.id.ll_vipdays);
		mVip_Grade_Img = (ImageView) findViewById(R.id.vip_grade_img);
		mVip_Year_Img = (ImageView) findViewById(R.id.vip_year_img);
		mVipnotice_text = (TextView) findViewById(R.id.vipnotice_text);
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		recharge_view.setOnClickListener(this);
		ll_vipdays.setOnClickListener(this);
	}

	/**
	 * 刷新界面UI
	 */
	public void setData() {
		userInfo = UserDao.getInstan(this).readUser(DiyData.getIntance().getIntegerData(UnicomVipMainActivity.this, "loginuid", 0));
		// The avatar loads only for a non-empty URL not ending in "/"; a bare directory-style URL
		// is skipped and the view keeps its current image.
		if(!userInfo.avatarimgurl.endsWith("/") && userInfo.avatarimgurl.length() > 0){
			ImageLoader.getInstance().displayImage(userInfo.avatarimgurl, mUser_Image,userOptions);
		}
		mVip_Grade_Img.setBackgroundResource(R.mipmap.unicomvipicon);
		// Reset on every call; getstatusresult may overwrite this label afterwards.
		rechare_text.setText(R.string.jm_unicom_str5);
		if (userInfo.vipid > 0) {
			mYesVip_View.setVisibility(View.VISIBLE);
			mNoVip_Text.setVisibility(View.GONE);
			mVipnotice_text.setText(R.string.jm_have_unicomvip);
			int nyears = userInfo.viptotaltime;
			// A viptotaltime of 12 or more shows the year badge, while 11 hides it.
			mVip_Year_Img.setVisibility(nyears >= 12? View.VISIBLE: View.GONE);
			mVipDay_Text.setText(RelativeDateFormat.unicomdaysBetween(userInfo.vipdeadline));
		} else {
			// Both branches set every toggled view explicitly, so calling setData again after the
			// VIP state changes leaves no stale visibility.
			mVip_Year_Img.setVisibility(View.GONE);
			mYesVip_View.setVisibility(View.GONE);
			mNoVip_Text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are filtered out, so a double tap cannot open two screens or
		// dialogs.
		if(!FastClickUtil.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.recharge_view:
				  // Unsubscribe opens only when orderflag is 1 and getdaysBetween of vipdeadline
				  // is 0 or more. Any other state, such as orderflag 0, shows a PayChooseDialog.
				  if(userInfo.orderflag==1&&RelativeDateFormat.getdaysBetween(userInfo.vipdeadline)>=0)//取消订购
				  {
					 Intent intent = new Intent(this,UnicomUnsubVipActivity.class);
					 startActivity(intent);
				  }else{
                      new PayChooseDialog(this);       
				  }
				break;
			}
		}
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Acts only when code is "0000". Message 3 shows renew or open depending on vipid, message 2
	 * shows the cancel-order label, and other values leave the text alone. A missing key or a
	 * non-integer message throws JSONException, which is printed, and the label stays as it was.
	 */
	@Override
	public void getstatusresult(JSONObject jsonb) {
		try {
			if(jsonb.getString("code").equals("0000")){
				int result = jsonb.getInt("message");
				if(result==3){
					if(userInfo.vipid> 0){
						rechare_text.setText(R.string.jm_renew_vip);
					}else{
						rechare_text.setText(R.string.jm_open_vip);
					}
				}else if(result==2){
					rechare_text.setText("取消订购");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
