/*
 * Displays one social-circle post in detail: the author header, its image and text blocks, the
 * like and follow state, browse and comment counts, and a paged comment list. Loading is a chain.
 * onCreate reads the intent and builds the views, then checkIsConcerned, checkhasPraed and getData
 * run one after another, each starting the next whether its request succeeds, fails to parse or
 * fails on the network. Comments are fetched 20 at a time by getcommentData, which tracks separate
 * downward and upward offsets. Listener callbacks from worker threads (follow, like, delete,
 * reply, browse, comment) update the header, the static flags and mInfo in place.
 */
package com.norrorix.album.store.a.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.adapter.group.SocialCircleCommentAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.SocialCircleInfo;
import com.norrorix.album.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.album.store.utils.commom.AddOrCancelSocialPraThread;
import com.norrorix.album.store.utils.community.CommunityCommentThread;
import com.norrorix.album.store.utils.community.CommunityJSONHelper;
import com.norrorix.album.store.utils.customfilter.CommentSuccessFilter;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.customfilter.DeleteArtcileCustomFilter;
import com.norrorix.album.store.utils.customfilter.PraCustomFilter;
import com.norrorix.album.store.utils.customfilter.ReplyCustomFilter;
import com.norrorix.album.store.utils.customfilter.SocialBrowseFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.thread.AddBrowseCountThread;
import com.norrorix.album.store.view.CircleImageView;
import com.norrorix.album.store.view.SocialCirclelistview;
import com.norrorix.album.store.view.SocialPopwindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialChapterDataActivity extends FragmentActivity implements
        View.OnClickListener, ConcernCustomFilter, PraCustomFilter,
        DeleteArtcileCustomFilter, AbsListView.OnScrollListener, ReplyCustomFilter,
        SocialBrowseFilter, CommentSuccessFilter {
    /**
     * Number of row layouts Myadapter reports; PHOTO_VIEWTYPE (0) and TEXT_VIEWTYPE (1) must stay
     * below it, because ListView uses the type as an index into its recycler.
     */
    private static final int VIEW_TYPECOUNT = 2;
    private static final int TEXT_VIEWTYPE = 1;
    private static final int PHOTO_VIEWTYPE = 0;
    /**
     * Paging direction for getcommentData. 1 uses one request id and bottomStartRow, and any other
     * value uses the other id and topStartRow. It is also passed to the JSON helper that fills
     * list.
     */
    public int istopordown = 1;
    private TextView tv_title, tv_time, tv_category, tv_username, tv_pra,
            tv_praNum, tv_browse, tv_comment;
    private TextView tv_text, tv_back;
    private ImageView img_text, img_pra, back_img;
    private Button btn_concren, comment_btn;
    private EditText et_comment;
    private CircleImageView user_img;
    private RelativeLayout rel_share, rel_pra, back_view, more_view,
            rel_nocomment;
    ListView toplistview;
    private SocialCircleInfo mInfo;
    private String category;
    private ImageView mReload_Btn;
    ScrollView socialScroll;
    public int totalItemCounts;
    public int visibleItemCounts;
    /**
     * scrollPos and scrollTop hold the first visible comment position and its pixel offset. They
     * are saved by the scroll callbacks and restored by setCommentData through
     * setSelectionFromTop, and showorhideFooterView resets both to 0 whenever it shows the footer.
     */
    public int scrollPos;
    public int scrollTop;
    private SocialCirclelistview listView;
    private PullToRefreshListView refreshListView;
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    SocialCircleCommentAdapter adapter;
    SocialPopwindow popupWindow;
    private View footerView;
    /**
     * start_row offsets sent with comment requests. Each is advanced by the number of items a
     * response returns, so two full pages downward leave bottomStartRow at 40.
     */
    public int bottomStartRow;
    public int topStartRow;
    /**
     * 60dp in pixels; it is used as negative top padding to collapse the footer while it is
     * hidden.
     */
    public int footerViewHeight;
    /**
     * True while a comment request started by getMoreData is in flight; getMoreData does nothing
     * while it is set, and onAfter clears it after either outcome.
     */
    private boolean mLoadFlags;
    /**
     * 0 until showorhideFooterView first shows the footer, then 1. getcommentData reads it to
     * choose between first-page handling (replace list, show the reload button on error) and
     * append handling.
     */
    public int LOAD_MORE;
    /**
     * Filled by onScroll; the two are equal when the last adapter item, the footer included, is on
     * screen, and that equality is the load-more trigger.
     */
    public int mTotalItemCount;
    public int mVisibleItemCount;
    private AnimationDrawable footerAnimationDrawable;
    /**
     * Static, so these values outlive this instance and are seen by the next one. Each check's
     * answer sets its flag, and a JSON failure resets it to false. A network error leaves whatever
     * value the previous screen set.
     */
    private static int loginuid;
    private static boolean isConcerned;
    private static boolean isPraed;
    /**
     * Comment rows shared with SocialCircleCommentAdapter and CommunityCommentThread. First-page
     * responses clear and refill it; later pages append to it.
     */
    private ArrayList<CommunityCommentDetailInfo> list = new ArrayList<CommunityCommentDetailInfo>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_socialchapterdata);
        // Intent data must be read first, because InitUI ends by starting the request chain, which
        // reads mInfo and loginuid.
        getIntentData();
        InitUI();
        addEventlistener();
    }

    @Override
    public void finish() {
        Log.i("sadad", "finish:ganniniang ");
        // Clears the image loader's disk cache on every finish, and onBackPressed and
        // deleteSuccess both end here too.
        ImageLoader.getInstance().clearDiscCache();
        super.finish();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        category = intent.getStringExtra("title");
        mInfo = (SocialCircleInfo) intent.getSerializableExtra("detailinfo");
        // The stored id falls back to 0 when none has been saved.
        loginuid = DiyData.getIntance().getIntegerData(this, "loginuid",
                0);
    }

    private void InitUI() {
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        back_img = (ImageView) findViewById(R.id.back_icon);
        tv_title = (TextView) findViewById(R.id.title_text);
        back_img.setImageResource(R.mipmap.arrow_white);
        rel_pra = (RelativeLayout) findViewById(R.id.rel_prasocial);
        rel_share = (RelativeLayout) findViewById(R.id.rel_share);
        img_pra = (ImageView) findViewById(R.id.img_pra);
        user_img = (CircleImageView) findViewById(R.id.userimg);
        tv_username = (TextView) findViewById(R.id.text_username);
        tv_time = (TextView) findViewById(R.id.text_time);
        tv_category = (TextView) findViewById(R.id.text_recommend);
        comment_btn = (Button) findViewById(R.id.comment_btn);
        et_comment = (EditText) findViewById(R.id.content_edit);
        tv_pra = (TextView) findViewById(R.id.text_pra);
        tv_praNum = (TextView) findViewById(R.id.text_praNum);
        tv_browse = (TextView) findViewById(R.id.text_browse);
        tv_comment = (TextView) findViewById(R.id.text_comNum);
        btn_concren = (Button) findViewById(R.id.btn_concern);
        more_view = (RelativeLayout) findViewById(R.id.more_view);
        rel_nocomment = (RelativeLayout) findViewById(R.id.rel_nocomment);
        more_view.setVisibility(View.VISIBLE);
        listView = (SocialCirclelistview) findViewById(R.id.list_comment);
        socialScroll = (ScrollView) findViewById(R.id.socialscroll);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        ImageView loadImage = (ImageView) findViewById(R.id.loadImage);
        mAnimationDrawable = (AnimationDrawable) loadImage.getDrawable();
        mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
        toplistview = (ListView) findViewById(R.id.datalistview);
        // The footer is inflated and added only when the list has none yet, so it is attached
        // once.
        if (listView.getFooterViewsCount() == 0) {
            footerViewHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
                            .getDisplayMetrics());
            footerView = getLayoutInflater().inflate(
                    R.layout.jm_listview_load_more_item, null);
            ImageView loadImageView = (ImageView) footerView
                    .findViewById(R.id.load_progressBar);
            footerAnimationDrawable = (AnimationDrawable) loadImageView
                    .getDrawable();
            listView.addFooterView(footerView);
            // A length of 0 hides and collapses the footer until a full page of comments has
            // arrived.
            showorhideFooterView(0);
        }
        // Starts the load chain: follow state, then like state, then getData.
        checkIsConcerned();

    }

    private void checkIsConcerned() {
        // Shows the loading animation and hides the reload button. This method is also the entry
        // point for the reload button, so a retry restarts the whole chain.
        mLoad_View.setVisibility(View.VISIBLE);
        mReload_Btn.setVisibility(View.GONE);
        if (!mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", "710001");
        map.put("login_uid", String.valueOf(loginuid));
        map.put("query_id", String.valueOf(mInfo.uid));
        OkHttpUtils.get()
                .url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this)).params(map).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray datasArray = jsonObject.getJSONArray("datas");
                            // Only the first element of datas is read. An empty array throws
                            // JSONException, which the catch turns into not followed.
                            JSONObject jsonObject2 = datasArray.getJSONObject(0);
                            int uid = jsonObject2.getInt("uid");
                            int touid = jsonObject2.getInt("touid");
                            // Followed only when the returned pair matches both the viewer and the
                            // author. For example, uid 5 and touid 9 give true only with loginuid
                            // 5 and mInfo.uid 9.
                            isConcerned = uid == loginuid && touid == mInfo.uid;
                            checkhasPraed();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isConcerned = false;
                            checkhasPraed();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Util.toastMessage(SocialChapterDataActivity.this,
                                R.string.jm_net_is_not_connect_str);
                        // The chain continues after a network error so the post still renders;
                        // only the toast reports the failure.
                        checkhasPraed();
                    }

                });
    }


    private void checkhasPraed() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", "710003");
        map.put("login_uid", String.valueOf(loginuid));
        map.put("query_id", String.valueOf(mInfo.chapterId));
        OkHttpUtils.get()
                .url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this)).params(map).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray datasArray = jsonObject.getJSONArray("datas");
                            JSONObject jsonObject2 = datasArray.getJSONObject(0);
                            // Same pattern as the follow check, but it compares the liking user
                            // and the chapter id against the viewer and this chapter.
                            int uid = jsonObject2.getInt("fsuid");
                            int chapterid = jsonObject2.getInt("fcpid");
                            isPraed = uid == loginuid && chapterid == mInfo.chapterId;
                            getData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isPraed = false;
                            getData();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Util.toastMessage(SocialChapterDataActivity.this,
                                R.string.jm_net_is_not_connect_str);
                        // getData runs on every outcome, so the header and comments load even when
                        // this check fails.
                        getData();
                    }

                });
    }

    /**
     * Shows the footer only when len is a positive multiple of the page size 20, meaning the last
     * page came back full. For example, 40 shows it and 47 (a short last page) or 0 hides it.
     * Showing it also switches LOAD_MORE to 1 and resets the saved scroll position.
     */
    void showorhideFooterView(int len) {
        if (len == 0 || len % 20 != 0) {
            footerView.setVisibility(View.GONE);
            footerView.setPadding(0, -footerViewHeight, 0, 0);
        } else {
            footerView.setVisibility(View.VISIBLE);
            footerView.setPadding(0, 0, 0, 0);
            LOAD_MORE = 1;
            scrollPos = 0;

            scrollTop = 0;
        }
    }

    /**
     * Requests one page of comments in the current direction, then merges it into list. The
     * callbacks decide between first-page and append handling from LOAD_MORE.
     */
    void getcommentData() {
        String addresss;
        int startrow;
        if (istopordown == 1) {
            addresss = "600738";
            startrow = bottomStartRow;
        } else {
            addresss = "600739";
            startrow = topStartRow;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("aid", addresss);
        map.put("query_id", "" + mInfo.chapterId);
        map.put("start_row", "" + startrow);
        map.put("query_assid", "" + mInfo.replyfloorid);
        // show_num 20 has to match the multiple-of-20 test in showorhideFooterView, or the footer
        // would never or always appear.
        map.put("show_num",
                String.valueOf(20));
        OkHttpUtils.get()
                .url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this))
                .tag(addresss).params(map).build()
                .execute(new StringCallback() {
                    // Runs after both success and error: it releases the load-more guard, hides
                    // the full-screen loader and puts the footer back to its text state.
                    @Override
                    public void onAfter() {
                        mLoadFlags = false;
                        mLoad_View.setVisibility(View.GONE);
                        mAnimationDrawable.stop();
                        TextView loadmoretext = (TextView) footerView
                                .findViewById(R.id.load_more_textView);
                        loadmoretext.setVisibility(View.VISIBLE);
                        RelativeLayout linearLayout = (RelativeLayout) footerView
                                .findViewById(R.id.loading_layout);
                        linearLayout.setVisibility(View.INVISIBLE);
                        footerAnimationDrawable.stop();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (SocialChapterDataActivity.this == null || SocialChapterDataActivity.this.isFinishing()) {
                            return;
                        }
                        // The reload button appears only before load-more mode, when the screen
                        // has no comments to fall back on.
                        if (LOAD_MORE == 0) {
                            mReload_Btn.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(SocialChapterDataActivity.this,
                                R.string.jm_net_is_not_connect_str);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            if (SocialChapterDataActivity.this == null || SocialChapterDataActivity.this.isFinishing()) {
                                return;
                            }
                            JSONObject resobj = new JSONObject(result);
                            int code = resobj.getInt("code");
                            // A code of 0 is reported as server busy in both branches, and nothing
                            // else is changed.
                            if (LOAD_MORE == 0) {
                                if (code == 0) {
                                    Util.toastMessage(
                                            SocialChapterDataActivity.this,
                                            R.string.jm_server_busy_str);
                                } else {
                                    JSONArray jsonArray = resobj.getJSONArray("datas");
                                    // An empty datas array on the first load leaves the screen
                                    // with a toast.
                                    if (jsonArray.length() == 0) {
                                        Util.toastMessage(
                                                SocialChapterDataActivity.this,
                                                "该话题不存在或已被删除");
                                        onBackPressed();
                                    } else {
                                        if (istopordown == 0) {
                                            topStartRow += jsonArray.length();
                                        } else {
                                            bottomStartRow += jsonArray.length();
                                        }
                                        // The first page replaces list. setCommentData then drops
                                        // the first element the helper produced and builds a fresh
                                        // adapter.
                                        list.clear();
                                        CommunityJSONHelper.getIntance().showSocialCommentDetailJsonArray(list,
                                                resobj, jsonArray, istopordown);
                                        setCommentData();
                                        if (istopordown != 0) {
                                            // The footer is re-evaluated only for downward paging,
                                            // using the running bottom offset.
                                            showorhideFooterView(bottomStartRow);
                                        }
                                    }
                                }
                            } else {
                                if (code == 0) {
                                    Util.toastMessage(
                                            SocialChapterDataActivity.this,
                                            R.string.jm_server_busy_str);
                                } else {
                                    // Later pages append to list through the same helper, and the
                                    // existing adapter is notified instead of being replaced.
                                    JSONArray resultArr = resobj.getJSONArray("datas");

                                    if (istopordown == 0) {
                                        topStartRow += resultArr.length();
                                    } else {
                                        bottomStartRow += resultArr.length();
                                    }
                                    CommunityJSONHelper.getIntance().showSocialCommentDetailJsonArray(list,
                                            resobj, resultArr, istopordown);
                                    if (istopordown != 0) {
                                        showorhideFooterView(bottomStartRow);
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (istopordown == 0) {
                                        // For upward paging, the selection moves to the position
                                        // equal to the number of rows just loaded.
                                        listView.setSelection(resultArr.length());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // unparsable responses are ignored
                        }
                    }
                });
    }

    /**
     * Starts the comment request, then builds a header model from mInfo combined with the follow
     * and like flags fetched by the chain, and renders it.
     */
    private void getData() {
        getcommentData();
        SocialCircleInfo info = new SocialCircleInfo();
        info.uid = mInfo.uid;
        info.addtime = mInfo.addtime;
        info.userimgurl = mInfo.userimgurl;
        info.username = mInfo.username;
        info.classification = mInfo.title;
        info.imgurl = mInfo.imgurl;
        // The static booleans become 1/0 ints, which setData tests against 0.
        info.isconcerned = isConcerned == true ? 1 : 0;
        info.pranum = mInfo.pranum;
        info.wholetextmessage = mInfo.wholetextmessage;
        info.browsenum = mInfo.browsenum;
        info.title = mInfo.title;
        info.commentnum = mInfo.commentnum;
        info.ispra = isPraed == true ? 1 : 0;
        info.imgList = mInfo.imgList;
        setData(info);
    }

    /**
     * Expects list to hold at least one element, since remove(0) is unconditional. If nothing
     * remains after the removal, the no-comment panel replaces the list.
     */
    private void setCommentData() {
        list.remove(0);
        if (list.size() > 0) {
            rel_nocomment.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built for each first-page load, and the saved scroll position is
            // reapplied so a reload does not jump to the top.
            adapter = new SocialCircleCommentAdapter(list,
                    SocialChapterDataActivity.this, mInfo,
                    SocialChapterDataActivity.this);
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(scrollPos, scrollTop);
        } else {
            rel_nocomment.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void addEventlistener() {
        btn_concren.setOnClickListener(this);
        rel_share.setOnClickListener(this);
        rel_pra.setOnClickListener(this);
        back_view.setOnClickListener(this);
        more_view.setOnClickListener(this);
        comment_btn.setOnClickListener(this);
        mReload_Btn.setOnClickListener(this);
        // PauseOnScrollListener pauses image loading while scrolling or flinging, and forwards
        // scroll events to this activity's onScroll and onScrollStateChanged.
        listView.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true, this));
        // Only ACTION_MOVE does anything. Returning false lets the ScrollView keep handling the
        // gesture.
        socialScroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Bottom test example: a child 2000px tall in an 800px viewport scrolled
                        // to 1200 gives 2000 <= 2000, so the bottom is reached.
                        int childheight = socialScroll.getChildAt(0)
                                .getMeasuredHeight();
                        int scrolly = socialScroll.getScrollY();
                        int height = socialScroll.getHeight();
                        // scrolled to the bottom with the whole comment list shown: load more
                        if (childheight <= scrolly + height) {
                            if (mVisibleItemCount == mTotalItemCount
                                    && footerView.getVisibility() == View.VISIBLE) {
                                getMoreData();
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        break;

                }
                return false;
            }
        });
    }

    /**
     * Sets an explicit height so the nested list shows every row inside the ScrollView. The
     * adapter must be a Myadapter, and a null adapter leaves the height unchanged.
     */
    void setListviewNewheight(ListView lView) {
        // 获取ListView对应的Adapter
        Myadapter listAdapter = (Myadapter) lView
                .getAdapter();
        if (listAdapter == null) {
            return;
        }

        int imgtotalheight = 0;
        int texttotalHeight = 0;

        // Text rows are inflated and measured with unspecified specs. Image rows add the stored
        // imgheight instead, so the total does not depend on whether the image has loaded yet.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            if (listAdapter.getItemViewType(i) == TEXT_VIEWTYPE) {
                View listItem = listAdapter.getView(i, null, lView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                texttotalHeight += listItem.getMeasuredHeight(); // 统计所有文字子项的总高度
            } else if (listAdapter.getItemViewType(i) == PHOTO_VIEWTYPE) {
                imgtotalheight += mInfo.imgList.get(i).imgheight;
            }
        }

        ViewGroup.LayoutParams params = lView.getLayoutParams();

        // Example: two text rows of 100px, one image of 600px and a 2px divider give 100+100+600 +
        // 2*(3-1) = 804px, plus 20dp.
        params.height = texttotalHeight + imgtotalheight
                + (lView.getDividerHeight() * (listAdapter.getCount() - 1))
                + Util.dip2px(this, 20); // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        lView.setLayoutParams(params);
    }

    /**
     * Fills the header, builds the block list and its height, applies the like and follow styles,
     * and records a browse.
     */
    private void setData(SocialCircleInfo info) {
        tv_title.setText(info.title);
        tv_username.setText(info.username);
        tv_time.setText(info.addtime);
        tv_category.setText("#" + category + "#");
        ImageLoader.getInstance().displayImage(info.userimgurl, user_img);

        Myadapter aMyadapter = new Myadapter(SocialChapterDataActivity.this);
        toplistview.setAdapter(aMyadapter);
        setListviewNewheight(toplistview);

        // ispra 0 gets the unliked style and any other value the liked one; praSuccess repeats
        // these two styles when the state changes.
        if (info.ispra == 0) {
            rel_pra.setBackgroundResource(R.drawable.relativelayout_circle_fafafa);
            tv_pra.setText("赞");
            img_pra.setImageDrawable(null);
            img_pra.setImageResource(R.mipmap.pranum);
            tv_pra.setTextColor(getResources().getColor(R.color.gray_text));

        } else {
            rel_pra.setBackgroundResource(R.drawable.relativelayout_circle_ff9999);
            img_pra.setImageDrawable(null);
            img_pra.setImageResource(R.mipmap.haspra);
            tv_pra.setText("已赞");
            tv_pra.setTextColor(getResources().getColor(R.color.white));
        }

        tv_praNum.setText(info.pranum + "人觉得好");
        tv_browse.setText("总浏览 " + info.browsenum);
        tv_comment.setText("评论(" + info.commentnum + ")");

        // isconcerned 0 shows the follow button, and any other value shows the followed style;
        // concernSuccess repeats the same two looks.
        if (info.isconcerned == 0) {
            btn_concren.setText("+关注");
            btn_concren.setTextColor(getResources().getColor(R.color.white));
            btn_concren.setBackgroundResource(R.drawable.btncircle_concern_blue);
        } else {
            btn_concren
                    .setBackgroundResource(R.drawable.btncircle_concern_white);
            btn_concren.setText("已关注");
            btn_concren.setTextColor(Color.parseColor("#99ccff"));
        }
        // A browse is counted only when the viewer is not the author. browsesuccess updates the
        // label once the thread reports back.
        if (loginuid != mInfo.uid) {
            new AddBrowseCountThread(this, loginuid, mInfo.chapterId, this)
                    .start();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        // Slide-out animation applied after finish.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;

            case R.id.btn_concern:
                // The viewer cannot follow themselves; the check returns before any thread is
                // started.
                if (loginuid == mInfo.uid) {
                    Util.toastMessage(this, "不能关注自己哦");
                    return;
                }
                // Action 1 adds and 2 cancels, chosen from the current static flag. The outcome
                // arrives through concernSuccess.
                if (!isConcerned) {
                    new AddOrCancelConcernThread(this, this, 0,
                            1, mInfo.uid).start();
                } else {
                    new AddOrCancelConcernThread(this, this, 0,
                            2, mInfo.uid)
                            .start();
                }
                break;
            case R.id.rel_prasocial:
                // Same toggle for liking this chapter; the outcome arrives through praSuccess.
                if (!isPraed) {
                    new AddOrCancelSocialPraThread(
                            SocialChapterDataActivity.this,
                            SocialChapterDataActivity.this, mInfo.chapterId, 0,
                            1).start();
                } else {
                    new AddOrCancelSocialPraThread(
                            SocialChapterDataActivity.this,
                            SocialChapterDataActivity.this, mInfo.chapterId, 0,
                            2).start();
                }
                break;
            case R.id.rel_share:
                // Builds a Comic carrying the post's title, text, cover, author and a share link
                // built from the chapter id, and hands it to ShareDialog.
                Comic comic = new Comic();
                comic.title = mInfo.title;
                comic.sharecontent = mInfo.textmessage;
                comic.shareurl = "http://share.example/indexm.html#/showpic?cpid="
                        + mInfo.chapterId;
                comic.smallfullcoverimg = mInfo.coverimgurl;
                comic.uid = mInfo.uid;
                comic.username = mInfo.username;
                ShareDialog shareDialog = new ShareDialog(
                        SocialChapterDataActivity.this, comic,
                        2);
                shareDialog.setTitle(R.string.jm_sharedialog_str);
                break;
            case R.id.comment_btn:
                // Acts only while list is empty. An empty comment is rejected; otherwise a
                // placeholder row with floor id 0 and an empty floor list is added before the
                // thread posts the text.
                if (list.size() <= 0) {
                    String content = et_comment.getText().toString();
                    if (content.length() == 0) {
                        Util.toastMessage(this, R.string.jm_enter_comment_str);
                        return;
                    }
                    CommunityCommentDetailInfo info = new CommunityCommentDetailInfo();
                    info.replyfloorid = 0;
                    info.foolerList = new ArrayList<>();
                    list.add(info);
                    new CommunityCommentThread(
                            SocialChapterDataActivity.this,
                            SocialChapterDataActivity.this,
                            et_comment, list, 0, mInfo.chapterId, content).comment();
                }
                break;
            case R.id.reload_btn:
                // Retries the whole load chain from the follow check.
                checkIsConcerned();
                break;
            case R.id.more_view:
                // A second tap while the popup is showing dismisses it instead of opening another.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
                popupWindow = new SocialPopwindow(
                        SocialChapterDataActivity.this, mInfo.chapterId,
                        SocialChapterDataActivity.this, loginuid == mInfo.uid,
                        mInfo.title, mInfo.textmessage, mInfo.coverimgurl,
                        mInfo.uid, mInfo.username);
                popupWindow.showAsDropDown(more_view);
                break;

            default:
                break;
        }
    }

    @Override
    public void concernSuccess(int type, int position) {
        mInfo.isconcerned = type == 1 ? 1 : 0;
        if (type == 1) {
            isConcerned = true;
            btn_concren
                    .setBackgroundResource(R.drawable.btncircle_concern_white);
            btn_concren.setText("已关注");
            btn_concren.setTextColor(Color.parseColor("#99ccff"));
        } else {
            isConcerned = false;
            btn_concren.setBackgroundResource(R.drawable.btncircle_concern_blue);
            btn_concren.setText("+关注");
            btn_concren.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void praSuccess(int type, int position) {
        // Stores a flag that the social list should refresh, since the like count changed.
        DiyData.getIntance().insertBooleanData(this,
                "socialneedrefresh", true);
        mInfo.ispra = type == 1 ? 1 : 0;
        if (type == 1) {
            isPraed = true;
            rel_pra.setBackgroundResource(R.drawable.relativelayout_circle_ff9999);
            img_pra.setImageDrawable(null);
            img_pra.setImageResource(R.mipmap.haspra);
            tv_pra.setText("已赞");
            tv_pra.setTextColor(getResources().getColor(R.color.white));

            // The label shows pranum + 1 before the field is incremented, so both agree. For
            // example, 10 displays 11 and mInfo.pranum becomes 11; unliking from 11 displays 10.
            tv_praNum.setText(mInfo.pranum + 1 + "人觉得好");
            mInfo.pranum++;
        } else {
            isPraed = false;
            rel_pra.setBackgroundResource(R.drawable.relativelayout_circle_fafafa);
            tv_pra.setText("赞");
            img_pra.setImageDrawable(null);
            img_pra.setImageResource(R.mipmap.pranum);
            tv_pra.setTextColor(getResources().getColor(R.color.gray_text));

            tv_praNum.setText(mInfo.pranum - 1 + "人觉得好");
            mInfo.pranum--;
        }
    }

    @Override
    public void deleteSuccess(int type, int position) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (SocialCircleActivity.getInstance() != null)
            SocialCircleActivity.getInstance().finish();
        DiyData.getIntance().insertBooleanData(this,
                "isSocialback", true);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Saves the first child's top offset whenever comments exist; a missing child counts as 0.
        if (list.size() != 0) {
            View v = listView.getChildAt(0);
            scrollTop = (v == null) ? 0 : v.getTop();
        }
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // When the list settles, it saves the first visible position and loads more once
                // the footer is on screen.
                scrollPos = listView.getFirstVisiblePosition();
                if (mVisibleItemCount == mTotalItemCount
                        && footerView.getVisibility() == View.VISIBLE) {
                    getMoreData();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            default:
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Stores the index just past the last visible row. For example, first 15 with 6 visible
        // gives 21, which equals a total of 21 at the end.
        mVisibleItemCount = firstVisibleItem + visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    private void getMoreData() {
        // The guard stops repeated triggers from the scroll and touch paths from sending duplicate
        // requests before onAfter clears it.
        if (!mLoadFlags) {
            mLoadFlags = true;
            TextView loadmoretext = (TextView) footerView
                    .findViewById(R.id.load_more_textView);
            loadmoretext.setVisibility(View.INVISIBLE);
            RelativeLayout linearLayout = (RelativeLayout) footerView
                    .findViewById(R.id.loading_layout);
            linearLayout.setVisibility(View.VISIBLE);
            footerAnimationDrawable.start();
            // Swaps the footer text for its spinner, then fetches the next page in the current
            // direction.
            getcommentData();
        }
    }

    /**
     * Reloads using the current direction. While only a first page is loaded, the offsets go back
     * to 0 so the first page is requested again; otherwise the current offset is kept.
     */
    @Override
    public void replaySuccess(CommunityCommentDetailInfo detailInfo,
                              int isarticle) {
        // Marks the social list for refresh after a reply.
        DiyData.getIntance().insertBooleanData(this,
                "socialneedrefresh", true);
        if (LOAD_MORE == 0) {
            bottomStartRow = 0;
            topStartRow = 0;
        }
        getcommentData();

    }

    @Override
    public void browsesuccess(int type) {
        if (type == 1) {
            // Shows browsenum + 1 without storing it, so repeated calls always show the same
            // value.
            tv_browse.setText("总浏览 " + (mInfo.browsenum + 1));
        }

    }

    /**
     * Lists the post's blocks from mInfo.imgList. viewtype 0 is an image, and any other value is
     * text. One inflated layout holds both views, and getView toggles which one is visible.
     */
    class Myadapter extends BaseAdapter {
        Context mContext;

        public Myadapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mInfo.imgList.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfo.imgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {

            return VIEW_TYPECOUNT;
        }

        @Override
        public int getItemViewType(int position) {

            // Any viewtype other than 0 is treated as text.
            return (mInfo.imgList.get(position).viewtype == 0) ? PHOTO_VIEWTYPE
                    : TEXT_VIEWTYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view always comes from the same layout, so reusing the holder is valid
            // for either type.
            final int type = getItemViewType(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.editpreview_item, null);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.img_edititem);
                holder.text = (TextView) convertView
                        .findViewById(R.id.text_edititem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            switch (type) {
                case PHOTO_VIEWTYPE:
                    holder.text.setVisibility(View.GONE);
                    holder.img.setVisibility(View.VISIBLE);

                    // Images show the default picture while loading, for an empty URL and on
                    // failure, and are cached on disk.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisc(true)
                            .showImageOnLoading(R.mipmap.social_defaultimg1)
                            .showImageForEmptyUri(R.mipmap.social_defaultimg1)
                            .showImageOnFail(R.mipmap.social_defaultimg1)
                            .build();
                    ImageLoader.getInstance().displayImage(
                            mInfo.imgList.get(position).imgpath, holder.img,
                            options);

                    break;
                case TEXT_VIEWTYPE:
                    holder.img.setVisibility(View.GONE);
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setText(dealText(mInfo.imgList.get(position).text));
                    // The stored gravity value is applied to the text directly.
                    holder.text.setGravity(mInfo.imgList.get(position).gravity);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Turns each <br> into a newline and expects a non-null string. For example, "a<br>b"
         * becomes "a\nb". String.split drops trailing empty pieces, so "a<br><br>" becomes just
         * "a".
         */
        String dealText(String str) {
            StringBuffer sBuffer = new StringBuffer();
            if (str.contains("<br>")) {
                String[] array = str.split("<br>");
                for (int i = 0; i < array.length; i++) {
                    sBuffer.append(array[i]);
                    if (i < array.length - 1) {
                        sBuffer.append("\n");
                    }
                }
            } else {
                sBuffer.append(str);
            }
            return sBuffer.toString();
        }

        class ViewHolder {
            ImageView img;
            TextView text;
        }
    }

    @Override
    public void commentsuccess() {
        // Restarts downward paging from row 0 to reload comments after a new comment is posted.
        bottomStartRow = 0;
        getcommentData();
        // The header count is bumped locally by one rather than read back from the server.
        mInfo.commentnum = mInfo.commentnum + 1;
        tv_comment.setText("评论(" + mInfo.commentnum + ")");
    }

}
