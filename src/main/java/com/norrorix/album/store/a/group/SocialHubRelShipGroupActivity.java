/*
 * Shows one paged list of friend records chosen by the "types" extra: 0, 1 and 2 request aid 1024,
 * 1025 and 1026. The first page loads in onCreate, and login runs first when no uid is stored.
 * Stopping the scroll at the footer row requests the next page, using the current list size as the
 * start row. showJSON replaces or appends rows depending on LOAD_MORE. It shows the footer only
 * when a page holds a non-zero multiple of 10 rows, and loadFlags keeps a second page request from
 * starting while one is running.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.SocialHubRelAdapter;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialHubRelShipGroupActivity extends Activity implements
		View.OnClickListener {
	private ListView yuepao;

	private ImageView loadImage;

	private AnimationDrawable animationDrawable;

	private RelativeLayout load_view;

	private RelativeLayout back_view;

	/**
	 * Any value other than 0, 1 or 2 leaves the aid empty in the request.
	 */
	private int types = -1;

	public int uid = 0;

	private View footerView;

	private GetNormalInfo normalInfo;

	private TextView title_text;

	/**
	 * Handed to the adapter and changed in place, then notifyDataSetChanged refreshes the list.
	 */
	private ArrayList<FriendInfo> listData = new ArrayList<FriendInfo>();

	private SocialHubRelAdapter adapter;

	/**
	 * Starts at 0 and is set to 1 by the first scroll-triggered load. Nothing here sets it back to
	 * 0, so every later response is appended.
	 */
	private int LOAD_MORE = 0;// 记录上拉加载更多的状态

	/**
	 * True while a page request is running; it blocks further scroll-triggered loads.
	 */
	private boolean loadFlags = false;

	private int footerViewHeight = 0;
	// title
	private String tittle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_social_friend);
		// getTypes must run before init, because init sets the title from tittle.
		getTypes();
		init();
		getCurrentDataFromServer(0);
	}

	public void init() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		yuepao = (ListView) findViewById(R.id.paoyou);
		title_text = (TextView) findViewById(R.id.title_text);
		footerView = this.getLayoutInflater().inflate(
				R.layout.jm_listview_load_more_item, null);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 60 dp to pixels, e.g. 120 at density 2.0. A negative top padding of that size
		// collapses the footer so it takes no space.
		footerViewHeight = (int) (60.0f * dm.density);
		if (yuepao.getFooterViewsCount() == 0) {
			yuepao.addFooterView(footerView);
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
		adapter = new SocialHubRelAdapter(listData, this);
		yuepao.setAdapter(adapter);
		normalInfo = new GetNormalInfo();
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		back_view.setOnClickListener(this);
		yuepao.setOnScrollListener(new OnScrollListenerImpl());
		title_text.setText(tittle);
	}

	public void getTypes() {
		// A missing extra gives 0, so aid 1024 is requested.
		types = getIntent().getIntExtra("types", 0);
		tittle = getIntent().getStringExtra("tittle");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	/**
	 * start_row is the row offset sent to the server: 0 for the first page, or listData.size() for
	 * the next one.
	 */
	public void getCurrentDataFromServer(int start_row) {
		String aidstr = "";
		load_view.setVisibility(View.VISIBLE);
		animationDrawable.start();
		uid = Integer.valueOf(normalInfo.getUserUid(this));
		if (uid == 0) {
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler, this, 1);
			String IMEI = normalInfo.getimeiInfo(this);
			task.execute("http://www.app.example:8080/jmcomicv2/v1/user/login.json", IMEI + "@app.example", IMEI);
		} else {
			if (types == 0) {
				aidstr = "1024";

			} else if (types == 1) {
				aidstr = "1025";

			} else if (types == 2) {
				aidstr = "1026";

			}
			GetConcernAsyncTask task = new GetConcernAsyncTask(1);
			task.execute("http://www.app.example:8080/jmcomicv2/v2/appclient/data_infos.json", aidstr, start_row + "", uid + "",
					uid + "");
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: {
				// This reads the uid into a local for the check only. getCurrentDataFromServer
				// sets the field again.
				int uid = Integer.valueOf(normalInfo
						.getUserUid(SocialHubRelShipGroupActivity.this));
				if (uid == 0) {
					load_view.setVisibility(View.GONE);
					Toast.makeText(SocialHubRelShipGroupActivity.this,
							"网络未连接或信号差", Toast.LENGTH_SHORT).show();
				} else {
					// Resumes the request that was waiting on login, from row 0 or from the end of
					// the loaded rows.
					getCurrentDataFromServer(LOAD_MORE == 0 ? 0 : listData.size());
				}
			}
				break;

			default:
				break;
			}
		}

	};

	class GetConcernAsyncTask extends AsyncTask<String, Intent, String> {

		private int type;

		public GetConcernAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			RemoteManager manager = new RemoteManager();
			return manager.getRemoteData(8, params);

		}

		@Override
		protected void onPostExecute(String result) {
			animationDrawable.stop();
			load_view.setVisibility(View.GONE);
			showJSON(result, type);
			super.onPostExecute(result);
		}
	}

	void showJSON(String result, int type) {
		try {
			String userimgpath = "";
			if (result == null) {
				load_view.setVisibility(View.GONE);
				// A failed load-more puts the footer back to its tap text and clears loadFlags, so
				// scrolling can retry.
				if (LOAD_MORE != 0) {
					loadFlags = false;
					footerView.findViewById(R.id.load_more_textView)
							.setVisibility(View.VISIBLE);
					footerView.findViewById(R.id.loading_layout)
							.setVisibility(View.INVISIBLE);
				}
				Toast.makeText(SocialHubRelShipGroupActivity.this,
						"网络未连接或信号差", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject resobj = new JSONObject(result);
				int code = resobj.getInt("code");
				// First page: the list is cleared and refilled, so a reload replaces old rows.
				if (LOAD_MORE == 0) {
					if (code == 0) {
						Toast.makeText(SocialHubRelShipGroupActivity.this,
								R.string.jm_server_busy_str,
								Toast.LENGTH_SHORT).show();
					} else {
						JSONArray jsonArray = resobj.getJSONArray("datas");
						listData.clear();
						// The paths object is only read when rows came back, so an empty page
						// leaves the image base empty.
						if (jsonArray.length() != 0) {
							JSONObject pathsobj = resobj
									.getJSONObject("paths");
							userimgpath = pathsobj.getString("userimgpath");
						}
						// A full page suggests more rows may follow. For example, 10 or 20 rows
						// show the footer, while 7 or 0 rows hide it.
						if (jsonArray.length() % 10 == 0
								&& jsonArray.length() != 0) {
							footerView.setVisibility(View.VISIBLE);
							footerView.setPadding(0, 0, 0, 0);
						} else {
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
						showJSONArray(jsonArray, userimgpath, type);
					}
				} else {
					// Cleared on every parsed load-more response, success or code 0, so the next
					// scroll can ask again.
					loadFlags = false;
					if (code == 0) {

						TextView loadMoreTextView = (TextView) footerView
								.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout) footerView
								.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.INVISIBLE);
						Toast.makeText(SocialHubRelShipGroupActivity.this,
								R.string.jm_server_busy_str,
								Toast.LENGTH_SHORT).show();
					} else {
						JSONArray resultArr = resobj.getJSONArray("datas");
						if (resultArr.length() != 0) {
							JSONObject pathsobj = resobj
									.getJSONObject("paths");
							userimgpath = pathsobj.getString("userimgpath");
						}
						if (resultArr.length() != 0
								&& resultArr.length() % 10 == 0) {
							TextView loadMoreTextView = (TextView) footerView
									.findViewById(R.id.load_more_textView);
							RelativeLayout loadingLayout = (RelativeLayout) footerView
									.findViewById(R.id.loading_layout);
							loadMoreTextView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.INVISIBLE);
						} else {
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0, -footerViewHeight, 0, 0);
						}
						showJSONArray(resultArr, userimgpath, type);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one FriendInfo per item and builds both avatar URLs as userimgpath plus fuid, "/"
	 * and favatarimgurl. An exception midway keeps the items already added.
	 */
	void showJSONArray(JSONArray jsonArray, String userimgpath, int type) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				FriendInfo info = new FriendInfo();
				info.status = obj.getInt("status");
				info.uid = obj.getInt("uid");
				info.fuid = obj.getInt("fuid");

				info.avatarimgurl = obj.getString("avatarimgurl");
				info.favatarimgurl = obj.getString("favatarimgurl");
				info.avatarimgurl = userimgpath + info.fuid + "/"
						+ info.favatarimgurl;
				info.fullfavatarimgurl = userimgpath + info.fuid + "/"
						+ info.favatarimgurl;
				info.username = obj.getString("username");
				info.fusername = obj.getString("fusername");
				info.type = type;
				listData.add(info);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	class OnScrollListenerImpl implements
			android.widget.AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// With n rows at positions 0 to n-1 the footer sits at n. So equality means the
				// footer row is on screen, e.g. position 10 after 10 rows.
				int lastposition = yuepao.getLastVisiblePosition();
				// 停在列表底部且未在加载时，加载下一页
				if (lastposition == listData.size() && lastposition != 0
						&& yuepao.getFooterViewsCount() != 0 && !loadFlags) {
					loadFlags = true;
					TextView loadMoreTextView = (TextView) view
							.findViewById(R.id.load_more_textView);
					RelativeLayout loadingLayout = (RelativeLayout) view
							.findViewById(R.id.loading_layout);
					loadMoreTextView.setVisibility(View.INVISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
					LOAD_MORE = 1;
					// The next page starts after the loaded rows; with 10 rows the start row is
					// 10.
					getCurrentDataFromServer(listData.size());
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent pairs this with onPause to time each visit to the screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
