/*
 * Lets the user load, paste, search for and submit LRC lyrics for the song carried in the Intent's
 * "comic" extra. onCreate reads that Comic, binds the views and listeners, and, when the song file
 * name is non-empty, starts GetSongLrcAsyncTask, which downloads a matching .lrc file on a
 * background thread and shows it in the editor. The user can instead paste from the clipboard,
 * clear the editor, or open a web search through WebUrlActivity. Submitting checks the text and
 * runs AddLrcAsyncTask, which sends it with the user uid and chapter id through RemoteManager.
 * Both tasks share the single dialog field, so the task started last owns it.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/** 添加Lrc Activity **/
public class AddLrcActivity extends Activity implements View.OnClickListener {
	private Button okbtn;
	private TextView clicktext;// 点击此处添加歌词文本框
	private ScrollView scrollview;
	private EditText editText;// 编辑框
	private WaitDialog dialog;
	private Comic comic;
	private GetNormalInfo normalInfo;
	private AddLrcAsyncTask addlrcTask;
	private RelativeLayout back_view;
	private RelativeLayout detailLayout;// 详细帮助按钮
	private RelativeLayout deleteLayout;
	private EditText searchEdit;// 搜索编辑框
	private ImageView searchImage;
	/**
	 * True once the search box has been emptied; it drives the search icon and decides whether
	 * tapping that icon clears the box. It starts false until the text first changes.
	 */
	private boolean isBlank;
	private DiyData diyData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lrc);
		getIntentData();
		diyData = new DiyData();
		normalInfo = new GetNormalInfo();
		initUI();
		addEventListener();
		// Needs the Intent to carry a Comic with a non-null songfilename; an empty name skips the
		// download and leaves the paste prompt showing.
		if (comic.songfilename.length() > 0) {
			GetSongLrcAsyncTask task = new GetSongLrcAsyncTask();
			task.execute();
		}
	}

	/** 获取传递过来的Intent的数据 **/
	void getIntentData() {
		Comic comic = (Comic) getIntent().getSerializableExtra("comic");
		this.comic = comic;
	}

	/** 初始化ui **/
	void initUI() {
		clicktext = (TextView) findViewById(R.id.clicktext);
		clicktext.setText("点击此处粘贴歌词");
		editText = (EditText) findViewById(R.id.edittext);
		okbtn = (Button) findViewById(R.id.next_buttonF);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		// Shows a search key on the soft keyboard, which onEditorAction below handles.
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		detailLayout = (RelativeLayout) findViewById(R.id.detaillayout);
		deleteLayout = (RelativeLayout) findViewById(R.id.deletelayout);
		searchImage = (ImageView) findViewById(R.id.search_image);
	}

	/** 添加事件 监听器 **/
	void addEventListener() {
		detailLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		clicktext.setOnClickListener(this);
		okbtn.setOnClickListener(this);
		back_view.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The same image acts as the clear button: the search icon when empty, the cancel
				// icon otherwise.
				if ("".equals(s.toString())) {
					isBlank = true;
					searchImage.setImageResource(R.drawable.home_seach_icon);
				} else {
					isBlank = false;
					searchImage
							.setImageResource(R.drawable.home_seach_cancel_icon);
				}
			}

		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isHandled = false;
				// IME_NULL also accepts the Enter key from keyboards that send no specific action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					// 搜索处理
					isHandled = true;
					startSearchComic(searchEdit.getText().toString());

				}
				return isHandled;
			}
		});
		searchImage.setOnClickListener(this);
	}

	/** 开始进入搜索歌词网页 **/
	void startSearchComic(String word) {
		if (word.length() == 0) {
			Toast.makeText(this, "请输入歌曲名", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		// "lrc" is appended to the word before encoding, so a search for "晴天" sends the UTF-8
		// percent-encoded form of "晴天lrc".
		String url = "http://www.baidu.com/s?rsv_bp=0&rsv_sug2=0&ie=utf-8&word="
				+ Uri.encode(word + "lrc");
		intent.putExtra("url", url);
		intent.setClass(this, WebUrlActivity.class);
		this.startActivity(intent);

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
		case R.id.back_view:// 返回事件
			finish();
			break;
		case R.id.next_buttonF:// 提交按钮
			String lrctext = editText.getText().toString();
			if (TextUtils.isEmpty(lrctext)) {
				Toast.makeText(this, "请先粘贴歌词", Toast.LENGTH_SHORT).show();
			} else {
				// Only a minimal check: the text must contain a timestamp in the first minute, so
				// lyrics whose first tag is [01:05.00] are rejected.
				if (lrctext.contains("[00:")) {
					int loginuid = normalInfo.getUserUid(this);
					try {
						// Re-reads the UTF-8 bytes as ISO8859-1, one char per byte, so "一" (three
						// UTF-8 bytes) becomes three characters in the sent string.
						String lrc = new String(lrctext.getBytes("utf-8"),
								"ISO8859-1");
						addlrcTask = new AddLrcAsyncTask();
						// The parameters go in the order URL, uid, chapter id, lyrics, and are
						// passed unchanged to RemoteManager in doInBackground.
						addlrcTask
								.execute("http://www.album-host.example:8080/jmcomicv2/v2/appclient/goperate.json",
										loginuid + "",
										comic.chapterid + "",
										lrc);
					} catch (Exception e) {
						// If this throws, no task starts and the user sees no message; the
						// exception is only printed.
						e.printStackTrace();
					}

				} else {
					Toast.makeText(this, "歌词有误", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.search_image:// 清空搜索框事件
			// setText("") also fires afterTextChanged, which sets isBlank and restores the search
			// icon.
			if (!isBlank) {
				searchEdit.setText("");
				isBlank = true;
			}
			break;
		case R.id.detaillayout:// 详细帮助事件
			final NormalDialogTo normalDialogTo = new NormalDialogTo(this);
			normalDialogTo.setTitle("Lrc歌词添加提示");
			// This is the activity's own no-argument getText(), which returns the help text
			// defined at the end of the class.
			normalDialogTo.setMessage(getText());
			normalDialogTo.setNegativeButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					normalDialogTo.dismiss();
				}
			});
			break;
		case R.id.deletelayout:// 清除按钮事件
			// Brings back the paste prompt and hides the editor with empty text, so a later submit
			// shows the "paste first" toast.
			clicktext.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.VISIBLE);
			editText.setText("");
			editText.setVisibility(View.GONE);
			scrollview.setVisibility(View.GONE);
			break;
		case R.id.clicktext:// 粘贴歌词事件

			ClipboardManager systemService = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			String text = "";
			try {
				// getText returns a CharSequence, which may be styled text, so it is converted
				// to a String.
				CharSequence clip = systemService.getText();
				text = clip != null ? clip.toString() : null;
			} catch (Exception e) {
			}
			// A null clip becomes an empty string so the fallback below applies; an exception from
			// the clipboard leaves text as "".
			if (text == null) {
				text = "";
			}
			if (text.length() == 0) {
				// Falls back to text stored under "lrc" by DiyData. The store is emptied below
				// after it is used, so a saved value is pasted only once.
				text = diyData.getStringData(this, "lrc", "");
				if (text.length() == 0) {
					Toast.makeText(this, "剪切板暂无数据或内容不是文字。",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			clicktext.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			editText.setText(text);
			diyData.insertStringData(this, "lrc", "");
			editText.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据歌曲文件名获得LRC的文件
	 */
	String getLrc() {
		String content = "";
		// The split is on a literal dot, and element 0 is the part before the first dot, so
		// "song.v2.mp3" looks up "song.lrc".
		String[] namestrings = comic.songfilename.split("\\.");
		String lrcname = namestrings[0] + ".lrc";
		URL url;
		try {
			url = new URL("http://www.album-host.example:8080/jmcomicv2/musicfiles/" + lrcname);
		} catch (MalformedURLException e1) {
			// A null return is shown by GetSongLrcAsyncTask as a network error.
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			// The reader decodes with the platform default charset.
			InputStream inputStream = conn.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			try {
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					// Each line is re-joined with "\n", so content ends with a newline, and an
					// empty body gives "".
					content += line + "\n";
				}
			} finally {
				inputStream.close();
				bufferedReader.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			// Any I/O failure returns this marker text instead of lyrics; HttpURLConnection also
			// throws here for error statuses such as 404. onPostExecute matches this text to show
			// the paste prompt.
			return "暂未添加歌词";
		}

		return content;
	}

	/** 提交歌词的任务 **/
	class AddLrcAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Replaces the shared dialog field, which onPostExecute and onCancelled then dismiss.
			dialog = new WaitDialog(AddLrcActivity.this);
			dialog.setMessage("添加歌词...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String message = new RemoteManager().getRemoteData(70, params);
			return message;

		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// The task treats a null reply from RemoteManager as a network failure.
			if (result == null) {
				Toast.makeText(AddLrcActivity.this, "网络未连接或信号差",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);

				// A code of 0 means failure and shows the server's "msg". Any other code counts as
				// success. A missing field throws and is only printed.
				int code = jsonObject.getInt("code");
				if (code == 0) {// 失败
					String msg = jsonObject.getString("msg");
					Toast.makeText(AddLrcActivity.this, msg, Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					Toast.makeText(AddLrcActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// On cancel, the shared dialog is dismissed so it does not stay on screen.
			dialog.dismiss();
			addlrcTask.cancel(true);
			super.onCancelled();
		}
	}

	/** 获取lrc 歌词的异步任务 **/
	class GetSongLrcAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			dialog = new WaitDialog(AddLrcActivity.this);
			dialog.setMessage("获取歌词中...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			return getLrc();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result == null) {
				Toast.makeText(AddLrcActivity.this, "网络未连接或信号差",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// An empty file shows the paste prompt. The two branches below split the non-empty
				// case on the marker text from getLrc, so downloaded lyrics that happen to contain
				// that text are also treated as missing.
				if (result.length() == 0) {
					clicktext.setVisibility(View.VISIBLE);
					editText.setText("");
					scrollview.setVisibility(View.GONE);
					editText.setVisibility(View.GONE);
				} else {
					if (result.length() > 0 && !result.contains("暂未添加歌词")) {
						clicktext.setVisibility(View.GONE);
						editText.setText(result);
						scrollview.setVisibility(View.VISIBLE);
						editText.setVisibility(View.VISIBLE);
					} else if (result.length() > 0
							&& result.contains("暂未添加歌词")) {
						clicktext.setVisibility(View.VISIBLE);
						editText.setText("");
						scrollview.setVisibility(View.GONE);
						editText.setVisibility(View.GONE);
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/** 获取帮助文本 **/
	String getText() {
		// Each LRC line is [mm:ss.xx] text, so [00:32.50] plays at 32.5 seconds. [offset:n] shifts
		// lyrics by n milliseconds: 1000 for lyrics one second late, -1500 for lyrics 1.5 seconds
		// early.
		String text = "详细帮助:\n1:lrc歌词一行的格式是[时间]歌词内容,如 [00:32.50]一次偶然的组合,表示在32.5秒时播放歌词'一次偶然的组合'"
				+ "\n2:当歌词和歌曲不同步时，请在歌词最前面加[offset:偏移毫秒数]进行调整，如歌词晚出现1秒,则[offset:1000],"
				+ "如果歌词早出现1.5秒,则[offset:-1500]。\n3:歌词样例\n[ti:只想一生把你陪 ]\n[ar:曹雷]\n[al:在线热搜（华语）系列5]"
				+ "\n[offset:0]\n[00:01.29]只想一生把你陪\n[00:05.10]作词:天使\n[05:10.57]";
		return text;
	}

}
