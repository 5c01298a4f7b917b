/*
 * Shows one work (a Comic record) on a detail page: a square cover, a header of text fields, a row
 * of liker avatars with a like button, and a paged comment list. Without isfrommessage the work is
 * read from HomeComicDao and the likes request starts at once; otherwise GetChapterAsyncTask
 * fetches the work, then AsyncCountTask fetches counts and its reply starts the likes request.
 * Each successful likes reply in AsyncZanTaskUtil starts the first comment page in
 * AsyncCommentTask, and scrolling to the footer requests further pages. The tasks share the comic
 * object, the static intance reference and ismvortime, which picks RemoteManager or
 * TimeRemoteManager and the order of request arguments.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.DiyCommentAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConcernCircleCommentInfo;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.cache.ImageLoaders;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.PraDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.HomeJSON;
import com.norrorix.album.store.utils.IntentUtils;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.utils.time.TimeRemoteManager;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that onClick serves both the back view and the like button
 * registered in addEventListener.
 */
public class HomeDiyInfoDetailActivity extends Activity implements View.OnClickListener{
	
	private ListView listView;
	private ImageView cover_image,loadImage,user_imageView;
	private RelativeLayout backView;
	private TextView title_text,intro_text,music_text,zhaungtai_text,fcname_text,ycname_text,commentcounttext,hengtiao;
	public TextView username;
	private Button zanbtn;
	/**
	 * The work being shown; it is set in onCreate from the database or after GetChapterAsyncTask,
	 * and every task callback dereferences it.
	 */
	private Comic comic = null;
	int iplayflag = 0;
	
	/**
	 * Set while a load-more comment request is pending so the scroll listener does not start a
	 * second one; cleared when that request returns null or in the load-more branch of
	 * showCommentJSON.
	 */
	private boolean loadFlags=false;
	/**
	 * 1 marks the next AsyncCommentTask as a load-more page, which skips the full-screen loader
	 * and appends instead of replacing; 0 means the first page.
	 */
	private int LOAD_MORE = 0;
	private RelativeLayout load_view;
	private LinearLayout pralayout,editView;
	private View headView,footerView;
	/**
	 * Set in onCreate to this instance; the inner tasks and click handlers use it as their
	 * Context.
	 */
	public static HomeDiyInfoDetailActivity intance;
	public Tencent mTencent;
	
