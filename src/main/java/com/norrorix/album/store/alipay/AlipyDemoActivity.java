/*
 * Shows the user's coin balance and a list of recharge packages, and pays for a chosen package
 * through the Alipay SDK. onCreate builds the views and starts two background requests. One
 * fetches the packages and adds a clickable row per package to payItem. The other fetches the
 * balance, saves it under "alipay"/"coin" and posts message 3, so mHandler redraws the label from
 * that saved value. Clicking a row builds and signs the order text and runs PayTask.pay on a new
 * thread, whose result returns to mHandler as SDK_PAY_FLAG; status "9000" stores the parsed result
 * in the database and requests the balance again.
 */
package com.norrorix.album.store.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.invited.InvitedSinglePage;
import com.norrorix.album.store.bean.AlipayInfo;
import com.norrorix.album.store.bean.ComboInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.AlipayDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.utils.AlipayUtils;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝充值
 */
public class AlipyDemoActivity extends Activity implements View.OnClickListener {

	private RelativeLayout back_view;
	private TextView coinNUM;
	private LinearLayout payItem;
	private RelativeLayout line3;


	private TextView title_text;

	/**
	 * Set in onCreate and used as the Context and click listener everywhere; being static, it
	 * holds the most recently created instance.
	 */
	private static AlipyDemoActivity instan; // 本类实例

	/**
	 * Filled by comboJson; each row's listener keeps only an index into this list, so rows and
	 * entries must stay in the same order.
	 */
	private ArrayList<ComboInfo> comboList = new ArrayList<ComboInfo>();
	private ImageView iv_header;

	private ImageLoader imageloaders;
	private UserInfo userinfo;

	/**
	 * Message codes read by mHandler; the balance refresh uses the literal 3 rather than a named
	 * constant.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_recharge);
		// Must be assigned before initUI, which passes instan to ImageLoader, the DAO and the
		// listeners.
		instan = this; // 本类实例
		initUI();

		// Neither request waits for the other; each result is handled later in its task's
		// onPostExecute on the UI thread.
		getServerCombo(); // 获取可购买的套餐
		getMagicCoin();
	}

	void initUI() {
		imageloaders = new ImageLoader(instan);
		payItem = (LinearLayout) findViewById(R.id.payItem);
		
		coinNUM = (TextView) findViewById(R.id.tv_hascoin);
		
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		iv_header = (ImageView) findViewById(R.id.iv_header);

		title_text = (TextView) findViewById(R.id.title_text);
		line3 = (RelativeLayout) findViewById(R.id.line3);
	
		// Shows the cached balance at once, defaulting to 0, until GetMagicCoinTask saves a fresh
		// value and posts message 3.
		coinNUM.setText("我拥有" + FileStorageXML.readXmlFile(instan, "alipay", "coin", 0) + "魔币");
		// The returned record is dereferenced right away, so a user record must exist for the
		// current uid.
		userinfo = UserDao.getInstan(instan).readUser(GetNormalInfo.getIntance().getUserUid(instan));
		String head = userinfo.fullheadphotopath;
		// The head photo is loaded only for a non-empty path; otherwise the layout's own image
		// stays.
		if (head != null && !"".equals(head)) {
			imageloaders.DisplayHeadPhotoImage(head, instan, iv_header);
		}

		title_text.setText("个人财富");

		setListener();
	}

	private void setListener() {
		back_view.setOnClickListener(instan);
		line3.setOnClickListener(instan);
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

	/**
	 * 获得可以的购买的套餐 <br>
	 * 参数: data_infos.json , 900005
	 */
	private void getServerCombo() {
		ServerComboTask mTask = new ServerComboTask();
		// The endpoint and the request code are passed together as params to RemoteManager in
		// doInBackground.
		mTask.execute("http://api.example:8080/jmcomicv2/v2/appclient/data_infos.json", "900005");
	}

