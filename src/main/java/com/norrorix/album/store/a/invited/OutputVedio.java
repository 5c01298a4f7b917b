/*
 * Lets the user export a chapter as an Mp4, either by paying coins for a server-side export or
 * locally through MyMagicUtils. onCreate loads the user's avatar, then requests the export info
 * for the chapterid in the launching Intent; the reply fills outputInfo and, through setText, the
 * coin label and STATE. Clicks on the paid-export row then act on STATE: apply, tell the user to
 * wait, or open exporturl in a viewer. The static intance points at the most recently created
 * screen and is used as the Context for the loader, the user lookup and the dialog.
 */
package com.norrorix.album.store.a.invited;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.alipay.AlipyDemoActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.OutputInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.MyMagicUtils;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description 导出Mp4视频
 */
public class OutputVedio extends Activity implements View.OnClickListener {
	public static OutputVedio intance;
	private RelativeLayout back_view, btn_output, btn_output_normal;
	private TextView title_text, mobi_num, tv_outputmp4;
	private ImageView iv_header;// 头像
	private UserInfo userinfo;
	private Button btn_recharge, help_btn;
	private ImageLoader imageLoader;// 图片缓存
	private GetNormalInfo normalinfo;
	/**
	 * Filled by OutputTasck's reply; until then every field holds OutputInfo's initial values.
	 */
	private OutputInfo outputInfo = new OutputInfo();
	private Comic comic = new Comic();
	private int chapterid;

