/*
 * Shows one chapter's detail screen: a header with cover, author, likes and share text, above a
 * paged comment list, plus the pay and app-notify flows that opening the chapter's resource can
 * trigger. Loading is a chain that getData re-enters after each stage: first the combo price list
 * (getMoney), then the chapter itself if the local cache had none (getChapter), then comment pages
 * of 20 (getCommentData). Scrolling to a visible footer requests the next page, and mLOAD_MORE
 * decides whether a response replaces or extends mCommentList. Results of background threads and
 * dialogs come back through the filter interface methods, which start payment, the post-payment
 * steps in ok() and the step-by-step notify prompts. State saved in onSaveInstanceState lets a
 * recreated screen rebuild its list without refetching.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.download.DownloadAppActivity;
import com.norrorix.album.store.a.user.ExportActivity;
import com.norrorix.album.store.a.user.ShareContentActivity;
import com.norrorix.album.store.adapter.CommentAdapter;
import com.norrorix.album.store.adapter.MainAdapter;
import com.norrorix.album.store.alipay.AlipyUtil;
import com.norrorix.album.store.alipay.PayResult;
import com.norrorix.album.store.bean.ComboInfo;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.CommentInfo;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.CommentDao;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.HotResourcePayDialog;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Home2Json;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.OneIntFilter;
import com.norrorix.album.store.utils.allinterface.ThreeIntFilter;
import com.norrorix.album.store.utils.allinterface.TwoIntFilter;
import com.norrorix.album.store.utils.allinterface.TwoStringOneIntFilter;
import com.norrorix.album.store.utils.commom.AddOrCancelPraThread;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.customfilter.DeleteCommentCustomFilter;
import com.norrorix.album.store.utils.customfilter.PraCustomFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.thread.AppNeedNotifyThread;
import com.norrorix.album.store.utils.thread.HotResourceAlipayThread;
import com.norrorix.album.store.utils.thread.HotResourceCount;
import com.norrorix.album.store.utils.thread.HotResourceNeedPay;
import com.norrorix.album.store.utils.video.normal.FileDataUtil;
import com.norrorix.album.store.view.HomePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotChapterDetailActivity extends Activity implements View.OnClickListener,PraCustomFilter,ConcernCustomFilter,AbsListView.OnScrollListener,DeleteCommentCustomFilter,
		OneIntFilter, TwoStringOneIntFilter, TwoIntFilter,ThreeIntFilter {
	/**
	 * The current time in the tag makes it differ between instances created in different
	 * milliseconds, so onDestroy's cancelTag cancels only the requests this instance started.
	 */
	public final String TAG = HotChapterDetailActivity.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null once the screen is gone.
	 */
	public static HotChapterDetailActivity intance;

	private RelativeLayout mBack_View, mMore_View;
	private TextView mTitle_Text;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;
	private ImageView mReload_Btn;
	private ListView mListView;
	private EditText mContent_Edit;
	private CommentAdapter mAdapter;
	private LinearLayout mBottom_View;
	private View mHeadView, mFooterView;
	private ImageView mCover_Image, mMale_Image, mPra_Image, mUser_Image;
	private TextView mPraCount_Text, mUserName_Text, mAddtime_Text, mShareContent_Text, mCommentCount_Text;
	private LinearLayout mPra_View, mConcern_View, mShared_View, mExport_View, mAllPra_View;
	private RelativeLayout mDisplay_View;
	private LinearLayout mShareContent_View;

	private DisplayMetrics dm;
	private ArrayList<CommentInfo> mCommentList = new ArrayList<CommentInfo>();

	private DisplayImageOptions mCoverOptions,mUserOptions;
	
	/**
	 * The chapter id comes from the launching intent; 0 means the extra was missing.
	 */
	private int mLoginUid, mChapterId = 0;

	/**
	 * Guards getMoreData so repeated idle scroll events start at most one page request; onAfter of
	 * the comment request clears it.
	 */
	private boolean mLoadFlags;

	/**
	 * Index just past the last visible row (first visible plus visible count), compared with
	 * mTotalItemCount to detect the end of the list.
	 */
	private int mVisibleItemCount;

	private int mTotalItemCount;

	/**
	 * 0 while the first page is loading, set to 1 once a full page of 20 arrives; it selects
	 * startrow and whether a response replaces or extends the list.
	 */
	private int mLOAD_MORE;

	/**
	 * Footer height in pixels (60dp), used as negative top padding to collapse the footer when it
	 * is hidden.
	 */
	private int mFooterViewHeight;

	/**
	 * Scroll position and offset of the first row, plus the size of the last fetched page, all
	 * kept so a recreated screen can restore them.
	 */
	private int mScrollPos, mScrollTop, mFooterLen;

	/**
	 * Becomes true after the first successful comment response; only then does
	 * onRestoreInstanceState rebuild from saved state instead of reloading.
	 */
	private boolean mIsLoad;

	private ArrayList<AppInfo> mApps = new ArrayList<AppInfo>();
	private String mApk_So = "";

	private Comic mComic = new Comic();

	private ArrayList<ComboInfo> mComBoList = new ArrayList<ComboInfo>();

	/**
	 * True once the combo price response has arrived; getData will not request prices again while
	 * it is set.
	 */
	private boolean mIsLoadMoney = false;
	
	private String mTip = "";
	private File file;
	/**
	 * Indexes into mApps of downloaded but not installed apps, walked in order by mCurrent during
	 * the notify prompts.
	 */
	private ArrayList<Integer> mCurrents = new ArrayList<Integer>();
	private int mCurrent = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_main);
		getIntentData();
		initUI();
		addEventListener();
		// When there is saved state, onRestoreInstanceState runs after onStart and decides whether
		// to restore or call getData, so loading here would duplicate it.
		if (savedInstanceState == null) {
			getData();
		}
	}

	public static HotChapterDetailActivity getIntance() {
		return intance;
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
		// Cancels every request tagged with this instance's TAG so no callback reaches views after
		// destruction.
		intance = null;
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only these fields are saved; the rest of mComic is re-read from HomeComicDao on restore,
		// and only isobserver is carried over.
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putSerializable("mCommentList", mCommentList);
		outState.putSerializable("mComBoList", mComBoList);
		outState.putInt("mIsobserver", mComic.isobserver);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
		outState.putBoolean("mIsLoadMoney", mIsLoadMoney);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		// Without a completed comment load there is nothing worth restoring, so the else branch
		// loads from scratch.
		if (mIsLoad) {
			mIsLoadMoney = savedInstanceState.getBoolean("mIsLoadMoney");
			mScrollPos = savedInstanceState.getInt("mScrollPos");
			mScrollTop = savedInstanceState.getInt("mScrollTop");
			// The cached comic replaces the one from getIntentData, then the saved observer flag
			// overrides its cached value.
			mComic = HomeComicDao.getInstan(this).getSimpleComicInfoByChapterId(this, mChapterId);
			mComic.isobserver = savedInstanceState.getInt("mIsobserver");
			mFooterLen = savedInstanceState.getInt("mFooterLen");
			mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
			mCommentList = (ArrayList<CommentInfo>) savedInstanceState.getSerializable("mCommentList");
			mComBoList = (ArrayList<ComboInfo>) savedInstanceState.getSerializable("mComBoList");

			// Merges the saved comment list with the temporary comments CommentDao holds for this
			// chapter, so comments stored there while the screen was gone are part of the rebuilt
			// list.
			mCommentList = CommentDao.getInstan(this).getTempCommentInfos(mChapterId, mCommentList);
			showUI();
			// Must run after showUI has attached a new adapter, otherwise the position would apply
			// to the old list contents.
			mListView.setSelectionFromTop(mScrollPos, mScrollTop);
			// Restores footer visibility and mLOAD_MORE from the size of the last page fetched,
			// e.g. 20 shows the footer and 7 hides it.
			showorhideFooterView(mFooterLen);
			showTopData();
			// The flag is set to 1 by ok() after a resource is unlocked, so a screen recreated
			// before the notify prompts ran gets them now.
			if (DiyData.getIntance().getIntegerData(this, "mIsNeedNotify", 0) == 1) {
				getSomeMessage();
			}
		} else {
			getData();
		}
	}

	private void initUI() {
		intance = this;
		dm = getResources().getDisplayMetrics();
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(getIntent().getStringExtra("title"));
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mMore_View = (RelativeLayout) findViewById(R.id.more_view);
		mMore_View.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		mContent_Edit = (EditText) findViewById(R.id.content_edit);
		mContent_Edit.setHint(R.string.jm_post_comment_str);
		
		// Footer and header are added only when the list has none, so a second call cannot stack
		// duplicate views.
		if (mListView.getFooterViewsCount() == 0) {
			mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
			mFooterView = LayoutInflater.from(this).inflate(R.layout.jm_listview_load_more_item, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
			mListView.addFooterView(mFooterView);
			// Starts with the footer hidden and collapsed until a full page of comments arrives.
			showorhideFooterView(0);
		}

		if (mListView.getHeaderViewsCount() == 0) {

			mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_display_main_head, null);
			mDisplay_View = (RelativeLayout) mHeadView.findViewById(R.id.display_view);
			mCover_Image = (ImageView) mHeadView.findViewById(R.id.cover_image);
			mUser_Image = (ImageView) mHeadView.findViewById(R.id.user_image);
			mUserName_Text = (TextView) mHeadView.findViewById(R.id.username_text);
			mMale_Image = (ImageView) mHeadView.findViewById(R.id.male_image);
			mAllPra_View = (LinearLayout) mHeadView.findViewById(R.id.allpra_view);
			mPra_View = (LinearLayout) mHeadView.findViewById(R.id.pra_view);
			mPra_Image = (ImageView) mHeadView.findViewById(R.id.pra_image);
			mPraCount_Text = (TextView) mHeadView.findViewById(R.id.pracount_text);
			mConcern_View = (LinearLayout) mHeadView.findViewById(R.id.concern_view);
			mConcern_View.setVisibility(View.GONE);
			mAddtime_Text = (TextView) mHeadView.findViewById(R.id.addtime_text);
			mShareContent_Text = (TextView) mHeadView.findViewById(R.id.sharecontent_text);
			mCommentCount_Text = (TextView) mHeadView.findViewById(R.id.commentcount_text);
			mShared_View = (LinearLayout) mHeadView.findViewById(R.id.shared_view);
			mExport_View = (LinearLayout) mHeadView.findViewById(R.id.export_view);
			mShareContent_View = (LinearLayout) mHeadView.findViewById(R.id.sharecontent_view);
			mListView.addHeaderView(mHeadView);
		}
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
		mUserName_Text.setOnClickListener(this);
		mUser_Image.setOnClickListener(this);
		// PauseOnScrollListener pauses image loading during scrolls and flings and forwards scroll
		// events to this activity's onScroll and onScrollStateChanged.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
		mAllPra_View.setOnClickListener(this);
		mPra_View.setOnClickListener(this);
		mDisplay_View.setOnClickListener(this);
		mMore_View.setOnClickListener(this);
		mConcern_View.setOnClickListener(this);
		mShared_View.setOnClickListener(this);
		mExport_View.setOnClickListener(this);
		mShareContent_View.setOnClickListener(this);
	}

	/**
	 * Each stage's callback calls getData again, so one entry point walks prices, then chapter,
	 * then comments, skipping stages whose data is already present.
	 */
	private void getData() {
		mLoad_View.setVisibility(View.VISIBLE);
		if (!mAnimationDrawable.isRunning()) {
			mAnimationDrawable.start();
		}
		mReload_Btn.setVisibility(View.GONE);
		if (!mIsLoadMoney) {
			getMoney();
		} else {
			// A comic with both chapterid and uid at 0 means the cache lookup in getIntentData
			// found nothing, so the chapter must be fetched first.
			if(mComic.chapterid==0&&mComic.uid==0){
				getChapter();
			}else{
				// The header is filled only on the first page; later pages leave it as it is.
				if (mLOAD_MORE == 0) {
					showTopData();
				}
				getCommentData();
			}		
		}
	}

	public void showTopData() {
		// The cover is forced square at the screen width, e.g. 1080 by 1080 pixels on a
		// 1080-pixel-wide screen.
		mCover_Image.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels));
		ImageLoader.getInstance().displayImage(mComic.fullcoverimg, mCover_Image, mCoverOptions,
				new ImageLoadUtil.DetailImageOnLoadImpl(dm));
		// A URL ending in "/" has no file name, so loading is skipped and the placeholder from
		// mUserOptions stays.
		if(!mComic.avatarimgurl.endsWith("/") && mComic.avatarimgurl.length()>0){
			ImageLoader.getInstance().displayImage(mComic.avatarimgurl, mUser_Image, mUserOptions);
		}
		mTitle_Text.setText(mComic.title);
		mUserName_Text.setText(mComic.username);
		// 1 selects the males icon and any other positive value the fmales icon; 0 or below leaves
		// the image as the layout set it.
		if (mComic.male > 0) {
			mMale_Image.setVisibility(View.VISIBLE);
			mMale_Image.setImageResource(mComic.male == 1 ? R.mipmap.males : R.mipmap.fmales);
		}
		mPraCount_Text.setText(Util.bigToMax(mComic.supportcount));
		mPra_Image
				.setImageResource(mComic.supportstatus == 0 ? R.mipmap.tabhome_pra_normal : R.mipmap.tabhome_pra_selected);
		mAddtime_Text.setText(RelativeDateFormat.chuliTime(mComic.addtime));
		mShareContent_Text.setText(mComic.sharecontent);
		// 0 shows a no-comments text; otherwise the count is placed in the sentence, e.g. 5 gives
		// "已有5条评论".
		mCommentCount_Text.setText(mComic.commentcount == 0 ? "暂无评论" : "已有" + mComic.commentcount + "条评论");
	}

	/**
	 * Builds the image options, login id and cached comic, all of which getData and showTopData
	 * need, so it must run before them.
	 */
	private void getIntentData() {
		mUserOptions=ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		mCoverOptions=ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		// The login uid defaults to 0 when none is stored.
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		mChapterId = getIntent().getIntExtra("chapterid", 0);
		mComic=HomeComicDao.getInstan(this).getSimpleComicInfoByChapterId(this, mChapterId);
		mApk_So = ConstansInfo.getAPK_SO(this);
	}

	private void getMoney() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(mLoginUid));
		map.put("aid", String.valueOf(900004));
		OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this)).params(map).tag(TAG)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						if (HotChapterDetailActivity.this != null && !HotChapterDetailActivity.this.isFinishing()) {
							if (mAnimationDrawable.isRunning()) {
								mAnimationDrawable.stop();
							}
							mLoad_View.setVisibility(View.GONE);
							mReload_Btn.setVisibility(View.VISIBLE);
							Util.toastMessage(HotChapterDetailActivity.this, R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String response) {
						// The flag is set before parsing, so whatever the response holds, onAfter
						// re-enters getData and the chain moves on to the chapter or comment
						// stage.
						mIsLoadMoney = true;
						try {
							if (HotChapterDetailActivity.this != null && !HotChapterDetailActivity.this.isFinishing()) {
								JSONObject resobj = new JSONObject(response);
								// A code of 0 is treated as a server-side failure: the loader
								// stops and the reload button appears.
								if (resobj.getInt("code") == 0) {
									if (mAnimationDrawable.isRunning()) {
										mAnimationDrawable.stop();
									}
									mLoad_View.setVisibility(View.GONE);
									mReload_Btn.setVisibility(View.VISIBLE);
									Util.toastMessage(HotChapterDetailActivity.this, R.string.jm_server_busy_str);
								} else {
									JSONArray jsonArray = resobj.getJSONArray("datas");
									if (jsonArray.length() == 0) {
										Util.toastMessage(HotChapterDetailActivity.this, "支付信息获取错误");
									} else {
										// Each element becomes one ComboInfo appended to
										// mComBoList, which twoIntFilter later indexes by
										// position.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject resObject = jsonArray.getJSONObject(i);
											ComboInfo info = new ComboInfo();
											info.spendmoney = resObject.getDouble("spendmoney");
											info.magiccoin = resObject.getInt("magiccoin");
											info.extracoin = resObject.getInt("extracoin");
											info.name = resObject.getString("name");
											mComBoList.add(info);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAfter() {
						// Re-enters the loading chain only once prices have been received; if the
						// flag is still false nothing follows and only the reload button can
						// restart it.
						if (mIsLoadMoney) {
							getData();
						}
					}

				});
	}

	private void getChapter() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(mLoginUid));
		map.put("chapterid", String.valueOf(mChapterId));
		OkHttpUtils.get().url(Util.GetRightUrl2("ChapterQueryAction_getChapter", this)).params(map).tag(TAG).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (HotChapterDetailActivity.this != null && !HotChapterDetailActivity.this.isFinishing()) {
							if (mAnimationDrawable.isRunning()) {
								mAnimationDrawable.stop();
							}
							mLoad_View.setVisibility(View.GONE);
							mReload_Btn.setVisibility(View.VISIBLE);
							Util.toastMessage(HotChapterDetailActivity.this, R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							if (HotChapterDetailActivity.this != null && !HotChapterDetailActivity.this.isFinishing()) {
								JSONObject resobj = new JSONObject(result);
								if (resobj.getInt("code") == 0) {
									if (mAnimationDrawable.isRunning()) {
										mAnimationDrawable.stop();
									}
									mLoad_View.setVisibility(View.GONE);
									mReload_Btn.setVisibility(View.VISIBLE);
									Util.toastMessage(HotChapterDetailActivity.this, R.string.jm_server_busy_str);
								} else {
									JSONArray jsonArray = resobj.getJSONArray("data");
									// An empty data array means the chapter no longer exists, so
									// the screen closes after the toast.
									if(jsonArray.length()==0){
										Util.toastMessage(HotChapterDetailActivity.this, "该作品已被删除");
										onBackPressed();
									}else{
										ArrayList<Comic> comicList = new ArrayList<Comic>();
										Home2Json.getIntance().showJSON(HotChapterDetailActivity.this,
												resobj.getJSONArray("data"), comicList, 0, 0);
										// Only the first parsed comic is used; getData then finds
										// non-zero ids and goes on to the comments.
										mComic=comicList.get(0);
										getData();
									}	
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response leaves the screen in the retry state: loader
							// hidden, reload button visible.
							if (!isFinishing()) {
								if (mAnimationDrawable.isRunning()) {
									mAnimationDrawable.stop();
								}
								mLoad_View.setVisibility(View.GONE);
								mReload_Btn.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	private void getCommentData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(mLoginUid));
		map.put("chapterid", String.valueOf(mChapterId));
		// The first page starts at row 0; later pages start at the number of comments already
		// held, e.g. 20 after one full page, 40 after two.
		map.put("startrow", mLOAD_MORE == 0 ? "0" : "" + mCommentList.size());
		map.put("querynum", String.valueOf(20));
		OkHttpUtils.get().url(Util.GetRightUrl2("CommentQueryAction_getComments", this)).tag(TAG).params(map).build()
				.execute(new StringCallback() {

					@Override
					public void onAfter() {
						// Clearing mLoadFlags here lets the next scroll to the end request another
						// page, and the footer goes back from spinner to text.
						mLoadFlags = false;
						mLoad_View.setVisibility(View.GONE);
						mAnimationDrawable.stop();
						((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
						((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
						mFooterAnimationDrawable.stop();
					}

					@Override
					public void onError(Call call, Exception e) {
						if (HotChapterDetailActivity.this != null && !HotChapterDetailActivity.this.isFinishing()) {
							// The reload button is offered only when the first page failed; a
							// failed later page just shows the toast and keeps the list.
							if (mLOAD_MORE == 0) {
								mReload_Btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(HotChapterDetailActivity.this, R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							if (HotChapterDetailActivity.this != null && !HotChapterDetailActivity.this.isFinishing()) {
								JSONObject resobj = new JSONObject(result);
								if (resobj.getInt("code") == 0) {
									if (mLOAD_MORE == 0) {
										mReload_Btn.setVisibility(View.VISIBLE);
									}
									Util.toastMessage(HotChapterDetailActivity.this, R.string.jm_server_busy_str);
								} else {
									mIsLoad = true;
									JSONArray jsonArray = resobj.getJSONArray("data");
									// Remembered for restore, where it reproduces the footer state
									// without refetching.
									mFooterLen = jsonArray.length();
									if (mLOAD_MORE == 0) {
										// A first-page load discards temporary comments stored in
										// CommentDao and any held list, so a reload never appends
										// duplicates.
										CommentDao.getInstan(HotChapterDetailActivity.this).deleteTempComments();
										mCommentList.clear();
									}
									showJsonArray(jsonArray);
									// The first page creates a new adapter over the list; later
									// pages only notify the existing one, which already holds the
									// same list.
									if (mLOAD_MORE == 0) {
										showUI();
									} else {
										mAdapter.notifyDataSetChanged();
									}
									showorhideFooterView(jsonArray.length());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void showorhideFooterView(int len) {
		// A page shorter than 20, or empty, means the end was reached and the footer is hidden and
		// collapsed; exactly 20 keeps it visible and sets mLOAD_MORE so the next request continues
		// from the list size.
		if (len == 0 || len % 20 != 0) {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		}
	}

	private void showUI() {
		mBottom_View.setVisibility(View.VISIBLE);
		// The adapter is given this activity as its callback target and the same mCommentList
		// instance that later pages append to.
		mAdapter = new CommentAdapter(this, this, mCommentList, mComic);
		mListView.setAdapter(mAdapter);
	}

	private void showJsonArray(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				CommentInfo info = new CommentInfo();
				info.uid = obj.getInt("uid");
				info.touid = obj.getInt("touid");
				info.chapterid = obj.getInt("chapterid");
				info.content = obj.getString("content");
				info.addtime = obj.getString("addtime");
				info.commentid = obj.getString("commentid");
				// A missing or malformed user object gives empty name and avatar instead of
				// dropping the whole comment.
				try {
					JSONObject userObject = obj.getJSONObject("user");
					info.username = Util.bigToName(userObject.getString("username"), "用户");
					// The avatar URL is the prefix, then the commenter's uid as a folder, then the
					// image name; an empty image name leaves a URL ending in the separator.
					info.avatarimgurl = userObject.getString("fileprefix") + info.uid + File.separator
							+ userObject.getString("avatarimgurl");
				} catch (Exception e) {
					info.avatarimgurl = "";
					info.username = "";
				}
				// Comments with no reply target have no touser object, leaving tousername empty.
				try {
					info.tousername = Util.bigToName(obj.getJSONObject("touser").getString("username"), "用户");
				} catch (Exception e) {
					info.tousername = "";
				}
				mCommentList.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example first 15, visible 7 and total 22 gives 22, which matches the total and means
		// the footer row is on screen.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The top offset of the first child row is kept for restore; without comments it keeps its
		// previous value.
		if (mCommentList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = v == null ? 0 : v.getTop();
		}
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mScrollPos = mListView.getFirstVisiblePosition();
			// Loading more requires both the list end being on screen and the footer visible, i.e.
			// the last page held exactly 20 comments.
			if (mVisibleItemCount == mTotalItemCount && (mFooterView.getVisibility() == View.VISIBLE)) {
				getMoreData();
			}
			break;
		}
	}

	private void getMoreData() {
		if (!mLoadFlags) {
			// Set before the request so further idle events while it runs are ignored.
			mLoadFlags = true;
			((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
			((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
			mFooterAnimationDrawable.start();
			getCommentData();
		}
	}

	@Override
	public void praSuccess(int type, int position) {
		// Type 1 means a like was added and raises the count by one; any other type removes it and
		// lowers the count, e.g. 10 becomes 9.
		mComic.supportstatus = type == 1 ? 1 : 0;
		mComic.supportcount = type == 1 ? (mComic.supportcount + 1) : (mComic.supportcount - 1);
		mPra_Image
				.setImageResource(type == 1 ? R.mipmap.tabhome_pra_selected : R.mipmap.tabhome_pra_normal);
		mPraCount_Text.setText(Util.bigToMax(mComic.supportcount));
		// The new state goes to the database and, if a MainAdapter instance with items exists, to
		// that list too, so other screens show the same count.
		HomeComicDao.getInstan(this).updatePraStatus(mChapterId, mComic.supportstatus, mComic.supportcount);
		if(MainAdapter.getIntance() != null && MainAdapter.getIntance().getCount()>0){
			MainAdapter.getIntance().notifySupportData(type,mComic);
		}	
	}

	@Override
	public void concernSuccess(int type, int position) {
		// Type 1 marks the author as followed and anything else as not followed, and the follow
		// count of the logged-in user is updated by type.
		mComic.concernstatus = type == 1 ? 1 : 0;
		HomeComicDao.getInstan(this).updateConcernStatus(mComic.uid, mComic.concernstatus);
		UserDao.getInstan(this).updateFollowCount(type, mLoginUid);
	}

	@Override
	public void deleteSuccess(int position) {
		if (HotChapterDetailActivity.this != null && !HotChapterDetailActivity.this.isFinishing()) {
			// The comment is read before removal because its chapter id is needed for the count
			// update.
			CommentInfo info = mCommentList.get(position);
			mComic.commentcount = mComic.commentcount - 1;
			mCommentCount_Text.setText("已有" + mComic.commentcount + "条评论");
			HomeComicDao.getInstan(this).updateCommentCount(info.chapterid,mComic.commentcount);
			mCommentList.remove(position);
			mAdapter.notifyDataSetChanged();
			// If more pages remain and the list drops under 20, the next page is requested at
			// once; its startrow is the reduced size, e.g. 19 after deleting one of 20.
			if (mFooterView.getVisibility() == View.VISIBLE && mCommentList.size() < 20) {
				getMoreData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored while FastClickUtil reports a rapid repeat, so double taps cannot
		// start two threads or activities.
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.display_view:
				// Passes this activity as a listener; oneIntFilter handles a result of 1 by
				// unlocking and anything else by opening the pay dialog.
				new HotResourceNeedPay(this, this, mChapterId, mLoginUid).start();
				break;
			case R.id.user_image:
			case R.id.username_text:
				CommonHelper.getIntance().intentToHotUserActivity(this, mComic.uid);
				break;
			case R.id.sharecontent_view:
				Intent intentShareContent = new Intent(HotChapterDetailActivity.this, ShareContentActivity.class);
				intentShareContent.putExtra("shareContent", mComic.sharecontent);
				startActivity(intentShareContent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.allpra_view:
				Intent intent = new Intent(this, UserListActivity.class);
				intent.putExtra("chapterid", mChapterId);
				intent.putExtra("title", mComic.title);
				intent.putExtra("type", 3);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.pra_view:
				// An unliked chapter sends type 1 to add a like and a liked one sends type 2 to
				// remove it; praSuccess applies the resulting type.
				int type = mComic.supportstatus == 0 ? 1 : 2;
				new AddOrCancelPraThread(this, this, mComic, 0, type).start();
				break;
			case R.id.shared_view:
				new ShareDialog(this, mComic, 2).setTitle(R.string.jm_sharedialog_str);
				break;
			case R.id.export_view:
				Intent intentExport = new Intent(HotChapterDetailActivity.this, ExportActivity.class);
				intentExport.putExtra("chapterid", mComic.chapterid);
				startActivity(intentExport);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.reload_btn:
				getData();
				break;
			case R.id.more_view:
				// The popup is 130dp wide and shown below the button, raised by a sixth of its
				// height, e.g. 8 pixels for a 48-pixel button.
				int mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, dm);
				HomePopupWindow popupWindow = new HomePopupWindow(this, mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT, mComic, 6);
				popupWindow.showAsDropDown(mMore_View, 0, -mMore_View.getHeight() / 6);
				break;
			}
		}
	}

	private void showByDialog() {
		// The dialog receives mComBoList and this activity; a chosen combo arrives at twoIntFilter
		// as its position.
		new HotResourcePayDialog(this, this, mComBoList);
	}

	@Override
	public void onBackPressed() {
		// Used by the back button, the back view and the deleted-chapter case, so all leave with
		// the same slide-right animation.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void oneIntFilter(int result) {
		// 1 leads straight to ok(); any other value offers payment first.
		if (result == 1) {
			ok();
		} else {
			showByDialog();
		}
	}

	private void ok() {
		// Restarts the notify walk at the first candidate and sets the flag that
		// onRestoreInstanceState checks to run getSomeMessage.
		mCurrent = 0;
		DiyData.getIntance().insertIntegerData(HotChapterDetailActivity.this, "mIsNeedNotify", 1);
		new CheckLocalVersionThread(HotChapterDetailActivity.this, mComic, 1).start();
		new HotResourceCount(this, mChapterId, mLoginUid).start();
	}

	private void pay(String orderInfo, String sign, final int wealth) {
		try {
			// The signature is URL-encoded before being quoted into the pay string; if encoding
			// throws, the raw signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The pay string is the order info, then the quoted signature, then the sign type from
		// AlipyUtil, joined with "&".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipyUtil.getIntance().getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask.pay returns only when payment finishes, so it runs on a new thread and
				// the result reaches the main thread through handler with what set to 4.
				PayTask alipay = new PayTask(HotChapterDetailActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 4;
				msg.arg1 = wealth;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void twoStringOneIntFilter(String oustr, String instr, int number) {
		pay(oustr, instr, number);
	}

	@Override
	public void twoIntFilter(int position, int chapterid) {
		// The position selects the combo from mComBoList; the chapter id passed is always this
		// screen's mChapterId, not the chapterid argument.
		new HotResourceAlipayThread(this, this, mComBoList.get(position), mChapterId).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// Status "9000" shows a success toast and runs ok(); "8000" shows a waiting toast;
				// any other status shows a failure toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					Util.toastMessage(HotChapterDetailActivity.this, "支付成功");
					ok();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Util.toastMessage(HotChapterDetailActivity.this, "正在等待支付中");
					} else {
						Util.toastMessage(HotChapterDetailActivity.this, "支付失败");
					}
				}
				break;
			}
			}
		}
	};

	private void getSomeMessage() {
		// The flag is cleared first, so these prompts run once per ok() call even if reading or
		// parsing fails.
		DiyData.getIntance().insertIntegerData(HotChapterDetailActivity.this, "mIsNeedNotify", 0);
		// The file apk.so in the mApk_So folder is read as JSON holding a tip text and a datas
		// array of apps.
		String jsonStr = FileDataUtil.readFile(mApk_So + "apk.so");
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			mTip = jsonObject.getString("tip");
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			Home2Json.getIntance().showAPKJson(HotChapterDetailActivity.this, jsonArray, mApps);
			for (int i = 0; i < mApps.size(); i++) {
				file = new File(mApk_So + mApps.get(i).mAppName);
				// An app becomes a candidate only if its file exists in the same folder and it is
				// not installed.
				if (file.exists() && !Util.isAppInstalled(HotChapterDetailActivity.this, mApps.get(i))) {
					mCurrents.add(i);
				}
				// The decision is made on the last iteration: no candidates starts the thread with
				// appid 0, otherwise with the first candidate's id and index.
				if (i == mApps.size() - 1) {
					if (mCurrents.size() <= 0) {
						new AppNeedNotifyThread(HotChapterDetailActivity.this, this, 0, mLoginUid,
								0).start();
					} else {
						new AppNeedNotifyThread(HotChapterDetailActivity.this, this,
								mApps.get(mCurrents.get(mCurrent)).mAppId, mLoginUid, mCurrents.get(mCurrent)).start();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void threeIntFilter(final int position,int appid,int action) {
		// Appid 0 means no app remains; with action 1 a dialog shows mTip and its button opens
		// DownloadAppActivity, and the walk ends here in either case.
		if(appid==0){
			if(action==1){
				final NormalDialogTo dialog2 = new NormalDialogTo(HotChapterDetailActivity.this);
				dialog2.setTitle(R.string.jm_get_money);
				dialog2.setMessage(mTip);
				dialog2.setNegativeButton("现在去", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog2.dismiss();
						Intent intent = new Intent(HotChapterDetailActivity.this, DownloadAppActivity.class);
						startActivity(intent);
					}
				});
			}
			return;
		}
		// Action 1 offers to install the app at position, opening its downloaded file with the
		// package-archive MIME type so the system installer handles it.
		if (action==1) {
			final NormalDialogTo dialog = new NormalDialogTo(this);
			dialog.setTitle("提示");
			dialog.setMessage(mApps.get(position).mContent);
			dialog.setNegativeButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(mApk_So + mApps.get(position).mAppName)),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
			});
		} else {
			// Any other action moves to the next candidate; after the last one the thread is
			// started with appid 0, which leads to the branch above.
			if (mCurrent < mCurrents.size() - 1) {
				mCurrent = mCurrent + 1;
				new AppNeedNotifyThread(HotChapterDetailActivity.this, this,
						mApps.get(mCurrents.get(mCurrent)).mAppId, mLoginUid, mCurrents.get(mCurrent)).start();
			} else {
				new AppNeedNotifyThread(HotChapterDetailActivity.this, this, 0, mLoginUid,
						position).start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code with an OK result is forwarded; it is rebroadcast locally with
		// its code, result and data so a registered receiver can finish the share.
		if (requestCode == 32973 && resultCode == RESULT_OK) {
			Intent mIntent = new Intent("action.weiboCallback");
			mIntent.putExtra("requestCode", requestCode);
			mIntent.putExtra("resultCode", resultCode);
			mIntent.putExtra("data", data);
			LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		}
	}
}
