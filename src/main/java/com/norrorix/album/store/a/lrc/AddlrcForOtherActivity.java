/*
 * Shows, edits and uploads the lyric file for one song, the song being found through the chapter
 * id passed in the launching intent. On first creation it requests a root address, then fetches
 * the lyric file for the song under that root, and passes the text to setLrc. setLrc switches
 * between the editor and a paste hint. The user can paste, search locally or on the web, type,
 * clear, adjust timing or submit the lyrics. Background threads report back through the two filter
 * interfaces. Across these steps, mComic.lrceditstatus records whether the song already has
 * lyrics, and it decides whether timing adjustment is allowed.
 */
package com.norrorix.album.store.a.lrc;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.WebUrlActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.AddLrcThread;
import com.norrorix.album.store.utils.commom.CheckLrcEditThread;
import com.norrorix.album.store.utils.customfilter.AddLrcCustomFilter;
import com.norrorix.album.store.utils.customfilter.LrcEditCustomFilter;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.download.DownloadHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 从其它歌词库下载和输入歌词的界面
public class AddlrcForOtherActivity extends Activity implements
		OnClickListener, OnTouchListener, AddLrcCustomFilter, LrcEditCustomFilter {
	/**
	 * Set in initUI and cleared in onDestroy only while it still points to this instance, so
	 * destroying an older instance cannot clear a newer one.
	 */
	public static AddlrcForOtherActivity mIntance = null;
	private int mChapterId;
	private Comic mComic = new Comic();
	private String mSearchWord = "";
	/**
	 * Last vertical scroll offset, captured on move events in onTouch, saved in
	 * onSaveInstanceState and reapplied after restore.
	 */
	private int mScrollTop;
	private RelativeLayout mBack_View, mLoad_View;
	private LinearLayout mSearch_View, mSearchContent_View, mOperate_View, mClear_View,
			mHelp_View, mAdjust_View, mBottom_View;
	private EditText mLrc_Edit, mSearchContent_Edit;
	private ScrollView mScrollView;
	private AnimationDrawable mAnimationDrawable;
	private Button mNative_Btn, mBaidu_Btn;
	private TextView mHint_Text;
	private ImageView mReload_Btn;
	/**
	 * Being static, it is computed once when the class loads, so every instance tags its requests
	 * with the same value.
	 */
	private static final String TAG = AddlrcForOtherActivity.class.getSimpleName()
			+ System.currentTimeMillis();

	public static AddlrcForOtherActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addlrcforother);

		getIntentData();
		initUI();
		addEventListener();
		// On recreation the lyric text comes from the saved state instead of the network, so the
		// fetch runs only when no state was saved and the song has a file name.
		if (null == savedInstanceState
				&& mComic.songfilename.length() != 0) {// 首次进入且歌曲不为空
			getData();
		}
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
	protected void onDestroy() {
		super.onDestroy();
		if (mIntance == this) {
			mIntance = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole Comic is saved so that a lrceditstatus changed during this session survives
		// recreation.
		outState.putSerializable("mComic", mComic);
		outState.putString("mSearchWord", mSearchWord);
		outState.putBoolean("flag", mSearchContent_View.getVisibility() == View.VISIBLE);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putString("mLrcText", mLrc_Edit.getText().toString());
		DownloadHelper.getIntance().setVedioData(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(this);
		mComic = (Comic) savedInstanceState.getSerializable("mComic");
		mSearchWord = savedInstanceState.getString("mSearchWord");
		mSearchContent_Edit.setText(mSearchWord);
		mSearchContent_View.setVisibility(savedInstanceState.getBoolean("flag") ? View.VISIBLE
				: View.GONE);
		String lrc = savedInstanceState.getString("mLrcText");
		// A lyric waiting under "adjustLrc" takes priority over the saved editor text and is
		// cleared at once, so it is applied only once; when it is "", the saved text is shown
		// instead.
		String adjustLrc = DiyData.getIntance().getStringData(this, "adjustLrc", "");
		DiyData.getIntance().insertStringData(this, "adjustLrc", "");
		if (adjustLrc.length() == 0) {
			adjustLrc = lrc;
		}
		setLrc(adjustLrc);
		mScrollTop = savedInstanceState.getInt("mScrollTop");
		// The scroll is posted 200 ms later, after the restored text has been laid out, because
		// scrolling before that could be limited by the old content height.
		mScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mScrollView.scrollTo(0, mScrollTop);
			}
		}, 200);
	}

	private void getIntentData() {
		// A missing extra gives chapter id 0, which is then looked up like any other id.
		mChapterId = getIntent().getIntExtra("chapterid", 0);
		mComic = HomeComicDao.getInstan(this).getSimpleComicInfoByChapterId(this, mChapterId);
	}

	private void initUI() {
		// The static instance is published here, during onCreate, before any request starts.
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_addlrc_str);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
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
	}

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
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Help text on the lyric line format, the offset tag (positive when lyrics appear late,
	 * negative when early) and a sample file, shown by the help dialog.
	 */
	String getText() {
		return "详细帮助:\n" + "1:lrc歌词一行的格式是[时间]歌词内容,"
				+ "如 [00:32.50]一次偶然的组合,表示在32.5秒时播放歌词'一次偶然的组合'\n"
				+ "2:当歌词和歌曲不同步时，请在歌词最前面"
				+ "加[offset:偏移毫秒数]进行调整，如歌词晚出现1秒,"
				+ "则[offset:1000],如果歌词早出现1.5秒,则[offset:-1500]。\n"
				+ "3:歌词样例\n[ti:只想一生把你陪 ]\n" + "[ar:曹雷]\n" + "[al:在线热搜（华语）系列5]\n"
				+ "[offset:0]\n" + "[00:01.29]只想一生把你陪\n" + "[00:05.10]作词:天使\n" + "[05:10.57]";
	}

	/**
	 * First of two chained requests. onBefore hides all content and shows the loading animation. A
	 * non-empty "data" array passes its first element's "musicroot" on to getLrc, which keeps the
	 * loading view up until its own onAfter. An empty array or malformed JSON shows the reload
	 * button instead.
	 */
	private void getData() {
		OkHttpUtils.get()
				.url(Util.GetRightUrl2("AudioRootAction_getRoot", this))
				.tag(TAG)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {
						mSearch_View.setVisibility(View.GONE);
						mOperate_View.setVisibility(View.GONE);
						mHint_Text.setVisibility(View.GONE);
						mScrollView.setVisibility(View.GONE);
						mBottom_View.setVisibility(View.GONE);
						mLoad_View.setVisibility(View.VISIBLE);
						mReload_Btn.setVisibility(View.GONE);
						mAnimationDrawable.start();
					}

					@Override
					public void onError(Call call, Exception e) {
						// Callbacks can arrive after the activity has started finishing, so the
						// views are touched only while it is still live.
						if (null != AddlrcForOtherActivity.this
								&& (!AddlrcForOtherActivity.this.isFinishing())) {
							Util.toastMessage(AddlrcForOtherActivity.this, e.toString());
							mLoad_View.setVisibility(View.GONE);
							mReload_Btn.setVisibility(View.VISIBLE);
							mAnimationDrawable.stop();
						}
					}

					@Override
					public void onResponse(String result) {
						if (null != AddlrcForOtherActivity.this
								&& (!AddlrcForOtherActivity.this.isFinishing())) {
							try {
								JSONObject jsonObject = new JSONObject(result);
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
								Util.toastMessage(AddlrcForOtherActivity.this, e.toString());
								mLoad_View.setVisibility(View.GONE);
								mReload_Btn.setVisibility(View.VISIBLE);
								mAnimationDrawable.stop();
							}
						}
					}
				});
	}

	private void getLrc(String musicroot) {
		System.out.println("AddlrcForOtherActivity.getLrc() " + musicroot);
		// split takes a regex, so the dot is escaped, and only the part before the first dot is
		// kept: root "r/" and file "song.mp3" give "r/song.lrc". A name without a dot is used
		// whole.
		String[] songfilenames = mComic.songfilename.split("\\.");
		String url = musicroot + songfilenames[0] + ".lrc";
		System.out.println("AddlrcForOtherActivity.getLrc() " + url);
		OkHttpUtils.get()
				.url(url)
				.tag(TAG)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onAfter() {
						mLoad_View.setVisibility(View.GONE);
						mAnimationDrawable.stop();
					}

					@Override
					public void onError(Call call, Exception e) {
						if (null != AddlrcForOtherActivity.this
								&& (!AddlrcForOtherActivity.this.isFinishing())) {
							// These two exception types are treated as "no lyric yet" and handled
							// like an empty response, which shows the editing tools with the paste
							// hint. Other errors leave the content hidden and offer reload.
							if (e instanceof RuntimeException
									|| e instanceof FileNotFoundException) {
								onResponse("");
							} else {
								Util.toastMessage(AddlrcForOtherActivity.this, e.toString());
								mReload_Btn.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onResponse(String result) {
						if (null != AddlrcForOtherActivity.this
								&& (!AddlrcForOtherActivity.this.isFinishing())) {
							try {
								mSearch_View.setVisibility(View.VISIBLE);
								mOperate_View.setVisibility(View.VISIBLE);
								mBottom_View.setVisibility(View.VISIBLE);
								// A body that parses as a JSON object is taken as a server reply,
								// not a lyric, so the editor is cleared. For onResponse(""), the
								// parse throws, and setLrc("") shows the hint; lrceditstatus is
								// left unchanged.
								new JSONObject(result);// 检测返回的是不是json格式
								setLrc("");
							} catch (JSONException e) {
								setLrc(result);
								// A "[00:" timestamp marks the text as a timed lyric, so the song
								// counts as already having lyrics and timing adjustment becomes
								// available.
								if (result.contains("[00:")) {
									mComic.lrceditstatus = 1;
								}
							}
						}
					}
				});
	}

	/**
	 * An empty string hides the editor and shows the hint, which pastes from the clipboard when
	 * tapped. Any other text is trimmed, shown, and the cursor placed at its end; whitespace-only
	 * text therefore shows an empty editor rather than the hint.
	 */
	public void setLrc(String lrc) {
		if (lrc.length() == 0) {
			mScrollView.setVisibility(View.GONE);
			mHint_Text.setVisibility(View.VISIBLE);
			mLrc_Edit.setText("");
		} else {
			mScrollView.setVisibility(View.VISIBLE);
			mHint_Text.setVisibility(View.GONE);
			mLrc_Edit.setText(lrc.trim());
			mLrc_Edit.setSelection(lrc.trim().length());
		}
	}

	@Override
	public void addLrcSuccess() {
		// The message is chosen from the status before it is set to 1, so the first successful
		// upload reports an add and later ones report a change.
		Util.toastMessage(this, mComic.lrceditstatus == 0 ? "添加成功"
				: "修改成功");
		mComic.lrceditstatus = 1;
	}

	@Override
	public void lrcCanEdit() {
		// The offset is stored in seconds as text under "adjustNum", and any pending "adjustLrc"
		// is cleared before the check thread starts.
		DiyData.getIntance().insertStringData(
				this,
				"adjustNum",
				readOffset(mLrc_Edit.getText().toString()) + "");
		DiyData.getIntance().insertStringData(this, "adjustLrc", "");
		new CheckLocalVersionThread(this, mComic, 4).start();
	}

	/**
	 * Only the first offset tag is read, and its millisecond value is converted to seconds:
	 * "[offset:-1500]" gives "-1500", then -1.5, and "[offset:1000]" gives 1.0. A missing tag, a
	 * missing closing bracket or a non-numeric value all give 0.0.
	 */
	private double readOffset(String cc) {
		double d = 0.0;
		if (cc.contains("[offset:")) {
			int end = cc.indexOf("]", cc.indexOf("[offset:"));
			// 没有闭合的"]"时按0处理
			if (end != -1) {
				String offest = cc.substring(cc.indexOf("[offset:") + 8, end);
				try {
					d = Double.valueOf(offest) / 1000.0;
				} catch (NumberFormatException e) {
				}
			}
		}
		return d;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped, and the soft keyboard is hidden before any action runs.
		if (!FastClickUtil.isFastDoubleClick()) {
			CommonHelper.getIntance().hideSoftInputView(this);
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.help_view:
				final NormalDialogTo dialog = new NormalDialogTo(this);
				dialog.setTitle(R.string.jm_my_help_str);
				dialog.setMessage(getText());
				dialog.setNegativeButton(R.string.jm_sure_str,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				break;
			case R.id.search_view:
				mSearchContent_View
						.setVisibility(mSearchContent_View
								.getVisibility() == View.GONE ? View.VISIBLE
								: View.GONE);
				break;
			case R.id.adjust_view:
				// Adjustment needs an existing lyric, marked by a non-zero lrceditstatus;
				// otherwise a message is shown and nothing starts.
				if (mComic.lrceditstatus == 0) {
					Util.toastMessage(this,
							"此歌曲未添加歌词,不能进行调节");
					return;
				}
				new CheckLrcEditThread(this, this, mComic.songfilename).start();
				break;
			case R.id.clear_view:
				setLrc("");
				break;
			case R.id.native_btn:
				// The trimmed word goes to the local result screen as "searchword"; an empty word
				// stops with a message.
				mSearchWord = mSearchContent_Edit.getText().toString().trim();
				if (mSearchWord.length() == 0) {
					Util.toastMessage(this, "请先填写歌曲名");
					return;
				}
				Intent intent = new Intent(this, LrcResultActivity.class);
				intent.putExtra("searchword", mSearchWord);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.baidu_btn:
				// Here the word is not trimmed; "lrc" is appended and the whole string is
				// URL-encoded into a web search query opened in the in-app browser.
				mSearchWord = mSearchContent_Edit.getText().toString();
				if (mSearchWord.length() == 0) {
					Util.toastMessage(this, "请先填写歌曲名");
					return;
				}
				Intent intent1 = new Intent(this, WebUrlActivity.class);
				intent1.putExtra(
						"url",
						"http://www.baidu.com/s?rsv_bp=0&rsv_sug2=0&ie=utf-8&word="
								+ Uri.encode(mSearchWord + "lrc"));
				intent1.putExtra("curActivityName", getResources().getString(R.string.jm_addlrc_str));
				startActivity(intent1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.hint_text:
				ClipboardManager cmb = (ClipboardManager) this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				String clipLrc = "";
				// The clipboard may hold no text, and any exception while reading it leaves
				// clipLrc empty, which leads to the message below.
				try {
					clipLrc = cmb.getText().toString();
				} catch (Exception e) {
				}
				if (clipLrc.length() == 0) {
					Util.toastMessage(this,
							"剪切板暂无数据或内容不是文字");
					return;
				}
				setLrc(clipLrc);
				break;
			case R.id.bottom_view:
				// Upload needs non-empty text containing at least one "[00:" timestamp. The text
				// and chapter id go to AddLrcThread, whose success comes back through
				// addLrcSuccess.
				String lrc = mLrc_Edit.getText().toString();
				if (lrc.length() == 0) {
					Util.toastMessage(this, "请先添加歌词");
					return;
				}
				if (!lrc.contains("[00:")) {
					Util.toastMessage(this,
							"歌词格式有误,请参考'帮助'");
					return;
				}
				new AddLrcThread(this, this, lrc, mChapterId).start();
				break;
			case R.id.reload_btn:
				// Reload restarts the whole chain from the root request.
				getData();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Closes with the right-slide animation, the reverse of the left-slide used when opening
		// the search screens.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