	/**
	 * 获取可以的购买的套餐的任务 <br>
	 * 
	 * @see {@link #getServerCombo}
	 */
	class ServerComboTask extends AsyncTask<String, Integer, String> { // 获取可购买的套菜的任务
		@Override
		protected String doInBackground(String... params) {

			RemoteManager remote = new RemoteManager();
			// Runs off the UI thread; a null result means the request failed and is reported in
			// onPostExecute.
			String result = remote.getRemoteData(115, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result == null) {
				Toast.makeText(instan, "网络链接失败，获取套餐信息失败！", 1).show();
				return;
			} else {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					int code = obj.getInt("code");
					if (code == 0) { // 返回码为0,代表出现了错误
						Toast.makeText(instan, "服务器错误，获取套餐信息失败！", 1).show();
						return;
					}
					// A reply that is not valid JSON, or that lacks "code", only prints a stack
					// trace and builds no rows.
					comboJson(obj);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 搜索到的可用的购买的套餐的json json解析 <br>
	 * 被调用点:onPostExecute
	 * 
	 * @see {@link #onPostExecute}
	 */
	private void comboJson(JSONObject obj) {

		// Clearing first stops a repeated response from appending duplicate packages to the list.
		comboList.clear();

		try {
			// A missing field throws and ends the loop, but the entries parsed before it are kept
			// and still shown below.
			JSONArray comboArray = obj.getJSONArray("datas");
			for (int i = 0; i < comboArray.length(); i++) {
				JSONObject jsb = comboArray.getJSONObject(i);
				ComboInfo comboInfo = new ComboInfo();
				comboInfo.spendmoney = jsb.getDouble("spendmoney");
				comboInfo.magiccoin = jsb.getInt("magiccoin");
				comboInfo.extracoin = jsb.getInt("extracoin");
				comboInfo.id = jsb.getInt("id");
				comboInfo.addtime = jsb.getString("addtime");
				comboInfo.name = jsb.getString("name");
				this.comboList.add(comboInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (comboList.size() != 0) {
			setComboItem(); // 初始化美币套餐条件
		}

	}

	/**
	 * 初始化美币套餐
	 * 
	 */
	private void setComboItem() {
		if (comboList.size() != 0) {
			payItem.setVisibility(View.VISIBLE);
			for (int i = 0; i < comboList.size(); i++) {
				// Rows are appended to payItem one per entry, in list order, so row i matches
				// comboList entry i.
				View view = LayoutInflater.from(instan).inflate(R.layout.layout_alipay_combo_item, null);
				payItem.addView(view);
				
				TextView tv_200 = (TextView)view.findViewById(R.id.tv_200);
				// Example: magiccoin 100 with extracoin 20 shows "100 + 20"; with extracoin 0 it
				// shows only "100".
				if (comboList.get(i).extracoin == 0) {
					tv_200.setText(comboList.get(i).magiccoin + "");
				}else {
					tv_200.setText(comboList.get(i).magiccoin + " + " + comboList.get(i).extracoin);
				}
					
				
				
				
				TextView tv_money_10 = (TextView)view.findViewById(R.id.tv_money_10);
				
				// The double is concatenated directly, so a spendmoney of 10.0 is shown as
				// "10.0￥".
				tv_money_10.setText(comboList.get(i).spendmoney + "￥");
				
				// The index is captured here and looked up in comboList only when the row is
				// clicked.
				view.setOnClickListener(new payItemListener(i));
			}
		}
	}

	/**
	 * item的点击事件内部类 <br>
	 * 此类作用：为item设置点击事件，实现不同套餐的充值 <br>
	 * 被调用点：setComboItem
	 * 
	 * @see {@link #setComboItem}
	 */
	class payItemListener implements View.OnClickListener {

		/**
		 * Position of this row's package in comboList.
		 */
		int i;

		public payItemListener(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View arg0) {

			// Example: spendmoney 10.0 gives the subject "魔币充值10.0元" and the amount string "10.0".
			String orderInfo10 = AlipyUtil.getIntance().getOrderInfo("魔币充值" + comboList.get(i).spendmoney + "元", "魔币充值",
					comboList.get(i).spendmoney + "", instan);
			pay(orderInfo10);
		}

	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The line3 row opens InvitedSinglePage; the back view closes this screen.
		case R.id.line3:
			intent = new Intent(instan, InvitedSinglePage.class);

			startActivity(intent);
			break;
		case R.id.back_view:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 支付宝支付 <br>
	 * 被调用点：payItemListener的onclick <br>
	 * 
	 * @see {@link #payItemListener}
	 */
	private void pay(String orderInfo) {

		String sign = AlipyUtil.getIntance().sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// On this exception the signature stays unencoded and is still appended to payInfo.
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipyUtil.getIntance().getSignType();

		// PayTask.pay blocks until the payment flow ends, so it runs on a new thread and hands the
		// raw result string to mHandler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(AlipyDemoActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Wraps the raw string returned by PayTask so its status and result parts can be
				// read.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。 resultCode
				 * ==“9000” —————— 支付成功
				 */
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 成功时将支付结果保存到数据库中
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					AlipayInfo ai = AlipayUtils.getInstan().getresultinfo(resultInfo);
					// The record is stored under its out_trade_no.
					AlipayDao.getInstan(AlipyDemoActivity.this).insertAlipayResult(ai.out_trade_no,ai);

					showDialogRecharge(); // 如果充值出现异常的提示
					// Requests the balance again so the label reflects the recharge once the
					// server reports it.
					getMagicCoin(); // 获取魔币
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 支付结果确认中，这个时候其实也算是成功，此时可以调用后台的结果查询接口
					// 判断resultStatus 为非9000则代表可能支付失败
					// “8000”——————— 代表支付结果确认中，是否最终支付成功需以服务端异步通知为准（小概率状态）
					showDialogRecharge(); // 如果充值出现异常的提示
				} else {
					// Any status other than "9000" or "8000" counts as a failure.
					Toast.makeText(AlipyDemoActivity.this, "支付失败", 0).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows whatever value is carried in msg.obj.
				Toast.makeText(AlipyDemoActivity.this, "检查结果为：" + msg.obj, 0).show();
				break;
			}
			case 3: { // 刷新余额条的事件
				// Reads the value GetMagicCoinTask saved just before it posted this message.
				coinNUM.setText("我拥有" + FileStorageXML.readXmlFile(instan, "alipay", "coin", 0) + "魔币");
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 获取魔币的数量 <br>
	 * 参数: goperate.json , "getwealth" <br>
	 * 被调用点：onCreate、回调函数修改魔币数量、<br>
	 * 
	 */
	private void getMagicCoin() {

		GetMagicCoinTask mTask = new GetMagicCoinTask();
		// The user's uid is sent as the third parameter, turned into a string.
		mTask.execute("http://api.example:8080/jmcomicv2/v2/appclient/goperate.json", "getwealth",
				GetNormalInfo.intance.getUserUid(instan) + "");
	}

	/**
	 * 获取魔币数量的任务 <br>
	 * 
	 * @see {@link #getMagicCoin}
	 */
	class GetMagicCoinTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			RemoteManager remote = new RemoteManager();
			String result = remote.getRemoteData(116, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result == null) {
				Toast.makeText(instan, "网络链接失败！", 1).show();
				return;
			} else {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					int code = obj.getInt("code");
					if (code == 0) { // 返回码为0,代表出现了错误
						Toast.makeText(instan, "服务器错误，魔币数量刷新失败！", 1).show();
						return;
					}
					// A reply without "wealth" throws here, so nothing is saved and the label
					// keeps its old value.
					int coin = obj.getInt("wealth");
					FileStorageXML.saveXmlFile(instan, "alipay", "coin", coin);
					// The balance is saved before the message is posted, so the handler reads the
					// new value from storage.
					mHandler.sendEmptyMessage(3);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 显示充值提示对话框 <br>
	 * 被调用点：mHandler
	 * 
	 * @see {@link #handleMessage}
	 */
	private void showDialogRecharge() {

		// Builds the recharge notice with a single button that dismisses it.
		final NormalDialogTo nDialogTo = new NormalDialogTo(instan);
		nDialogTo.setTitle("提示");
		nDialogTo.setMessage("预计一小时之内到账，如一小时后未到账请联系官方客服群（100000000）");
		nDialogTo.setNegativeButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nDialogTo.dismiss();
			}
		});
	}

}