	/**
	 * STATE mirrors the server's exportreadystate. setText sets it, and a successful apply sets it
	 * to WAITING; before the first reply arrives it is NORMAL.
	 */
	private final int NORMAL = 0;// 正常
	private final int WAITING = 1;// 处理中
	private final int OK_DOWN = 2;// 可下载
	private int STATE = NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_output_activity);
		intance = this;
		// init runs before getData because getData uses normalinfo, which init creates.
		init();
		getData();
	}

	public void init() {
		imageLoader = new ImageLoader(intance);
		normalinfo = new GetNormalInfo();
		btn_output = (RelativeLayout) findViewById(R.id.output_offcial);
		btn_output_normal = (RelativeLayout) findViewById(R.id.output_mv);
		title_text = (TextView) findViewById(R.id.title_text);
		tv_outputmp4 = (TextView) findViewById(R.id.tv_outputmp4);
		mobi_num = (TextView) findViewById(R.id.mobi_num);
		help_btn = (Button) findViewById(R.id.help_btn);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		btn_output.setOnClickListener(this);
		btn_output_normal.setOnClickListener(this);
		back_view.setOnClickListener(this);
		help_btn.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);
		title_text.setText("导出视频");

		help_btn.setVisibility(View.VISIBLE);

		// Reads the stored user for the current uid; a head photo is loaded only when its path is
		// non-empty.
		userinfo = UserDao.getInstan(intance).readUser(
				GetNormalInfo.getIntance().getUserUid(intance));
		String head = userinfo.fullheadphotopath;
		if (head != null && !head.equals("")) {
			imageLoader.DisplayHeadPhotoImage(head, intance, iv_header);
		}
	}

	/**
	 * 动态设置 如果申请了结果可下载 就不能再申请了
	 */
	private void setText() {
		mobi_num.setText("我拥有" + outputInfo.wealth + "魔币");
		// Mapping: state 0 gives NORMAL, 1 gives WAITING, and 2 gives OK_DOWN only when allow is
		// 1. Any other pair, such as state 2 with allow 0, leaves both the label and STATE as they
		// were.
		if (outputInfo.exportreadystate == 0) {
			tv_outputmp4.setText("导出Mp4文件");
			STATE = NORMAL;
		} else if (outputInfo.exportreadystate == 1) {
			tv_outputmp4.setText("下载Mp4文件");
			STATE = WAITING;
		} else if (outputInfo.allow == 1 && outputInfo.exportreadystate == 2) {
			tv_outputmp4.setText("下载Mp4文件");
			STATE = OK_DOWN;
		}
	}

	public void getData() {
		// A missing extra falls back to chapter 0, which is still sent to the server.
		chapterid = getIntent().getIntExtra("chapterid", 0);
		comic = (Comic) getIntent().getSerializableExtra("comic");
		int uid = normalinfo.getUserUid(this);
		OutputTasck mTasck = new OutputTasck();
		mTasck.execute("http://api.example:8080/jmcomicv2/v2/appclient/goperate.json", "getexportinfo",
				String.valueOf(uid),
				String.valueOf(chapterid));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.output_offcial:
			if (STATE == NORMAL) {
				// Equal amounts may apply: with wealth 30 and spendnum 30 the request goes out,
				// with wealth 10 the recharge dialog is built instead.
				if (outputInfo.wealth < outputInfo.spendnum) {
					showDialogInsufficientCoin();
				} else {
					int uid = normalinfo.getUserUid(this);
					ApplyTask applyTask = new ApplyTask();
					applyTask.execute("http://api.example:8080/jmcomicv2/v2/appclient/goperate.json", "applyexport",
							String.valueOf(uid),
							String.valueOf(chapterid));
				}
			} else if (STATE == WAITING) {
				Toast.makeText(this, "官方正在为您处理,请您耐心等待！", Toast.LENGTH_LONG).show();
			} else if (STATE == OK_DOWN) {
				// Hands exporturl to whichever app handles ACTION_VIEW for that URI.
				Intent appIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(outputInfo.exporturl));
				startActivity(appIntent);
			}
			break;
		case R.id.output_mv:
			// The local export works from the Comic read from the Intent in getData; it does not
			// look at STATE or coins.
			MyMagicUtils magicUtils = new MyMagicUtils(this,comic);
			magicUtils.export();
			break;
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.help_btn:// 帮助
			Intent helpintent = new Intent(OutputVedio.this,
					OutputVedioHelp.class);
			startActivity(helpintent);
			break;
		case R.id.btn_recharge:// 充值
			Intent rechargeintent = new Intent(OutputVedio.this,
					AlipyDemoActivity.class);
			startActivity(rechargeintent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		OutputVedio.this.finish();
	}

	// 申请官方导出
	class ApplyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			RemoteManager manager = new RemoteManager();
			String result = manager.getRemoteData(RemoteManager.APPLY_OUTPUT, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply ends here with no message to the user.
			if (result == null) {
				return;
			}
			JSONObject jsb;
			try {
				jsb = new JSONObject(result);
				int code = jsb.getInt("code");
				if (code == 0) {
					String msg = jsb.getString("msg");
					Toast.makeText(OutputVedio.this, msg, Toast.LENGTH_LONG).show();
				} else if (code == 1) {
					tv_outputmp4.setText("下载Mp4文件");
					// Set locally without a new export-info request, so the button now shows the
					// wait toast.
					STATE = WAITING;
					// Only the label is lowered: with wealth 50 and spendnum 30 it shows 20, while
					// outputInfo.wealth itself stays 50.
					int m = outputInfo.wealth - outputInfo.spendnum;
					mobi_num.setText("我拥有" + m + "魔币");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class OutputTasck extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			RemoteManager manager = new RemoteManager();
			String result = manager.getRemoteData(RemoteManager.GET_OUTPUT, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject jsb;
				try {
					jsb = new JSONObject(result);

					// Every key is read with getInt or getString, so a missing one throws
					// JSONException; the fields set before it keep their new values, and the msg
					// toast and setText are skipped.
					outputInfo.uid = jsb.getInt("uid");
					outputInfo.exportreadystate = jsb
							.getInt("exportreadystate");
					outputInfo.allow = jsb.getInt("allow");
					outputInfo.spendnum = jsb.getInt("spendnum");
					outputInfo.exporturl = jsb.getString("exporturl");
					outputInfo.wealth = jsb.getInt("wealth");
					outputInfo.chapterid = jsb.getInt("chapterid");
					outputInfo.code = jsb.getInt("code");
					// A code of 0 still goes on to setText, so the screen reflects whatever state
					// the reply carried.
					if (outputInfo.code == 0) {
						String msg = jsb.getString("msg");
						Toast.makeText(OutputVedio.this, msg, Toast.LENGTH_LONG).show();
					}
					setText();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void showDialogInsufficientCoin() {
		// Builds the low-coin prompt: the positive button opens the recharge screen, and both
		// buttons dismiss the dialog.
		final NormalDialog normalDialog = new NormalDialog(intance);
		normalDialog.setTitle("提示");
		normalDialog.setMessage("魔币不足，是否充值？");
		normalDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(intance, AlipyDemoActivity.class);
				startActivity(intent);
				normalDialog.dismiss();
			}
		});
		normalDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				normalDialog.dismiss();
			}
		});
	}
}
