/*
 * Collects an 11-character phone number and a 4-character verification code, then starts
 * background threads to send the code and to pay. The pay result comes back through showpayresult.
 * Sending a code stores the number in the static phoneNum, and paying is allowed only while the
 * typed number still equals it, so the code request must come first. When the result dialog is
 * confirmed with code "0000", it starts OpenUnicomVipThread, sets a refresh flag, writes new VIP
 * fields through UserDao, and either refreshes a live UnicomVipMainActivity or opens a new one
 * before closing.
 */
package com.norrorix.album.store.a.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NoTitleOneButtonDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.VipPayResultFilter;
import com.norrorix.album.store.utils.date.DateUtil;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.thread.OpenUnicomVipThread;
import com.norrorix.album.store.utils.thread.SendCodeThread;
import com.norrorix.album.store.utils.thread.UnicomPayThread;
import com.umeng.analytics.MobclickAgent;

public class UnicomVipChargeActivity extends Activity implements View.OnClickListener,VipPayResultFilter{
	private EditText phoneText;//手机号码编辑
	private EditText codeText;//手机号码验证编辑
	private Button btn_confirm;//确认支付
	private Button btn_getcode;
	/**
	 * Static, so it is shared by every instance of this activity and keeps its value after this
	 * screen finishes; the confirm branch compares it with the typed number.
	 */
	private static String phoneNum = null;
	private RelativeLayout back_view;
	/**
	 * Replaced in addEventlistener by the stored record for loginuid; showpayresult reads
	 * viptotaltime and vipdeadline from it to compute the new VIP values.
	 */
	private UserInfo info = new UserInfo();
	private int loginuid;
	private RelativeLayout rel_intro;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unicomcharge);
		initUI();
		addEventlistener();
	}

	private void initUI() {
		
		phoneText = (EditText) findViewById(R.id.phonenum_edit);
	    codeText = (EditText) findViewById(R.id.phonecode_edit);
	    btn_confirm = (Button) findViewById(R.id.confirmpay_btn);
	    btn_getcode = (Button) findViewById(R.id.getcode_btn);
	    back_view = (RelativeLayout) findViewById(R.id.rlback_view);
	    rel_intro = (RelativeLayout) findViewById(R.id.rel_introduction);
	    ((TextView)findViewById(R.id.rlback_textView)).setText("返回");
	    ((TextView)findViewById(R.id.rlback_textView)).setTextColor(getResources().getColor(R.color.white));
	    ((TextView)findViewById(R.id.text_unicomtitle)).setText("手机话费充值");

	}

	private void addEventlistener() {
		btn_confirm.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		// The logged-in user's id defaults to 0 when nothing is stored; the same id keys the user
		// lookup, the VIP opening thread and the database update.
		loginuid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		info = UserDao.getInstan(this).readUser(loginuid);
        back_view.setOnClickListener(this);
        rel_intro.setOnClickListener(this);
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

	   
	   
	    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	            case R.id.rlback_view:
	                onBackPressed();
	                break;
	            case R.id.rel_introduction:
	            	startActivity(new Intent(this,UnicomIntroductionActivity.class));
	            	break;
	            case R.id.getcode_btn:
	            	String phonenum = phoneText.getText().toString();
	            	// Only the length is checked, so any 11 characters pass, digits or not.
	            	if(phonenum!=null&&phonenum.length()==11){
	            		// Recording the number here unlocks the confirm branch; without it,
	            		// confirmpay_btn reports that a code must be requested first.
	            		phoneNum = phonenum;
	            		SendCodeThread nGetCodeThread = new SendCodeThread(UnicomVipChargeActivity.this,phonenum);
	            		nGetCodeThread.start();
	            	}else{
	            		Util.toastMessage(UnicomVipChargeActivity.this, "请输入有效的手机号码");
	            	}
	            	break;
	            case R.id.confirmpay_btn:
	            	String phonenum1 = phoneText.getText().toString();
	            	if(phonenum1!=null&&phonenum1.length()==11){
	            		// Checks run in order: the typed number has 11 characters, a code was
	            		// requested, and the typed number equals the requested one. For example,
	            		// requesting a code and then editing the field gives the
	            		// keep-number-consistent toast.
	            		if(phoneNum!=null&&phoneNum.length()==11){
	            			if(phonenum1.equals(phoneNum)){
	            				String phonecode = codeText.getText().toString();
	       	            	    if(phonecode!=null&&phonecode.length()==4){
	       	            	    	// The activity itself is passed as the VipPayResultFilter, so
	       	            	    	// UnicomPayThread reports back through showpayresult.
	       	            	    	UnicomPayThread nUnicomPayThread = new UnicomPayThread(UnicomVipChargeActivity.this, phonenum1, phonecode, UnicomVipChargeActivity.this);
	       	            		    nUnicomPayThread.start();
	       	            	    }else{
	       	            		Util.toastMessage(UnicomVipChargeActivity.this, "请输入有效的验证码");
	       	            	    }
	            			}else{
	            				Util.toastMessage(this, "请保持手机号码一致");
	            			}
	            		}else{
	            		  Util.toastMessage(UnicomVipChargeActivity.this, "请先获取验证码");
	            		}
	            	}else{
	            		Util.toastMessage(UnicomVipChargeActivity.this, "请输入有效的手机号码");
	            	}
	            	
                  break;
	            default:
                  break;
	        }

	    }

	
	    @Override
	    public void onBackPressed() {
	        finish();
	        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    }




		/**
		 * Shows the result text in a one-button dialog; all follow-up work waits until the user
		 * taps the button and runs only for code "0000". Any other code just closes the dialog.
		 */
		@Override
		public void showpayresult(String result,final String code) {
			final NoTitleOneButtonDialog dialog = new NoTitleOneButtonDialog(UnicomVipChargeActivity.this);
			dialog.setMessage(result);
			dialog.setCloseVisibility();
			dialog.setNegativeButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(code.equals("0000")){
						// Uses the static phoneNum, the number the code was sent to, which the
						// confirm checks made equal to the typed number.
						OpenUnicomVipThread nOpenUnicomVipThread = new OpenUnicomVipThread(UnicomVipChargeActivity.this,loginuid,phoneNum);
						nOpenUnicomVipThread.start();
						// Stores NeedReFresh = 1 in DiyData so screens reading that key know to
						// reload.
						DiyData.getIntance().insertIntegerData(UnicomVipChargeActivity.this, "NeedReFresh", 1);
						// Writes the literal values 1300 and 1, viptotaltime plus 30, vipdeadline
						// shifted by addDay with 1, today's date, an empty string and the phone
						// number for loginuid. UnicomVipMainActivity.setData reads this record, so
						// the write must come before the refresh below.
						UserDao.getInstan(UnicomVipChargeActivity.this).updateUnicomWealthAndVip(1300, 1, info.viptotaltime+30, RelativeDateFormat.addDay(info.vipdeadline, 1), loginuid,DateUtil.getNowDate(),"",phoneNum);
						// A live Unicom VIP screen is found through its static intance and only
						// refreshed. Otherwise any open VipMainActivity is finished and a new
						// Unicom screen is started.
						if(UnicomVipMainActivity.intance!=null){
							UnicomVipMainActivity.intance.setData();
						}else{
							if(VipMainActivity.intance!=null){
								VipMainActivity.intance.finish();
							 }
							 startActivity(new Intent(UnicomVipChargeActivity.this,UnicomVipMainActivity.class));
						}
						// Closes this screen with the right-slide animation in both success
						// branches.
						onBackPressed();
					}
				}
			});
		}
	}
