/*
 * Shows another user's profile page for the "otheruserid" intent extra. It fetches the profile
 * over HTTP, first logging in with a device-based account when no local uid is stored. It caches
 * the profile through UserDao and fills the header, the counters and two pager tabs. Network
 * callbacks are passed through a Handler keyed on message.what, so parsing and UI changes run on
 * the main thread. The follow and friend buttons run AddOrCancelFriendOAsyncTask; on success it
 * updates the counters, the icons and the stored status. Several click handlers read
 * userInfos.get(0), so they need a loaded or restored profile.
 */
package com.norrorix.album.store.a;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.MsgActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.draglayout.DragTopLayout;
import com.norrorix.album.store.fragment.otheruser.OtherUserFragment;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.msg.ServiceHelper;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteDataManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherUserChapterIdActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private RelativeLayout back_view;
	private TextView title_text;
	private TextView usernameTextView;
	private DragTopLayout drag_layout;
	/**
	 * Set in onCreate to the most recently created instance. Toasts, DAOs, dialogs and the
	 * AsyncTask below use it as their Context.
	 */
	public static OtherUserChapterIdActivity intance;
	private ViewPager viewPager;
	private TextView mvsTextView;
	private TextView timesTextView;
	private View underlineView;
	/**
	 * Backing list for MyAdapter. addFragment appends two fragments on each call.
	 */
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
	/**
	 * Number of tabs. The screen width is divided by it to get both the underline width and the
	 * slide distance.
	 */
	private final int TABSIZE = 2;
	/**
	 * Screen width in pixels. initUI sets it and onPageSelected refreshes it.
	 */
	int m_width = 0;
	/**
	 * Static and never assigned here, so it stays 0. It is the start x of the slide toward tab 1.
	 */
	private static int offset = 0;
	/**
	 * Index of the highlighted tab. onPageSelected uses it to choose the slide direction and to
	 * reset the old title's colour.
	 */
	private int current_index = 0;
	private OtherUserFragment mvsFragment;
	private OtherUserFragment timesFragment;
	private ImageView loadImage;
	private RelativeLayout loadView;
	private ImageView reload_btn;
	/**
	 * Stays 0 when the launching intent carries no "otheruserid" extra.
	 */
	public int otheruserid = 0;
	/**
	 * Filled by ChuLiUserData or by the restore path in onCreate. showUserUI and the click
	 * handlers only read index 0.
	 */
	public ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
	public WaitDialog waitDialog;
    private RelativeLayout item_layout; 
	private ImageView maleImage;
	private TextView addressTextView;
	private ImageView user_photo;
	private TranslateAnimation animation;
	public ImageLoader imageLoader;
	private AnimationDrawable animationDrawable;
	private LinearLayout allLayout,bottomLayout;
	private Button friendbtn,concernbtn,fensibtn;
	private LinearLayout friendView,fansView,concernView;
	private RelativeLayout addresslayout;
	private RelativeLayout sendemaillayout,addconcernlayout,addfriendlayout;
	private ImageView newaddconcernbtn,newaddfriendbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intance = this;
		// intance is assigned first because the loader and the later DAO and toast calls use it as
		// their Context.
		imageLoader = new ImageLoader(intance);
		otheruserid = getIntent().getIntExtra("otheruserid", 0);
		setContentView(R.layout.activity_otheruser_chapterid);
		findViewById(R.id.older_rows_view).setVisibility(View.VISIBLE);
		findViewById(R.id.newer_rows_view).setVisibility(View.GONE);
		// Resets the stored "isheadpull" flag to false every time this screen is created.
		DiyData.getIntance().insertBooleanData(intance, "isheadpull", false);
		initUI();
		addEventListener();
		
		// On a fresh start the profile is fetched from the network. After recreation the record
		// that ChuLiUserData saved is read from UserDao instead, and userInfos is cleared first so
		// that record sits at index 0.
		if(savedInstanceState==null)
			getData();
		else{
			UserInfo userInfo = UserDao.getInstan(intance).readUser(otheruserid);
			 userInfos.clear();
			 userInfos.add(userInfo);
			showUserUI(userInfo);
		}
		
		
	}
	
	/**
	 * With no stored uid (0), it starts NewLoginAsyncTask with this handler instead of fetching,
	 * and the handler's case 100 decides what happens next. Otherwise it hides the content, shows
	 * the spinning loader and requests the profile.
	 */
	private void getData(){
		int uid = GetNormalInfo.getIntance().getUserUid(this);
		if(uid==0){
			String IMEI = GetNormalInfo.getIntance().getimeiInfo(this);
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler, this, 1);
			// The account name is the IMEI plus a fixed domain suffix, and the IMEI itself is
			// passed as the last argument.
			task.execute("http://www.server.example:8080/jmcomicv2/v1/user/login.json",IMEI+"@server.example",IMEI);
		}else{
			allLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			loadView.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.VISIBLE);
			reload_btn.setVisibility(View.GONE);
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}
			getUserData(uid);
		}
		
	}
	
	/**
	 * 根据userid获取用户信息
	 * @param uid
	 */
	private void getUserData(int uid){
		// login_uid is the viewer and query_id is the profiled user. The reply reaches
		// callbackData with request id 1, which the handler routes to ChuLiUserData.
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid", "1014");
		map.put("login_uid", uid+"");
		map.put("start_row", "0");
		map.put("query_id", otheruserid+"");
		AnsynHttpRequest.requestByPost(this,
				"http://www.server.example:8080/jmcomicv2/v2/appclient/data_infos.json",
				callbackData, 1, map, false,false);
	}
	
	/**
	 * Copies the response body and request id into a Message, so the handler's switch on what (1
	 * here) processes the data on the main thread.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		public void back(String data, int url) {
			Message message = Message.obtain();
			message.what = url;
			message.obj = data;
			handler.sendMessage(message);
		}
	};
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result=(String)msg.obj;
				ChuLiUserData(result);
				break;
			// Checks the uid again. If it is still 0, it hides the content and loader, stops the
			// animation and shows the reload button; otherwise it fetches the profile.
			case 100:
				int uid = GetNormalInfo.getIntance().getUserUid(OtherUserChapterIdActivity.this);
				if(uid==0){
					allLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					loadImage.setVisibility(View.GONE);
					loadView.setVisibility(View.GONE);
					reload_btn.setVisibility(View.VISIBLE);
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
				}else{
					getUserData(uid);
				}
				break;
			}
		}
 };
	
 /**
  * Stops the loader before looking at the result, so every outcome leaves it hidden. A null result
  * means a network failure and code 1 means success. Any other code, and any JSON or parsing
  * exception, shows the reload button and a server-error toast.
  */
 void ChuLiUserData(String result){
	 try{
		 if (animationDrawable.isRunning()) {
			 animationDrawable.stop();
			}
			loadView.setVisibility(View.GONE);
			loadImage.setVisibility(View.GONE);
			
		 if(result==null){
			 reload_btn.setVisibility(View.VISIBLE);
			 allLayout.setVisibility(View.GONE);
			 bottomLayout.setVisibility(View.GONE);
			 Toast.makeText(intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
		 }else{
			 JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code == 1) {
					reload_btn.setVisibility(View.GONE);
					allLayout.setVisibility(View.VISIBLE);
					JSONObject pathObject = jsonObject.getJSONObject("paths");
					String headphotopath = pathObject.getString("userimgpath");
					String serverip = pathObject.getString("serverip");
					String serverport = pathObject.getString("serverport");
					// Passes the server ip and port from the response's paths object to
					// ServiceHelper.isServiceStart.
					ServiceHelper.getIntance().isServiceStart(intance, serverip, serverport);
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						UserInfo userInfo = new UserInfo();
						userInfo.socialid = obj.getString("socialid");
						userInfo.uid = obj.getInt("uid");
						userInfo.useremail = obj.getString("useremail");
						userInfo.username = obj.getString("username");
						userInfo.address = obj.getString("address");
						userInfo.chapterscount = obj.getInt("chaptercount");
						userInfo.fanscount = obj.getInt("fanscount");
						userInfo.friendscount = obj.getInt("friendscount");
						userInfo.followscount = obj.getInt("followscount");
						userInfo.avatarimgurl = obj.getString("avatarimgurl");
						userInfo.usay = obj.getString("usay");
						userInfo.male = obj.getInt("male");
						userInfo.emstatus = obj.getString("emstatus");
						userInfo.friendsstatus = obj.getInt("friendsstatus");
						userInfo.fansstatus = obj.getInt("fansstatus");
						// Avatar URL built from the base path, the uid and the file name. For
						// example, base "p/", uid 42 and "a.jpg" give "p/42/a.jpg".
						userInfo.fullheadphotopath = headphotopath + userInfo.uid
								+ "/" + userInfo.avatarimgurl;
						userInfo.timelinecount = obj.getInt("timelinecount");
						//保存到数据库中
						UserDao.getInstan(intance).insertUser(intance, userInfo);
						userInfos.add(userInfo);
					}
					// If datas is empty, the content layout is shown but showUserUI is not called,
					// so the bottom layout stays hidden and no tabs are attached.
					if(userInfos.size()>0){
						showUserUI(userInfos.get(0));
					}
				}else{
					bottomLayout.setVisibility(View.GONE);
					reload_btn.setVisibility(View.VISIBLE);
					allLayout.setVisibility(View.GONE);
					Toast.makeText(OtherUserChapterIdActivity.this, "服务器错误",
							Toast.LENGTH_SHORT).show();
					
				}
			 }
	 }catch(Exception e){
		 e.printStackTrace();
		 reload_btn.setVisibility(View.VISIBLE);
		 allLayout.setVisibility(View.GONE);
		 bottomLayout.setVisibility(View.GONE);
		 Toast.makeText(intance, "服务器错误", Toast.LENGTH_SHORT).show();
		 
	 }
 }
 
 /**
  * Fills the header and counters from one record, then builds the fragments and attaches a new
  * adapter at tab 0.
  */
 void showUserUI(UserInfo userInfo){
	 bottomLayout.setVisibility(View.VISIBLE);
	 // A null avatar name becomes "", so the length check below picks the default head image
	 // instead of throwing.
	 userInfo.avatarimgurl = userInfo.avatarimgurl==null?"":userInfo.avatarimgurl;
		try {
			if (userInfo.avatarimgurl.length() != 0) {
				imageLoader.DisplayImage(userInfo.fullheadphotopath,
						OtherUserChapterIdActivity.this, user_photo);
			} else {
				user_photo.setImageDrawable(getResources().getDrawable(
						R.drawable.normal_head_photo));
			}
		} catch (Resources.NotFoundException e) {
			user_photo.setImageDrawable(getResources().getDrawable(
					R.drawable.normal_head_photo));
		}
		String username;
		// A null or empty username is shown as "用户".
		if (userInfo.username == null) {
			username = "用户";
		} else {
			if (userInfo.username.length() == 0) {
				username = "用户";
			} else {
				username = userInfo.username;
			}
		}
		usernameTextView.setText(username);
		if(userInfo.address.length()==0){
			addressTextView.setVisibility(View.GONE);
		}
		addressTextView.setText(userInfo.address);
		// A value of 1 or 2 picks a gender icon and -1 hides the icon. Any other value keeps the
		// layout's default image.
		if (userInfo.male == 1) {
			maleImage.setImageResource(R.drawable.males
					);
		} else if (userInfo.male == 2) {
			maleImage.setImageResource(R.drawable.fmales);
		}else if (userInfo.male ==-1) {
			maleImage.setVisibility(View.GONE);
		}
		// When the gender is -1 and the address is empty, the whole address row is hidden.
		if (userInfo.male == -1 && userInfo.address.length() == 0) {
			addresslayout.setVisibility(View.GONE);
		}
		friendbtn.setText(userInfo.friendscount + "");
		concernbtn.setText(userInfo.followscount + "");
		fensibtn.setText(userInfo.fanscount + "");
		// Status 0 or 1 shows the add-friend icon and any other value shows the has-friend icon.
		// The click handler follows the same split: 0 or 1 sends a request and 2 asks to cancel.
		if(userInfo.friendsstatus==0||userInfo.friendsstatus==1){
			newaddfriendbtn.setImageResource(R.drawable.newaddfriend);
		}else{
			newaddfriendbtn.setImageResource(R.drawable.newhasfriend);
		}
		// Fans status 0 shows the follow icon and any other value shows the followed icon.
		if(userInfo.fansstatus==0)
		newaddconcernbtn.setImageResource(R.drawable.newaddconcern);
		else
			newaddconcernbtn.setImageResource(R.drawable.newhasconcern);
		mvsTextView.setText("MV(" + userInfo.chapterscount + ")");
		timesTextView.setText("轨迹(" + userInfo.timelinecount + ")");
		
		
		// Resets the underline and highlights the first title, which matches the adapter being set
		// to item 0 below.
		setUnderlinePosition(0);
		mvsTextView.setTextColor(getResources().getColor(R.color.headbg));
		addFragment();
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
 }
	
	/**
	 * Stores view references and sets the header height to one third of the screen height. For
	 * example, a 1920 px screen gives 640 px.
	 */
	void initUI() {

		DisplayMetrics display = getResources().getDisplayMetrics();
		m_width = display.widthPixels;
		item_layout = (RelativeLayout) findViewById(R.id.item_layout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item_layout
				.getLayoutParams();
		params.height =(display.heightPixels/3);
		item_layout.setLayoutParams(params);
		usernameTextView = (TextView) findViewById(R.id.serial_name_textView);
		RelativeLayout.LayoutParams btnLp =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Screen width minus 96 dp (3 + 85 + 8), divided by 3, and the name's left margin is one
		// eighth of that. For example, 1080 px at density 3 gives (1080 - 288) / 3 = 264, so the
		// margin is 33 px.
		int aa = (int)(display.widthPixels-3*display.density-85*display.density-8*display.density)/3;
		
		btnLp.leftMargin = aa/8;
		usernameTextView.setLayoutParams(btnLp);
		drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
		// Flips the drag layout's over-drag flag from whatever it currently is.
		drag_layout.setOverDrag(!drag_layout.isOverDrag());
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.otheruserinfo));
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		mvsTextView = (TextView) findViewById(R.id.mvsTextView);
		timesTextView = (TextView) findViewById(R.id.timesTextView);
		underlineView = findViewById(R.id.underlineView);
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		// The loader's drawable must be an AnimationDrawable. getData and the result handlers
		// start and stop this object.
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		user_photo = (ImageView) findViewById(R.id.user_photo);
		addressTextView = (TextView) findViewById(R.id.addressTextView);
		maleImage = (ImageView) findViewById(R.id.maleImage);
		allLayout = (LinearLayout) findViewById(R.id.allayout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomlayout);
		addresslayout = (RelativeLayout) findViewById(R.id.addresslayout);
		friendbtn = (Button) findViewById(R.id.friendbtn);
		concernbtn = (Button) findViewById(R.id.concernbtn);
		fensibtn = (Button) findViewById(R.id.fansbtn);
		friendView = (LinearLayout) findViewById(R.id.friendssview);
		fansView = (LinearLayout) findViewById(R.id.fensiview);
		concernView = (LinearLayout) findViewById(R.id.concernview);
		sendemaillayout = (RelativeLayout) findViewById(R.id.sendemaillayout);
		addconcernlayout = (RelativeLayout) findViewById(R.id.addconcernlayout);
		addfriendlayout = (RelativeLayout) findViewById(R.id.addfriendlayout);
		newaddconcernbtn = (ImageView) findViewById(R.id.newaddconcernbtn);
		newaddfriendbtn = (ImageView) findViewById(R.id.newaddfriendbtn);
	}
	
	/**
	 * Creates two OtherUserFragment instances whose arguments differ only in type, ismvortime and
	 * islineorpoint. They are appended in order, so position 0 matches mvsTextView and position 1
	 * matches timesTextView.
	 */
	void addFragment() {
		mvsFragment = new OtherUserFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putInt("ismvortime", 0);
		bundle.putInt("islineorpoint", 2);
		bundle.putInt("otheruserid", otheruserid);
		mvsFragment.setArguments(bundle);

		timesFragment = new OtherUserFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("type", 2);
		bundle1.putInt("ismvortime", 1);
		bundle1.putInt("islineorpoint", 0);
		bundle1.putInt("otheruserid", otheruserid);
		timesFragment.setArguments(bundle1);
		viewList.add(mvsFragment);
		viewList.add(timesFragment);

	}

	/**
	 * 设置底部线的位置
	 * 
	 * @param index
	 */
	void setUnderlinePosition(int index) {
		// Integer division gives each tab width / TABSIZE pixels. For example, 1080 px gives a 540
		// px underline with left margin 0 for tab 0 and 540 for tab 1.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineView
				.getLayoutParams();
		lp.width = m_width / TABSIZE;
		lp.leftMargin = m_width / TABSIZE * index;
		underlineView.setLayoutParams(lp);
	}

	/**
	 * Each tab title gets its own listener that carries its index. All other views share this
	 * activity's onClick.
	 */
	void addEventListener() {
		back_view.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		friendView.setOnClickListener(this);
		fansView.setOnClickListener(this);
		concernView.setOnClickListener(this);
		user_photo.setOnClickListener(this);
		sendemaillayout.setOnClickListener(this);
		addconcernlayout.setOnClickListener(this);
		addfriendlayout.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		mvsTextView.setOnClickListener(new TabTextOnclickImpl(0));
		timesTextView.setOnClickListener(new TabTextOnclickImpl(1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registering in onResume and unregistering in onPause means onEvent only receives posts
		// while the screen is in the foreground.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers by parameter type, so any posted Boolean switches the drag layout's touch
	 * mode.
	 */
	public void onEvent(Boolean b) {
		drag_layout.setTouchMode(b);
	}

	/**
	 * Only moves the pager. The move fires onPageSelected, which recolours the titles and slides
	 * the underline.
	 */
	class TabTextOnclickImpl implements View.OnClickListener {
		private int index = 0;

		public TabTextOnclickImpl(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (index == 1) {
				if (timesFragment != null) {
					System.out
							.println("OtherUserChapterIdActivity.TabTextOnclickImpl.onClick()");
				}
			} else {
				if (mvsFragment != null) {
					System.out
							.println("OtherUserChapterIdActivity.TabTextOnclickImpl.onClick()");
				}
			}
			viewPager.setCurrentItem(index);
		}
	}
	
	/**
	 * 添加或取消关注/好友
	 */
	class AddOrCancelFriendOAsyncTask extends AsyncTask<String, Integer, String> {

		private int concernorfriend;//1是关注和取关,2是好友和取消好友
		private int type;//	1请求或关注 2取消
		public AddOrCancelFriendOAsyncTask(int concernorfriend,int type) {
			this.concernorfriend = concernorfriend;
			this.type = type;
		}

		/**
		 * Creates a new WaitDialog in the activity's shared waitDialog field, with a message
		 * chosen from the two mode fields. onPostExecute dismisses that same field.
		 */
		@Override
		protected void onPreExecute() {
			
			waitDialog = new WaitDialog(OtherUserChapterIdActivity.intance);
			if (concernorfriend==1) {
				if (type==1) {
					waitDialog.setMessage("正在添加关注中...");
				} else {
					waitDialog.setMessage("正在取消关注中...");
				}
			} else {
				if (type==1) {
					waitDialog.setMessage("正在发送好友请求中...");
				} else {
					waitDialog.setMessage("正在取消好友中...");
				}
			}

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The params come from onClick in this order: URL, "1" or "2", viewer uid,
			// otheruserid, and "fans" or "friends". They are passed through unchanged with the
			// selector 25.
			return new RemoteDataManager().getRemoteData(
					25, params);
		}

		@Override
		protected void onPostExecute(String result) {
			// Any code other than 0 counts as success. Code 0 shows the server's msg field in a
			// toast.
			waitDialog.dismiss();
			if (result == null) {
				Toast.makeText(intance, "网络未连接或信号差",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String msg = jsonObject.getString("msg");
						Toast.makeText(intance, "服务器返回错误," + msg,
								Toast.LENGTH_SHORT).show();
						return;
					}else{
						if(concernorfriend==1){//关注和取关
							if(type==1){//关注获取粉丝
								// The new count is derived from the button text. For example, "12"
								// gives 13, which is stored with fans status 2 in UserDao and
								// HomeComicDao and then displayed. Text that does not parse is
								// caught below.
								int fanscount = Integer.valueOf(fensibtn.getText().toString())+1;
								Toast.makeText(intance, "添加关注成功",
										Toast.LENGTH_SHORT).show();
								UserDao.getInstan(intance).updateOtherUserFansStatusAndCount(otheruserid,2,fanscount);
								HomeComicDao.getInstan(intance).updateFanStatus(otheruserid, 2);
								fensibtn.setText(fanscount+"");
								newaddconcernbtn.setImageResource(R.drawable.newhasconcern);
							}else{//取消关注
								// Cancelling a follow subtracts one, for example "13" gives 12,
								// and stores fans status 0.
								int fanscount = Integer.valueOf(fensibtn.getText().toString())-1;
								UserDao.getInstan(intance).updateOtherUserFansStatusAndCount(otheruserid,0,fanscount);
								Toast.makeText(intance, "取消关注成功",
										Toast.LENGTH_SHORT).show();
								HomeComicDao.getInstan(intance).updateFanStatus(otheruserid, 0);
								fensibtn.setText(fanscount+"");
								newaddconcernbtn.setImageResource(R.drawable.newaddconcern);
							}
						}else{//好友添加和取消
							if(type==1){//添加好友
								// Stores friend status 1 with the current count but does not
								// change the icon or userInfos.
								UserDao.getInstan(intance).updateOtherUserFrinendStatusAndCount(otheruserid,1,Integer.valueOf(friendbtn.getText().toString()));
								Toast.makeText(intance, "添加好友请求已发送",
										Toast.LENGTH_SHORT).show();
							}else{//取消好友
								int friendscount = Integer.valueOf(friendbtn.getText().toString())-1;
								Toast.makeText(intance, "取消好友成功",
										Toast.LENGTH_SHORT).show();
								UserDao.getInstan(intance).updateOtherUserFrinendStatusAndCount(otheruserid,0,friendscount);
								// Also sets status 0 in userInfos, so the next tap sends a new
								// friend request.
								userInfos.get(0).friendsstatus = 0;
								friendbtn.setText(friendscount+"");
								newaddfriendbtn.setImageResource(R.drawable.newaddfriend);
								
							}
						}
					}
				 } catch (Exception e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}
	}
	
	

	/**
	 * Most branches ignore rapid repeat taps through FastClickUtil; back and reload do not.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.user_photo:
			if(FastClickUtil.isFastDoubleClick())return;
			Intent intent1 = new Intent();
			intent1.putExtra("otheruserid", otheruserid);
			intent1.setClass(this, OtherUserImformationActivity.class);
			startActivity(intent1);
			break;
		// The three list views open OtherConcernActivity with type 1 for friends, 3 for fans and 2
		// for follows, and pass the loaded username.
		case R.id.friendssview:// 好友
			if(FastClickUtil.isFastDoubleClick())return;
			Intent intent = new Intent();
			intent.putExtra("otheruserid", otheruserid);
			intent.putExtra("type", 1);
			intent.putExtra("curActivityName", userInfos.get(0).username);
			intent.setClass(this, OtherConcernActivity.class);
			startActivity(intent);
			break;
		case R.id.fensiview:// 粉丝
			if(FastClickUtil.isFastDoubleClick())return;
			Intent intent2 = new Intent();
			intent2.putExtra("otheruserid", otheruserid);
			intent2.putExtra("type", 3);
			intent2.putExtra("curActivityName", userInfos.get(0).username);
			intent2.setClass(this, OtherConcernActivity.class);
			startActivity(intent2);
			break;
		case R.id.concernview:// 关注
			if(FastClickUtil.isFastDoubleClick())return;
			Intent intent3 = new Intent();
			intent3.putExtra("otheruserid", otheruserid);
			intent3.putExtra("type", 2);
			intent3.putExtra("curActivityName", userInfos.get(0).username);
			intent3.setClass(this, OtherConcernActivity.class);
			startActivity(intent3);
			break;
		// Runs the same login-or-fetch path as the first load.
		case R.id.reload_btn:
			 getData();
			break;
		case R.id.sendemaillayout:
			if(FastClickUtil.isFastDoubleClick())return;
			 Intent intent4 = new Intent();
			 intent4.putExtra("fuid", otheruserid);
			 intent4.putExtra("fusername", userInfos.get(0).username);
			 intent4.putExtra("favatarimgurl", userInfos.get(0).avatarimgurl);
			 intent4.putExtra("fullfavatarimgurl", userInfos.get(0).fullheadphotopath);
			 intent4.setClass(this, MsgActivity.class);
			 startActivity(intent4);
			break;
		case R.id.addconcernlayout:
			if(FastClickUtil.isFastDoubleClick())return;
			// The follow state is read from the database record, which the follow task updates. A
			// status of 0 follows at once; any other status asks for confirmation before
			// cancelling.
			UserInfo userInfo = UserDao.getInstan(intance).readUser(otheruserid);
			if(userInfo.fansstatus==0){
				AddOrCancelFriendOAsyncTask task = new AddOrCancelFriendOAsyncTask(1,1);
				task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json","1",GetNormalInfo.getIntance().getUserUid(intance)+"",otheruserid+"","fans");
			}else{
				
				final NormalDialog normalDialog = new NormalDialog(intance);
				normalDialog.setTitle("取消关注提示");
				normalDialog.setMessage("确定要取消关注吗?");
				normalDialog.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
						AddOrCancelFriendOAsyncTask task = new AddOrCancelFriendOAsyncTask(1,2);
						task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json","2",GetNormalInfo.getIntance().getUserUid(intance)+"",otheruserid+"","fans");
					}
				});
				normalDialog.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
					}
				});
			}
			
			break;
		case R.id.addfriendlayout:
			if(FastClickUtil.isFastDoubleClick())return;
			// The friend state comes from userInfos, which the cancel branch updates. A status of
			// 0 or 1 sends a request, 2 asks for confirmation before cancelling, and any other
			// value does nothing.
			UserInfo userInfo1 = userInfos.get(0);
			if(userInfo1.friendsstatus==0||userInfo1.friendsstatus==1){//发送好友请求
				AddOrCancelFriendOAsyncTask task = new AddOrCancelFriendOAsyncTask(2,1);
				task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json","1",GetNormalInfo.getIntance().getUserUid(intance)+"",otheruserid+"","friends");
			}else if(userInfo1.friendsstatus==2){//取消好友
				
				final NormalDialog normalDialog = new NormalDialog(intance);
				normalDialog.setTitle("取消好友提示");
				normalDialog.setMessage("确定要取消好友吗?");
				normalDialog.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
						AddOrCancelFriendOAsyncTask task = new AddOrCancelFriendOAsyncTask(2,2);
						task.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/goperate.json","2",GetNormalInfo.getIntance().getUserUid(intance)+"",otheruserid+"","friends");
					}
				});
				normalDialog.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
					}
				});
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * The slide unit is half the screen width. Going from tab 1 to 0 animates x from one to 0, and
	 * going from 0 to 1 animates x from offset to one. For example, 1080 px slides by 540 px.
	 */
	@Override
	public void onPageSelected(int index) {
		DisplayMetrics display = getResources().getDisplayMetrics();
		m_width = display.widthPixels;
		int one = m_width / TABSIZE; // 设置底栏图片滚动单位长度
		switch (index) {
		case 0:
			if (current_index == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			}

			break;
		case 1:
			if (current_index == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			}
			break;

		default:
			break;
		}
		// The old title turns black and the new one takes the header colour. current_index is
		// updated before the animation starts.
		TextView[] titles = { mvsTextView, timesTextView };
		titles[current_index].setTextColor(Color.BLACK);
		titles[index].setTextColor(getResources().getColor(R.color.headbg));
		current_index = index;
		// fillAfter keeps the underline at the end position after the 130 ms slide.
		animation.setFillAfter(true);
		animation.setDuration(130);
		underlineView.startAnimation(animation);
	}
	
	/**
	 * Serves the fragments in viewList by position; the page count is the list size.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return viewList.get(position);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}
	}

}
