/*
 * Shows a paged grid of widget items of one kind, fetched from the server 15 at a time. The first
 * request starts when the page becomes visible with no data, one second late on a worker thread.
 * Later pages are requested when an idle scroll ends at the bottom while the footer is showing.
 * Each response goes through TemplateActionBack, which fills mData, builds the adapter or
 * refreshes it, and shows the footer only when the page length is a nonzero multiple of 15. The
 * inflated view is kept and reused when the view is recreated.
 */
package com.norrorix.album.store.fragment.diyhigh;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.diyhigh.WidgetClassifyActivity;
import com.norrorix.album.store.adapter.diy.diyhigh.WidgetAdapter;
import com.norrorix.album.store.bean.diyhigh.WidgetInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.diy.diyhigh.WidgetClassifyHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetClassifyPage1 extends Fragment implements AbsListView.OnScrollListener,
		View.OnClickListener {
	private FooterGridView mGridView;
	/**
	 * Built once per class load from the activity's simple name and the clock, so every instance
	 * shares it; getData tags each request with it.
	 */
	public static final String TAG = WidgetClassifyActivity.class
			.getSimpleName() + System.currentTimeMillis();
	private int maintype;
	private int type;
	private String text;
	private ArrayList<WidgetInfo> mData = new ArrayList<>();
	private WidgetAdapter madapter;
	private int visibleItemCount, totalItemCount;
	private View footerView;
	/**
	 * Each instance has its own in-flight flag. It is set before a load-more
	 * request and cleared in onAfter.
	 */
	private boolean loadFlags;
	private ImageView reload_btn;
	private AnimationDrawable animationDrawable;
	private AnimationDrawable footerAnimationDrawable;
	private int footerViewHeight;
	/**
	 * Stays 0 until a response returns a nonzero multiple of 15 items, then becomes 1 and is never
	 * reset here. It decides startrow, whether mData is cleared, and whether a failure shows the
	 * reload button.
	 */
	private int LOAD_MORE;
	private RelativeLayout load_view;
	private View view;
	/**
	 * Points at the most recently created instance; set in onCreate.
	 */
	public static WidgetClassifyPage1 fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = new Bundle();
		mBundle = getArguments();
		// text titles textView1, maintype picks the endpoint, and type is sent as the type
		// parameter.
		text = mBundle.getString("text");
		maintype = mBundle.getInt("maintype");
		type = mBundle.getInt("type");
		fragment = this;
		System.err.println("oncreate  text = " + text + " ; maintype = "
				+ maintype + " ; type = " + type);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated only once, so initView and addListener run once per instance and later calls
		// return the same view.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_widget_classify_1, null);
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			tv.setText(text);
			initView(view);
			addListener();
			System.err.println("oncreateview");
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// While no data has arrived, a spinner is shown. Otherwise
		// data already exists and the adapter is only refreshed.
		if (LOAD_MORE == 0 && mData.size() == 0) {
			mGridView.setVisibility(View.INVISIBLE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
			reload_btn.setVisibility(View.GONE);
		} else {
			flishUI();
		}
		System.err.println("on activity created; LOAD_MORE = " + LOAD_MORE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.err.println("set User Visible Hint");
		if (isVisibleToUser && mData.size() == 0) {
			System.err.println("getData");
			loading();
		}
	}

	private void initView(View view) {
		mGridView = (FooterGridView) view.findViewById(R.id.gridView);
		reload_btn = (ImageView) view.findViewById(R.id.reload_btn);
		load_view = (RelativeLayout) view.findViewById(R.id.load_view);
		ImageView imageView = (ImageView) view.findViewById(R.id.loadImage);
		animationDrawable = ((AnimationDrawable) imageView
				.getDrawable());
		if (mGridView.getFooterViewCount() == 0) {
			// 60dp in pixels; showorhideFooterView uses its negative as top padding to collapse
			// the hidden footer.
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			footerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.jm_listview_load_more_item, null);
			ImageView footerImage = (ImageView) footerView
					.findViewById(R.id.load_progressBar);
			footerAnimationDrawable = ((AnimationDrawable) footerImage
					.getDrawable());
			mGridView.addFooterView(footerView);
			showorhideFooterView(0);
		}
		reload_btn.setOnClickListener(this);
	}

	private void showorhideFooterView(int len) {
		// Example: a 15-item page shows the footer and sets LOAD_MORE to 1, so the next request
		// starts at mData.size(). A 7-item or empty page hides the footer and ends paging.
		if (len != 0 && len % 15 == 0) {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		} else {
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
	}

	private void loading() {
		// The request goes out after a one-second sleep on a new thread; an interrupt skips it.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					getData();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "" + type);
		// The first page starts at row 0; later pages start after the items already held, e.g. 15
		// after one full page.
		map.put("startrow", LOAD_MORE == 0 ? "0" : String.valueOf(mData.size()));
		map.put("querynum", "15");
		String url = "";
		// maintype 1 to 4 selects the stickers, text boxes, animates or effects query action.
		if (maintype == 1) {
			url = Util.GetRightUrl2("UnitQueryAction_getStickersOfType",
					getActivity());
		} else if (maintype == 2) {
			url = Util.GetRightUrl2("UnitQueryAction_getTextBoxesOfType",
					getActivity());
		} else if (maintype == 3) {
			url = Util.GetRightUrl2("UnitQueryAction_getAnimatesOfType",
					getActivity());
		} else if (maintype == 4) {
			url = Util.GetRightUrl2("UnitQueryAction_getEffectsOfType",
					getActivity());
		}
		OkHttpUtils.post().url(url).params(map).tag(TAG).build()
				.execute(new TemplateActionBack());
	}

	class TemplateActionBack extends StringCallback {

		@Override
		public void onAfter() {
			WidgetClassifyPage1.this.loadFlags = false;
			// Hides the first-load spinner and stops both animations, whichever kind of request
			// this was.
			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			footerAnimationDrawable.stop();
		}

		@Override
		public void onError(Call call, Exception e) {
			// Ignores the outcome once the activity is gone or finishing or the fragment is
			// hidden. A failed load-more shows nothing; scrolling to the bottom again retries once
			// loadFlags is cleared.
			if (getActivity() == null || getActivity().isFinishing()
					|| WidgetClassifyPage1.this.isHidden())
				return;
			if (LOAD_MORE == 0) {
				reload_btn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onResponse(String result) {
			try {
				if (getActivity() == null || getActivity().isFinishing() || WidgetClassifyPage1.this.isHidden())
					return;
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				// A code of 0 counts as failure: a toast, plus the reload button when no full page
				// has loaded yet.
				if (code == 0) {
					if (LOAD_MORE == 0)
						reload_btn.setVisibility(View.VISIBLE);
					Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
				} else {
					// Before any full page, a new result replaces the list, so a reload does not
					// duplicate items.
					if (LOAD_MORE == 0) {
						mData.clear();
					}
					
					mData = WidgetClassifyHelper.getInstent()
							.analysisWidgetJson(result, maintype, mData,
									getActivity());
					if (LOAD_MORE == 0) {
						showUI();
					} else {
						madapter.notifyDataSetChanged();
					}
					// The footer decision uses the length of this response's data array, not the
					// size of mData.
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					showorhideFooterView(jsonArray.length());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error is handled like a failed first load.
				if (LOAD_MORE == 0)
					reload_btn.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showUI() {
		mGridView.setVisibility(View.VISIBLE);
		// Binds a new adapter to the current mData; later pages only notify it.
		madapter = new WidgetAdapter(mData, getActivity(), maintype);
		mGridView.setAdapter(madapter);
	}

	private void addListener() {
		// Image loading pauses while scrolling and flinging, and scroll events are still forwarded
		// to this fragment.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,
				this));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the position just past the last visible item, which equals totalItemCount when
		// the end of the grid is on screen.
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断滚动到底部
			if (visibleItemCount == totalItemCount
					&& footerView.getVisibility() == View.VISIBLE) {
				// Keeps a second idle scroll from sending a duplicate request while one is
				// pending.
				if (!loadFlags) {
					loadFlags = true;
					footerAnimationDrawable.start();
					getData();
				}
			}
		}
	}
	
	/**
	 * Redraws the existing adapter without fetching; it does nothing before the first adapter is
	 * built.
	 */
	public void flishUI() {
		if(madapter != null){
			madapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the kept view from its old container so onCreateView can return it again.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// Only reload_btn has this listener; the retry goes out at once, without the delay or
		// spinner of the first load.
		reload_btn.setVisibility(View.GONE);
		getData();
	}
}
