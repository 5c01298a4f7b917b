/*
 * Lets the user send re-export feedback about one chapter. It reads uid, chapterid and title from
 * the launching Intent, then sends two independent GET requests. One fills the list of feedback
 * reasons, and only when at least one reason arrives does it wire up the list, the confirm button
 * and the back area. The other looks up the chapter's song file name and sets the static finished
 * flag. Choosing the second reason opens the lyric editor, whose success is read back from a
 * stored flag in onRestart.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.lrc.AddLrcActivity;
import com.norrorix.album.store.adapter.download.ReasonAdapter;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.InsertExportAdviceThread;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportAgainActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	// *****内存******//
	private ArrayList<String> mStringList;
	ReasonAdapter adapter;

	// ******网络********//
	static boolean finished = false;
	static String songname;
	static String songfilename;
	static String title;
	static String reason;

	// ******控件*******//
	private EditText infotext;
	private Button btn_confirm;
	private ListView reasonlist;
	private TextView titletext;
	private TextView title_text;
	private ImageView img_back;
	RelativeLayout back_view;

	// *******其他参数********//
	private int loginuid, chapterid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exportagain);
		// These statics outlive the instance, so without this reset a previous screen's song file
		// name or chosen reason would carry into this one.
		finished = false;
		songfilename = null;
		reason = null;
		initUi();
		// Must run before getSongDatas, which sends loginuid and chapterid read here.
		getIntentData();
		getDatas();
		getSongDatas();
	}

	@Override
	protected void onRestart() {
		// On return from the lyric editor, a stored true flag means lyrics were saved: row 1 is
		// highlighted and used as the reason, and the flag is written back to false so a later
		// restart does not repeat this.
		boolean b = DiyData.getIntance().getBoolean(
				this, "isaddLrcFinished", false);
		if (b) {// 歌词设置成功
			adapter.setPostion(1);
			adapter.notifyDataSetChanged();
			reason = mStringList.get(1);
			DiyData.getIntance().insertBooleanData(this, "isaddLrcFinished",
					false);
			Util.toastMessage(this, "歌词修改成功");
		}
		super.onRestart();
	}

	private void initUi() {
		mStringList = new ArrayList<String>();
		titletext = (TextView) findViewById(R.id.titletext);
		infotext = (EditText) findViewById(R.id.infotext);
		reasonlist = (ListView) findViewById(R.id.reasonlist);
		btn_confirm = (Button) findViewById(R.id.confirmbtn);
		title_text = (TextView) findViewById(R.id.title_text);
		img_back = (ImageView) findViewById(R.id.back_icon);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
	}

	private void getIntentData() {
		Intent in = getIntent();
		loginuid = in.getIntExtra("uid", 0);
		chapterid = in.getIntExtra("chapterid", 0);
		title = in.getStringExtra("title");
	}

	private void getSongDatas() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(loginuid));
		map.put("chapterid", String.valueOf(chapterid));
		OkHttpUtils.get()
				.url(Util.GetRightUrl2("ChapterQueryAction_getChapter", this))//
				.params(map)//
				.build()//
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						if (ExportAgainActivity.this != null
								&& !ExportAgainActivity.this.isFinishing()) {
							Util.toastMessage(ExportAgainActivity.this,
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							// Skips the toast and state changes once the screen is finishing,
							// since the reply can arrive after the user has left.
							if (ExportAgainActivity.this != null
									&& !ExportAgainActivity.this.isFinishing()) {
								JSONObject resobj = new JSONObject(result);
								int code = resobj.getInt("code");
								// A code of 0 means the server failed and finished stays false.
								// Otherwise an empty data array means the chapter is gone and the
								// screen closes; else the first element supplies the song name and
								// file name.
								if (code == 0) {
									Util.toastMessage(
											ExportAgainActivity.this,
											R.string.jm_server_busy_str);
								} else {
									JSONArray jsonArray = resobj
											.getJSONArray("data");
									if (jsonArray.length() == 0) {
										Util.toastMessage(
												ExportAgainActivity.this,
												"该作品已被删除");
										onBackPressed();
										return;
									}
									JSONObject jsonb = jsonArray
											.getJSONObject(0);
									songname = jsonb.getString("songname");
									songfilename = jsonb
											.getString("songfilename");
									finished = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Util.toastMessage(ExportAgainActivity.this,
									e.toString());
						}
					}
				});
	}

	private void getDatas() {
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl2(
						"ExportAdviceAction_queryExportAdviceItem", this))
				.build().execute(new StringCallback(){

					@Override
					public void onBefore(Request request) {

					}

					@Override
					public void onAfter() {

					}

					@Override
					public void onError(Call call, Exception e) {
						if (ExportAgainActivity.this != null
								&& !ExportAgainActivity.this
										.isFinishing()) {
							Util.toastMessage(ExportAgainActivity.this,
									e.toString());
						}
					}

					@Override
					public void onResponse(String result) {
						if (ExportAgainActivity.this != null
								&& !ExportAgainActivity.this
										.isFinishing()) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 0) {//访问网络失败
									Util.toastMessage(ExportAgainActivity.this,
											jsonObject.getString("msg"));
								} else {
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									// showJsonArray returns -1 for an empty or unparsable array,
									// so showUI and every click listener are installed only when
									// at least one reason name was added.
									int len = showJsonArray(jsonArray);
									if (len >= 0) {
										showUI();
									}
								}
							} catch (JSONException e) {
								Util.toastMessage(ExportAgainActivity.this,
										e.toString());
							}
						}
					}
				});
	}

	/**
	 * Appends each element's name to mStringList in order and returns the element count; for
	 * example, three items give 3. A parse error midway leaves earlier names in the list but
	 * returns -1.
	 */
	private int showJsonArray(JSONArray jsonArray) {
		int length = -1;
		if (jsonArray.length() > 0) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					mStringList.add(jsonObject.getString("name"));
				}
				length = jsonArray.length();
			} catch (JSONException e) {
				Util.toastMessage(this, e.toString());
			}
		} else {
			Util.toastMessage(this, "data is empty");
		}
		return length;
	}

	private void showUI() {
		title_text.setText("重新导出");
		titletext.setText("《" + title + "》");
		adapter = new ReasonAdapter(this, mStringList);
		reasonlist.setAdapter(adapter);
		reasonlist.setDividerHeight(Util.dip2px(this, 10));
		reasonlist.setOnItemClickListener(this);
		btn_confirm.setOnClickListener(this);
		back_view.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 becomes the reason at once. Row 1 is not selected here: it opens the lyric editor
		// with type 1, and the selection happens in onRestart after a successful save. Other rows
		// do nothing.
		if (position == 0) {
			adapter.setPostion(position);
			adapter.notifyDataSetChanged();
			reason = mStringList.get(position);
		} else if (position == 1) {
			if (!finished) {
				Util.toastMessage(this, "请稍候重试");
			} else {
				// An empty or null file name means the chapter has no song, so there is nothing to
				// add lyrics to.
				if (songfilename == null || songfilename.length() == 0) {
					Util.toastMessage(this, "此作品未添加歌曲,无需添加歌词");
				} else {
					Intent intent = new Intent(this, AddLrcActivity.class);
					intent.putExtra("chapterid", chapterid);
					intent.putExtra("type", 1);
					intent.putExtra("filename", songfilename);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		} // 设置歌词
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmbtn:
			// Checks the text first and then the reason, stopping at the first failure with a
			// dialog; only then is loginuid stored and the submit thread started. The highlight is
			// cleared, but reason keeps its value.
			String str = infotext.getText().toString();
			if (str.length() == 0) {
				Util.toastDialogMessage(this, "请填写反馈内容");
				break;
			}
			if (reason == null) {
				Util.toastDialogMessage(this, "请选择反馈选项");
				break;
			}
			CommonHelper.getIntance().hideSoftInputView(this);
			DiyData.getIntance()
					.insertIntegerData(this, "loginuid", loginuid);
			new InsertExportAdviceThread(this, str, reason, chapterid).start();
			adapter.setPostion(-1);
			break;
		case R.id.back_view:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// adapter stays null when the reason list never loaded, because only showUI creates it.
		if (adapter != null) {
			adapter.setPostion(-1);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
