/*
 * Shows the logged-in user's friends, fetched from a JSON endpoint 20 rows at a time, and lets the
 * user mark some of them. When the user taps the operate button, each chosen name is passed to
 * PostBarActivity before the screen closes. LOAD_MORE switches getData between a first load (clear
 * the list, build a new adapter, show the full-screen spinner) and an append (start from the list
 * size, notify the adapter). The scroll listener asks for the next page when the last row is
 * visible and the footer is shown, and showorhideFooterView shows the footer only after a full
 * page. The adapter reports picks into chooseList through addremooveFriend, and the list, scroll
 * position and paging state are kept in the saved-instance bundle.
 */
package com.norrorix.album.store.a.community;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.community.CommunityChooseFriendAdapter;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.db.community.ChooseFriendDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ChooseFriendCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择好友列表
 */
public class CommunityChooseFriendActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, ChooseFriendCustomFilter
{
	/**
	 * The current time makes each instance's tag distinct, so cancelTag in onDestroy cancels only
	 * this screen's requests.
	 */
	public final String TAG = CommunityChooseFriendActivity.class.getSimpleName() + System.currentTimeMillis();
	private RelativeLayout back_view, operate_view, load_view;
	private TextView title_text;
	private ImageView reload_btn;
	private ListView listView;
	private AnimationDrawable footerAnimationDrawable, animationDrawable;
	private int loginuid;
	/**
	 * totalItemCounts and visibleItemCounts are refreshed by onScroll and read on idle; scrollPos
	 * and scrollTop are saved so the position can be restored.
	 */
	private int totalItemCounts, visibleItemCounts, scrollPos, scrollTop;
	private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
	private View footerView;
	/**
	 * LOAD_MORE is 0 for the first page and becomes 1 once a full page arrives; footerLen is the
	 * size of the last page, kept so the footer can be rebuilt after restore.
	 */
	private int LOAD_MORE, footerViewHeight, footerLen;
	private CommunityChooseFriendAdapter adapter;
	/**
	 * loadFlags blocks overlapping page requests; mIsLoad is set after any successful response and
	 * decides whether restore reuses the saved data.
	 */
	private boolean loadFlags, mIsLoad;// 正在加载更多数据标志
	private ArrayList<FriendInfo> chooseList = new ArrayList<FriendInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_normal);
		initUI();
		addEventListener();
		// On recreation the bundle is non-null and onRestoreInstanceState chooses between reusing
		// the saved list and fetching again.
		if (savedInstanceState == null)
		{
			loginuid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
			getData();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
		// Saving the list as Serializable needs each FriendInfo to be serializable.
		outState.putSerializable("list", list);
		outState.putInt("loginuid", loginuid);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		outState.putInt("footerLen", footerLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		// Without an earlier successful load there is nothing worth reusing, so only the user id
		// is restored and the data is fetched again.
		if (mIsLoad)
		{
			scrollPos = savedInstanceState.getInt("scrollPos");
			scrollTop = savedInstanceState.getInt("scrollTop");
			list = (ArrayList<FriendInfo>) savedInstanceState.getSerializable("list");
			loginuid = savedInstanceState.getInt("loginuid");
			LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");
			footerLen = savedInstanceState.getInt("footerLen");
			// chooseList is not saved itself, so it is rebuilt from the entries whose ischoose
			// flag is nonzero.
			chooseList.clear();
			for (FriendInfo f : list)
			{
				if (f.ischoose != 0)
				{
					chooseList.add(f);
				}
			}
			showUI();
			// The position can only be set after showUI has attached the adapter.
			listView.setSelectionFromTop(scrollPos, scrollTop);
			// This repeats the footer decision with the last page size, so the footer reappears
			// only if that page was full.
			showorhideFooterView(footerLen);
		} else
		{
			loginuid = savedInstanceState.getInt("loginuid");
			getData();
		}
	}

	private void getData()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", "600192");
		// Example: the first request sends 0, and after two full pages the list holds 40 entries,
		// so the next request sends 40.
		map.put("start_row", LOAD_MORE == 0 ? "0" : list.size() + "");
		map.put("query_id", loginuid + "");
		// The page size of 20 must match the 20 used in showorhideFooterView, or paging stops
		// early or never stops.
		map.put("show_num", String.valueOf(20));
		OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this)).tag(TAG).params(map).build().execute(new StringCallback()
		{
			@Override
			public void onBefore(Request request)
			{
				// The full-screen spinner is used only for the first load; appends use the
				// footer's own animation.
				if (LOAD_MORE == 0)
				{
					load_view.setVisibility(View.VISIBLE);
					reload_btn.setVisibility(View.GONE);
					animationDrawable.start();
				}
			}

			@Override
			public void onAfter()
			{
				// This runs after every request, so loadFlags is cleared and the footer goes back
				// to its text state.
				loadFlags = false;
				load_view.setVisibility(View.GONE);
				animationDrawable.stop();
				((TextView) footerView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
				((RelativeLayout) footerView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
				footerAnimationDrawable.stop();
			}

			@Override
			public void onError(Call call, Exception e)
			{
				if (!(CommunityChooseFriendActivity.this == null || CommunityChooseFriendActivity.this.isFinishing()))
				{
					if (LOAD_MORE == 0)
					{
						reload_btn.setVisibility(View.VISIBLE);
					}
					Util.toastMessage(CommunityChooseFriendActivity.this, R.string.jm_net_is_not_connect_str);
				}
			}

			@Override
			public void onResponse(String result)
			{
				try
				{
					if (!(CommunityChooseFriendActivity.this == null || CommunityChooseFriendActivity.this.isFinishing()))
					{
						JSONObject resobj = new JSONObject(result);
						int code = resobj.getInt("code");
						// A code of 0 is treated as a server failure and any other code as
						// success.
						if (code == 0)
						{
							if (LOAD_MORE == 0)
							{
								reload_btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(CommunityChooseFriendActivity.this, R.string.jm_server_busy_str);
						} else
						{
							mIsLoad = true;
							JSONArray jsonArray = resobj.getJSONArray("datas");
							footerLen = jsonArray.length();
							if (LOAD_MORE == 0)
							{
								// Clearing before parsing makes a first load or a reload replace
								// the entries instead of duplicating them.
								list.clear();
							}
							showJSONArray(jsonArray);
							if (LOAD_MORE == 0)
							{
								showUI();
							} else
							{
								adapter.notifyDataSetChanged();
							}
							showorhideFooterView(jsonArray.length());
						}
					}
				} catch (Exception e)
				{
					if (LOAD_MORE == 0)
					{
						reload_btn.setVisibility(View.VISIBLE);
					}
					Util.toastMessage(CommunityChooseFriendActivity.this, R.string.jm_server_busy_str);
				}
			}
		});
	}

	private void showUI()
	{
		adapter = new CommunityChooseFriendAdapter(this, this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * Example: len 20 shows the footer and sets LOAD_MORE to 1; len 7 or 0 hides it. The negative
	 * top padding equal to the footer height collapses its space.
	 */
	private void showorhideFooterView(int len)
	{
		if (len == 0 || len % 20 != 0)
		{
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		} else
		{
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			// Once this is set, later requests append from list.size().
			LOAD_MORE = 1;
		}
	}

	private void showJSONArray(JSONArray jsonArray)
	{
		try
		{
			// If parsing fails partway, the entries already added stay and the rest of the page is
			// dropped.
			for (int i = 0; i < jsonArray.length(); ++i)
			{
				JSONObject obj = jsonArray.getJSONObject(i);
				FriendInfo info = new FriendInfo();
				info.status = obj.getInt("status");
				info.fuid = obj.getInt("fuid");
				info.favatarimgurl = obj.getString("favatarimgurl");
				info.fusername = Util.bigToName(obj.getString("fusername"), "用户");
				// New entries always start unchosen.
				info.ischoose = 0;
				list.add(info);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initUI()
	{
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_choosefriend_str);
		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		operate_view = (RelativeLayout) findViewById(R.id.operate_view);
		((TextView) findViewById(R.id.operate_text)).setText(R.string.jm_accomplish_str);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
		// The guard adds the footer only once; its height of 60dp is converted to pixels for the
		// hiding padding, and the call with 0 starts it hidden.
		if (listView.getFooterViewsCount() == 0)
		{
			footerViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			footerView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView.findViewById(R.id.load_progressBar)).getDrawable();
			listView.addFooterView(footerView);
			showorhideFooterView(0);
		}
	}

	private void addEventListener()
	{
		reload_btn.setOnClickListener(this);
		back_view.setOnClickListener(this);
		listView.setOnScrollListener(this);
		operate_view.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (list.size() != 0)
		{
			View v = listView.getChildAt(0);
			// The top offset of the first visible child, together with scrollPos, lets
			// setSelectionFromTop restore the exact position.
			scrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState)
		{
		case SCROLL_STATE_IDLE:
			scrollPos = listView.getFirstVisiblePosition();
			// Example: with first 15, count 6 and total 21, visibleItemCounts is 21, which equals
			// the total, so the last row (the footer) is on screen and the next page is requested.
			if (totalItemCounts == visibleItemCounts && footerView.getVisibility() == View.VISIBLE)
			{
				// Until onAfter clears loadFlags, further idle events do not start a second
				// request.
				if (!loadFlags)
				{
					loadFlags = true;
					((TextView) footerView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
					((RelativeLayout) footerView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
					footerAnimationDrawable.start();
					getData();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		visibleItemCounts = firstVisibleItem + visibleItemCount;
		totalItemCounts = totalItemCount;
	}

	@Override
	public void addremooveFriend(FriendInfo info, int type)
	{
		if (type == 1)
		// 添加用户
		{
			// Type 1 adds the friend and records it in ChooseFriendDao; any other type removes the
			// first entry of chooseList equal to info.
			chooseList.add(info);
			ChooseFriendDao.getInstan(this).insertChooseFriend(info.fuid, info.fusername);
		} else
		// 删除用户
		{
			chooseList.remove(info);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The click is ignored whenever isFastDoubleClick returns true.
		if (!FastClickUtil.isFastDoubleClick())
		{
			switch (v.getId())
			{
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				if (list.size() == 0)
				{
					Util.toastMessage(this, "您还未添加任何好友");
				} else
				{
					if (chooseList.size() == 0)
					{
						Util.toastMessage(this, "您还未@任何人");
					} else
					{
						for (int i = 0; i < chooseList.size(); ++i)
						{
							FriendInfo info = chooseList.get(i);
							// A name is delivered only while PostBarActivity.getIntance() returns
							// an instance.
							if(PostBarActivity.getIntance()!=null)
							PostBarActivity.getIntance().onEvent(info.fusername);
						}
						onBackPressed();
					}
				}
				break;
			case R.id.reload_btn:
				// The reload keeps the current LOAD_MORE, so it repeats whichever kind of request
				// failed.
				getData();
				break;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		// The slide-right animation replaces the default transition after finish.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
