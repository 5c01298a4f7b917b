/*
 * Lets a user pick the song and edit the timed lyrics of one chapter's DIY template, then writes
 * and uploads the result. On a fresh start downtask fetches the template's modifysoundarray.so
 * into mServer_Path. getLrcData then reads that file's showlrc flag and loads lyrics either from
 * the file it names (checkLrcExist, downLrcTask) or from the server's music root (getData,
 * getLrc). The .so file is the shared state: most paths re-read it and show a network-error toast
 * when it is missing or empty. Saving through writeMusicSoFile rewrites it, writes the lyric file,
 * packs a zip and hands off to UploadNewMusicHelper, with results returning through the
 * implemented filter callbacks.
 */
package com.norrorix.album.store.a.lrc;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.WebUrlActivity;
import com.norrorix.album.store.a.user.ChangeMusicActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.CheckLrcEditThread;
import com.norrorix.album.store.utils.customfilter.AddLrcCustomFilter;
import com.norrorix.album.store.utils.customfilter.ChangeMusicCustomFilter;
import com.norrorix.album.store.utils.customfilter.GetLrcResultFilter;
import com.norrorix.album.store.utils.customfilter.LrcEditCustomFilter;
import com.norrorix.album.store.utils.customfilter.UploadSuccessfilter;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.download.DownloadHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileMD5;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.thread.CheckAndDownLrcThread;
import com.norrorix.album.store.utils.upload.UploadNewMusicHelper;
import com.norrorix.album.store.view.button.CheckSwitchButtongreen;
import com.umeng.analytics.MobclickAgent;
import com.yixia.weibo.sdk.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLrcActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AddLrcCustomFilter, LrcEditCustomFilter, ChangeMusicCustomFilter, UploadSuccessfilter, GetLrcResultFilter {

	/**
	 * Tag attached to the getData and getLrc requests; the time suffix is fixed once when the
	 * class is initialised, so all instances in the process share it.
	 */
	private final static String TAG = AddLrcActivity.class.getSimpleName() + System.currentTimeMillis();

	/**
	 * Latest created instance, set in initUI and cleared in onDestroy only while it still points
	 * at that instance, so destroying an older screen does not unset a newer one.
	 */
	public static AddLrcActivity mIntance;

	public static AddLrcActivity getIntance() {
		return mIntance;
	}

	private RelativeLayout mBack_View;

	private Button mNative_Btn, mBaidu_Btn;

	/**
	 * Chapter record loaded in getIntentData; several lyric-loading paths and addLrcSuccess set
	 * its lrceditstatus to 1, and addLrcSuccess reads it first to tell adding from changing.
	 */
	private Comic mComic = new Comic();

	private CheckSwitchButtongreen switch_btnButtongreen;

	private EditText mSearchContent_Edit, mLrc_Edit;

	private int mChapterId;

	private LinearLayout mSearch_View, mSearchContent_View, mOperate_View, mHelp_View, mAdjust_View, mClear_View, mBottom_View;

	private AnimationDrawable mAnimationDrawable;

	private RelativeLayout mLoad_View;

	private TextView mHint_Text;

	private ScrollView mScrollView;

	private ImageView mReload_Btn;

	private String mSearchWord = "";

	private String mServer_Path;

	/**
	 * Vertical scroll of mScrollView, recorded on drag moves in onTouch so it can be saved and
	 * restored with the instance state.
	 */
	private int mScrollTop;

	private String mMusicFile;

	/**
	 * Static, so shared across instances; set only when the screen is opened with type 1 and read
	 * by getLrc in that mode.
	 */
	private static String songFilename;

	/**
	 * Paths packed into diy0.zip by writeMusicSoFile; each is added at most once, guarded by
	 * contains.
	 */
	private ArrayList<String> mZipList = new ArrayList<String>();

	/**
	 * Song file name, normally with its ".mp3" suffix, from which the lyric file name
	 * "<name>_<uid>.lrc" is derived.
	 */
	private String mMusicMd5;

	private WaitDialog mWaitDialog;

	/**
	 * Entry mode from the intent: 0 uses the chapter's own song file, 1 uses the "filename" extra
	 * and closes the screen once lyrics are saved; it also picks the title text.
	 */
	private int type;

	private String RECORDER_FILE;

	private RelativeLayout rel_music;

	/**
	 * Song picked in ChangeMusicActivity; stays null until getchangeresult runs, which lets
	 * writeMusicSoFile tell whether the music changed.
	 */
	private MusicInfo mMusicinfo;

	/**
	 * Last lyric text loaded, untrimmed; put back into the editor when lyric display is switched
	 * on again, and cleared when a new song is chosen.
	 */
	private String oldLrc;

	/**
	 * Local target of downLrcTask, created empty by checkLrcExist before the task starts.
	 */
	private File lrcfile;

	private boolean ischecked;

	private TextView text_songname;

	/**
	 * Order matters: getIntentData must fill type, mComic and mServer_Path before initUI reads
	 * them. The download runs only on a fresh start, because after recreation
	 * onRestoreInstanceState restores the text. It is also skipped when type is 0 and the chapter
	 * has no song file name.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addlrc);
		getIntentData();
		initUI();
		addEventListener();
		if (savedInstanceState == null) {
			if (mComic.songfilename.length() != 0 || type == 1) {
				new downtask().execute("");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(AddLrcActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(AddLrcActivity.this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIntance == this) {
			mIntance = null;
		}
	}

	/**
	 * Saves what onRestoreInstanceState needs to rebuild the screen: chapter, search word, whether
	 * the search panel was open, scroll offset and current lyric text.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mComic", mComic);
		outState.putString("mSearchWord", mSearchWord);
		outState.putBoolean("flag", mSearchContent_View.getVisibility() == View.VISIBLE);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putString("mLrcText", mLrc_Edit.getText().toString());
		DownloadHelper.getIntance().setVedioData(this);
	}

	/**
	 * Lyrics left under "adjustLrc" by another screen take priority over the saved text and are
	 * reset to empty, so they are applied only once. The scroll offset is applied 200 ms later
	 * through a delayed post, after the restored text has been set.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(this);
		mComic = (Comic) savedInstanceState.getSerializable("mComic");
		mSearchWord = savedInstanceState.getString("mSearchWord");
		mSearchContent_Edit.setText(mSearchWord);
		mSearchContent_View.setVisibility(savedInstanceState.getBoolean("flag") ? View.VISIBLE : View.GONE);
		String lrcText = savedInstanceState.getString("mLrcText");
		String adjustLrc = DiyData.getIntance().getStringData(this, "adjustLrc", "");
		DiyData.getIntance().insertStringData(this, "adjustLrc", "");
		if (adjustLrc.length() == 0) {
			adjustLrc = lrcText;
		}
		setLrc(adjustLrc);
		mScrollTop = savedInstanceState.getInt("mScrollTop");
		mScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mScrollView.scrollTo(0, mScrollTop);
			}
		}, 200);
	}

	/**
	 * Reads the intent extras and derives the working paths. mServer_Path is built from the login
	 * uid (0 when absent), the template id and the index number, and the .so and zip paths below
	 * are relative to it.
	 */
	private void getIntentData() {
		mChapterId = getIntent().getIntExtra("chapterid", 0);
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			songFilename = getIntent().getStringExtra("filename");
		}
		mComic = HomeComicDao.getInstan(this).getSimpleComicInfoByChapterId(this, mChapterId);
		mMusicFile = ConstansInfo.getMUSIC_FILE(this);
		RECORDER_FILE = ConstansInfo.getRECORDER_FILE(this);
		mServer_Path = DiyHelper.getIntance().createDir(RECORDER_FILE, DiyData.getIntance().getIntegerData(this, "loginuid", 0), mComic.templateid, mComic.indexno);
	}

	/**
	 * Binds views and registers this instance as mIntance; the title depends on type and the song
	 * label comes from mComic, so getIntentData must already have run.
	 */
	private void initUI() {
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		if (type == 0) {
			((TextView) findViewById(R.id.title_text)).setText("修改歌曲/添加歌词");
		} else if (type == 1) {
			((TextView) findViewById(R.id.title_text)).setText("修改歌曲/歌词");
		}
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
		mSearch_View = (LinearLayout) findViewById(R.id.search_view);
		mSearchContent_View = (LinearLayout) findViewById(R.id.searchcontent_view);
		mOperate_View = (LinearLayout) findViewById(R.id.operate_view);
		mSearchContent_Edit = (EditText) findViewById(R.id.searchcontent_edit);
		mNative_Btn = (Button) findViewById(R.id.native_btn);
		mBaidu_Btn = (Button) findViewById(R.id.baidu_btn);
		mHint_Text = (TextView) findViewById(R.id.hint_text);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mLrc_Edit = (EditText) findViewById(R.id.lrc_edit);
		mHelp_View = (LinearLayout) findViewById(R.id.help_view);
		mAdjust_View = (LinearLayout) findViewById(R.id.adjust_view);
		mClear_View = (LinearLayout) findViewById(R.id.clear_view);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		switch_btnButtongreen = (CheckSwitchButtongreen) findViewById(R.id.btn_showlrc);
		text_songname = (TextView) findViewById(R.id.text_songname);
		text_songname.setText("当前歌曲:《" + mComic.songname + "》");
		rel_music = (RelativeLayout) findViewById(R.id.rl_music);
		ischecked = switch_btnButtongreen.isChecked();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mSearch_View.setOnClickListener(this);
		mNative_Btn.setOnClickListener(this);
		mBaidu_Btn.setOnClickListener(this);
		mHelp_View.setOnClickListener(this);
		mAdjust_View.setOnClickListener(this);
		mClear_View.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
		mHint_Text.setOnClickListener(this);
		mLrc_Edit.setOnTouchListener(this);
		mScrollView.setOnTouchListener(this);
		mReload_Btn.setOnClickListener(this);
		rel_music.setOnClickListener(this);
		// A checked switch means lyric display is off, matching "showlrc=0" in the .so file;
		// writeMusicSoFile writes the flag from this state.
		switch_btnButtongreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Hides the editor area only if it is currently shown, so a repeated event changes
				// nothing.
				if (isChecked) {
					// [0:关闭歌词显示][1:打开歌词显示]
					if (mOperate_View.getVisibility() == View.VISIBLE) {
						mOperate_View.setVisibility(View.GONE);
						mScrollView.setVisibility(View.INVISIBLE);
						mHint_Text.setVisibility(View.INVISIBLE);
					}
				} else {

					if (mOperate_View.getVisibility() == View.GONE) {
						mOperate_View.setVisibility(View.VISIBLE);
						mScrollView.setVisibility(View.VISIBLE);
						mHint_Text.setVisibility(View.VISIBLE);
						mLrc_Edit.setVisibility(View.VISIBLE);
						// Switching display back on refills the editor with the last loaded lyrics
						// and keeps the paste hint hidden.
						if (oldLrc != null && oldLrc.length() > 0) {
							mLrc_Edit.setText(oldLrc);
							mHint_Text.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});
		mLrc_Edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The hint is only hidden here, never reshown; setLrc and the switch handle
				// showing it.
				if (mLrc_Edit.getText().toString().length() > 0) {
					mHint_Text.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Always returns false, so scrolling and text editing keep their default handling; this only
	 * observes.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.scrollView:
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						mScrollTop = v.getScrollY();
						break;

					default:
						break;
				}
				break;
			case R.id.lrc_edit:
				// Lets the editor's parent intercept touches again, so a drag that starts in the
				// editor can still scroll the page.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Help text for the help dialog, with a lyric-line example and the [offset:ms] rule that
	 * readOffset parses.
	 */
	String getText() {
		String text = "详细帮助:\n" + "1:lrc歌词一行的格式是[时间]歌词内容,如 [00:32.50]一次偶然的组合,表示在32.5秒时播放歌词'一次偶然的组合'\n" + "2:当歌词和歌曲不同步时，请在歌词最前面加[offset:偏移毫秒数]进行调整，如歌词晚出现1秒,则[offset:1000],如果歌词早出现1.5秒,则[offset:-1500]。\n"
				+ "3:歌词样例\n" + "[ti:只想一生把你陪 ]\n" + "[ar:曹雷]\n" + "[al:在线热搜（华语）系列5]\n" + "[offset:0]\n" + "[00:01.29]只想一生把你陪\n" + "[00:05.10]作词:天使\n" + "[05:10.57]";
		return text;
	}

	/**
	 * Runs after downtask has fetched the .so file. It syncs the switch and views with the showlrc
	 * flag, then picks the lyric source: the file named by lrcfilename, or the default lyric for
	 * the song.
	 */
	private void getLrcData() {
		File file = new File(mServer_Path + "modifysoundarray.so");
		if (file.exists() && file.length() != 0) {
			String narrateString = FileHelper.getIntance().readFile(file);
			if (narrateString.contains("soundpathArray[1][0].showlrc=0;")) {
				// [0:关闭歌词显示][1:打开歌词显示]
				switch_btnButtongreen.setChecked(true);
				mOperate_View.setVisibility(View.GONE);
				mScrollView.setVisibility(View.INVISIBLE);
				mHint_Text.setVisibility(View.INVISIBLE);
				mLrc_Edit.setVisibility(View.INVISIBLE);
			} else {
				switch_btnButtongreen.setChecked(false);
				mScrollView.setVisibility(View.VISIBLE);
				mHint_Text.setVisibility(View.VISIBLE);
				mOperate_View.setVisibility(View.VISIBLE);
			}
			if (narrateString.contains("lrcfilename")) {
				// Takes the text between the last "/" and the last "'": for
				// "...lrcfilename='musicfiles/abc_7.lrc';" this yields "abc_7.lrc". It needs the
				// lrcfilename entry to be the last quoted path in the file.
				String newname = narrateString.substring(narrateString.lastIndexOf("/") + 1, narrateString.lastIndexOf("'"));
				checkLrcExist(newname);
			} else {
				getData();
			}
		} else {
			Util.toastMessage(AddLrcActivity.this, "网络错误，请退出后重试");
		}
	}

	/**
	 * Asks the server for the music root and passes the first entry's "musicroot" to getLrc. A
	 * failed request, an empty list or bad JSON stops the animation and shows the reload button,
	 * which calls this method again.
	 */
	private void getData() {
		OkHttpUtils.get().url(Util.GetRightUrl2("AudioRootAction_getRoot", this)).tag(TAG).build().execute(new StringCallback() {

			// Hides the editor area and starts the loading animation while the request is pending.
			@Override
			public void onBefore(Request request) {
				mOperate_View.setVisibility(View.GONE);
				mHint_Text.setVisibility(View.GONE);
				mScrollView.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				mReload_Btn.setVisibility(View.GONE);
				mAnimationDrawable.start();
			}

			@Override
			public void onError(Call call, Exception e) {
				if (AddLrcActivity.this == null || AddLrcActivity.this.isFinishing()) {
					return;
				}
				Util.toastMessage(AddLrcActivity.this, e.toString());
				mLoad_View.setVisibility(View.GONE);
				mReload_Btn.setVisibility(View.VISIBLE);
				mAnimationDrawable.stop();
			}

			@Override
			public void onResponse(String response) {
				if (AddLrcActivity.this == null || AddLrcActivity.this.isFinishing()) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (jsonArray.length() > 0) {
						JSONObject resObject = jsonArray.getJSONObject(0);
						getLrc(resObject.getString("musicroot"));
					} else {
						mLoad_View.setVisibility(View.GONE);
						mReload_Btn.setVisibility(View.VISIBLE);
						mAnimationDrawable.stop();
					}
				} catch (JSONException e) {
					Util.toastMessage(AddLrcActivity.this, e.toString());
					mLoad_View.setVisibility(View.GONE);
					mReload_Btn.setVisibility(View.VISIBLE);
					mAnimationDrawable.stop();
				}
			}
		});
	}

	/**
	 * Requests the music root followed by the song name up to its first dot and ".lrc": with song
	 * "abc.mp3" the path ends in "abc.lrc", and "a.b.mp3" also gives "a.lrc". The song name comes
	 * from mComic in mode 0 and from songFilename in mode 1.
	 */
	private void getLrc(String musicroot) {
		System.out.println("AddLrcActivity.getLrc() " + musicroot);
		String songfilename = null;
		if (type == 0) {
			songfilename = mComic.songfilename;
		} else if (type == 1) {
			songfilename = songFilename;
		}
		String[] str = songfilename.split("\\.");
		String mp4srcString = musicroot + str[0] + ".lrc";
		System.out.println("AddLrcActivity.getLrc() " + mp4srcString);
		OkHttpUtils.get().url(mp4srcString).tag(TAG).build().execute(new StringCallback() {

			// Runs after both success and error, so the loading view is always closed here.
			@Override
			public void onAfter() {
				mLoad_View.setVisibility(View.GONE);
				mAnimationDrawable.stop();
			}

			@Override
			public void onError(Call call, Exception e) {
				if (AddLrcActivity.this == null || AddLrcActivity.this.isFinishing()) {
					return;
				}
				// A missing file or a runtime error counts as no lyrics and goes through
				// onResponse with an empty body; other errors show the reload button.
				if (e instanceof RuntimeException || e instanceof FileNotFoundException) {
					onResponse("");
				} else {
					Util.toastMessage(AddLrcActivity.this, e.toString());
					mReload_Btn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onResponse(String response) {
				if (AddLrcActivity.this == null || AddLrcActivity.this.isFinishing()) {
					return;
				}
				try {
					// Syncs the switch with the showlrc flag again before filling the editor; with
					// no .so file only the error toast appears.
					File file = new File(mServer_Path + "modifysoundarray.so");
					if (file.exists() && file.length() != 0) {
						String narrateString = FileHelper.getIntance().readFile(file);
						if (narrateString.contains("soundpathArray[1][0].showlrc=0;")) {
							// [0:关闭歌词显示][1:打开歌词显示]
							switch_btnButtongreen.setChecked(true);
							mOperate_View.setVisibility(View.GONE);
							mScrollView.setVisibility(View.INVISIBLE);
							mHint_Text.setVisibility(View.INVISIBLE);
							mLrc_Edit.setVisibility(View.INVISIBLE);
						} else {
							switch_btnButtongreen.setChecked(false);
							mScrollView.setVisibility(View.VISIBLE);
							mHint_Text.setVisibility(View.VISIBLE);
							mOperate_View.setVisibility(View.VISIBLE);
						}
						// A body that parses as JSON is a server reply rather than lyrics, so the
						// editor is cleared. Anything else fails to parse, including the empty
						// body from onError, and reaches the catch as lyric text.
						new JSONObject(response);
						setLrc("");
					} else {
						Util.toastMessage(AddLrcActivity.this, "网络错误，请退出后重试");
					}
				} catch (JSONException e) {
					// Only text with a "[00:" timestamp marks the chapter as having lyrics.
					setLrc(response);
					if (response.contains("[00:")) {
						// 1：有歌词
						mComic.lrceditstatus = 1;
					}
				}
			}
		});
	}

	/**
	 * Empty input clears the editor and oldLrc and shows the paste hint unless the .so file says
	 * lyrics are hidden; without the .so file nothing is cleared and only the toast shows.
	 * Non-empty input is stored untrimmed in oldLrc but shown trimmed, with the cursor at the end.
	 */
	public void setLrc(String lrc) {
		if (lrc.length() == 0) {
			mScrollView.setVisibility(View.GONE);
			File file = new File(mServer_Path + "modifysoundarray.so");
			if (file.exists() && file.length() != 0) {
				String narrateString = FileHelper.getIntance().readFile(file);
				if (narrateString.contains("soundpathArray[1][0].showlrc=0;")) {
					mHint_Text.setVisibility(View.INVISIBLE);
				} else {
					mHint_Text.setVisibility(View.VISIBLE);
				}
				mLrc_Edit.setText("");
				oldLrc = "";
			} else {
				Util.toastMessage(AddLrcActivity.this, "网络错误，请退出后重试");
			}
		} else {
			oldLrc = lrc;
			mScrollView.setVisibility(View.VISIBLE);
			mHint_Text.setVisibility(View.GONE);
			mLrc_Edit.setText(lrc.trim());
			mLrc_Edit.setSelection(lrc.trim().length());
		}
	}

	/**
	 * The toast reads the status before it is set to 1, so the first save reports adding and later
	 * saves report changing. In mode 1 it also sets "isaddLrcFinished" and closes the screen.
	 */
	@Override
	public void addLrcSuccess() {
		Util.toastMessage(this, mComic.lrceditstatus == 0 ? "添加成功" : "修改成功");
		// 1：有歌词
		mComic.lrceditstatus = 1;
		if (type == 1) {
			DiyData.getIntance().insertBooleanData(this, "isaddLrcFinished", true);
			finish();
		}
	}

	/**
	 * Stores the editor's offset, in seconds, under "adjustNum" and clears "adjustLrc", then
	 * starts CheckLocalVersionThread with mode 4. onRestoreInstanceState later applies any lyrics
	 * found under "adjustLrc".
	 */
	@Override
	public void lrcCanEdit() {
		DiyData.getIntance().insertStringData(AddLrcActivity.this, "adjustNum", readOffset(mLrc_Edit.getText().toString()) + "");
		DiyData.getIntance().insertStringData(AddLrcActivity.this, "adjustLrc", "");
		new CheckLocalVersionThread(AddLrcActivity.this, mComic, 4).start();
	}

	/**
	 * Reads the value after the first "[offset:" up to the next "]" and converts milliseconds to
	 * seconds: "[offset:1000]" gives 1.0 and "[offset:-1500]" gives -1.5. No tag, or a value that
	 * is not a number, gives 0.
	 */
	private double readOffset(String lrc) {
		double positionoffset = 0;
		if (lrc.contains("[offset:")) {
			// The 8 skips the characters of "[offset:".
			String offset = lrc.substring(lrc.indexOf("[offset:") + 8, lrc.indexOf("]", lrc.indexOf("[offset:")));
			try {
				positionoffset = Double.valueOf(offset) / 1000.;
			} catch (NumberFormatException e) {
				positionoffset = 0;
			}
		}
		return positionoffset;
	}

	/**
	 * Clicks that come faster than FastClickUtil allows are dropped, and the soft keyboard is
	 * hidden before any action runs.
	 */
	@Override
	public void onClick(View v) {
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		CommonHelper.getIntance().hideSoftInputView(this);
		switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.rl_music:
				// ChangeMusicActivity is started first and then given this screen as its filter;
				// the chosen song comes back through getchangeresult.
				Intent intent = new Intent(this, ChangeMusicActivity.class);
				intent.putExtra("oldmusic", mComic.songname);
				startActivity(intent);
				ChangeMusicActivity.setFilter(this);
				break;
			case R.id.help_view:
				final NormalDialogTo dialog = new NormalDialogTo(AddLrcActivity.this);
				dialog.setTitle(R.string.jm_my_help_str);
				dialog.setMessage(getText());
				dialog.setNegativeButton(R.string.jm_sure_str, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				break;
			case R.id.search_view:
				mSearchContent_View.setVisibility(mSearchContent_View.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				break;
			case R.id.adjust_view:
				// Adjusting needs lyrics that are both marked present and non-empty in the editor;
				// this screen is passed to CheckLrcEditThread as its listener.
				if (mComic.lrceditstatus != 0 && mLrc_Edit.getText().toString().length() != 0) {
					new CheckLrcEditThread(this, this, mComic.songfilename).start();
				} else {
					Util.toastMessage(this, "此歌曲未添加歌词,不能进行调节");
				}
				break;
			case R.id.clear_view:
				setLrc("");
				break;
			case R.id.native_btn:
				// The local search trims the word, while the web search at baidu_btn uses it as
				// typed.
				mSearchWord = mSearchContent_Edit.getText().toString().trim();
				if (mSearchWord.length() == 0) {
					Util.toastMessage(AddLrcActivity.this, "请先填写歌曲名");
					return;
				}
				Intent intent1 = new Intent(AddLrcActivity.this, LrcResultActivity.class);
				intent1.putExtra("searchword", mSearchWord);
				startActivity(intent1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.baidu_btn:
				mSearchWord = mSearchContent_Edit.getText().toString();
				if (mSearchWord.length() == 0) {
					Util.toastMessage(AddLrcActivity.this, "请先填写歌曲名");
					return;
				}
				// 搜索词编码后再拼入地址
				String word = mSearchWord;
				// If encoding fails, the raw word is used; "lrc" is appended to the query right
				// after the word.
				try {
					word = URLEncoder.encode(mSearchWord, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				Intent intent2 = new Intent(AddLrcActivity.this, WebUrlActivity.class);
				intent2.putExtra("url", "http://www.baidu.com/s?rsv_bp=0&rsv_sug2=0&ie=utf-8&word=" + word + "lrc");
				intent2.putExtra("curActivityName", AddLrcActivity.this.getResources().getString(R.string.jm_addlrc_str));
				startActivity(intent2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.hint_text:
				// Reading the clipboard can throw when it holds no text; the catch leaves
				// clipString empty, so the toast path runs.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				String clipString = "";
				try {
					clipString = cmb.getText().toString();
				} catch (Exception e) {
				}
				if (clipString.length() == 0) {
					Util.toastMessage(AddLrcActivity.this, "剪切板暂无数据或内容不是文字");
					return;
				}
				setLrc(clipString);
				break;
			case R.id.bottom_view:
				// Saving needs the downloaded .so file; without it nothing is written.
				File fil = new File(mServer_Path + "modifysoundarray.so");
				if (fil.exists() && fil.length() != 0) {
					writeMusicSoFile();
				} else {
					Util.toastMessage(AddLrcActivity.this, "网络错误，请退出后重试");
				}
				break;
			case R.id.reload_btn:
				getData();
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
	 * Receives the song picked in ChangeMusicActivity and lets CheckAndDownLrcThread look for its
	 * lyric file "<name>_<uid>.lrc". For a local file not yet uploaded, the name is the MD5 of its
	 * content. For an uploaded one it is the path without the music folder, so "<music
	 * dir>abc.mp3" gives "abc".
	 */
	@Override
	public void getchangeresult(MusicInfo musicInfo) {
		if (oldLrc != null && oldLrc.length() > 0) {
			oldLrc = "";
		}
		text_songname.setText("当前歌曲:《" + musicInfo.songname + "》");
		mMusicinfo = musicInfo;
		String md5 = "";
		// Only songs with a file get a name; otherwise md5 stays empty and the lyric name becomes
		// "_<uid>.lrc".
		if (mMusicinfo.ishasmusic == 1) {
			if (mMusicinfo.islocaloronline == 0) { // 本地未上传
				String md5str = FileMD5.getMD5(new File(mMusicinfo.secondpath));
				md5 = md5str + ".mp3";
			} else if (mMusicinfo.islocaloronline == 1) { // 本地曾经上传
				md5 = mMusicinfo.secondpath.replace(mMusicFile, "");
			}
			if (md5 == null || md5.length() == 0) { // md5出错
				Util.toastMessage(AddLrcActivity.this, "歌曲文件出错");
			}
		}
		// Cuts off ".mp3" and anything after it.
		if (md5 != null && md5.length() > 0) {
			md5 = md5.substring(0, md5.indexOf(".mp3"));
		}
		String lrcname = md5 + "_" + DiyData.getIntance().getIntegerData(this, "loginuid", 0) + ".lrc";
		new CheckAndDownLrcThread(AddLrcActivity.this, lrcname, this, mMusicinfo.songfilename).start();
	}

	/**
	 * Save path. If another song with a file was picked, its name is resolved and the .so file
	 * gets the new music path first. The .so file is then rebuilt with fresh lrcfilename and
	 * showlrc lines, and the lyric text is written next to the music files while display is on.
	 * Finally diy0.zip is packed and UploadNewMusicHelper takes over with a non-cancelable wait
	 * dialog.
	 */
	private void writeMusicSoFile() {
		boolean ismusicChanged = false;
		if (mMusicinfo != null && !mComic.songname.equals(mMusicinfo.songname) && mMusicinfo.ishasmusic == 1) { // 有现在点击修改歌曲且有歌曲
			if (mMusicinfo.islocaloronline == 0) { // 本地未上传
				// A local song goes through PhotoFileCopyUtils.fileCopy into the music folder, and
				// the returned name becomes mMusicMd5; the last argument depends on whether the
				// source path contains an underscore.
				mMusicMd5 = PhotoFileCopyUtils.getIntance().fileCopy(mMusicinfo.secondpath, mMusicFile, mMusicinfo.secondpath.contains("_") ? 6 : 4);
			} else if (mMusicinfo.islocaloronline == 1) { // 本地曾经上传
				mMusicMd5 = mMusicinfo.secondpath.replace(mMusicFile, "");
			}
			// Stops before touching the .so file when no name could be resolved.
			if (mMusicMd5 == null || mMusicMd5.length() == 0) { // md5出错
				Util.toastMessage(AddLrcActivity.this, "歌曲文件出错");
				return;
			}
			String musicSoFileString = mServer_Path + "modifysoundarray.so";
			DiyHelper.getIntance().writeMusicSoFile(musicSoFileString, "musicfiles/" + mMusicMd5);
		}
		File soFile = new File(mServer_Path + "modifysoundarray.so");
		if (soFile.exists() && soFile.length() != 0) {
			String so_sring = FileHelper.getIntance().readFile(soFile);
			boolean lrcfilename = so_sring.contains("lrcfilename");
			if (lrcfilename) {
				// Keeps the text up to and including the first "0;" and drops the rest, so the
				// lrcfilename and showlrc lines appended below replace the old ones instead of
				// adding to them.
				so_sring = so_sring.substring(0, so_sring.indexOf("0;") + 1) + ";";
			}
			// With no new song, the name is taken from the music path already in the .so file.
			if (mMusicMd5 == null || mMusicMd5.equals("")) {
				if (so_sring != null && so_sring.length() > 0) {
					mMusicMd5 = getMd5(so_sring);
				}
			}
			// Deleted and recreated so the rewritten content fully replaces the old file.
			soFile.delete();
			try {
				soFile.createNewFile();
				StringBuffer temp = new StringBuffer();
				FileOutputStream fos = new FileOutputStream(soFile);
				PrintWriter pw = new PrintWriter(fos);
				temp.append(so_sring + "\r\n");
				// The lyric path is the song name without ".mp3" plus "_<uid>.lrc": "abc.mp3" with
				// uid 7 gives "musicfiles/abc_7.lrc". The lyric file below and getchangeresult use
				// the same rule.
				String lrcname = mMusicMd5.contains(".mp3") ? mMusicMd5.substring(0, mMusicMd5.indexOf(".mp3")) : mMusicMd5;
				temp.append("soundpathArray[1][0].lrcfilename='musicfiles/" + lrcname + "_" + DiyData.getIntance().getIntegerData(this, "loginuid", 0) + ".lrc';\r\n");
				// A checked switch means display is off, hence showlrc=0.
				if (switch_btnButtongreen.isChecked()) {
					temp.append("soundpathArray[1][0].showlrc=0;");
				} else {
					temp.append("soundpathArray[1][0].showlrc=1;");
				}
				pw.write(temp.toString());
				pw.close();
				pw.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Added at most once, so repeated saves do not zip the file twice.
			if (soFile.length() > 0 && !mZipList.contains(mServer_Path + "modifysoundarray.so")) {
				mZipList.add(mServer_Path + "modifysoundarray.so");
			}

			// Lyrics are written only while display is on; when it is off, any existing lyric file
			// is left unchanged.
			if (!switch_btnButtongreen.isChecked()) {
				// 写歌词文件
				String lrc = mLrc_Edit.getText().toString();
				// Non-empty text must contain a "[00:" timestamp. Otherwise the method returns
				// after the .so file was already rewritten, but before zipping and upload.
				if (lrc.length() > 0 && !lrc.contains("[00:")) {
					Util.toastMessage(AddLrcActivity.this, "歌词格式有误,请参考'帮助'");
					return;
				} else if (lrc.length() == 0) {
					// An empty editor is stored as the literal "null", which downLrcTask reads
					// back as no lyrics.
					lrc = "null";
				}
				String str = mMusicMd5.contains(".mp3") ? mMusicMd5.substring(0, mMusicMd5.indexOf(".mp3")) : mMusicMd5;
				String lrcname = str + "_" + DiyData.getIntance().getIntegerData(this, "loginuid", 0) + ".lrc";
				File lrcfile = new File(mMusicFile + lrcname);
				if (lrcfile.exists())
					lrcfile.delete();
				try {
					lrcfile.createNewFile();
					FileOutputStream fos = new FileOutputStream(lrcfile);
					PrintWriter pw = new PrintWriter(fos);
					pw.write(lrc);
					pw.close();
					pw.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// diy0.zip is rebuilt from scratch from the files in mZipList; a failure is only
			// logged, and the upload still goes ahead.
			ZipOutputStream outZip = null;
			try {
				String mDiyZipFileStr = mServer_Path + "diy0.zip";
				FileHelper.getIntance().deleteTemp(mDiyZipFileStr);
				outZip = new ZipOutputStream(new FileOutputStream(mDiyZipFileStr));
				for (int i = 0; i < mZipList.size(); i++) {
					File file = new File(mZipList.get(i));
					DiyHelper.getIntance().ZipFiles(file.getParent() + File.separator, file.getName(), outZip);
				}
				outZip.finish();
				outZip.close();
			} catch (Exception e) {
				Log.e("e", e.toString());
			} finally {
				if (outZip != null) {
					try {
						outZip.close();
					} catch (IOException e) {
					}
				}
			}
			// Unlike the check at the top, this counts any different song as a change, with or
			// without a file.
			if (mMusicinfo != null && !mComic.songname.equals(mMusicinfo.songname)) {// 有选歌曲
				ismusicChanged = true;
			}
			mWaitDialog = new WaitDialog(AddLrcActivity.this);
			mWaitDialog.setMessage(R.string.jm_check_template_info_dialog_str);
			mWaitDialog.setCancelable(false);
			DiyData.getIntance().insertStringData(AddLrcActivity.this, "diy_title", mComic.title);

			// Makes sure a music record exists, seeding it from the chapter's songname, ycname and
			// fcname when the stored record is missing or has no name.
			MusicInfo musicInfo = MusicDao.getInstan(this).getMusicInfo();
			if (musicInfo == null || musicInfo.songname.equals("")) {
				musicInfo = new MusicInfo();
				musicInfo.songname = mComic.songname;
				musicInfo.ycname = mComic.ycname;
				musicInfo.fcname = mComic.fcname;
				MusicDao.getInstan(this).insertMusic(musicInfo);
			}
			// This screen is passed in as the listener; UploadSuccess is its UploadSuccessfilter
			// callback.
			new UploadNewMusicHelper(mWaitDialog, this, DiyData.getIntance().getIntegerData(this, "loginuid", 0), mComic.templateid, mComic.indexno, ismusicChanged, this).getInterface(mMusicMd5, mMusicinfo);
		} else {
			Util.toastMessage(AddLrcActivity.this, "网络错误，请退出后重试");
		}
	}

	/**
	 * Returns the text between the first "/" and the first ".mp3", plus ".mp3":
	 * "...='musicfiles/abc.mp3';" gives "abc.mp3". Both markers must be present, in that order.
	 */
	private String getMd5(String so_sring) {
		String mto = so_sring.substring(so_sring.indexOf("/") + 1, so_sring.indexOf(".mp3"));
		return mto + ".mp3";
	}

	/**
	 * Writes the picked song into the local chapter record only when a song with a name was
	 * chosen.
	 */
	@Override
	public void UploadSuccess() {
		if (mMusicinfo != null && mMusicinfo.songname.length() != 0) {
			HomeComicDao.getInstan(this).updateComicMusicInfo(mMusicinfo, mComic.chapterid);
		}
		Util.toastMessage(this, R.string.jm_upload_success_str);
	}

	/**
	 * Asks the server whether the lyric file named in the .so file exists. If so, an empty local
	 * file is created and downLrcTask fills it from "preurl" plus the name. Any other reply, bad
	 * JSON or a request error falls back to getData.
	 */
	private void checkLrcExist(final String newname) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("songfilename", newname);
		OkHttpUtils.get().url(Util.GetRightUrl2("AudioUploadAction_checkAudioLrcExist", this)).params(params).build().execute(new StringCallback() {

			@Override
			public void onResponse(String response) {
				JSONObject jsonb;
				try {
					jsonb = new JSONObject(response);
					final String code = jsonb.getString("code");
					final String msg = jsonb.getString("msg");
					// Both the code and the exact message text must match.
					if (code.equals("1") && msg.equals("文件存在")) {
						final String uString = jsonb.getString("preurl") + newname;
						lrcfile = new File(mMusicFile + newname);
						if (lrcfile.exists()) {
							lrcfile.delete();
						}
						try {
							lrcfile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						new downLrcTask().execute(uString);
					} else {
						getData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					getData();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				getData();
			}
		});
	}

	/**
	 * Lyrics found for a newly picked song replace the editor text and oldLrc; non-empty lyrics
	 * mark the chapter as having lyrics.
	 */
	@Override
	public void getlrcresult(String lrc) {
		if (mLrc_Edit.getText().toString().length() > 0) {
			mLrc_Edit.setText("");
		}
		oldLrc = lrc;
		mLrc_Edit.setText(lrc);
		if (lrc != null && lrc.length() > 0) {
			// 1：有歌词
			mComic.lrceditstatus = 1;
		}
	}

	/**
	 * Downloads a lyric file into lrcfile off the main thread, then shows it or falls back to
	 * getData.
	 */
	private class downLrcTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			HttpURLConnection conn;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				// Only a 200 reply is written; any other status leaves the empty file from
				// checkLrcExist, which onPostExecute treats as missing.
				if (conn.getResponseCode() == 200) {
					is = conn.getInputStream();
					fos = new FileOutputStream(lrcfile);
					byte[] by = new byte[1024];
					int len = 0;
					while ((len = is.read(by)) != -1) {
						fos.write(by, 0, len);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// A failed transfer deletes the partial file, so the fallback runs.
				lrcfile.delete();
			} finally {
				try {
					is.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * A missing or empty file, or the "null" marker written by writeMusicSoFile, falls back to
		 * the default lyric lookup.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			long size = lrcfile.length();
			if (lrcfile.exists() && size > 0) {
				String lrccontent = FileHelper.getIntance().readFile(lrcfile);
				if (!lrccontent.equals("null")) {
					setLrc(lrccontent);
					mComic.lrceditstatus = 1;
				} else {
					getData();
				}
			} else {
				getData();
			}
		}
	}

	/**
	 * Fetches the template's modifysoundarray.so from the server into mServer_Path, replacing any
	 * local copy, and calls getLrcData when data arrived.
	 */
	private class downtask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection conn;
			InputStream is = null;
			FileOutputStream fos = null;
			// Built from the chapter's uid, template id and index number.
			String httpurl = "http://img.album-store.example/jmcomicv2/recorder/" + mComic.uid + File.separator + mComic.templateid + File.separator + mComic.indexno + File.separator + "modifysoundarray.so";
			File file = new File(mServer_Path + "modifysoundarray.so");
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
				URL url = new URL(httpurl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				byte[] by = new byte[1024];
				int len = 0;
				while ((len = is.read(by)) != -1) {
					fos.write(by, 0, len);
				}
			} catch (Exception e) {
				// Any failure, including an error status that makes getInputStream throw, deletes
				// the file so its length reads 0.
				file.delete();
			} finally {
				try {
					is.close();
					fos.close();
				} catch (Exception e) {
				}
			}
			// A deleted file reports length 0, as does an empty reply, so "0" means nothing usable
			// was saved.
			return String.valueOf(file.length());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// getLrcData runs only when some bytes arrived.
			if (!result.equals("0"))
				getLrcData();
		}
	}
}
