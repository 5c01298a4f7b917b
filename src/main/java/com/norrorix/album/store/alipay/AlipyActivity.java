/*
 * Shows the user's coin balance, a list of purchasable coin packages and a table of coin-earning
 * rules, and runs an Alipay purchase when a package is tapped. Loading is a chain of three GET
 * requests (balance, then packages, then rules), where each of the first two stages starts the
 * next from its success path, and getData() restarts the chain at the first stage whose data is
 * still missing. A tapped package goes to AlipayThread with this activity as its callback, and
 * twoStringOneIntFilter passes the order and signature to pay, whose worker thread posts the SDK
 * result to handler on the main thread. Fetched lists and the scroll offset are saved in the
 * instance state so a recreated activity can rebuild its rows without new requests.
 */
package com.norrorix.album.store.alipay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.vip.VipMainActivity;
import com.norrorix.album.store.bean.ComboInfo;
import com.norrorix.album.store.bean.DaliyTaskInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.GetVipDialog;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.TwoStringOneIntFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.thread.AlipayThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipyActivity extends Activity implements
		View.OnClickListener,TwoStringOneIntFilter {
	
	/**
	 * Last vertical scroll offset seen while dragging; saved in onSaveInstanceState and reapplied
	 * after restore.
	 */
	private int scrollTop = 0;
	private DisplayImageOptions userOptions;
	/**
	 * Replaced by getIntentData and onResume with the stored user; a wealth of -1 marks the
	 * balance as not yet fetched, which makes getData() start at stage 1.
	 */
	private UserInfo userInfo = new UserInfo();
	
	private RelativeLayout back_view,load_view;
	private ImageView reload_btn,userImageView;
	private TextView title_text;
	private AnimationDrawable animationDrawable;
	private ImageView title_bg;// 现金头图
	private TextView wealthTextView;// 魔币
	private ScrollView scrollView;
	
	private LinearLayout payLayout;
	private LinearLayout gotovip_view;
	
	private LinearLayout ruleLayout;
	
	/**
	 * Packages and rules already fetched; kept so restore can rebuild the rows and so getData()
	 * skips any stage whose list is non-empty.
	 */
	private ArrayList<ComboInfo> mComBoList = new ArrayList<ComboInfo>();
	private ArrayList<DaliyTaskInfo> mDaliyList = new ArrayList<DaliyTaskInfo>();
	
	private int with;// 屏幕宽度
	private android.widget.LinearLayout.LayoutParams mParams;
	
	private RelativeLayout clearImageView;// 取消按钮
	private int loginuid;// 用户id
	
	/**
	 * Request tag shared by every getData call so onDestroy can cancel them together; computed
	 * once when the class is initialised.
	 */
	public static final String TAG = AlipyActivity.class.getSimpleName() + System.currentTimeMillis();

	/**
	 * Created on the main thread with the field initialisers, so messages posted from pay's worker
	 * thread are handled on the UI thread, where toasts and views may be touched.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
				// 4 is the only code sent, from pay's worker; arg1 carries the coins to credit and
				// obj the raw SDK result string.
				case 4:
					PayResult payResult = new PayResult((String) msg.obj);
		
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultStatus = payResult.getResultStatus();
					
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						
						Util.toastMessage(AlipyActivity.this,"支付成功");
						
						// Credits the package's coins locally and persists them; for example, a
						// balance of 100 with arg1 60 becomes 160 both in memory and in UserDao.
						userInfo.wealth = userInfo.wealth + msg.arg1;
						UserDao.getInstan(AlipyActivity.this).updateWealth(userInfo.wealth, loginuid);
						
						DiyData.getIntance().insertIntegerData(AlipyActivity.this, "NeedReFresh", 0);
						showDialog();
						
					} else {
						
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							
							Util.toastMessage(AlipyActivity.this,"正在等待支付中");
							
						} else {
							
							// 其他值就可以判断为支付失败
							
							Util.toastMessage(AlipyActivity.this,"支付失败");
						}
					}
					break;
			}
		}
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipy);

		// Order matters: getIntentData computes the mParams that initUI applies, and initUI must
		// find the views before listeners are attached and getData toggles them.
		getIntentData();
		initUI();
		addEventListener();
		// Only on a fresh start; a recreated activity is filled by onRestoreInstanceState instead.
		// The -1 marker is read by getData() here, before onResume replaces userInfo with the
		// stored user.
		if (savedInstanceState == null) {
			
			userInfo.wealth = -1;
			getData();
			showVipDialog();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// read user
		MobclickAgent.onResume(this);
		// A uid of 0 is the default when none is stored, so the refresh from UserDao is skipped in
		// that case.
		if(loginuid!=0){
			userInfo = UserDao.getInstan(this).readUser(loginuid);
			wealthTextView.setText("我拥有" + userInfo.wealth + "魔币");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels outstanding loading requests so their callbacks do not reach this activity's
		// views after it is gone.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("userInfo", userInfo);
		outState.putInt("scrollTop", scrollTop);
		
		outState.putSerializable("userInfo", userInfo);
		outState.putSerializable("mComBoList", mComBoList);
		outState.putSerializable("mDaliyList", mDaliyList);
		// mIsLoad tells the restore path whether the rules response had arrived, and so whether
		// the saved lists can be rebuilt from.
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		
		// Once loading had reached the rules stage, the saved lists are turned back into rows
		// without any request; otherwise the chain restarts from the balance.
		if(mIsLoad){
			userInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
			
			userInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
			mComBoList = (ArrayList<ComboInfo>) savedInstanceState.getSerializable("mComBoList");
			mDaliyList = (ArrayList<DaliyTaskInfo>) savedInstanceState.getSerializable("mDaliyList");
			
			showTopUI();
			
			for(int i = 0;i<mComBoList.size();i++){
				addComBoView(mComBoList.get(i));
			}
			
			for(int i = 0;i<mDaliyList.size();i++){
				addRuleView(mDaliyList.get(i));
			}
			
			// Delayed so the rebuilt rows are laid out first; before layout the content has no
			// height, and ScrollView would clamp the offset.
			scrollView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					  scrollView.scrollTo(0,savedInstanceState.getInt("scrollTop"));
				}
			}, 200);
			
		}else{
			userInfo.wealth = -1;
			getData();
		}
		
		
	}


	/**
	 * Called only on a fresh start from onCreate; the dialog is built by its constructor alone.
	 */
	private void showVipDialog() {
		new GetVipDialog(this);
	}


	/**
	 * Reads the logged-in uid from DiyData (default 0) rather than from the intent, and sizes the
	 * header image to the screen width at a 28:10 ratio.
	 */
	private void getIntentData() {
		loginuid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		userInfo = UserDao.getInstan(this).readUser(loginuid);
		
		with = Util.getScreenWidth(this);
		// Integer division: a screen 1080 pixels wide gives a height of 10800 / 28 = 385.
		mParams = new LinearLayout.LayoutParams(with,with * 10 / 28);
	}


	private void initUI() {
		
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_my_wealth_str);
		load_view = (RelativeLayout) findViewById(R.id.load_view);

		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
		reload_btn = (ImageView) findViewById(R.id.reload_btn);

		userImageView = (ImageView) findViewById(R.id.userImageView);
		
		title_bg = (ImageView) findViewById(R.id.title_bg);
		wealthTextView = (TextView) findViewById(R.id.wealthTextView);
		payLayout = (LinearLayout) findViewById(R.id.paylayout);
		
		gotovip_view = (LinearLayout) findViewById(R.id.gotovip_view);
		ruleLayout = (LinearLayout)  findViewById(R.id.rulelayout);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		clearImageView = (RelativeLayout) findViewById(R.id.clearImageView);
		
		title_bg.setLayoutParams(mParams);
	}

	private void addEventListener() {

		back_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		title_bg.setOnClickListener(this);
		gotovip_view.setOnClickListener(this);
		clearImageView.setOnClickListener(this);
		// Returns false so the scroll view still performs the drag; the listener only records the
		// offset.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// 记录滚动位置，用于恢复状态
				case MotionEvent.ACTION_MOVE: {
					scrollTop = v.getScrollY();
					break;
				}
				}
				return false;
			}
		});
		
	}

	/**
	 * Shows the loader and starts the first unfinished stage. The reload button also calls this,
	 * so a failed stage is retried without repeating the stages before it.
	 */
	private void getData() {
		scrollView.setVisibility(View.GONE);
		load_view.setVisibility(View.VISIBLE);
		reload_btn.setVisibility(View.GONE);
		animationDrawable.start();
		
		if(userInfo.wealth == -1){
			getData(1);// 获取用户的魔币数量
		}else {
			
			if(mComBoList.size() == 0){
				getData(2);// 取套餐列表
			}else {
				
				if(mDaliyList.size() == 0){
					getData(3);// 取魔币规则列表
				}
			}
			
		}
	}

	/**
	 * Builds the request for one stage: 1 asks for the balance using the uid, 2 asks for the
	 * package list by a fixed aid, and 3 fetches the rules file with no parameters.
	 */
	private void getData(final int type) {
		String url = "";
		
		HashMap<String, String> map = new HashMap<String, String>();
		if(type == 1){
			map.put("domethod", "getwealth");
			map.put("loginuid", loginuid + "");
			url = Util.GetRightUrl("jmcomicv2/v20/appclient/goperate.json",this);
		}else if(type == 2){
			map.put("aid", "900005");
			url = Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json",this);
		}else if(type == 3){
			url = Util.GetRightUrl("jmcomicv2/appdata/magiccoin.cache",this);
		}
		
		OkHttpUtils.get()
		.url(url).params(map).tag(TAG)
		.build()
		.execute(new StringCallback() {
			
			// Only the last stage hides the loader here. Stages 1 and 2 hand over to the next
			// request and leave it running; their failures hide it in onError or in the code 0
			// branches.
			@Override
			public void onAfter() {
				if(type == 3){
					load_view.setVisibility(View.GONE);
					animationDrawable.stop();
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				
				if(AlipyActivity.this == null || AlipyActivity.this.isFinishing())
				return;
				
				Util.toastMessage(AlipyActivity.this, R.string.jm_net_is_not_connect_str);
				
				load_view.setVisibility(View.GONE);
				animationDrawable.stop();
				reload_btn.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onResponse(String result) {
				
				// Responses that arrive while the activity is finishing are dropped, so no views
				// are updated.
				if(AlipyActivity.this == null || AlipyActivity.this.isFinishing())
					return;
				
				if(type == 1){
					showWealthUI(result);
				}else if(type == 2){
					showComBoUI(result);
				}else {
					showRuleUI(result);
				}
			}
		});
	}

	/**
	 * Builds the post-payment notice with a single confirm button that dismisses it.
	 */
	private void showDialog() {
		final NormalDialogTo nDialogTo = new NormalDialogTo(this);
		nDialogTo.setTitle(R.string.jm_prompt_tips_str);
		nDialogTo.setMessage("预计一小时之内到账，如一小时后未到账请联系官方客服群(10000000)");
		nDialogTo.setNegativeButton(R.string.jm_sure_str, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nDialogTo.dismiss();
			}
		});
	}

	/**
	 * The server's code 0 is treated as a failure: its msg is shown and the reload button offered.
	 * Any other code starts stage 2, then stores and shows the returned wealth.
	 */
	private void showWealthUI(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				Util.toastMessage(this, jsonObject.getString("msg"));
				
				load_view.setVisibility(View.GONE);
				animationDrawable.stop();
				reload_btn.setVisibility(View.VISIBLE);
				
			} else {
				
				// Requested before the balance is parsed, so the package request is already under
				// way even if reading wealth then throws.
				getData(2);
				
				userInfo.wealth = jsonObject.getInt("wealth");
				UserDao.getInstan(this).updateWealth(userInfo.wealth, loginuid);
				
				showTopUI();
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void showTopUI(){
		// An empty url, or one ending in '/', is treated as no avatar, and the bundled circle
		// image is shown instead.
		if (!userInfo.avatarimgurl.endsWith("/")&& userInfo.avatarimgurl.length() > 0) {// 设置头像
			ImageLoader.getInstance().displayImage(userInfo.avatarimgurl,userImageView, userOptions);
		} else {
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)),
					userImageView, userOptions);
		}
		
		wealthTextView.setText("我拥有" + userInfo.wealth + "魔币");
	}

	/**
	 * Uses the same code 0 convention as showWealthUI. Each entry is stored in mComBoList and
	 * given a row at once, and stage 3 starts only after the whole array has been parsed.
	 */
	private void showComBoUI(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				Util.toastMessage(this, jsonObject.getString("msg"));
				load_view.setVisibility(View.GONE);
				animationDrawable.stop();
				reload_btn.setVisibility(View.VISIBLE);
				
			} else {
				
				try {
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject resObject = jsonArray.getJSONObject(i);

						final ComboInfo info = new ComboInfo();
						info.spendmoney = resObject.getDouble("spendmoney");
						info.magiccoin = resObject.getInt("magiccoin");
						info.extracoin = resObject.getInt("extracoin");
						info.name = resObject.getString("name");
						
						mComBoList.add(info);
						addComBoView(info);
					}
					
					getData(3);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Rows are appended to payLayout in list order; the click handler captures this package for
	 * the purchase.
	 */
	private void addComBoView(final ComboInfo info) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_alipy_combo_item,null);

		TextView comboLayout = (TextView) view.findViewById(R.id.combolayout);
		TextView cashTextView = (TextView) view.findViewById(R.id.cashTextView);
		TextView wealthTextView = (TextView) view.findViewById(R.id.wealthTextView);
		
		// spendmoney is a double, so a price of 6 is shown as ¥6.0.
		cashTextView.setText("¥" + info.spendmoney);
		// Shows the base coins alone when there is no bonus: magiccoin 60 with extracoin 0 gives
		// "60", and with extracoin 6 gives "60 + 6".
		wealthTextView.setText(info.extracoin == 0 ? "" + info.magiccoin : info.magiccoin + " + " + info.extracoin);
		
		payLayout.addView(view);
		
		comboLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap starts a new AlipayThread with this package and the activity as its
				// callback.
				AlipayThread alipayThread = new AlipayThread(AlipyActivity.this,AlipyActivity.this, info);
				alipayThread.start();
			}
		});
	}
	
	/**
	 * Assembles the signed order string and runs the blocking SDK call off the UI thread; wealth
	 * travels in the Message so the handler knows how many coins to credit.
	 */
	private void pay(String orderInfo,String sign,final int wealth) {
		
		try {
			// The signature is URL-encoded before it is placed in quotes; UTF-8 is always
			// supported, so the fallback to the raw signature is not reached in practice.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AlipyUtil.getIntance().getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(AlipyActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = 4;
				msg.arg1 = wealth;// 支付成功后本地加上的魔币数
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Set at the start of showRuleUI to mark that the rules response arrived;
	 * onRestoreInstanceState uses it to choose between rebuilding and refetching.
	 */
	private boolean mIsLoad;
	private void showRuleUI(String result) {
		try {
			mIsLoad = true;
			JSONObject jsonObject = new JSONObject(result);
			// The content becomes visible as soon as the rules arrive; the loader itself is hidden
			// by onAfter.
			scrollView.setVisibility(View.VISIBLE);
		
			// The rules response is read from a list array with no code field, unlike the other
			// two responses.
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			for(int i = 0;i<jsonArray.length();i++){
				DaliyTaskInfo info = new DaliyTaskInfo();
				JSONObject obj = jsonArray.getJSONObject(i);
				info.mintro = obj.getString("name");
				info.reward =obj.getString("reward");
				info.limit = obj.getString("limit");
				mDaliyList.add(info);
				addRuleView(info);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void addRuleView(final DaliyTaskInfo info) {
		// Inflated without a parent, then added to ruleLayout before its text is set.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_rule_item,null);

		ruleLayout.addView(view);
		
		TextView introTextView = (TextView) view.findViewById(R.id.introTextView);
		TextView countTextView = (TextView) view.findViewById(R.id.countTextView);
		TextView limitCountTextView = (TextView) view.findViewById(R.id.limitCountTextView);
		
		introTextView.setText(info.mintro);
		countTextView.setText(info.reward);
		limitCountTextView.setText(info.limit);
	}

	@Override
	public void onClick(View v) {
		// Drops a click that follows another too closely, so a double tap cannot open two screens
		// or start two reloads.
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		// The header image, the VIP entry and the cancel button all lead to VipMainActivity.
		case R.id.title_bg:
		case R.id.gotovip_view:
		case R.id.clearImageView:
			startActivity(new Intent(this, VipMainActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.reload_btn:
			getData();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The right-push animation pair replaces the default exit transition once the activity
		// finishes.
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public void twoStringOneIntFilter(String orderInfo, String sign, int wealth) {
		pay(orderInfo, sign, wealth);
	}
}
