/*
 * Shows one album chapter: a list header with cover, author, like and follow state and share text,
 * and below it a list of comments fetched 20 at a time. onCreate reads the intent and the cached
 * comic from HomeComicDao. getData then either fetches the chapter from the server first
 * (getChapter, which calls getData again) or fills the header and requests comments through
 * getCommentData. Scrolling to the bottom while the footer is visible runs getMoreData, which
 * appends the next page starting at the current list size. Like, follow, comment-delete and
 * app-notify results come back through the implemented filter interfaces, which update both the
 * views and the local database, and scroll position, list and paging state survive recreation
 * through the saved Bundle.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.download.DownloadAppActivity;
import com.norrorix.album.store.a.user.ExportActivity;
import com.norrorix.album.store.a.user.ShareContentActivity;
import com.norrorix.album.store.adapter.CommentAdapter;
import com.norrorix.album.store.adapter.MainAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.CommentInfo;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.CommentDao;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Home2Json;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.ThreeIntFilter;
import com.norrorix.album.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.album.store.utils.commom.AddOrCancelPraThread;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.customfilter.DeleteCommentCustomFilter;
import com.norrorix.album.store.utils.customfilter.PraCustomFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.thread.AppNeedNotifyThread;
import com.norrorix.album.store.utils.video.normal.FileDataUtil;
import com.norrorix.album.store.view.HomePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every header and title view, as the scroll listener behind
 * PauseOnScrollListener, and as the callback target for the praise, concern, delete-comment and
 * three-int threads.
 */
public class ChapterDetailActivity extends Activity implements View.OnClickListener, PraCustomFilter, ConcernCustomFilter, AbsListView.OnScrollListener, DeleteCommentCustomFilter, ThreeIntFilter {

    /**
     * Appending the creation time gives each instance its own tag, so cancelTag in onDestroy
     * cancels only this instance's requests.
     */
    public final String TAG = ChapterDetailActivity.class.getSimpleName() + System.currentTimeMillis();

