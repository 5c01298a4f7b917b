/*
 * Shows the floor replies of one community post, paging in both directions from the reply floor
 * the caller passes in detailInfo. getData asks for 20 rows per request. Direction 1 continues
 * downward and runs on create and when scrolling reaches the end; direction 0 fetches rows above
 * and runs on pull-to-refresh. Each direction has its own cursor, which advances by the number of
 * rows returned. A per-instance tag lets onDestroy cancel pending requests.
 */
package com.norrorix.album.store.a.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.community.CommunityCommentDetailAdapter;
import com.norrorix.album.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.album.store.bean.community.CommunityDetailInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.CommunityJSONHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区——帖子详情（楼层回复）。从楼层replyfloorid起向下加载（600738），下拉加载它上面的楼层（600739）
 */
public class CommunityCommentDetailActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * The timestamp suffix makes the tag differ per instance, so cancelling by tag only touches
	 * this screen's requests.
	 */
	public final String TAG = CommunityCommentDetailActivity.class.getSimpleName() + System.currentTimeMillis();
	private CommunityDetailInfo detailInfo;
	private ArrayList<CommunityCommentDetailInfo> list = new ArrayList<CommunityCommentDetailInfo>();
	private CommunityCommentDetailAdapter adapter;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Row cursors for the two directions. Both start at 0 and grow by each page's row count, so
	 * two full downward pages leave bottomStartRow at 40.
	 */
	private int topStartRow, bottomStartRow;
	/**
	 * loadFlags is set when a request starts and cleared in onAfter. hasMore is true only when the
	 * last downward page held exactly 20 rows.
	 */
	private boolean loadFlags, hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_comment_detail);
		detailInfo = (CommunityDetailInfo) getIntent().getSerializableExtra("detailInfo");

		((TextView) findViewById(R.id.title_text)).setText(detailInfo.articletitle);
		findViewById(R.id.back_view).setOnClickListener(this);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(0);
			}
		});
		listView = refreshListView.getRefreshableView();
		listView.setOnScrollListener(this);
		getData(1);
	}

	/**
	 * istopordown 1 向下加载（从bottomStartRow起），0 向上加载（从topStartRow起），每页20条
	 */
	private void getData(final int istopordown) {
		// This is set before the request so onScroll cannot start another downward load while this
		// one is pending.
		loadFlags = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", istopordown == 1 ? "600738" : "600739");
		map.put("query_id", "" + detailInfo.articleid);
		map.put("start_row", "" + (istopordown == 1 ? bottomStartRow : topStartRow));
		map.put("query_assid", "" + detailInfo.replyfloorid);
		map.put("show_num", String.valueOf(20));
		OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this)).tag(TAG).params(map).build()
				.execute(new StringCallback() {
					@Override
					public void onAfter() {
						loadFlags = false;
						refreshListView.onRefreshComplete();
					}

					@Override
					public void onError(Call call, Exception e) {
						if (!isFinishing()) {
							Util.toastMessage(CommunityCommentDetailActivity.this, R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							if (isFinishing()) {
								return;
							}
							JSONObject resobj = new JSONObject(result);
							// Code 0 is treated as a server failure: a toast is shown, and the
							// list and cursors stay unchanged.
							if (resobj.getInt("code") == 0) {
								Util.toastMessage(CommunityCommentDetailActivity.this, R.string.jm_server_busy_str);
								return;
							}
							JSONArray jsonArray = resobj.getJSONArray("datas");
							// 第一页为空说明帖子已不存在
							if (adapter == null && jsonArray.length() == 0) {
								Util.toastMessage(CommunityCommentDetailActivity.this, "该话题不存在或已被删除");
								onBackPressed();
								return;
							}
							CommunityJSONHelper.getIntance().showCommunityCommentDetailJsonArray(list, resobj, jsonArray,
									istopordown, refreshListView);
							if (istopordown == 0) {
								// Upward pages never touch hasMore, so pulling down neither stops
								// nor restarts endless scrolling.
								topStartRow += jsonArray.length();
							} else {
								bottomStartRow += jsonArray.length();
								// A short page, for example 13 rows, sets hasMore false and stops
								// scroll loading. A page of exactly 20 keeps it true, so one more
								// request follows, and an empty reply then sets it false.
								hasMore = jsonArray.length() == 20;
							}
							// 适配器在第一页到达后再建，它要按replyfloorid在列表里找到要回复的楼层
							if (adapter == null) {
								adapter = new CommunityCommentDetailAdapter(list, CommunityCommentDetailActivity.this, detailInfo);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
								if (istopordown == 0) {
									// Jumps to the index equal to the page size, for example 20
									// after a full upward page. That is where the previous first
									// row sits if the new rows were placed in front.
									listView.setSelection(jsonArray.length());
								}
							}
						} catch (Exception e) {
							if (!isFinishing()) {
								Util.toastMessage(CommunityCommentDetailActivity.this, R.string.jm_server_busy_str);
							}
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滑到底部且上一页是满的就加载下一页
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !loadFlags) {
			getData(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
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
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
