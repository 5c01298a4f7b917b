/*
 * Shows the signed-in user's posts as a paged list loaded from a JSON endpoint. getData requests
 * pages of 20 rows, and onResponse parses them into list. setData then turns each new raw entry
 * into a display row in mList, which ChapterListAdapter renders. showorhieFooterView shows a
 * load-more footer only after a full page; from then on a request sets start_row to list.size()
 * and appends rows instead of replacing them. Scrolling to the end while idle calls getMoreData,
 * whose loadFlags guard keeps one page request in flight until onAfter clears it.
 */
package com.norrorix.album.store.a.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.SocialCircleInfo;
import com.norrorix.album.store.bean.community.CommunityDetailInfo;
import com.norrorix.album.store.bean.group.MyReleaseInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.CommunityJSONHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySocialCircleActivity extends FragmentActivity implements View.OnClickListener,AbsListView.OnScrollListener{
	private RelativeLayout back_view;
	private TextView back_text,title_text;
	private ImageView back_img;
	private ListView lv_mysocial;
	private Button btn_releasenew;
	private int loginuid;
	ChapterListAdapter adapter;
	/**
	 * Raw entries as parsed from the server; mList holds one display row per entry at the same
	 * index, so list.size() is also the offset for the next page.
	 */
	private ArrayList<CommunityDetailInfo> list = new ArrayList<CommunityDetailInfo>();
	ArrayList<SocialCircleInfo> mList = new ArrayList<SocialCircleInfo>();
	private RelativeLayout mLoad_View;//加载框
	private ImageView mReload_Btn;//加载按钮
	private AnimationDrawable mAnimationDrawable;//帧动画
	private AnimationDrawable footerAnimationDrawable;//加载更多的帧动画
	private View view, footerView;
	/**
	 * type is only read in this class, so at its default 0 onResponse uses the article parser.
	 * visibleItemCount holds the first visible index plus the visible count, not the plain count.
	 */
	private int type,visibleItemCount, totalItemCount,footerViewHeight,scrollTop,scrollPos;
	/**
	 * LOAD_MORE starts at 0 (first page, replace contents) and becomes 1 after the first full
	 * page; nothing here sets it back.
	 */
	private int  footerLen,LOAD_MORE;
	/**
	 * loadFlags is true while a page request started by getMoreData is pending.
	 */
	private boolean loadFlags;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysocial);
		initUI();
		addEventListener();
		getData();
	}
	private void initUI() {
		back_img = (ImageView) findViewById(R.id.back_icon);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		back_text = (TextView) findViewById(R.id.back_textView);
		title_text = (TextView) findViewById(R.id.title_text);
		
		back_img.setImageResource(R.mipmap.arrow_white);
		title_text.setText("我的时光印记");
		lv_mysocial = (ListView) findViewById(R.id.list_mysocial);
		btn_releasenew = (Button) findViewById(R.id.releasebtnmy);
		// Falls back to 0 when no uid has been stored; the value is sent as login_uid.
		loginuid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable)((ImageView) findViewById(R.id.loadImage)).getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
		
		LayoutInflater inflater = this.getLayoutInflater();
		// The footer is added once, before setData first attaches the adapter, and starts
		// collapsed because showorhieFooterView(0) takes the hide branch.
		if (lv_mysocial.getFooterViewsCount() == 0) {
			footerViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			footerView = inflater.inflate(R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView.findViewById(R.id.load_progressBar)).getDrawable();
			lv_mysocial.addFooterView(footerView);
			showorhieFooterView(0);
		}
	}
	private void addEventListener() {
		back_view.setOnClickListener(this);
		btn_releasenew.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
		lv_mysocial.setOnScrollListener(this);
		lv_mysocial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The footer row sits at position list.size(), so taps on it, or on any position
				// past the data, are ignored.
				if (position >= list.size()) {
					return;
				}
				SocialCircleInfo info = new SocialCircleInfo();
				info.title = list.get(position).articletitle;
				info.addtime = list.get(position).addtime;
				info.uid = list.get(position).userid;
				// Builds the preview from raw articlecontent: a 10-character text keeps its first
				// 7 characters plus "......", while shorter text is used whole. Unlike setData,
				// this passes addtime untrimmed.
				if(list.get(position).articlecontent.length()>7){
					info.textmessage = list.get(position).articlecontent.substring(0, 7)+"......";
				}else{
					info.textmessage = list.get(position).articlecontent+"......";
				}
				info.wholetextmessage = list.get(position).articlecontent;
				info.username = list.get(position).username;
				info.userimgurl = list.get(position).avatarimgurl;
				// Only the first image name is used. A value that is not a JSON array yields its
				// first comma-separated name.
				String imageName = firstImageName(list.get(position).articleimages);
				info.imgurl = list.get(position).imagesroot + imageName;
				info.commentnum = list.get(position).articlereplynum;
				info.ispra = 0;
				info.chapterId = list.get(position).articleid;
				info.pranum = list.get(position).articlesupportnums;
				info.browsenum = list.get(position).articleplaynums;
				info.replyfloorid = list.get(position).replyfloorid;
				Intent intent = new Intent(MySocialCircleActivity.this,SocialChapterDataActivity.class);
				intent.putExtra("detailinfo", info);
				// The screen title comes from themetitle, the same value setData stores as
				// classification for the adapter's own click listener.
				intent.putExtra("title", list.get(position).themetitle);
				startActivity(intent);
				
			}
		});
	}
	
	private void getData() {
		
		// The full-screen loader shows on every call, paging included; onAfter hides it again.
		mLoad_View.setVisibility(View.VISIBLE);
		mReload_Btn.setVisibility(View.GONE);
		if(!mAnimationDrawable.isRunning()){
			mAnimationDrawable.start();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", "600721");
		// The first page starts at row 0; later pages start at the count already loaded, so with
		// 40 rows held the next request starts at row 40.
		map.put("start_row", LOAD_MORE == 0 ? "0" : String.valueOf(list.size()));
		map.put("login_uid", String.valueOf(loginuid));
		// The page size of 20 must match the modulus in showorhieFooterView, which treats a full
		// page as a sign that more rows may exist.
		map.put("show_num", String.valueOf(20));
		OkHttpUtils
		.get()
		.url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this))
		.params(map)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				if(LOAD_MORE == 0){
				}
			}

			@Override
			public void onAfter() {
				// Resets the footer to its text state and clears loadFlags so getMoreData can
				// start another request.
				mLoad_View.setVisibility(View.GONE);
				mAnimationDrawable.stop();
				((TextView)footerView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
				((RelativeLayout)footerView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
				footerAnimationDrawable.stop();
				loadFlags = false;
			}

			@Override
			public void onError(Call call, Exception e) {
			   // The reload button appears only when the first page fails; a failed later page
			   // just shows the toast and keeps the rows already listed.
			   if(LOAD_MORE == 0){
				   mReload_Btn.setVisibility(View.VISIBLE);
			   }
			   
			   Util.toastMessage(MySocialCircleActivity.this,R.string.jm_net_is_not_connect_str);
			}

			@Override
			public void onResponse(String result) {
				try {
					JSONObject resobj = new JSONObject(result);
					// A code of 0 is treated as a server-side failure and leaves both lists
					// unchanged.
					if (resobj.getInt("code") == 0) {
						if(LOAD_MORE == 0){
						}
						Util.toastMessage(MySocialCircleActivity.this, R.string.jm_server_busy_str);
						return;
					}
					
					// A missing datas array or any other parse error lands in the catch below and
					// shows the same busy message.
					JSONArray jsonArray = resobj.getJSONArray("datas");
					
					footerLen = jsonArray.length();
					
					// Only a first-page load replaces contents; clearing both lists keeps them
					// index-aligned, so setData rebuilds every row.
					if(LOAD_MORE == 0){
						list.clear();
						mList.clear();
					}
					if(type == 0){
						CommunityJSONHelper.getIntance().showArticleJsonArray(list, jsonArray);
					}else{
						CommunityJSONHelper.getIntance().showReplayJsonArray(list, jsonArray);
					}
					// setData builds row data for the rows not yet in mList.
					setData();
					// Decides from this page's size whether to offer more: 20 rows shows the
					// footer, while 13 or 0 hides it.
					showorhieFooterView(jsonArray.length());
				} catch (Exception e) {
					e.printStackTrace();
					Util.toastMessage(MySocialCircleActivity.this, R.string.jm_server_busy_str);
					
				}
			}

		});
	}
	
	/**
	 * Returns "" when the array holds no image element; in the fallback, "a.jpg,b.jpg" gives
	 * "a.jpg".
	 */
	private String firstImageName(String images) {
		try {
			JSONArray array = new JSONArray(images);
			for (int k = 0; k < array.length(); k++) {
				JSONObject object = array.getJSONObject(k);
				if (object.getBoolean("isImage")) {
					return object.getString("image");
				}
			}
			return "";
		} catch (JSONException e) {
			return images.split(",")[0];
		}
	}
	
	void setData(){
		// Starts at mList.size() so only entries appended by the latest page are converted;
		// earlier rows keep their objects.
		for (int i = mList.size(); i < list.size(); i++) {
			
			boolean isFirstText = true;
			String firsttext = "";
			
			CommunityDetailInfo mInfo = list.get(i);
			SocialCircleInfo info = new SocialCircleInfo();
			info.title = mInfo.articletitle;
			// Drops everything from the last colon, so a time ending "12:30:45" is shown as
			// "12:30".
			info.addtime = mInfo.addtime.substring(0, mInfo.addtime.lastIndexOf(":"));
			info.uid = mInfo.userid;
			info.wholetextmessage = mInfo.articlecontent;
			info.username = mInfo.username;
			info.userimgurl = mInfo.avatarimgurl;
			// Each element is either an image (image, width, height) or a text block (text,
			// align). A JSONException stops the loop but keeps the elements already added, and the
			// row is still listed.
			try {
				JSONArray jsonArray2 = new JSONArray(mInfo.articleimages);
				for (int k = 0; k < jsonArray2.length(); k++) {
					JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
					MyReleaseInfo myReleaseInfo = new MyReleaseInfo();
					if (jsonObject2.getBoolean("isImage")) {
						// An image name ending in _face becomes the row's cover, shown by the
						// adapter, and is not added to imgList.
						if (jsonObject2.getString("image").endsWith("_face")) {
							info.coverimgurl = mInfo.imagesroot + jsonObject2.getString("image");
							continue;
						}
						myReleaseInfo.imgname = jsonObject2.getString("image");
						myReleaseInfo.imgpath = mInfo.imagesroot + myReleaseInfo.imgname;
						myReleaseInfo.imgwidth = jsonObject2.getInt("width");
						myReleaseInfo.imgheight = jsonObject2.getInt("height");
						myReleaseInfo.viewtype = 0;
					}else{
						// Only the first text block feeds the preview below; every text block
						// still goes into imgList.
						if(isFirstText){
							firsttext = jsonObject2.getString("text");
							isFirstText = false;
						}
						myReleaseInfo.text = jsonObject2.getString("text");
						myReleaseInfo.viewtype = 1;
						String align = jsonObject2.getString("align");
						// An align value other than these three leaves gravity as MyReleaseInfo
						// sets it.
						if (align.equals("left")) {
							myReleaseInfo.gravity = Gravity.LEFT;
						} else if (align.equals("center")) {
							myReleaseInfo.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						} else if (align.equals("right")) {
							myReleaseInfo.gravity = Gravity.RIGHT;
						}
					}
					info.imgList.add(myReleaseInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Long previews keep 7 characters, which can cut through markup. "ab<br>cdefg" becomes
			// "ab<br>c" and then "abc". "abcde<br>fg" becomes "abcde<b", and cutting at the stray
			// tag start leaves "abcde".
			if(firsttext.length()>7){
				String string = firsttext.substring(0, 7);
				if(string.contains("<br>")){
					String[] strarray = string.split("<br>");
					string="";
					for(int k=0;k<strarray.length;k++){
						string = string.concat(strarray[k]);
					}
				}else if(string.contains("<")){
					string = string.substring(0,string.indexOf("<"));
				}
				info.textmessage = string+"......";
			}else{
				// Short text only has <br> tags removed; other markup stays.
				String string = firsttext;
				if(string.contains("<br>")){
					String[] strarray = string.split("<br>");
					string="";
					for(int k=0;k<strarray.length;k++){
						string = string.concat(strarray[k]);
					}
				}
				info.textmessage = string+"......";
			}
			
			info.commentnum =  mInfo.articlereplynum;
			info.ispra = 0;
			info.chapterId = mInfo.articleid;
			info.pranum = mInfo.articlesupportnums;
			info.browsenum =  mInfo.articleplaynums;
			info.replyfloorid =mInfo.replyfloorid;
			info.classification = mInfo.themetitle;
			mList.add(info);
		}
		// The adapter keeps a reference to mList, so later pages only need a change notification.
		if (adapter == null) {
			adapter = new ChapterListAdapter(this, mList);
			lv_mysocial.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	void showorhieFooterView(int len) {
		// A non-zero multiple of 20 means the page was full, so the footer shows and paging mode
		// starts; anything else collapses it.
		if (len != 0 && len % 20 == 0) {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		} else {
			footerView.setVisibility(View.GONE);
			// Negative top padding equal to the footer's 60dp height in pixels also pulls it out
			// of view; at a density of 2.0 that is -120 px.
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		// Applied after finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.releasebtnmy:
			Intent in = new Intent(this,SocialPhotoMainActivity.class);
			// Opens the posting screen with isFirstChoose set.
			in.putExtra("isFirstChoose", true);
			startActivity(in);
			break;
		case R.id.reload_btn:
			getData();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if(list.size() != 0){
			View v = lv_mysocial.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrollPos = lv_mysocial.getFirstVisiblePosition();
			// visibleItemCount holds one past the last visible index, so equality with
			// totalItemCount means the last row, footer included, is on screen. For example, first
			// index 15 with 6 rows visible gives 21, which matches a total of 21. A request only
			// starts when the footer is showing.
			if (visibleItemCount == totalItemCount) {
				if(footerView.getVisibility()==View.VISIBLE){
					getMoreData();
				}
			}
		}
		
	}
	
	private void getMoreData() {
		// Ignores repeat triggers while a page is loading; the footer swaps its text for the
		// spinner until onAfter restores it.
		if (!loadFlags) {
			loadFlags = true;
			((TextView)footerView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
			((RelativeLayout)footerView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
			footerAnimationDrawable.start();
			getData();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// Stored as an end index rather than a count, for the bottom check in
		// onScrollStateChanged.
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	/**
	 * Renders mList rows through a recycled holder: cover image, title, preview, comment count and
	 * support count.
	 */
	class ChapterListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<SocialCircleInfo> mlist;

		public ChapterListAdapter(Context context,ArrayList<SocialCircleInfo> list) {
			this.mContext = context;
			this.mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder holder;

			// A new row view is inflated only when none is recycled; otherwise the holder saved in
			// its tag is reused.
			if (convertView == null) {
				
				convertView = LayoutInflater.from(mContext).inflate(R.layout.socialcircle_list, null);
				holder = new Viewholder();
				holder.title_text = (TextView) convertView.findViewById(R.id.title);
				holder.title_message = (TextView) convertView.findViewById(R.id.textmessage);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.comment_text = (TextView) convertView.findViewById(R.id.conment_text);
				holder.pra_text = (TextView) convertView.findViewById(R.id.pranum_text);
				holder.ll_socialcircle = (LinearLayout) convertView.findViewById(R.id.ll_socialcircle);
				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(mlist.get(position).coverimgurl, holder.img,ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0));
			holder.title_text.setText(mlist.get(position).title);
			holder.title_message.setText(mlist.get(position).textmessage);
			holder.comment_text.setText(""+mlist.get(position).commentnum);
			holder.pra_text.setText(mlist.get(position).pranum+"人觉得好");
			// A new listener is set on each bind so a recycled view opens the row it currently
			// shows.
			holder.ll_socialcircle.setOnClickListener(new ItemClickListener(mlist.get(position)));
			return convertView;
		}
		
		private class Viewholder {
			private TextView title_text,title_message,comment_text,pra_text;
			private ImageView img;
			private LinearLayout ll_socialcircle;
		}
		/**
		 * Opens the detail screen for the row it was built with, passing classification as the
		 * title.
		 */
		class ItemClickListener implements View.OnClickListener{
			
			SocialCircleInfo minfo;
			
			public ItemClickListener(SocialCircleInfo info) {
				minfo = info ;
			}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,SocialChapterDataActivity.class);
				intent.putExtra("detailinfo", minfo);
				intent.putExtra("title", minfo.classification);
				mContext.startActivity(intent);
			}
		}
	}
	
	
}