	private ImageLoader imageLoader;
	private ImageLoaders imageLoaders;
	private DiyCommentAdapter adapter;
	private AnimationDrawable animationDrawable,footeranimationDrawable;
	private IntentUtils intentUtils;
	private WaitDialog praDialog;
	/**
	 * isfrommessage selects the data source in onCreate; types and markid are only forwarded to
	 * HomeJSON.showJSON; islineorpoint defaults to 2 when the extra is absent; footerViewHeight is
	 * the 60dp footer height in pixels, used as a negative top padding to collapse the footer.
	 */
	private int isfrommessage=0,footerViewHeight=0,chapterid=0,types=0,markid=0,ismvortime=0,islineorpoint=0;
	private String useravatimgurl="";//如果评论是本地取到的数据，comic里面没存用户头像地址，要从这个useravatimgurl里面拿
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detail_mydiyinfo_detail2);
		imageLoader=new ImageLoader(this);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		imageLoaders=new ImageLoaders(this, dm);
		intentUtils=new IntentUtils();
		// Must precede initUI, which inflates the header and footer with intance as the Context.
		intance=this;
		isfrommessage=getIntent().getIntExtra("isfrommessage", 0);
		chapterid=getIntent().getIntExtra("chapterid", 0);
		ismvortime=getIntent().getIntExtra("ismvortime", 0);
		islineorpoint=getIntent().getIntExtra("islineorpoint", 2);
		useravatimgurl=getIntent().getStringExtra("useravatimgurl");
		// initUI must run before addEventListener, which attaches listeners to the views it looks
		// up.
		initUI();
		addEventListener();
		if(isfrommessage==0){//从本地数据库取
			
			// The work is read synchronously here; an empty avatar name is replaced by the avatar
			// URL from the intent, stored in both fields so that show() treats it as present.
			comic=HomeComicDao.getInstan(intance).getSimpleComicInfo(chapterid,ismvortime,islineorpoint,intance);
			if(comic.avatarimgurl.length()==0){
				comic.fullheadimg=this.useravatimgurl;
				comic.avatarimgurl=this.useravatimgurl;
			}
		    // getZanData starts the likes request, whose success starts the first comment page;
		    // show() fills the header from the local values meanwhile.
		    getZanData();
		    show();
		}
		else{//从消息页面过来
			// types 1 and markid 15 are only passed on to HomeJSON.showJSON once the work arrives.
			types=1;
			markid=15;
			GetChapterAsyncTask getChapterAsyncTask=new GetChapterAsyncTask();
			// Both branches post to the same endpoint; only the action code and argument layout
			// differ, and the second also sends the current user's uid.
			if(ismvortime==0)
				getChapterAsyncTask.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","1008","0",String.valueOf(chapterid));
			else
				getChapterAsyncTask.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","10000004",GetNormalInfo.getIntance().getUserUid(intance)+"",String.valueOf(chapterid));
		}
	}
	
	//获取评论数和赞数
	void getZanAndCommentCount(){
		// Requests comment count, like state and like count for chapterid; AsyncCountTask hands
		// the reply to showZanCount. Called only from GetChapterAsyncTask after the work has
		// loaded.
		int uid = GetNormalInfo.getIntance().getUserUid(this);
		AsyncCountTask getcount = new AsyncCountTask();
		getcount.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","10181",chapterid+"",uid+"");
	}
	
	void showZanCount(String result){
		// Takes the first element of datas; a missing field or an empty array throws and is only
		// logged, leaving the header unchanged.
		try {
		    JSONObject obj = new JSONObject(result).getJSONArray("datas").getJSONObject(0);
		    comic.commentcount = obj.getInt("commentcount");
		    comic.supportstatus = obj.getInt("supportstate");
		    comic.supportcount = obj.getInt("supportcount");
		    show();
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	}
	
	/**
	 * 异步获取评论数和赞数
	 */
	class AsyncCountTask extends AsyncTask<String, Integer, String>{

		/**
		 * Hides the list and comment bar behind the full-screen loading animation while counts
		 * load.
		 */
		@Override
		protected void onPreExecute() {
			loadImage.setVisibility(View.VISIBLE);
			load_view.setVisibility(View.VISIBLE);
			if(!animationDrawable.isRunning()){
				animationDrawable.start();
			}
			listView.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			RemoteManager _remoteManager = new RemoteManager();
			return _remoteManager.getRemoteData(28,params);
		}
		@Override
		protected void onPostExecute(String result) {
			// The likes request starts before the count result is checked, so likes and comments
			// still load when the counts fail.
			getZanData();
			if(result==null){
				listView.setVisibility(View.GONE);
				editView.setVisibility(View.GONE);
				Toast.makeText(intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}
			else{
				// A reply that is not JSON or lacks code skips this check and still goes to
				// showZanCount, which logs the parse failure.
				try {
					JSONObject jsonObject=new JSONObject(result);
					int code=jsonObject.getInt("code");
					if(code == 0){
						listView.setVisibility(View.GONE);
						editView.setVisibility(View.GONE);
						Toast.makeText(intance, "服务器错误", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
				}
				showZanCount(result);
				super.onPostExecute(result);
			}
		}
	}
	
	
	//获取赞数据
	void getZanData(){
		// Requests the like list; in the first layout uid comes last after a literal 0, in the
		// second uid comes first and the 0 last.
		int uid = GetNormalInfo.getIntance().getUserUid(intance);
		AsyncZanTaskUtil getdata = new AsyncZanTaskUtil();
		if(ismvortime==0)
		  getdata.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","1018",0+"",chapterid+"",uid+"");
		else
		  getdata.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","10000009",uid+"",chapterid+"",0+"");
	}
	
	/**
	 * 异步获取评论列表
	 */
	class AsyncCommentTask extends AsyncTask<String, Integer, String>{

		/**
		 * The first page shows the full-screen loader; a load-more page relies on the footer
		 * spinner the scroll listener has already started.
		 */
		@Override
		protected void onPreExecute() {
			if(LOAD_MORE!=1){
				   loadImage.setVisibility(View.VISIBLE);
		           load_view.setVisibility(View.VISIBLE);
		           if(!animationDrawable.isRunning()){
		        	  animationDrawable.start();
		           }
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// ismvortime 0 uses RemoteManager and any other value TimeRemoteManager, each with its
			// own request code; the same split recurs in the other tasks.
			String _ajaxResult = null;              
			if(ismvortime==0){
			  RemoteManager _remoteManager = new RemoteManager();
			  _ajaxResult = _remoteManager.getRemoteData(22,params);
			}
			else{
			  TimeRemoteManager _remoteManager=new TimeRemoteManager();
			  _ajaxResult = _remoteManager.getRemoteData(6,params);
			}
			return _ajaxResult;
		}
		@Override
		protected void onPostExecute(String result) {
			// The loader is hidden and the list shown before the result is checked, so a failed
			// page still reveals the comments already listed.
			listView.setVisibility(View.VISIBLE);
			editView.setVisibility(View.VISIBLE);
			load_view.setVisibility(View.GONE);
			loadImage.setVisibility(View.GONE);
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
			}
			if(result==null){
				loadFlags=false;
				// With no loaded work (chapterid 0) the comment bar stays hidden; the footer is
				// collapsed by shifting it up by its own height instead of being removed from the
				// list.
				if(comic.chapterid==0){
			      editView.setVisibility(View.GONE);
				}
				footerView.setVisibility(View.GONE);
				footerView.setPadding(0,0-footerViewHeight,0,0);
				Toast.makeText(intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}
			else{
				// Unparseable replies fall through to showCommentJSON, which logs the error.
				try {
					JSONObject jsonObject=new JSONObject(result);
					int code=jsonObject.getInt("code");
					if(code == 0){
						footerView.setVisibility(View.GONE);
						footerView.setPadding(0,0-footerViewHeight,0,0);
						Toast.makeText(intance, "服务器错误", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
				}
				showCommentJSON(result);
				super.onPostExecute(result);
			}
		}
		
	}
	
	
	
	
	//显示评论数据
	void showCommentJSON(String result){
		try {
			// userimgpath stays empty when datas is empty, since paths is only read when there are
			// entries.
			String userimgpath="";
			JSONObject resobj = new JSONObject(result);
			if(result==null) 
			{
				listView.setVisibility(View.GONE);
				editView.setVisibility(View.GONE);
				Toast.makeText(intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}
			else{
				int code = resobj.getInt("code");
				// The first page replaces the comment list and builds a new adapter; the load-more
				// branch below appends and only notifies the existing adapter, so a first page
				// must have run before it.
				if(LOAD_MORE==0){
					if(code == 0){
						Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
					}
					else{
						
						JSONArray jsonArray = resobj.getJSONArray("datas");
						comic.commentList.clear();
						if(jsonArray.length()!=0)
							userimgpath = resobj.getJSONObject("paths").getString("userimgpath");
						// A page counts as full when its size is a nonzero multiple of 10: 10 rows
						// keep the footer to offer more, while 7 or 0 rows collapse it.
						if(jsonArray.length() % 10 == 0&&jsonArray.length()!=0){
							footerView.setVisibility(View.VISIBLE);
							footerView.setPadding(0,0,0,0);
						}
						else{
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0,0-footerViewHeight,0,0);
						}
						showJSONArray(jsonArray,userimgpath);
						// A new adapter is given the whole comic each time the first page is
						// reloaded, after the clear above.
						adapter =new DiyCommentAdapter(intance, comic,ismvortime,islineorpoint);
					    listView.setAdapter(adapter);
						
					}
				}
				else{
					// The load request is over however it ended, so the scroll listener may start
					// another.
					loadFlags=false;
					if(code == 0){//加载更多失败
						// Returns the footer to its idle state: text visible, spinner hidden and
						// its animation stopped.
						TextView load_more_textView=(TextView) footerView.findViewById(R.id.load_more_textView);
						RelativeLayout loading_layout=(RelativeLayout) footerView.findViewById(R.id.loading_layout);
						load_more_textView.setVisibility(View.VISIBLE);
						loading_layout.setVisibility(View.INVISIBLE);
						if(footeranimationDrawable.isRunning()){
							footeranimationDrawable.stop();
						}
						Toast.makeText(this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
					}
					else{
						JSONArray resultArr = resobj.getJSONArray("datas");
						if(resultArr.length()!=0)
						  userimgpath = resobj.getJSONObject("paths").getString("userimgpath");
						// Same full-page rule as the first page: another full page keeps the
						// footer and returns it to its idle text, while a short page collapses it
						// and ends paging.
						if(resultArr.length()!=0&&(resultArr.length() % 10 == 0)){
							TextView load_more_textView=(TextView) footerView.findViewById(R.id.load_more_textView);
							RelativeLayout loading_layout=(RelativeLayout) footerView.findViewById(R.id.loading_layout);
							load_more_textView.setVisibility(View.VISIBLE);
							loading_layout.setVisibility(View.INVISIBLE);
							if(footeranimationDrawable.isRunning()){
								footeranimationDrawable.stop();
							}
						}
						else{
							footerView.setVisibility(View.GONE);
							footerView.setPadding(0,0-footerViewHeight,0,0);
						}
						showJSONArray(resultArr,userimgpath);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Appends each entry to comic.commentList; the avatar path is userimgpath + uid + "/" + file
	 * name, so "p/", 42 and "a.jpg" give "p/42/a.jpg". A missing field stops the loop, and earlier
	 * entries stay added.
	 */
	void showJSONArray(JSONArray jsonArray,String userimgpath){
		try {
			for(int i=0;i<jsonArray.length();i++){
			  JSONObject obj=jsonArray.getJSONObject(i);
			  ConcernCircleCommentInfo commentInfo=new ConcernCircleCommentInfo();
			  commentInfo.content=obj.getString("content");
			  commentInfo.uid = obj.getInt("uid");
			  commentInfo.addtime = obj.getString("addtime");
			  commentInfo.fsuseravatarimgurl = obj.getString("fsuseravatarimgurl");
			  commentInfo.addip = obj.getString("addip");
			  commentInfo.fsusername = obj.getString("fsusername");
			  commentInfo.fstousername = obj.getString("fstousername");
			  commentInfo.fctouid = obj.getInt("fctouid");
			  commentInfo.commentfullheadphoto = userimgpath+commentInfo.uid+"/"+commentInfo.fsuseravatarimgurl;
			  comic.commentList.add(commentInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//显示赞数据
	void showJSON(String result){
		// Parses a like-list reply into comic.praList with the same path rule as comments, then
		// redraws the avatar row; a parse error after the clear leaves praList partly filled and
		// the row not redrawn.
		try {
			String userimgpath="";
			JSONObject jsonObject=new JSONObject(result);
			JSONArray jsonArray=jsonObject.getJSONArray("datas");
			if(jsonArray.length()!=0)
			  userimgpath = jsonObject.getJSONObject("paths").getString("userimgpath");
			comic.praList.clear();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject obj=jsonArray.getJSONObject(i);
				PraInfo praInfo=new PraInfo();
				praInfo.avatarimgurl=obj.getString("avatarimgurl");
				praInfo.fsusername=obj.getString("fsusername");
				praInfo.uid=obj.getInt("uid");
				praInfo.prafullheaduserphoto=userimgpath+praInfo.uid+"/"+praInfo.avatarimgurl;
				comic.praList.add(praInfo);
			}
			ChuLiPraUI();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the liker row from scratch: at most the first five avatars at 36dp with a 9dp left
	 * margin (108px and 27px at density 3), then a 30dp arrow when the list is non-empty. Called
	 * after every change to praList.
	 */
	void ChuLiPraUI(){
		pralayout.removeAllViews();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int size=comic.praList.size();
		if(size>5)
			size=5;
		for(int i=0;i<size;i++){
			final PraInfo praInfo=comic.praList.get(i);
			ImageView imageView=new ImageView(intance);
			LinearLayout.LayoutParams btns=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			btns.width=(int)(36*dm.density);
			btns.height=(int)(36*dm.density);
			btns.leftMargin=(int)(9*dm.density);
			imageView.setLayoutParams(btns);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping one's own avatar (uid non-zero and equal) sets ismyself and returns
					// to MainActivity with CLEAR_TOP; any other uid opens that user's page.
					int uids=GetNormalInfo.getIntance().getUserUid(intance);
					Intent intent=new Intent();
					if (praInfo.uid==uids&&uids!=0){
					  SharedPreferenceUtil.getInstance().setBooleanValue(intance,"ismyself",true);
					  intent=new Intent(intance,MainActivity.class);
					  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					else{
					  intent.setClass(intance, OtherUserChapterIdActivity.class);
					  intent.putExtra("otheruserid", praInfo.uid);	
					}
					startActivity(intent);
				}
			});
			// A null or empty avatar name shows the default head image instead of loading the
			// composed path.
			String avatarimgurl=praInfo.avatarimgurl;
			if(avatarimgurl==null)
				avatarimgurl="";
		    
			if(avatarimgurl.length()!=0)
			  imageLoader.DisplayImage(praInfo.prafullheaduserphoto,intance, imageView);
			else
			  imageView.setImageDrawable(getResources().getDrawable(R.drawable.normal_head_photo));
			
			pralayout.addView(imageView);
		}
		if(comic.praList.size()!=0){
			ImageView imageView=new ImageView(intance);
			LinearLayout.LayoutParams btns=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			btns.width=(int)(30*dm.density);
			btns.height=(int)(30*dm.density);
			btns.leftMargin=(int)(7*dm.density);
			imageView.setLayoutParams(btns);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.next));
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The arrow opens the full like list; chapterid is sent as a String while
					// ismvortime and islineorpoint are sent as ints.
					Intent intent=new Intent();
					intent.setClass(intance, PraActivity.class);
					intent.putExtra("curActivityName", title_text.getText().toString().trim());
				    intent.putExtra("title", comic.title);
				    intent.putExtra("ismvortime", ismvortime);
				    intent.putExtra("islineorpoint", islineorpoint);
				    intent.putExtra("chapterid", comic.chapterid+"");
					startActivity(intent);
				}
			});
			pralayout.addView(imageView);
		}
	}
	
	/**
	 * 异步获取赞列表信息
	 */
	class AsyncZanTaskUtil extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			// Only the local path shows the loader here; on the message path it is already showing
			// from the earlier tasks.
			if(isfrommessage==0){
		           loadImage.setVisibility(View.VISIBLE);
		           load_view.setVisibility(View.VISIBLE);
		           if(!animationDrawable.isRunning()){
		        	  animationDrawable.start();
		           }
		           listView.setVisibility(View.GONE);
		           editView.setVisibility(View.GONE);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String _ajaxResult = null;              
			if(ismvortime==0){
			  RemoteManager _remoteManager = new RemoteManager();
			  _ajaxResult = _remoteManager.getRemoteData(68,params);
			}
			else{
			  TimeRemoteManager _remoteManager=new TimeRemoteManager();
			  _ajaxResult = _remoteManager.getRemoteData(2,params);
			}
			return _ajaxResult;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				listView.setVisibility(View.GONE);
				editView.setVisibility(View.GONE);
				Toast.makeText(intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}
			else{
				try {
					JSONObject jsonObject=new JSONObject(result);
					int code=jsonObject.getInt("code");
					if(code == 0){
						listView.setVisibility(View.GONE);
						editView.setVisibility(View.GONE);
						Toast.makeText(intance, "服务器错误", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
				}
				// On success the first comment page (offset 0) is requested before the like list
				// is parsed; onPostExecute runs on the main thread, so showJSON finishes before
				// the comment task's result is delivered. The offset and chapterid swap places
				// between the two layouts.
				AsyncCommentTask getdata = new AsyncCommentTask();
				if(ismvortime==0)
				  getdata.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","1019",String.valueOf(0),comic.chapterid+"");
				else
				  getdata.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","10000008",comic.chapterid+"",String.valueOf(0));
				showJSON(result);
				super.onPostExecute(result);
			}
		}
	}
	
	
	/**
	 * Builds the list with the inflated header, which holds most detail views, and the load-more
	 * footer, which is attached once and starts collapsed by a negative top padding of
	 * footerViewHeight (120px at density 2).
	 */
	void initUI(){
		listView=(ListView)findViewById(R.id.listview);
		headView=LayoutInflater.from(intance).inflate(R.layout.layout_detail_mydiyinfo_detail2_head, null);
		footerView = LayoutInflater.from(intance).inflate(R.layout.jm_listview_load_more_item, null);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		footerViewHeight=(int)(60 * dm.density);
		listView.addHeaderView(headView);
		if(listView.getFooterViewsCount() == 0){
			listView.addFooterView(footerView);
			footerView.setPadding(0,0-footerViewHeight,0,0);
		}
		
		// Both loader images must hold AnimationDrawable drawables, since they are cast here.
		ImageView footerloadImage=(ImageView)footerView.findViewById(R.id.load_progressBar);
		footeranimationDrawable=(AnimationDrawable)footerloadImage.getDrawable();
		listView.setDividerHeight(0);
		editView=(LinearLayout)headView.findViewById(R.id.layout);
		commentcounttext=(TextView)headView.findViewById(R.id.commentcounttext);
		zanbtn=(Button)headView.findViewById(R.id.zanimageview);
		dm = getResources().getDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		hengtiao=(TextView)headView.findViewById(R.id.hengtiao);
		// The 0xAA alpha makes the divider line semi-transparent gray.
		hengtiao.setBackgroundColor(0XAA666666);
		
		cover_image=(ImageView)findViewById(R.id.cover_imageView);
		// Makes the cover square, with each side equal to the screen width in pixels.
		RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(screenWidth,screenWidth);
		cover_image.setLayoutParams(btnLp);
		backView=(RelativeLayout)findViewById(R.id.back_view);
		title_text=(TextView)findViewById(R.id.title_text);
		user_imageView=(ImageView)headView.findViewById(R.id.user_imageView);
		username=(TextView)headView.findViewById(R.id.username);
		intro_text=(TextView)headView.findViewById(R.id.intro_text);
		music_text=(TextView)headView.findViewById(R.id.music_text);
		zhaungtai_text=(TextView)headView.findViewById(R.id.zhaungtai_text);
		fcname_text=(TextView)headView.findViewById(R.id.fcname_text);
		ycname_text=(TextView)headView.findViewById(R.id.ycname_text);
		pralayout=(LinearLayout)headView.findViewById(R.id.pralayout);
		load_view=(RelativeLayout)findViewById(R.id.load_view);
		loadImage=(ImageView)findViewById(R.id.loadImage);
		animationDrawable=(AnimationDrawable)loadImage.getDrawable();
	}
	
	/**
	 * 数据显示
	 */
	void show(){
		// A failure from the cover loader falls back to the default cover; the other fields are
		// set from comic without null checks, except avatarimgurl.
		try {
			imageLoaders.DisplayImage(comic.fullcoverimg, this, cover_image);
		} catch (Exception e) {
			cover_image.setImageDrawable(getResources().getDrawable(R.drawable.jm_image_bg_default));
		}
		
		title_text.setText(comic.title);
		// Shows only the first 16 characters of addtime, so addtime needs at least that many.
		hengtiao.setText(comic.addtime.substring(0,16));
		username.setText(comic.username);
		if(comic.sharecontent.length()==0){
			intro_text.setVisibility(View.GONE);
		}
		intro_text.setText(comic.sharecontent);
		music_text.setText(comic.songname);
		fcname_text.setText(comic.fcname);
		ycname_text.setText(comic.ycname);
		// Any cpublic whose decimal form contains the digit 0, such as 0 or 10, shows the public
		// label; 1 shows not public.
		String flag=String.valueOf(comic.cpublic);
		if(flag.contains("0"))
			zhaungtai_text.setText("公开");
		else
			zhaungtai_text.setText("不公开");
		if(comic.avatarimgurl==null)
		  comic.avatarimgurl="";
		if(comic.avatarimgurl.length()==0)
		  user_imageView.setImageDrawable(getResources().getDrawable(R.drawable.normal_head_photo));
		else
		  imageLoader.DisplayImage(comic.fullheadimg, intance, user_imageView);
		// supportstatus 1 shows the liked icon; the count set below is later read back by
		// AddOrCancelPraAsyncTask as an integer.
		if(comic.supportstatus==1)
			zanbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.myself_haszan));
		else
			zanbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.mydiycancle_zan));
		zanbtn.setText(comic.supportcount+"");
		commentcounttext.setText("已有"+ comic.commentcount +"条评论");	
	}
	
	/**
	 * 异步获取动漫详细信息
	 */
	class GetChapterAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			// Shows the loader while the work is fetched on the message path.
			load_view.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.VISIBLE);
			if(!animationDrawable.isRunning()){
			  animationDrawable.start();
		    }
			listView.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String _ajaxResult = null;              
			if(ismvortime==0){
				  RemoteManager _remoteManager = new RemoteManager();
				  _ajaxResult = _remoteManager.getRemoteData(17,params);
				}
				else{
					TimeRemoteManager _remoteManager=new TimeRemoteManager();
					_ajaxResult = _remoteManager.getRemoteData(3,params);
				}
			
			return _ajaxResult;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				Toast.makeText(intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}
			else{
				try {
					JSONObject jsonObject=new JSONObject(result);
					int code=jsonObject.getInt("code");
					// Code 0 is a server error; an empty datas means the work was deleted and
					// closes the page.
					if(code == 0) {
						Toast.makeText(intance, "服务器忙", Toast.LENGTH_SHORT).show();
						return ;
					}
					JSONArray jsonArray=jsonObject.getJSONArray("datas");
					if(jsonArray.length()==0){
						Toast.makeText(intance, "该作品已经被删除", Toast.LENGTH_LONG).show();
						finish();
						return ;
					}
					else{
						if(jsonArray.length() > 0){
							// The three paths are passed with the records to HomeJSON.showJSON;
							// the comic is then read back from HomeComicDao instead of from the
							// comics list, and chapterid takes the stored value.
							JSONObject obj=jsonObject.getJSONObject("paths");
							String recorderfullpath=obj.getString("recorderfullpath");
							String comicpath=obj.getString("comicpath");
							String userimgpath=obj.getString("userimgpath");
							ArrayList<Comic> comics=new ArrayList<Comic>();
							HomeJSON.showJSON(jsonArray, comics,recorderfullpath,comicpath,userimgpath, intance,types,markid,ismvortime,islineorpoint);
							comic=HomeComicDao.getInstan(intance).getSimpleComicInfo(chapterid,ismvortime,islineorpoint,intance);
							chapterid=comic.chapterid;
							show();
							// Counts are fetched last; their reply starts the likes and then the
							// comments chain.
							getZanAndCommentCount();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				super.onPostExecute(result);
			}
			
		}
		
	}
	
	
	
	void addEventListener(){
		// Registers this activity for the like and back clicks, plus the paging scroll listener.
		zanbtn.setOnClickListener(this);
		backView.setOnClickListener(this);
		listView.setOnScrollListener(new OnScrollListenerImpl());
	}

	class OnScrollListenerImpl implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Subtracting 1 skips the header row: with 10 comments and the footer as the last
				// visible row (position 11), lastposition is 10, equal to the list size; size+1 is
				// also accepted.
				int lastposition=listView.getLastVisiblePosition()-1;
				//滚动到列表底部时加载更多评论
				if(lastposition==comic.commentList.size()||((lastposition-1)==comic.commentList.size())){
					// lastposition 0 means an empty list, a collapsed footer means no more pages,
					// and loadFlags blocks a second pending request.
					if(lastposition!=0&&footerView.getVisibility()==View.VISIBLE&&!loadFlags){
						loadFlags=true;
						TextView load_more_textView=(TextView) view.findViewById(R.id.load_more_textView);
						RelativeLayout loading_layout=(RelativeLayout) view.findViewById(R.id.loading_layout);
						load_more_textView.setVisibility(View.INVISIBLE);
						loading_layout.setVisibility(View.VISIBLE);
						if(!footeranimationDrawable.isRunning()){
							footeranimationDrawable.start();
						}
						// The offset sent is the number of comments already held, 10 after one
						// full page; the two layouts put it in different positions.
						LOAD_MORE=1;
						AsyncCommentTask getdata = new AsyncCommentTask();
						if(ismvortime==0)
						  getdata.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","1019",String.valueOf(comic.commentList.size()),comic.chapterid+"");
						else
						  getdata.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","10000008",comic.chapterid+"",String.valueOf(comic.commentList.size()));
					}
				}
				break;
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		// Reports resume and pause to the MobclickAgent analytics agent.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_view:
			finish();
			break;
		case R.id.zanimageview:
			String username=GetNormalInfo.getIntance().getUsername(intance);
			String scolid=GetNormalInfo.getIntance().getScolid(intance);
			// Without a stored username and scolid the like button goes to
			// IntentUtils.taketoUpdate instead of sending a request.
			if(username.length()==0||scolid.length()==0)
			    intentUtils.taketoUpdate(intance, title_text.getText().toString().trim());
			else{
				int uid=GetNormalInfo.getIntance().getUserUid(intance);
				// For ismvortime 0 only status 1 (unlike) and 0 (like) send anything; otherwise
				// status 0 likes and any other status unlikes, with 400 and 401 as the matching
				// operation codes on a different endpoint.
				if(ismvortime==0){
					if(comic.supportstatus==1){
						AddOrCancelPraAsyncTask addOrCancelPraAsyncTask=new AddOrCancelPraAsyncTask(2);
						addOrCancelPraAsyncTask.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/goperate.json",uid+"","2",comic.chapterid+"");
					}
					else if(comic.supportstatus==0){
						AddOrCancelPraAsyncTask addOrCancelPraAsyncTask=new AddOrCancelPraAsyncTask(1);
						addOrCancelPraAsyncTask.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/goperate.json",uid+"","1",comic.chapterid+"");
					}
				}
				else{
					if(comic.supportstatus==0){
						AddOrCancelPraAsyncTask addOrCancelPraAsyncTask=new AddOrCancelPraAsyncTask(1);
						addOrCancelPraAsyncTask.execute("http://www.comic-server.example:8080/jmcomicv2/v3/appclient/generalmanage.json",uid+"",comic.chapterid+"","400");
					}
					else{
						AddOrCancelPraAsyncTask addOrCancelPraAsyncTask=new AddOrCancelPraAsyncTask(2);
						addOrCancelPraAsyncTask.execute("http://www.comic-server.example:8080/jmcomicv2/v3/appclient/generalmanage.json",uid+"",comic.chapterid+"","401");
					}
				}
			}
			break;
		}
	}
	
	
	
	
	/**
	 * Sends a like or unlike and, on success, updates the in-memory comic, the button, the liker
	 * row and the local PraDao records.
	 */
	class AddOrCancelPraAsyncTask extends AsyncTask<String, Integer, String>{
		private int type;//1是点赞，2是取消点赞
		
		public AddOrCancelPraAsyncTask(int type){
			super();
			this.type=type;
		}

		@Override
		protected void onPreExecute() {
			String message="";
			if(type==1)
				message="正在点赞中...";
			else
				message="正在取消赞中...";
			// A new WaitDialog per request is kept in praDialog so onPostExecute can dismiss it.
			praDialog=new WaitDialog(intance);
			praDialog.setMessage(message);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String _ajaxResult=null;
			if(ismvortime==0){
				RemoteManager _remoteManager=new RemoteManager();
				_ajaxResult = _remoteManager.getRemoteData(29,params);	
			}
			else{
				TimeRemoteManager _remoteManager=new TimeRemoteManager();
				_ajaxResult = _remoteManager.getRemoteData(0,params);
			}
			return _ajaxResult;
		}

		@Override
		protected void onPostExecute(String result) {
			praDialog.dismiss();
			// The current count is parsed from the button text, which show() or an earlier run of
			// this task set to an integer.
			int count=Integer.valueOf(zanbtn.getText().toString().trim()).intValue();
			if(result==null){
				Toast.makeText(intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}
			else{
				try {
					JSONObject jsonObject=new JSONObject(result);
					// paths is read before code, so a reply without paths lands in the catch and
					// nothing is updated.
					String userimagepath=jsonObject.getJSONObject("paths").getString("userimgpath");
					int code=jsonObject.getInt("code");
					if(code == 0){
						Toast.makeText(intance, "服务器错误", Toast.LENGTH_SHORT).show();
						return;
					}
					// The new liker entry comes from the locally stored user record, not from the
					// reply.
					UserInfo userInfo=UserDao.getInstan(intance).readUser(GetNormalInfo.getIntance().getUserUid(intance));
					if(type==1){
						comic.supportstatus=1;
						PraInfo praInfo=new PraInfo();
						praInfo.uid=userInfo.uid;
						praInfo.avatarimgurl=userInfo.avatarimgurl;
						praInfo.prafullheaduserphoto=userimagepath+praInfo.uid+"/"+praInfo.avatarimgurl;
						praInfo.fsusername=userInfo.username;
						praInfo.ismvortime=ismvortime;
						praInfo.islineorpoint=islineorpoint;
						// Inserted at index 0 so the current user appears first in the row; the
						// stored like count becomes count+1.
						comic.praList.add(0,praInfo);
						zanbtn.setText((count+1)+"");
						zanbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.myself_haszan));
						ChuLiPraUI();
						PraDao.getInstan(intance).updatePraStatus(chapterid,ismvortime,islineorpoint,comic.supportstatus,count+1);
						PraDao.getInstan(intance).insertPraByLocal(praInfo,chapterid);
					}
					else if(type==2){//取消点赞
						comic.supportstatus=0;
						// Removes only the first entry with the user's uid; the count drops by one
						// whether or not an entry was found.
						for(int i=0;i<comic.praList.size();i++){
							if(comic.praList.get(i).uid==userInfo.uid){
								comic.praList.remove(i);
								break;
							}
						}
						zanbtn.setText((count-1)+"");
						zanbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.mydiycancle_zan));
						ChuLiPraUI();
						PraDao.getInstan(intance).updatePraStatus(chapterid,ismvortime,islineorpoint,comic.supportstatus,count-1);
						PraDao.getInstan(intance).deletePraByChapterId(chapterid,GetNormalInfo.getIntance().getUserUid(intance));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
			
		}
	}
	
	/**
	 * Converts full-width characters to half-width: the ideographic space 12288 becomes a normal
	 * space, and codes 65281 to 65374 shift down by 65248 onto ASCII 33 to 126, so full-width A
	 * (65313) becomes 65 'A'. Other characters are kept, and null input throws.
	 */
	public static String ToDBC(String input) {
		  char[] c = input.toCharArray();
		  for (int i = 0; i< c.length; i++) {
		     if (c[i] == 12288) {
		       c[i] = (char) 32;
		       continue;
		     }if (c[i]> 65280&& c[i]< 65375)
		        c[i] = (char) (c[i] - 65248);
		     }
		   return new String(c);
		 }
	
}
