/*
 * Shows a paged list of articles for one theme, with the theme id and title read from the
 * launching intent. getData starts a GetSocialInfoThread that requests 20 items at an offset, and
 * the thread's result comes back through getsocilainfo. That callback parses the new batch into
 * the shared list, rebuilds one preview entry per article, installs a fresh adapter and restores
 * the saved scroll position. The scroll listener methods track the bottom of the list and call
 * getMoreData, which requests the next page only while the footer is visible and no load is
 * pending.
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
import android.widget.BaseAdapter;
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
import com.norrorix.album.store.utils.community.CommunityJSONHelper;
import com.norrorix.album.store.utils.customfilter.GetSocialInfoFilter;
import com.norrorix.album.store.utils.thread.GetSocialInfoThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreChapterActivity extends FragmentActivity implements
		GetSocialInfoFilter,AbsListView.OnScrollListener{
	
	private RelativeLayout back_view;
	private ImageView back_img;
	private TextView title_text;
	private ListView lv_more;
	private int themeId;
	private int mLoginUid ;
	private String category;
	//记住数据源
	ArrayList<CommunityDetailInfo> list =new ArrayList<CommunityDetailInfo>();

	//加载动画
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	private ImageView mReload_Btn;
	//加载更多有关参数
	private int LOAD_MORE;//加载更多
	/**
	 * Set by getMoreData and cleared at the start of getsocilainfo, so a second bottom scroll
	 * cannot start another request while one is running.
	 */
	boolean loadFlags = false;// 防止重复加载的标志位
	//滚动到的Item项
	private int scrollPos;
	//和头部的距离
	private int scrollTop;
	//加载更多有关参数
	private AnimationDrawable footerAnimationDrawable; 
	private View footerView;
	/**
	 * Holds the index just past the last visible row, as computed in onScroll, not the raw visible
	 * count.
	 */
	private int visibleItemCount;// 当前列表中Item项的数量
	private int totalItemCount;// 数据总量
	private int footerLen;// listView.addFooterView(moreView)的数据量
	private int	footerViewHeight;// footerView的高度
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morechapter);
		// initUI must run first because getData uses the load views and footer it creates, and
		// getIntentData must precede getData because the request and title use themeId and
		// category.
		initUI();
		getIntentData();
		getData();
	}
	private void initUI() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		back_img = (ImageView) findViewById(R.id.back_icon);
		title_text = (TextView) findViewById(R.id.title_text);
		lv_more = (ListView) findViewById(R.id.list_more);
		back_img.setImageResource(R.mipmap.arrow_white);
		back_view.setOnClickListener(new BackClicklistener());
		lv_more.setOnScrollListener(this);
		
		mLoad_View = (RelativeLayout)findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable)((ImageView)findViewById(R.id.loadImage)).getDrawable();
	 	mReload_Btn = (ImageView)findViewById(R.id.reload_btn);
	 	
		/**为ListView 添加加载更多*/
		LayoutInflater inflater = getLayoutInflater();
        // The footer height is 60 dp converted to pixels, so that showorhieFooterView can hide the
        // footer by padding it up by its own height.
        if(lv_more.getFooterViewsCount()==0){	
			footerViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
					getResources().getDisplayMetrics());
			footerView = inflater.inflate(R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable)((ImageView)footerView.findViewById(R.id.load_progressBar)).getDrawable();
			lv_more.addFooterView(footerView);
			showorhieFooterView(0);
		}
        
        // Retrying repeats getData with the same offset rule, so a failed first page is requested
        // again from offset 0.
        mReload_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getData();
			}
		});

	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		category = intent.getStringExtra("category");
		themeId = intent.getIntExtra("themeid", -1);
	}
	
	/**
	 * A full batch of 20 suggests more pages may exist: 20 or 40 shows the footer, while 0 or 13
	 * hides it. Once set, LOAD_MORE stays 1, so every later request uses the list size as its
	 * offset.
	 */
	void showorhieFooterView(int len){
		if(len!=0&&len%20==0){
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		}else{
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
	}
	private void getData() {
		mLoad_View.setVisibility(View.VISIBLE);
		mReload_Btn.setVisibility(View.GONE);
		if (!mAnimationDrawable.isRunning()) {
			mAnimationDrawable.start();
		}
		// The last two arguments are page size and offset. For example, after a first batch of 20
		// has set LOAD_MORE, the next request asks for 20 items starting at 20.
		new GetSocialInfoThread(this, themeId,this,20,LOAD_MORE==0?0:list.size()).start();
		title_text.setText(category);
	}


    
@Override
public void onBackPressed() {
	finish();
	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
}
	class BackClicklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
	@Override
	public void getsocilainfo(JSONObject jsonb) {
		// Runs when a request finishes. It first undoes the loading state, including loadFlags, so
		// a failed parse still allows the next load.
		mLoad_View.setVisibility(View.GONE);
		mAnimationDrawable.stop();
		((TextView)footerView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
		((RelativeLayout)footerView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
		footerAnimationDrawable.stop();
		loadFlags = false;
		JSONArray jsonArray=null;
			try {
				// A response without a "datas" array leaves the list as it was and shows the
				// reload button over the loading view.
				jsonArray = jsonb.getJSONArray("datas");
			} catch (JSONException e1) {
				e1.printStackTrace();
				mLoad_View.setVisibility(View.VISIBLE);
				mReload_Btn.setVisibility(View.VISIBLE);
				return;
			}
		/**解析json数据*/
		
		CommunityJSONHelper.getIntance().showCommunityDetailJsonArray(list, jsonArray);
		// Footer visibility depends on the size of this batch only, not the total held in list.
		showorhieFooterView(jsonArray.length());
		
		// Every entry in list is converted again on each response, so the new adapter holds all
		// pages, not just the latest one.
		ArrayList<SocialCircleInfo> mlist = new ArrayList<SocialCircleInfo>();
		for (int i = 0; i < list.size(); i++) {
			String firsttext=null;
			boolean isFirstText = true;
			final CommunityDetailInfo mInfo = list.get(i);
			SocialCircleInfo info = new SocialCircleInfo();
			info.title = mInfo.articletitle;
			// Drops everything from the last colon onward. For example, "12:30:45" becomes
			// "12:30".
			info.addtime = mInfo.addtime.substring(0,mInfo.addtime.lastIndexOf(":"));
			info.uid = mInfo.userid;
			info.wholetextmessage = mInfo.articlecontent;
			info.username = mInfo.username;
			info.userimgurl = mInfo.avatarimgurl;
			try {
				// articleimages is a JSON array of blocks. An exception stops parsing this
				// article's remaining blocks, but blocks already added are kept and the article is
				// still listed.
				JSONArray jsonArray2 = new JSONArray(mInfo.articleimages);
				for (int k = 0; k < jsonArray2.length(); k++) {
					JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
					MyReleaseInfo myReleaseInfo = new MyReleaseInfo();
					if (jsonObject2.getBoolean("isImage")) {
						// Images whose name ends in "_face" only set the cover URL and skip
						// imgList. Other images become viewtype 0 entries with their size.
						if (jsonObject2.getString("image").endsWith("_face")) {
							// 封面图不加入图片列表
							info.coverimgurl = mInfo.imagesroot
									+ jsonObject2.getString("image");
							continue;
						} else {
							myReleaseInfo.imgname = jsonObject2.getString("image");
							myReleaseInfo.imgpath = mInfo.imagesroot
									+ myReleaseInfo.imgname;
							myReleaseInfo.imgwidth = jsonObject2.getInt("width");
							myReleaseInfo.imgheight = jsonObject2.getInt("height");
							myReleaseInfo.viewtype = 0;
						}
					} else {
						// Only the first text block is kept for the preview. Every text block is
						// added to imgList as viewtype 1.
						if (isFirstText) {
							firsttext = jsonObject2.getString("text");
							isFirstText = false;
						}
						myReleaseInfo.text = jsonObject2.getString("text");
						myReleaseInfo.viewtype = 1;
						String align = jsonObject2.getString("align");
						if (align.equals("left")) {
							myReleaseInfo.gravity = Gravity.LEFT;
						} else if (align.equals("center")) {
							// Any other align leaves gravity unset.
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
			if (firsttext == null) {
				firsttext = "";
			}
			// The preview uses the first 7 characters with "<br>" removed, or cut at the first
			// other "<". For example, "ab<br>cdefg" gives "ab<br>c", which becomes "abc......".
			if (firsttext.length() > 7) {
				String substring = firsttext.substring(0, 7);
				if(substring.contains("<br>")){
					String[] strarray = substring.split("<br>");
					substring="";
					for(int k=0;k<strarray.length;k++){
						substring = substring.concat(strarray[k]);
					}
				}else if(substring.contains("<")){
					substring = substring.substring(0, substring.indexOf("<"));
				}
				// The ellipsis is appended in both branches, even when the text is shorter than 7
				// characters.
				info.textmessage = substring + "......";
			} else {
				String substring = firsttext;
				if(substring.contains("<br>")){
					String[] strarray = substring.split("<br>");
					substring="";
					for(int k=0;k<strarray.length;k++){
						substring = substring.concat(strarray[k]);
					}
				}
				info.textmessage = substring + "......";
			}
			info.commentnum = mInfo.articlereplynum;
			info.ispra = 0;
			info.chapterId = mInfo.articleid;
			info.pranum = mInfo.articlesupportnums;
			info.browsenum =mInfo.articleplaynums;
			info.replyfloorid = mInfo.replyfloorid;
			mlist.add(info);
		}
		// A new adapter replaces the old one on each response. setSelectionFromTop then puts back
		// the row and pixel offset recorded in onScrollStateChanged, so appending a page does not
		// jump to the top.
		lv_more.setAdapter(new ChapterListAdapter(MoreChapterActivity.this,mlist));
		lv_more.setSelectionFromTop(scrollPos, scrollTop);
	
	}
	/**
	 * Binds SocialCircleInfo previews to socialcircle_list rows, reusing recycled rows through a
	 * holder stored in each view's tag.
	 */
	class ChapterListAdapter extends BaseAdapter{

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
			Viewholder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.socialcircle_list, null);
				holder = new Viewholder();
				holder.title_text =(TextView)convertView.findViewById(R.id.title);
				holder.title_message = (TextView)convertView.findViewById(R.id.textmessage);
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.comment_text = (TextView)convertView.findViewById(R.id.conment_text);
				holder.pra_text = (TextView)convertView.findViewById(R.id.pranum_text);
				holder.ll_socialcircle = (LinearLayout)convertView.findViewById(R.id.ll_socialcircle);
				convertView.setTag(holder);
			}else{
				holder = (Viewholder)convertView.getTag();
			}
			// The cover loads through the shared ImageLoader with a default placeholder. Articles
			// without a "_face" image have a null cover URL.
			ImageLoader.getInstance().displayImage(mlist.get(position).coverimgurl, holder.img, ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default,true,true,false,ImageScaleType.IN_SAMPLE_INT,0));
			holder.title_text.setText(mlist.get(position).title);
			holder.title_message.setText(mlist.get(position).textmessage);
			holder.comment_text.setText( "" + mlist.get(position).commentnum);
			holder.pra_text.setText(mlist.get(position).pranum + "人觉得好");
			// A new listener is set on each bind so that a recycled row opens the article now
			// shown, not the one it showed before.
			holder.ll_socialcircle.setOnClickListener(new ItemClickListener(mlist.get(position)));
			return convertView;
		}
		private class Viewholder{
			private TextView title_text,title_message;
			private ImageView img;
			private TextView comment_text,pra_text;
			private LinearLayout ll_socialcircle;
		}
		/**
		 * Opens SocialChapterDataActivity, passing the chosen preview and this screen's category
		 * as its title.
		 */
		class ItemClickListener implements View.OnClickListener{
			SocialCircleInfo minfo;
			public ItemClickListener(SocialCircleInfo info){
				minfo = info;
			}
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext,SocialChapterDataActivity.class);
				intent.putExtra("detailinfo", minfo);
				intent.putExtra("title", category);
				mContext.startActivity(intent);
				
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 获取scrollY getChildaAt(i)中的i为摸个child在Layout中的index
				if (list.size() != 0) {
					// Records the first visible child's top offset in pixels, which is negative
					// when that row is partly scrolled off.
					View v = lv_more.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
				// 停止滑动
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 获取停止滑动时,第一个可见Item的position
					scrollPos = lv_more.getFirstVisiblePosition();
					// Both values come from onScroll and the total includes the footer. For
					// example, first visible 15 plus 6 visible equals a total of 21, so the last
					// row is on screen and the next page is loaded.
					if (visibleItemCount == totalItemCount
							&& footerView.getVisibility() == View.VISIBLE) {
						/**加载更多*/
						getMoreData();
					}
				}
	}
	private void getMoreData() {
		// Swaps the footer's prompt text for its loading indicator, then reuses getData, which now
		// requests at offset list.size().
		if (!loadFlags) {
			loadFlags = true;
			// 隐藏“点击加载”
			((TextView)footerView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);

			// 显示“加载更多，请稍后..”
			((RelativeLayout)footerView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
			footerAnimationDrawable.start();
			//开始异步加载数据
			getData();
		}
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the index just past the last visible row, which is compared with the total to
		// detect the bottom.
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
}