    /**
     * mLOAD_MORE is 0 while the first page replaces the list and 1 once further pages should be
     * appended. mFooterLen keeps the row count of the last page so the footer can be decided again
     * after a restore. mVisibleItemCount holds the index one past the last visible row, not a
     * count.
     */
    private int mLOAD_MORE, mChapterId, mLoginUid, mScrollTop, mScrollPos, mFooterLen, mFooterViewHeight, mTotalItemCount, mVisibleItemCount;
    /**
     * mIsLoad turns true after a comment page has been parsed and tells onRestoreInstanceState
     * whether the saved state is usable. mLoadFlags blocks a second load-more request while one is
     * pending and is cleared in onAfter.
     */
    private boolean mIsLoad, mLoadFlags;
    private RelativeLayout mBack_View, mDisplay_View, mMore_View, mLoad_View;
    private LinearLayout mAllPra_View, mConcern_View, mPra_View, mBottom_View, mShared_View, mExport_View, mShareContent_View;
    private EditText mContent_Edit;
    private ListView mListView;
    private TextView mUserName_Text, mTitle_Text, mAddtime_Text, mShareContent_Text, mPraCount_Text, mConcern_Text, mCommentCount_Text;
    private ImageView mCover_Image, mPra_Image, mMale_Image, mConcern_Image, mUser_Image, mReload_Btn;
    private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;
    private CommentAdapter mAdapter;
    private View mFooterView, mHeadView;
    private ArrayList<CommentInfo> mCommentList = new ArrayList<>();
    private ArrayList<AppInfo> mApps = new ArrayList<>();
    private DisplayImageOptions mCoverOptions, mUserOptions;
    private DisplayMetrics dm;
    private Comic mComic = new Comic();
    private String mApk_So = "", mTip = "";
    /**
     * Set in initUI and cleared in onDestroy, so getIntance returns null when no instance is
     * alive.
     */
    public static ChapterDetailActivity intance;
    private File file;
    /**
     * mCurrents holds indexes into mApps of apps whose file exists but that are not installed, and
     * mCurrent is the position within mCurrents currently being offered.
     */
    private ArrayList<Integer> mCurrents = new ArrayList<>();
    private int mCurrent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_main);
        // getIntentData must come before getData, because getData decides from the cached mComic
        // whether the chapter has to be fetched from the server.
        getIntentData();
        initUI();
        addEventListener();
        // On recreation the data is not requested here, because onRestoreInstanceState either
        // restores it or calls getData itself.
        if (savedInstanceState == null) {
            getData();
        }
    }

    public static ChapterDetailActivity getIntance() {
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
        intance = null;
        // Cancels any requests still running under this instance's TAG.
        OkHttpUtils.getInstance().cancelTag(this.TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mScrollPos", mScrollPos);
        outState.putInt("mScrollTop", mScrollTop);
        // The whole comment list goes into the Bundle as a Serializable, and on restore it is
        // passed through CommentDao together with the chapter id.
        outState.putSerializable("mCommentList", mCommentList);
        // Only isobserver is saved from mComic; every other comic field is read again from
        // HomeComicDao by chapter id on restore.
        outState.putInt("mIsobserver", mComic.isobserver);
        outState.putInt("mLOAD_MORE", mLOAD_MORE);
        outState.putInt("mFooterLen", mFooterLen);
        outState.putBoolean("mIsLoad", mIsLoad);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoad = savedInstanceState.getBoolean("mIsLoad");
        // mIsLoad false means no comment page had arrived before the save, so a full getData runs
        // instead.
        if (mIsLoad) {
            mScrollPos = savedInstanceState.getInt("mScrollPos");
            mScrollTop = savedInstanceState.getInt("mScrollTop");
            mComic = HomeComicDao.getInstan(this).getSimpleComicInfoByChapterId(this, mChapterId);
            mComic.isobserver = savedInstanceState.getInt("mIsobserver");
            mFooterLen = savedInstanceState.getInt("mFooterLen");
            mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
            mCommentList = (ArrayList<CommentInfo>) savedInstanceState.getSerializable("mCommentList");
            // The list is replaced by whatever CommentDao.getTempCommentInfos returns for this
            // chapter and the saved list.
            mCommentList = CommentDao.getInstan(this).getTempCommentInfos(mChapterId, mCommentList);
            // showUI must create the adapter before setSelectionFromTop, so the saved position and
            // pixel offset apply to the restored rows.
            showUI();
            mListView.setSelectionFromTop(mScrollPos, mScrollTop);
            // The footer is decided again from the last page size. For example, 20 shows it and 7
            // hides it.
            showorhideFooterView(mFooterLen);
            showTopData();
            // The flag is 1 only after the user opened the album from the header (display_view),
            // so the install prompt in getSomeMessage runs on that return path.
            if (DiyData.getIntance().getIntegerData(this, "mIsNeedNotify", 0) == 1) {
                getSomeMessage();
            }
        } else {
            getData();
        }
    }

    private void initUI() {
        // Sets the static instance that getIntance exposes.
        intance = this;
        dm = getResources().getDisplayMetrics();
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        // Shows the title from the intent at once; showTopData later replaces it with
        // mComic.title.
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
        // The footer is added only once, so a second initUI cannot stack another footer.
        if (mListView.getFooterViewsCount() == 0) {//避免重叠添加
            // 60 dp in pixels. For example, at a density of 3.0 this gives 180 px, later used as a
            // negative top padding to collapse the hidden footer.
            mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
            mFooterView = LayoutInflater.from(this).inflate(R.layout.jm_listview_load_more_item, null);
            mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
            mListView.addFooterView(mFooterView);
            // The footer starts hidden until a full page of comments arrives.
            showorhideFooterView(0);
        }
        // The header holds every comic detail view and is added before showUI sets an adapter.
        if (mListView.getHeaderViewsCount() == 0) {//避免重叠添加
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
            mConcern_Image = (ImageView) mHeadView.findViewById(R.id.concern_image);
            mConcern_Text = (TextView) mHeadView.findViewById(R.id.concern_text);
            mAddtime_Text = (TextView) mHeadView.findViewById(R.id.addtime_text);
            mShareContent_Text = (TextView) mHeadView.findViewById(R.id.sharecontent_text);
            mCommentCount_Text = (TextView) mHeadView.findViewById(R.id.commentcount_text);
            mShared_View = (LinearLayout) mHeadView.findViewById(R.id.shared_view);
            mExport_View = (LinearLayout) mHeadView.findViewById(R.id.export_view);
            mShareContent_View = (LinearLayout) mHeadView.findViewById(R.id.sharecontent_view);
            mListView.addHeaderView(mHeadView);
        }
        // The comment count text and the bottom input bar are hidden here, although showTopData
        // and deleteSuccess still set the count text.
        if (mCommentCount_Text != null) {
            mCommentCount_Text.setVisibility(View.GONE);
        }
        if (mBottom_View != null) {
            mBottom_View.setVisibility(View.GONE);
        }
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mReload_Btn.setOnClickListener(this);
        mUserName_Text.setOnClickListener(this);
        mUser_Image.setOnClickListener(this);
        // Image loading pauses while the list scrolls or flings (both flags true), and scroll
        // events are still passed on to this activity's onScroll and onScrollStateChanged.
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

    private void getData() {
        // The full-screen loader runs and the reload button stays hidden until a failure shows it
        // again.
        mLoad_View.setVisibility(View.VISIBLE);
        if (!mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
        mReload_Btn.setVisibility(View.GONE);
        // A comic with chapterid and uid both 0 has no usable cached record. getChapter loads it,
        // then calls getData again with the parsed comic, which takes the else branch.
        if (mComic.chapterid == 0 && mComic.uid == 0) {// 本地没有作品信息，先从服务器获取
            getChapter();
        } else {
            // The header is filled only while first pages are loading, and load-more requests go
            // straight to getCommentData.
            if (mLOAD_MORE == 0) {
                showTopData();
            }
            getCommentData();
        }
    }

    public void showTopData() {// 加载顶部数据

        // The cover is a square as wide as the screen. For example, a 1080 px wide display gives
        // 1080 x 1080.
        mCover_Image.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels));
        ImageLoader.getInstance().displayImage(mComic.fullcoverimg, mCover_Image, mCoverOptions, new ImageLoadUtil.DetailImageOnLoadImpl(dm));
        // The avatar is loaded only when the URL is not empty and does not end in "/", that is,
        // when a file name follows the prefix. Otherwise the view keeps its current image.
        if (!mComic.avatarimgurl.endsWith("/") && mComic.avatarimgurl.length() > 0) {
            ImageLoader.getInstance().displayImage(mComic.avatarimgurl, mUser_Image, mUserOptions);
        }
        mTitle_Text.setText(mComic.title);
        mUserName_Text.setText(mComic.username);
        // Any positive male value shows an icon: 1 picks the male icon and every other positive
        // value the female one. 0 or less leaves the icon's visibility unchanged.
        if (mComic.male > 0) {
            mMale_Image.setVisibility(View.VISIBLE);
            mMale_Image.setImageResource(mComic.male == 1 ? R.mipmap.males : R.mipmap.fmales);
        }
        mPraCount_Text.setText("(" + Util.bigToMax(mComic.supportcount) + ")");
        // supportstatus 0 shows the not-liked image, and any other value shows the liked one.
        // concernstatus below follows the same rule.
        mPra_Image.setImageResource(mComic.supportstatus == 0 ? R.mipmap.tabhome_pra_normal : R.mipmap.tabhome_pra_selected);
        mAddtime_Text.setText(RelativeDateFormat.chuliTime(mComic.addtime));
        mShareContent_Text.setText(mComic.sharecontent);
        mConcern_Image.setImageResource(mComic.concernstatus == 0 ? R.mipmap.center_not_watch : R.mipmap.center_watch);
        mConcern_Text.setText(mComic.concernstatus == 0 ? R.string.jm_concerns_str : R.string.jm_cancelconcern_str);
        // A count of 0 shows the no-comments text. Otherwise the count is put into the sentence,
        // for example 5 gives 已有5条评论.
        mCommentCount_Text.setText(mComic.commentcount == 0 ? "暂无评论" : "已有" + mComic.commentcount + "条评论");
    }

    private void getIntentData() {
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        // loginuid is 0 when no user is stored, and both request methods then send a fixed uid
        // instead.
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
        mChapterId = getIntent().getIntExtra("chapterid", 0);
        // The cached comic is loaded before the UI and the first request, because getData branches
        // on its ids.
        mComic = HomeComicDao.getInstan(this).getSimpleComicInfoByChapterId(this, mChapterId);
        // Directory prefix that getSomeMessage uses for the apk.so file and for each app's
        // downloaded file.
        mApk_So = ConstansInfo.getAPK_SO(this);
    }

    private void getChapter() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (mLoginUid == 0) {
            map.put("loginuid", String.valueOf(31));
        } else {
            map.put("loginuid", String.valueOf(mLoginUid));
        }
        map.put("chapterid", String.valueOf(mChapterId));
        // The request carries this instance's TAG, so onDestroy can cancel it.
        OkHttpUtils.get().url(Util.GetRightUrl2("ChapterQueryAction_getChapter", this)).params(map).tag(this.TAG).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (ChapterDetailActivity.this != null && !isFinishing()) {
                    if (mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.stop();
                    }
                    mLoad_View.setVisibility(View.GONE);
                    mReload_Btn.setVisibility(View.VISIBLE);
                    Util.toastMessage(ChapterDetailActivity.this, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String result) {
                try {
                    if (ChapterDetailActivity.this != null && !isFinishing()) {
                        JSONObject resobj = new JSONObject(result);
                        // A code of 0 is a server-side failure: the loader stops, the reload
                        // button appears and a busy message is shown.
                        if (resobj.getInt("code") == 0) {// 请求数据失败
                            if (mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.stop();
                            }
                            mLoad_View.setVisibility(View.GONE);
                            mReload_Btn.setVisibility(View.VISIBLE);
                            Util.toastMessage(ChapterDetailActivity.this, R.string.jm_server_busy_str);
                        } else {
                            JSONArray jsonArray = resobj.getJSONArray("data");
                            // An empty data array means the chapter no longer exists, so a toast
                            // is shown and the activity closes.
                            if (jsonArray.length() == 0) {// 被删除了
                                Util.toastMessage(ChapterDetailActivity.this, "该作品已被删除");
                                onBackPressed();
                            } else {
                                ArrayList<Comic> comicList = new ArrayList<>();
                                // Home2Json fills comicList from the data array, and only the
                                // first element is used as the comic.
                                Home2Json.getIntance().showJSON(ChapterDetailActivity.this, resobj.getJSONArray("data"), comicList, 0, 0);
                                mComic = comicList.get(0);
                                // Calls getData again with the parsed comic, which now fills the
                                // header and requests comments.
                                ChapterDetailActivity.this.getData();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON parse failure resets the loading UI like a server failure, but shows
                    // no toast.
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
        if (mLoginUid == 0) {
            map.put("loginuid", String.valueOf(31));
        } else {
            map.put("loginuid", String.valueOf(mLoginUid));
        }
        map.put("chapterid", String.valueOf(mChapterId));
        // The first page starts at row 0, and later pages start at the current list size. For
        // example, after two full pages startrow is "40". querynum 20 matches the page size that
        // showorhideFooterView tests.
        map.put("startrow", mLOAD_MORE == 0 ? "0" : "" + mCommentList.size());
        map.put("querynum", String.valueOf(20));
        OkHttpUtils.get().url(Util.GetRightUrl2("CommentQueryAction_getComments", this)).tag(this.TAG).params(map).build().execute(new StringCallback() {
            @Override
            public void onAfter() {
                // Clears the in-flight flag and returns both the full-screen loader and the footer
                // spinner to the idle load-more text.
                mLoadFlags = false;
                mLoad_View.setVisibility(View.GONE);
                mAnimationDrawable.stop();
                ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
                ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
                mFooterAnimationDrawable.stop();
            }

            @Override
            public void onError(Call call, Exception e) {
                if (ChapterDetailActivity.this != null && !isFinishing()) {
                    // Only a failed first page offers the reload button. A failed later page just
                    // shows a toast and keeps the footer, so another scroll to the bottom retries.
                    if (mLOAD_MORE == 0) {
                        mReload_Btn.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(ChapterDetailActivity.this, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String result) {
                try {
                    if (ChapterDetailActivity.this != null && !isFinishing()) {
                        JSONObject resobj = new JSONObject(result);
                        if (resobj.getInt("code") == 0) {// 请求数据失败
                            if (mLOAD_MORE == 0) {
                                mReload_Btn.setVisibility(View.VISIBLE);
                            }
                            Util.toastMessage(ChapterDetailActivity.this, R.string.jm_server_busy_str);
                        } else {
                            // Marks that a page has arrived, so a later save and restore can skip
                            // the network.
                            mIsLoad = true;
                            JSONArray jsonArray = resobj.getJSONArray("data");
                            // Kept so onRestoreInstanceState can redo the footer decision for this
                            // page size.
                            mFooterLen = jsonArray.length();
                            if (mLOAD_MORE == 0) {
                                // On a first page the temporary comments in the database and the
                                // in-memory list are cleared before parsing, so a reload does not
                                // duplicate rows.
                                CommentDao.getInstan(ChapterDetailActivity.this).deleteTempComments();
                                mCommentList.clear();
                            }
                            showJsonArray(jsonArray);
                            // A first page gets a fresh adapter, while appended pages only notify
                            // the existing one.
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
        // The footer is shown only when the page size is a positive multiple of 20, meaning a full
        // page came back and more rows may exist. For example, 20 keeps it and 0 to 19 hide it.
        // Besides GONE, a negative top padding of its own height collapses the footer.
        if (len == 0 || len % 20 != 0) {
            mFooterView.setVisibility(View.GONE);
            mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setPadding(0, 0, 0, 0);
            // Once a full page has arrived, later getCommentData calls append with startrow set to
            // the list size.
            mLOAD_MORE = 1;
        }
    }

    private void showUI() {
        // The adapter is built around the current mCommentList and mComic, with this activity
        // passed both as context and as its second argument.
        mAdapter = new CommentAdapter(this, this, mCommentList, mComic);
        mListView.setAdapter(mAdapter);
    }

    private void showJsonArray(JSONArray jsonArray) {// 解析jsonArray对象

        try {
            // A required field missing from any comment throws to the outer catch. That stops
            // parsing the remaining items but keeps the comments already added.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                CommentInfo info = new CommentInfo();
                info.uid = obj.getInt("uid");
                info.touid = obj.getInt("touid");
                info.chapterid = obj.getInt("chapterid");
                info.content = obj.getString("content");
                info.addtime = obj.getString("addtime");
                info.commentid = obj.getString("commentid");
                // The user object is optional: any failure while reading it leaves the username
                // and avatar empty.
                try {
                    JSONObject userObject = obj.getJSONObject("user");
                    info.username = Util.bigToName(userObject.getString("username"), "用户");
                    // The avatar URL is the prefix, the uid, a separator and the file name. For
                    // example, prefix "p/", uid 7 and "a.jpg" give "p/7/a.jpg", since
                    // File.separator is "/" on Android.
                    info.avatarimgurl = userObject.getString("fileprefix") + info.uid + File.separator + userObject.getString("avatarimgurl");
                } catch (Exception e) {
                    info.avatarimgurl = "";
                    info.username = "";
                }
                try {
                    // A comment without a reply target gets an empty target name.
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
        // Stores the index one past the last visible row. For example, first 10, visible 8 and
        // total 18 give 18, which equals the total, so the bottom row (the footer) is on screen.
        mVisibleItemCount = firstVisibleItem + visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The pixel offset of the first child is saved with mScrollPos, so setSelectionFromTop can
        // restore the exact scroll position.
        if (mCommentList.size() != 0) {
            View v = mListView.getChildAt(0);
            mScrollTop = (v == null) ? 0 : v.getTop();
        }
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滚动停止时调用
                mScrollPos = mListView.getFirstVisiblePosition();
                // More comments are requested only when scrolling settles at the very bottom while
                // the footer is visible.
                if (mVisibleItemCount == mTotalItemCount && mFooterView.getVisibility() == View.VISIBLE) {
                    getMoreData();
                }
                break;
        }
    }

    private void getMoreData() {
        // Ignores the call while a load-more request is still pending.
        if (!mLoadFlags) {
            mLoadFlags = true;
            ((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
            ((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
            mFooterAnimationDrawable.start();
            getCommentData();
        }
    }


    @Override
    public void praSuccess(int type, int position) {
        // type 1 means liked and any other value means unliked, and the count moves by one. For
        // example, 9 becomes 10 on a like and 8 on an unlike.
        mComic.supportstatus = type == 1 ? 1 : 0;
        mComic.supportcount = type == 1 ? mComic.supportcount + 1 : mComic.supportcount - 1;
        mPra_Image.setImageResource(type == 1 ? R.mipmap.tabhome_pra_selected : R.mipmap.tabhome_pra_normal);
        mPraCount_Text.setText("(" + Util.bigToMax(mComic.supportcount) + ")");
        // The new state is written to the home comic table, and the shared home adapter is
        // notified if it exists and has rows.
        HomeComicDao.getInstan(this).updatePraStatus(mChapterId, mComic.supportstatus, mComic.supportcount);
        if (MainAdapter.getIntance() != null && MainAdapter.getIntance().getCount() > 0) {
            MainAdapter.getIntance().notifySupportData(type, mComic);
        }
    }

    @Override
    public void concernSuccess(int type, int position) {
        // type 1 means followed and any other value means unfollowed, mirrored to the views, the
        // home comic table and the user's follow count.
        mComic.concernstatus = type == 1 ? 1 : 0;
        mConcern_Image.setImageResource(type == 1 ? R.mipmap.center_watch : R.mipmap.center_not_watch);
        mConcern_Text.setText(type == 1 ? R.string.jm_cancelconcern_str : R.string.jm_concerns_str);
        HomeComicDao.getInstan(this).updateConcernStatus(mComic.uid, mComic.concernstatus);
        UserDao.getInstan(this).updateFollowCount(type, mLoginUid);
    }

    @Override
    public void deleteSuccess(int position) {
        if (ChapterDetailActivity.this != null && !isFinishing()) {
            // The comment is read before removal, because its chapterid is needed for the database
            // update.
            CommentInfo info = mCommentList.get(position);
            mComic.commentcount = mComic.commentcount - 1;
            mCommentCount_Text.setText("已有" + mComic.commentcount + "条评论");
            HomeComicDao.getInstan(this).updateCommentCount(info.chapterid, mComic.commentcount);
            mCommentList.remove(position);
            mAdapter.notifyDataSetChanged();
            // When more pages exist and fewer than 20 rows remain after a delete, the next page is
            // fetched at once, starting from the new list size.
            if (mFooterView.getVisibility() == View.VISIBLE && mCommentList.size() < 20) {
                getMoreData();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtil counts as a fast double click are ignored.
        if (!FastClickUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.display_view:// 进入相册详情
                    // Restarts the install prompts at the first candidate and sets the flag that
                    // makes onRestoreInstanceState run getSomeMessage.
                    mCurrent = 0;
                    DiyData.getIntance().insertIntegerData(this, "mIsNeedNotify", 1);
                    new CheckLocalVersionThread(this, mComic, 1).start();
                    break;
                case R.id.allpra_view: {// 点赞的用户列表
                    Intent intent = new Intent(this, UserListActivity.class);
                    intent.putExtra("chapterid", mChapterId);
                    intent.putExtra("title", mComic.title);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
                case R.id.pra_view: {// 点赞
                    if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this)) {
                        UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
                    } else {
                        // Sends 2 to cancel an existing like and 1 to add one, based on the
                        // current supportstatus.
                        int type = mComic.supportstatus != 0 ? 2 : 1;
                        new AddOrCancelPraThread(this, this, mComic, 0, type).start();
                    }
                }
                break;
                case R.id.user_image:
                case R.id.username_text: {// 查看用户信息
                    CommonHelper.getIntance().intentToUserActivity(this, mComic.uid);
                }
                break;
                case R.id.concern_view: {// 关注
                    if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this)) {
                        UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
                    } else {
                        // Sends 2 to unfollow and 1 to follow, based on the current concernstatus.
                        int type = mComic.concernstatus != 0 ? 2 : 1;
                        new AddOrCancelConcernThread(this, this, 0, type, mComic.uid).start();
                    }
                }
                break;
                case R.id.shared_view:// 分享
                    new ShareDialog(this, mComic, 2).setTitle(R.string.jm_sharedialog_str);
                    break;
                case R.id.export_view:
                    if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this)) {
                        UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
                    } else {
                        Intent intentExport = new Intent(this, ExportActivity.class);
                        intentExport.putExtra("chapterid", mComic.chapterid);
                        startActivity(intentExport);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    break;
                case R.id.sharecontent_view:// 分享的内容
                    Intent intentShareContent = new Intent(this, ShareContentActivity.class);
                    intentShareContent.putExtra("shareContent", mComic.sharecontent);
                    startActivity(intentShareContent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.reload_btn:
                    getData();
                    break;
                case R.id.more_view:
                    int mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, dm);
                    // The popup is 130 dp wide and gets mode 3 when the logged-in user is the
                    // comic's author, or 4 otherwise.
                    HomePopupWindow popupWindow = new HomePopupWindow(this, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT, mComic, mLoginUid == mComic.uid ? 3 : 4);
                    // The popup is raised by a sixth of the button height, so it overlaps the
                    // button slightly.
                    popupWindow.showAsDropDown(mMore_View, 0, -mMore_View.getHeight() / 6);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // 读取本地保存的推广应用信息，提示安装已下载但未安装的应用
    private void getSomeMessage() {
        // The flag is reset first, so the prompt runs once for each time it was set.
        DiyData.getIntance().insertIntegerData(this, "mIsNeedNotify", 0);
        // Reads a JSON file named apk.so in the mApk_So directory, expecting a "tip" string and a
        // "datas" array of apps.
        String jsonStr = FileDataUtil.readFile(mApk_So + "apk.so");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            mTip = jsonObject.getString("tip");
            JSONArray jsonArray = jsonObject.getJSONArray("datas");
            Home2Json.getIntance().showAPKJson(this, jsonArray, mApps);
            // Collects apps whose file is present but not installed. On the last iteration one
            // AppNeedNotifyThread starts: with app id 0 if there are no candidates, otherwise for
            // the candidate at mCurrent. If mApps is empty, no thread starts.
            for (int i = 0; i < mApps.size(); i++) {
                file = new File(mApk_So + mApps.get(i).mAppName);
                if (file.exists() && !Util.isAppInstalled(this, mApps.get(i))) {
                    mCurrents.add(i);
                }
                if (i == mApps.size() - 1) {
                    if (mCurrents.size() <= 0) {
                        new AppNeedNotifyThread(this, this, 0, mLoginUid, 0).start();
                    } else {
                        new AppNeedNotifyThread(this, this, mApps.get(mCurrents.get(mCurrent)).mAppId, mLoginUid, mCurrents.get(mCurrent)).start();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void threeIntFilter(final int position, int appid, final int action) {
        // App id 0 is the general case: with action 1, a dialog shows the stored tip and its
        // button opens DownloadAppActivity.
        if (appid == 0) {
            if (action == 1) {
                final NormalDialogTo dialog = new NormalDialogTo(this);
                dialog.setTitle(R.string.jm_get_money);
                dialog.setMessage(mTip);
                dialog.setNegativeButton("现在去", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(ChapterDetailActivity.this, DownloadAppActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // With action 1 for a specific app, a dialog shows that app's text and its button
            // opens the downloaded file as a package archive through ACTION_VIEW.
            if (action == 1) {
                final NormalDialogTo dialog = new NormalDialogTo(this);
                dialog.setTitle("提示");
                dialog.setMessage(mApps.get(position).mContent);
                dialog.setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(mApk_So + mApps.get(position).mAppName)), "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                });
            } else {
                // Any other action moves to the next candidate. For example, mCurrents [2, 5] and
                // mCurrent 0 go on to app index 5, and the following time, with the list used up,
                // a thread with app id 0 starts.
                if (mCurrent < mCurrents.size() - 1) {
                    mCurrent++;
                    new AppNeedNotifyThread(ChapterDetailActivity.this, ChapterDetailActivity.this, mApps.get(mCurrents.get(mCurrent)).mAppId, mLoginUid, mCurrents.get(mCurrent)).start();
                } else {
                    new AppNeedNotifyThread(ChapterDetailActivity.this, ChapterDetailActivity.this, 0, mLoginUid, position).start();
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 32973 and RESULT_OK is passed on unchanged as the local
        // broadcast "action.weiboCallback", with the request code, result code and data as extras.
        if (requestCode == 32973 && resultCode == Activity.RESULT_OK) {
            Intent mIntent = new Intent("action.weiboCallback");
            mIntent.putExtra("requestCode", requestCode);
            mIntent.putExtra("resultCode", resultCode);
            mIntent.putExtra("data", data);
            LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
        }
    }
}
