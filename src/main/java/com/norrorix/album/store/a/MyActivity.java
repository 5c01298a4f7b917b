/*
 * Shows the current user's profile screen. On a fresh start it makes sure a local uid exists,
 * logging in with the device IMEI when the stored uid is 0. It then fetches the user record on a
 * background thread and posts the response to the main-thread handler. The handler parses the
 * JSON, saves it through ShowJSON into UserDao and local settings, then redraws the screen from
 * the stored record with showUserInfo. Pull-to-refresh and the reload button repeat the same path
 * with a different refresh flag. Clicks open other screens, and back must be pressed twice within
 * 1.5 seconds to finish the parent activity.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.invited.InvitedSingleInput;
import com.norrorix.album.store.a.invited.InvitedSinglePage;
import com.norrorix.album.store.a.user.MyMagicActivity;
import com.norrorix.album.store.alipay.AlipyDemoActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.msg.ServiceHelper;
import com.norrorix.album.store.msg.ShowTipHelper;
import com.norrorix.album.store.oauth.BindLoginActivity;
import com.norrorix.album.store.oauth.UserLoginActivity;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.view.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every click on this screen in the single onClick switch, keyed by view id.
 */
public class MyActivity extends Activity implements View.OnClickListener{

	private ImageView settingbtn;
	private RelativeLayout item_layout;
	private Button fanscountbtn;
	private Button friendcountbtn;
	private Intent intent;
	private RelativeLayout mydiyview;
	private RelativeLayout back_view;
	private RelativeLayout settingbtnview;
	private TextView headtitle;
	private BadgeView badgeView;
	private RelativeLayout myqqview;
	private RelativeLayout mybindview; 
	private RelativeLayout myidealview;
	private RelativeLayout helpview;
	private RelativeLayout myshare; 
	private RelativeLayout myinputCode;
	private ImageView loadImage;
	private AnimationDrawable ad;
	private Button concernscountbtn;
	private RelativeLayout person_treasureview;
	private ImageView reload_btn;
	private LinearLayout myheadfriendview;
	private LinearLayout myheadconcernview;
	private LinearLayout myheadfensiview;
	private TextView nicheng;
	private PullToRefreshScrollView scrollView;
	private RelativeLayout loadView;
	private TextView mvcounttext;
	private ImageView user_photoImageView;
	private Toast toast;
	/**
	 * Set by the first back press and cleared by handler message 13 after 1500 ms; a second press
	 * while it is true exits.
	 */
	private boolean isExit = false;
	/**
	 * Set in onCreate and used as the context for UserDao and ServiceHelper in showUserInfo and
	 * ShowJSON.
	 */
	public static MyActivity intance;
	private ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		imageLoader = new ImageLoader(this);
		intance = this;
		initUI();
		addEventListener();
		// A restored instance skips the network and redraws from the locally stored user; only a
		// fresh creation fetches.
		if(savedInstanceState==null){
			getCurrentDataFromServer(0);
		}else{
			showUserInfo();
			ShowTipHelper.getIntance().showTip(intance);
		}
	}
	
	/**
	 * isrefresh 0 hides the content behind the full-screen loading animation, while 1 comes from
	 * pull-to-refresh, where the refresh header already shows progress. The same flag travels to
	 * the handler in msg.arg1.
	 */
	void getCurrentDataFromServer(int isrefresh){
		int uid = GetNormalInfo.getIntance().getUserUid(this);
		if(isrefresh==0){
			loadView.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.VISIBLE);
			if(!ad.isRunning()){ad.start();}
			scrollView.setVisibility(View.INVISIBLE);reload_btn.setVisibility(View.GONE);
		}
		if(uid==0){
			// No local user yet: log in with the device IMEI first
			String IMEI = GetNormalInfo.getIntance().getimeiInfo(this);
			// The handler is passed to the task so it can report back; message 100 below re-reads
			// the uid and continues to getMyData.
			NewLoginAsyncTask mytask = new NewLoginAsyncTask(handler, this, 1);
			// Arguments are the login URL, an email-style account name formed by appending a fixed
			// domain suffix to the IMEI, and the IMEI itself.
			mytask.execute("http://www.albumstore.example:8080/jmcomicv2/v1/user/login.json",IMEI+"@albumstore.example",IMEI);
		}else{
			getMyData(isrefresh);
		}
	}
	
	/**
	 * Message code shared by MyThread and the handler; the other codes, 13 and 100, are written as
	 * literals.
	 */
	private final int GETINFO = 1;
	/**
	 * Each call starts a new MyThread, whose result comes back as a GETINFO message.
	 */
	void getMyData(int isrefresh){
		MyThread mycore = new MyThread(isrefresh);
		mycore.start();
	}
	
	/**
	 * The handler is built on the main thread, so handleMessage runs there and can touch views
	 * with results produced by MyThread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETINFO:
				// Only a pull-to-refresh fetch sets arg1 to 1, so only then is the refresh header
				// closed.
				if(msg.arg1==1){
					scrollView.onRefreshComplete();
				}
				loadView.setVisibility(View.GONE);
				if(ad.isRunning()){ad.stop();}loadImage.setVisibility(View.GONE);
				String info = (String)msg.obj;
				// A null body is treated as no connection: content is hidden and the reload button
				// shown.
				if(info==null){
					Toast.makeText(MyActivity.this, "网络为连接或信号差", Toast.LENGTH_SHORT).show();
					scrollView.setVisibility(View.INVISIBLE);reload_btn.setVisibility(View.VISIBLE);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(info);
						int code = jsonObject.getInt("code");
						// A code of 0 is treated as a server error. Any other value shows content,
						// for example
						// {"code":1,"paths":{"userimgpath":..,"serverip":..,"serverport":..},"datas":[{..}]}.
						if(code==0){
							Toast.makeText(MyActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
							scrollView.setVisibility(View.INVISIBLE);reload_btn.setVisibility(View.VISIBLE);
						}else{
							scrollView.setVisibility(View.VISIBLE);reload_btn.setVisibility(View.GONE);
							JSONObject obj = jsonObject.getJSONObject("paths");
							String userimgpath = obj.getString("userimgpath");
							String serverip = obj.getString("serverip");
							String serverport = obj.getString("serverport");
							ShowJSON(jsonObject.getJSONArray("datas"),userimgpath , serverip, serverport);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MyActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
						scrollView.setVisibility(View.INVISIBLE);reload_btn.setVisibility(View.VISIBLE);
					}
				}
				// Runs in every outcome, so the last stored profile is still drawn when the fetch
				// fails.
				showUserInfo();
				break;
			case 13:
				// Double-back-to-exit window has expired
				isExit = false;
				break;
			case 100:
				// Login finished: load the user data if a uid was obtained
				scrollView.onRefreshComplete();
				int uid = Integer.valueOf(GetNormalInfo.getIntance().getUserUid(MyActivity.this));
				// A uid still at 0 means the login did not store one, so the error view is shown
				// instead of fetching.
				if(uid==0){
					Toast.makeText(MyActivity.this, "请检查您当前的网络", Toast.LENGTH_SHORT).show();
					reload_btn.setVisibility(View.VISIBLE);scrollView.setVisibility(View.INVISIBLE);
					if(ad.isRunning()){ad.stop();}loadView.setVisibility(View.GONE);
				}else{
					// Passes 0 because the refresh header was already closed above.
					getMyData(0);
				}
				break;
			default:
				break;
			}
		}};
	
	/**
	 * Reads the stored user for the current uid and relies on readUser returning an object, since
	 * myinfo is dereferenced at once. Null username and avatar are replaced with "" so the length
	 * checks cannot throw. A blank or whitespace-only name shows the placeholder label.
	 */
	void showUserInfo(){
		UserDao userDao = UserDao.getInstan(intance);
		UserInfo myinfo = userDao.readUser(GetNormalInfo.getIntance().getUserUid(this));
		myinfo.username = (myinfo.username==null)?"":myinfo.username;
		if(myinfo.username.toString().trim().length()==0){
			nicheng.setText("用户名");
		}else{
			nicheng.setText(myinfo.username);
		}
		mvcounttext.setText("我的MV("+myinfo.chapterscount+")");
		friendcountbtn.setText(myinfo.friendscount + "");
		fanscountbtn.setText(myinfo.fanscount + "");
		concernscountbtn.setText(myinfo.followscount + "");
		myinfo.avatarimgurl = (myinfo.avatarimgurl==null)?"":myinfo.avatarimgurl;
		
		try {
			// A non-empty avatar name loads the image from fullheadphotopath. An empty name, or
			// any exception from the loader, falls back to the default circle drawable.
			if(myinfo.avatarimgurl.length()!=0){
				imageLoader.DisplayHeadPhotoImage(myinfo.fullheadphotopath, this, user_photoImageView);
			}else{
				user_photoImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circleimage));
			}
		} catch (Exception e) {
			user_photoImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circleimage));
		}
	}
	
	/**
	 * Only the first element of datas is read. ServiceHelper is started right after uid is read
	 * and before the other fields. If any later getString or getInt throws, the exception is
	 * swallowed and nothing is saved, though the service call has already run.
	 */
	void ShowJSON(JSONArray jsonArray,String headphotopath,String serverip,String serverport){
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			UserInfo userInfo = new UserInfo();
			userInfo.uid = jsonObject.getInt("uid");
			ServiceHelper.getIntance().isServiceStart(intance, serverip, serverport);
			userInfo.userpwd = jsonObject.getString("userpwd");
			userInfo.followscount = jsonObject.getInt("followscount");
			userInfo.qqbindid = jsonObject.getString("qqbindid");
			userInfo.birthday = jsonObject.getString("birthday");
			userInfo.emstatus = jsonObject.getString("emstatus");
			userInfo.chapterscount = jsonObject.getInt("chaptercount");
			userInfo.male = jsonObject.getInt("male");
			userInfo.avatarimgurl = jsonObject.getString("avatarimgurl");
			// For example, headphotopath ".../head/", uid 42 and avatar "a.jpg" give
			// ".../head/42/a.jpg", since File.separator is "/" on Android.
			userInfo.fullheadphotopath = headphotopath + userInfo.uid + File.separator + userInfo.avatarimgurl;
			userInfo.usay = jsonObject.getString("usay");
			userInfo.sinawbbindid = jsonObject.getString("sinawbbindid");
			userInfo.friendscount = jsonObject.getInt("friendscount");
			userInfo.socialid = jsonObject.getString("socialid");
			userInfo.username = jsonObject.getString("username");
			userInfo.fanscount = jsonObject.getInt("fanscount");
			userInfo.address = jsonObject.getString("address");
			userInfo.useremail = jsonObject.getString("useremail");
			// The uid is stored locally as a string; getCurrentDataFromServer checks it against 0
			// on the next start.
			GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(this, userInfo.uid + "",userInfo.username,userInfo.socialid);
			UserDao userDao = UserDao.getInstan(intance);
			userDao.insertUser(this, userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void addEventListener(){
		myqqview.setOnClickListener(this);
		mybindview.setOnClickListener(this);
		friendcountbtn.setOnClickListener(this);
		fanscountbtn.setOnClickListener(this);
		concernscountbtn.setOnClickListener(this);
		helpview.setOnClickListener(this);
		myidealview.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		myheadconcernview.setOnClickListener(this);
		myheadfensiview.setOnClickListener(this);
		myheadfriendview.setOnClickListener(this);
		user_photoImageView.setOnClickListener(this);
		settingbtnview.setOnClickListener(this);
		mydiyview.setOnClickListener(this);
		myshare.setOnClickListener(this);
		myinputCode.setOnClickListener(this);
		person_treasureview.setOnClickListener(this);
		// Pull-to-refresh always passes 1, so the full-screen loader stays hidden and the handler
		// closes the header.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getCurrentDataFromServer(1);
			}
		});
		
	}
	
	/**
	 * Sizes the header to the full screen width and a third of its height, for example 1080 by 640
	 * on a 1080x1920 screen.
	 */
	void initUI(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		item_layout = (RelativeLayout) findViewById(R.id.item_layout);
		RelativeLayout.LayoutParams myHeadLp = (RelativeLayout.LayoutParams) item_layout.getLayoutParams();
		myHeadLp.width = dm.widthPixels;
		myHeadLp.height = dm.heightPixels / 3 ;
		item_layout.setLayoutParams(myHeadLp);
		helpview = (RelativeLayout) findViewById(R.id.helpview);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		// The cast requires loadImage's drawable to be an AnimationDrawable; any other drawable
		// throws ClassCastException here.
		ad = (AnimationDrawable) loadImage.getDrawable();
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		myheadfriendview = (LinearLayout) findViewById(R.id.friendssview);
		myheadconcernview = (LinearLayout) findViewById(R.id.concernview);
		myheadfensiview = (LinearLayout) findViewById(R.id.fensiview);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		mydiyview = (RelativeLayout) findViewById(R.id.mydiyview);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		// The back button is hidden and the settings button shown in the shared title bar.
		back_view.setVisibility(View.GONE);
		headtitle = (TextView) findViewById(R.id.title_text);
		settingbtnview = (RelativeLayout) findViewById(R.id.settingdbtnview);
		settingbtn = (ImageView) findViewById(R.id.setting_btn);
		settingbtnview.setVisibility(View.VISIBLE);
		settingbtn.setVisibility(View.VISIBLE);
		headtitle.setText(getResources().getString(R.string.main_tab_menu_title_my));
		myqqview = (RelativeLayout) findViewById(R.id.myqqinfo);
		badgeView = new BadgeView(this, myqqview);
		badgeView.setId(201);
		myidealview = (RelativeLayout) findViewById(R.id.myidealview);
		nicheng = (TextView) findViewById(R.id.serial_name_textView);
		RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Nickname left margin: at density 3 on a 1080 px screen, 1080 - 9 - 255 - 24 = 792,
		// divided by 3 gives 264, then by 8 gives 33 px.
		float width = dm.density * 3;
		float imageWidth = dm.density * 85;
		float height = dm.density * 8;
		float mywidth = (dm.widthPixels - width - imageWidth - height);
		int aa = ((int) mywidth) / 3;
		btnLp.leftMargin = aa / 8;
		nicheng.setLayoutParams(btnLp);
		user_photoImageView = (ImageView) findViewById(R.id.user_photo);
		friendcountbtn = (Button) findViewById(R.id.friendbtn);
		fanscountbtn = (Button) findViewById(R.id.fansbtn);
		concernscountbtn = (Button) findViewById(R.id.concernbtn);
		mvcounttext = (TextView) findViewById(R.id.mvcounttext);
		myshare = (RelativeLayout) findViewById(R.id.myshare);
		myinputCode = (RelativeLayout) findViewById(R.id.myinputcode);
		mybindview = (RelativeLayout) findViewById(R.id.mybindview);
		person_treasureview = (RelativeLayout) findViewById(R.id.person_treasure);
	}
	
	/**
	 * Redraws from the store each time the screen returns, so changes saved to UserDao elsewhere
	 * appear. After a restore, showUserInfo and showTip run both in onCreate and here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showUserInfo();
		ShowTipHelper.getIntance().showTip(this);
	    MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

	@Override
	public void onClick(View v) {
		// Most targets receive the title text as curActivityName. MyConcernActivity gets type 1
		// from the friend views, 3 from the fan views and 2 from the concern views, and each view
		// and its button share one case.
		switch (v.getId()) {
		case R.id.mydiyview:
			intent = new Intent(MyActivity.this,MyMagicActivity.class);
			intent.putExtra("curActivityName", headtitle.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.myqqinfo:
			intent = new Intent(MyActivity.this,MainMessageActivity.class);
			intent.putExtra("curActivityName", headtitle.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.person_treasure:
			Intent treasureintent = new Intent(MyActivity.this,AlipyDemoActivity.class);
			startActivity(treasureintent);
			break;
		case R.id.mybindview:
			Intent mybindIntent = new Intent(MyActivity.this,BindLoginActivity.class);
			startActivity(mybindIntent);
			break;
		case R.id.helpview:
			Intent helpIntent = new Intent();
			helpIntent.putExtra("curActivityName", getResources().getString(R.string.help));
			helpIntent.putExtra("url", "http://www.albumstore.example:8889/help.aspx");
			helpIntent.setClass(this, WebUrlActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.myidealview:
			Intent isdeaIntent = new Intent();
			isdeaIntent.setClass(this, JMIdeaActivity.class);
			startActivity(isdeaIntent);
			break;
		case R.id.myshare:
			Intent myshareIntent = new Intent(MyActivity.this, InvitedSinglePage.class);
			startActivity(myshareIntent);
			break;
		case R.id.myinputcode:
			Intent myinputIntent = new Intent(MyActivity.this, InvitedSingleInput.class);
			startActivity(myinputIntent);
			break;
		case R.id.user_photo:
			intent = new Intent(MyActivity.this,MyInformationActivity.class);
			intent.putExtra("curActivityName", headtitle.getText().toString().trim());
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.friendssview:
		case R.id.friendbtn:
			intent = new Intent(MyActivity.this,MyConcernActivity.class);
			intent.putExtra("curActivityName", headtitle.getText().toString().trim());
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.fensiview:
		case R.id.fansbtn:
			intent = new Intent(MyActivity.this,MyConcernActivity.class);
			intent.putExtra("curActivityName", headtitle.getText().toString().trim());
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.concernview:
		case R.id.concernbtn:
			intent = new Intent(MyActivity.this,MyConcernActivity.class);
			intent.putExtra("curActivityName", headtitle.getText().toString().trim());
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		// Retries with the full-screen loading state, including the IMEI login when no uid is
		// stored.
		case R.id.reload_btn:
			getCurrentDataFromServer(0);
			break;
		case R.id.settingdbtnview:
			intent = new Intent(MyActivity.this,JMSettingActivity.class);
			intent.putExtra("curActivityName", headtitle.getText().toString().trim());
			startActivity(intent);
			break;
		}
		
	}
	
	/**
	 * Relies on this activity having a parent activity, since getParent() supplies both the toast
	 * context and the activity that is finished.
	 */
	@Override
	public void onBackPressed() {
		if (!isExit) {
			isExit = true;
			if(toast==null){
				toast = Toast.makeText(getParent(),"",Toast.LENGTH_SHORT);
			}
			toast.setText(getResources().getString(R.string.setting_exit_click_double));
			toast.show();
			// Message 13 resets isExit after 1500 ms, which bounds the double-press window.
			handler.sendEmptyMessageDelayed(13, 1500);
		} else {
			// toast is non-null here because the first press, which sets isExit, always creates
			// it.
			toast.cancel();
			// Other screens are finished through their static instances before the parent, so they
			// do not stay open after the exit.
			if(JMRegistActivity.intance!=null){
				JMRegistActivity.intance.finish();
			}
			if(UserLoginActivity.intance!=null){
				UserLoginActivity.intance.finish();
			}
			getParent().finish();
		}
	}
	
	/**
	 * Runs the profile request off the main thread and returns the raw body to the handler.
	 */
	class MyThread extends Thread{
		
		private int isrefresh;
		
		public MyThread(int isrefresh){
			this.isrefresh = isrefresh;
		}
		
		@Override
		public void run() {
			// The request carries the data URL, two fixed values and the current uid as a string.
			String param[] = { "http://www.albumstore.example:8080/jmcomicv2/v2/appclient/data_infos.json",
					"1014","0",GetNormalInfo.getIntance().getUserUid(MyActivity.this) + ""};
			RemoteManager remoteManager = new RemoteManager();
			// Whatever getRemoteData returns, including null, is passed on as is; the handler
			// reads null as a failed connection.
			String data = remoteManager.getRemoteData(7,param);
			Message message = Message.obtain();
			message.what = GETINFO;
			message.obj = data;
			// Carries the refresh flag so the handler knows whether to close the pull-to-refresh
			// header.
			message.arg1 = isrefresh;
			handler.sendMessage(message);
			super.run();
		}
	};

}
