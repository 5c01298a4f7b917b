/*
 * Shows a grid of templates that it pulls from the server ten at a time, and a footer row that
 * loads the next page when the user scrolls to the bottom. getData builds the GET request, and
 * TemplateActionBack parses the reply and adds entries to comicList through DiyHelper. On the
 * first page it builds the adapter; on later pages it only refreshes it. LOAD_MORE separates the
 * first load from later pages and becomes 1 once a page comes back with a multiple of ten items.
 * loadFlags stops a second page request from starting while one is running, and onAfter clears it
 * whether the request succeeded or failed.
 */
package com.norrorix.album.store.a.diy.diyhigh;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.diyhigh.DiyHighBGChooseOneAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyHighBGChooseOneActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{
	private int loginuid;
	private int type;
	/**
	 * Tags every request this screen sends; the millisecond suffix is fixed once, when the class
	 * is initialised.
	 */
	public static final String TAG = DiyHighBGChooseOneActivity.class.getSimpleName()+System.currentTimeMillis();

	private FooterGridView scene_gridView;
	private RelativeLayout back_view;
	private TextView title_text;

	private AnimationDrawable animationDrawable;
	private ImageView reload_btn;
	private RelativeLayout load_view;

	private View footerView;
	private AnimationDrawable footerAnimationDrawable;
	private int footerViewHeight;
	private int visibleItemCount;
	private int totalItemCount;
	/**
	 * 0 means first load: full-screen loader, list cleared and a new adapter. showorhideFooterView
	 * sets it to 1, and nothing here sets it back to 0.
	 */
	private int LOAD_MORE;

	/**
	 * Static reference set in onCreate and passed to the adapter, DiyHelper and the toasts.
	 */
	public static DiyHighBGChooseOneActivity instant;

	private DiyHighBGChooseOneAdapter adapter;
	public ArrayList<Comic> comicList = new ArrayList<Comic>();

	/**
	 * True while a next-page request started by scrolling is in flight; onAfter resets it.
	 */
	private boolean loadFlags = false;

	private JSONArray jsonArray = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_show);

		instant = this;

		init();
		getData();
	}

	private void init() {
		scene_gridView = (FooterGridView) findViewById(R.id.gridView);
		title_text = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		LinearLayout bottom_view=(LinearLayout) findViewById(R.id.bottom_view);
		bottom_view.setVisibility(View.GONE);
		reload_btn=(ImageView) findViewById(R.id.reload_btn);

		load_view=(RelativeLayout) findViewById(R.id.load_view);
		ImageView loadImage=(ImageView) findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();

		// Adds the footer only if the grid has none yet. It starts hidden, with a negative top
		// padding equal to its height so it takes no space.
		if(scene_gridView.getFooterViewCount()==0){
			// Converts 60dp to pixels; at a display density of 2 this gives 120 px, which is the
			// padding used to collapse the footer.
			footerViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			footerView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable =(AnimationDrawable) ((ImageView) footerView.findViewById(R.id.load_progressBar)).getDrawable();
			scene_gridView.addFooterView(footerView);
			showorhideFooterView(0);
		}

		title_text.setText(R.string.jm_template_choose_str);

		back_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		// Pauses image loading while the grid scrolls or flings, and forwards scroll events to
		// this activity's onScroll and onScrollStateChanged.
		scene_gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,this));
	}

	private void getData() {
		type = getIntent().getIntExtra("type", 0);

		// Only the first load hides the grid behind the animated loader; a next-page load shows
		// its progress in the footer instead.
		if(LOAD_MORE==0){
			scene_gridView.setVisibility(View.INVISIBLE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
			reload_btn.setVisibility(View.GONE);
		}

		loginuid=DiyData.getIntance().getIntegerData(DiyHighBGChooseOneActivity.this, "loginuid", 0);
		HashMap<String, String>params=new HashMap<String, String>();
		params.put("loginuid", loginuid+"");
		// The offset for the server. The first load asks from row 0; after 20 items are loaded it
		// sends startrow 20 with querynum 10.
		params.put("startrow", LOAD_MORE==0?"0":String.valueOf(comicList.size()));
		params.put("querynum", "10");
		params.put("hvflag", DiyData.getIntance().getIntegerData(DiyHighBGChooseOneActivity.this, "hvflag", 0)+"");
		
		OkHttpUtils
		.get()
		.url(Util.GetRightUrl2("TemplateAction_templatesHvflagByTime", DiyHighBGChooseOneActivity.this))
		.params(params)
		.tag(TAG)
		.build()
		.execute(new TemplateActionBack());
	}

	private class TemplateActionBack extends StringCallback {

		@Override
		public void onResponse(String response) {
			try {
				// Ignores replies that arrive after the screen has started finishing.
				if(DiyHighBGChooseOneActivity.this==null||DiyHighBGChooseOneActivity.this.isFinishing()){
					return;
				}
				JSONObject jObject=new JSONObject(response);
				int code=jObject.getInt("code");
				if(code==0){//0代表查询错误
					if(LOAD_MORE==0){
						reload_btn.setVisibility(View.VISIBLE);
					}
					Util.toastMessage(DiyHighBGChooseOneActivity.instant, R.string.jm_server_busy_str);
				}else{
					// Keeps the raw page so its length can decide below whether more pages exist.
					jsonArray =jObject .getJSONArray("data");
					if(LOAD_MORE==0){
						// The first load replaces the list instead of appending to it.
						comicList.clear();
					}
					DiyHelper.getIntance().showSerialInfo(jsonArray,DiyHighBGChooseOneActivity.instant,comicList);
					if(LOAD_MORE==0){
						// The first page needs a new adapter; later pages only notify the adapter
						// that already exists.
						showUI();
					}else{
						adapter.notifyDataSetChanged();
					}
					showorhideFooterView(jsonArray.length());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(LOAD_MORE==0){
					reload_btn.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onError(Call call, Exception e) {
			if(DiyHighBGChooseOneActivity.this==null||DiyHighBGChooseOneActivity.this.isFinishing()){
				return;
			}
			if(LOAD_MORE==0){
				reload_btn.setVisibility(View.VISIBLE);
			}
			Util.toastMessage(DiyHighBGChooseOneActivity.instant, R.string.jm_net_is_not_connect_str);
		}

		@Override
		public void onAfter() {
			// Called after the response or the error, so the loader and footer are reset on both
			// paths.
			loadFlags = false;
			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			((TextView) footerView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
			((RelativeLayout) footerView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
			footerAnimationDrawable.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			backview();
			break;
		case R.id.reload_btn:
			getData();
			break;
		default:
			break;
		}
	}

	private void showUI() {
		scene_gridView.setVisibility(View.VISIBLE);
		adapter=new DiyHighBGChooseOneAdapter(comicList,instant,type);
		scene_gridView.setAdapter(adapter);
	}

	private void backview() {
		// For type 1102, leaving steps the stored scene counter back by one: "3" becomes "2", and
		// an empty store (default "0") becomes -1.
		if(type==1102){
			String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename", "0");
			int newscenename=Integer.parseInt(scenename)-1;
			FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", newscenename + "");
		}
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		backview();
	}
	private void showorhideFooterView(int len) {
		// A page of 10 or 20 items suggests more remain, so the footer is shown; 0 or 7 items
		// marks the last page, so it is hidden.
		if(len==0||len%10!=0){
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0,0);
		}else{
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0,0,0,0);
			LOAD_MORE=1;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
		// Stores the index just past the last visible row; when it equals totalItemCount, the end
		// of the grid, footer included, is on screen.
		this.visibleItemCount=firstVisibleItem+visibleItemCount;
		this.totalItemCount=totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only once scrolling stops at the bottom while the footer is showing;
		// loadFlags blocks repeat triggers.
		if (scrollState == SCROLL_STATE_IDLE	&& visibleItemCount == totalItemCount && footerView.getVisibility()==View.VISIBLE) {
			if(loadFlags==false){
				loadFlags = true;
				((TextView) footerView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
				((RelativeLayout) footerView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
				footerAnimationDrawable.start();
				getData();
			}
		}
	}
}
