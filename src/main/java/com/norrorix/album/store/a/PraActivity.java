/*
 * Shows a paged list of users fetched from a remote server for the chapter id passed in the
 * intent, with a full-screen loader for the first page and a list footer for loading more.
 * onCreate reads the intent, builds the views, wires listeners and requests offset 0.
 * GetParAsyncTask fetches the JSON string off the UI thread, then onPostExecute hides the loader
 * and passes it to showJSON1. showJSON1 fills the shared list through showJSONArray and either
 * builds the adapter (LOAD_MORE 0) or notifies it (LOAD_MORE 1). The scroll listener starts the
 * next page when the footer comes into view, using loadFlags to avoid overlapping requests.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.DetailPraAdapter;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.utils.time.TimeRemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraActivity extends Activity implements View.OnClickListener {
	private TextView title_text;
	
	private ImageView loadImage;
	private ListView listView;
	
	private RelativeLayout back_view,
	                       load_view;
	private ImageView reload_btn;
	
	private AnimationDrawable animationDrawable,
	                          footerAnimationDrawable;
	private ArrayList<PraInfo> list = new ArrayList<PraInfo>();
	private View footerView;
	
	private DetailPraAdapter adapter;
	
	/**
	 * Set in initUI to 60dp in pixels; a top padding of minus this value collapses the footer so
	 * it takes no space.
	 */
	private int footerViewHeight = 0;
	
	/**
	 * True while a load-more request is in flight; set by the scroll listener and cleared in
	 * showJSON1, so idle scrolls don't start a second request.
	 */
	private boolean loadFlags = false;
	/**
	 * 0 selects the first-load path (clear list, full-screen loader, new adapter); the scroll
	 * listener sets it to 1, after which getCurrentData and showJSON1 append instead.
	 */
	private int LOAD_MORE = 0;
	
	// 0 selects the RemoteManager request, anything else the TimeRemoteManager one
	private int ismvortime = 0;
	
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_detailpra);
	  
	  
	  getIntentData();
	  initUI();
	  addEventListener();
	  getCurrentData(0);
  }
  
  void getIntentData(){
	  ismvortime = getIntent().getIntExtra("ismvortime",0);
  }
  
  
  
  /**
   * Callers pass list.size() as start_row, so the offset equals the number of entries already
   * shown. The two requests place the offset and user uid in swapped positions: third and fifth
   * arguments respectively for ismvortime 0, the reverse otherwise.
   */
  void getCurrentData(int start_row){
	  if(LOAD_MORE == 0){
		  list.clear();
		  load_view.setVisibility(View.VISIBLE);
		  loadImage.setVisibility(View.VISIBLE);
		  reload_btn.setVisibility(View.GONE);
		  animationDrawable.start();
	  }
	  
	  int user_uid = GetNormalInfo.getIntance().getUserUid(PraActivity.this);
	  
	  GetParAsyncTask parAsyncTask = new GetParAsyncTask();
	  
	  if(ismvortime == 0){
		  parAsyncTask.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/data_infos.json","1018", String.valueOf(start_row) + "",
			      getIntent().getStringExtra("chapterid"),user_uid+""
			     ); 			  
	  }else{
		  parAsyncTask.execute("http://www.server.example:8080/jmcomicv2/v2/appclient/data_infos.json","10000009", user_uid+"",
			      getIntent().getStringExtra("chapterid"),String.valueOf(start_row) + ""
			     );
	  }
   
	    
  }
  
  
 
   /**
    * A null result is treated as a network failure; a "code" of 0 as server busy. On the
    * first-load path a page of 10 entries shows the footer, while 7 entries, for example, hides it
    * with negative padding, ending paging.
    */
   void showJSON1(String result){
      try{
    	  
        String user_img_path = "";
		
		if(result == null){
			if(LOAD_MORE != 0){
				loadFlags = false;
				footerView.findViewById(R.id.load_more_textView).setVisibility(View.VISIBLE);
				footerView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			}
			reload_btn.setVisibility(View.VISIBLE);
			Toast.makeText(PraActivity.this, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
		}else{
			JSONObject resobj = new JSONObject(result);
			int code = resobj.getInt("code");
			
			if(LOAD_MORE == 0){
				if(code == 0){
					Toast.makeText(PraActivity.this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
				}else{
					
					JSONArray jsonArray = resobj.getJSONArray("datas");
					// The first-load path replaces the list rather than appending to it.
					list.clear();
					
					// The "paths" object is read only when entries exist, so an empty "datas"
					// array needs no "paths" key.
					if(jsonArray.length() != 0){
						JSONObject path_obj = resobj.getJSONObject("paths");
						user_img_path = path_obj.getString("userimgpath");
					}
					
					showJSONArray(jsonArray, user_img_path);
			
					// Creates a fresh adapter over the same list on every first-load response.
					showUI();
					
					// a full page of 10 entries means more may follow
					if(jsonArray.length() != 0 && jsonArray.length() % 10 == 0){
						footerView.setVisibility(View.VISIBLE);
						footerView.setPadding(0, 0, 0, 0);
					}else{
						footerView.setVisibility(View.GONE);
						footerView.setPadding(0, -footerViewHeight, 0, 0);
					}
				}
			}else{
				// Cleared before the code is checked so the next idle scroll can request again,
				// whether or not this page succeeds.
				loadFlags = false;
				if(code == 0){		
					TextView load_more_text = (TextView) footerView.findViewById(R.id.load_more_textView);
					RelativeLayout loading_layout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
					
					load_more_text.setVisibility(View.VISIBLE);
					loading_layout.setVisibility(View.INVISIBLE);
					
					Toast.makeText(PraActivity.this, R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
				}else{	
					JSONArray resultArr = resobj.getJSONArray("datas");
					
					if(resultArr.length() != 0){
						JSONObject path_obj = resobj.getJSONObject("paths");
						user_img_path = path_obj.getString("userimgpath");
					}
					
					// A full page puts the footer back to its "load more" text for the next
					// scroll; a short or empty page hides the footer, since no further page is
					// expected.
					if(resultArr.length() != 0 && resultArr.length() % 10 == 0){
						TextView load_more_text = (TextView) footerView.findViewById(R.id.load_more_textView);
						RelativeLayout loading_layout = (RelativeLayout) footerView.findViewById(R.id.loading_layout);
						
						load_more_text.setVisibility(View.VISIBLE);
						loading_layout.setVisibility(View.INVISIBLE);
						if(footerAnimationDrawable.isRunning()){
							footerAnimationDrawable.stop();
						}
					}else{
						footerView.setVisibility(View.GONE);
		    			footerView.setPadding(0, -footerViewHeight, 0, 0);
					}
					
					showJSONArray(resultArr, user_img_path);
					
					// The adapter holds the same list object that showJSONArray appended to, so
					// notifying is enough to show the new rows.
					adapter.notifyDataSetChanged();
				}								
			}
		}
		
      }catch (Exception e) {
    	  e.printStackTrace();
    	  // The reload button is offered only when the first page fails; a failed load-more keeps
    	  // the footer instead.
    	  if(LOAD_MORE == 0){
    		  reload_btn.setVisibility(View.VISIBLE);
    	  }
	}
      
  }

  
  
    /**
     * Appends one PraInfo per entry, building the photo URL by concatenation: a path "P/", uid 42
     * and avatar "a.jpg" give "P/42/a.jpg". A missing key throws and stops the loop, leaving the
     * entries parsed before it in the list.
     */
    void showJSONArray(JSONArray jsonArray, String user_img_path){
    	try {
    		for(int i = 0; i < jsonArray.length(); i++){
    			JSONObject obj = jsonArray.getJSONObject(i);
    			
    			PraInfo praInfo = new PraInfo();
    			
    			praInfo.avatarimgurl = obj.getString("avatarimgurl");
    			praInfo.fsusername = obj.getString("fsusername");
    			praInfo.uid = obj.getInt("uid");
    			praInfo.prafullheaduserphoto = user_img_path + praInfo.uid + "/" + praInfo.avatarimgurl;
    			praInfo.fansstatus = obj.getInt("fansstatus");
    			
    			list.add(praInfo);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    }
  
  
  void initUI(){
	  load_view = (RelativeLayout) findViewById(R.id.load_view);
	  loadImage = (ImageView) findViewById(R.id.loadImage);
	  animationDrawable = (AnimationDrawable) loadImage.getDrawable();
	  
	  reload_btn = (ImageView) findViewById(R.id.reload_btn);
	  
	  listView = (ListView) findViewById(R.id.listView);
	  listView.setDividerHeight(0);
	  footerView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
	  ImageView progress_load_img = (ImageView) footerView.findViewById(R.id.load_progressBar);
	  footerAnimationDrawable = (AnimationDrawable) progress_load_img.getDrawable();
	  DisplayMetrics dm = getResources().getDisplayMetrics();
	  // Converts 60dp to pixels; at density 2.0 this is 120.
	  footerViewHeight = (int) (60 * dm.density);
	  // Guards against adding the footer twice to the same ListView.
	  if(listView.getFooterViewsCount() == 0){
		  listView.addFooterView(footerView);
		  footerView.setVisibility(View.GONE);
		  footerView.setPadding(0, -footerViewHeight, 0, 0);
	  }
	  footerView.setVisibility(View.GONE);
	  
	  title_text = (TextView) findViewById(R.id.title_text);
	  back_view = (RelativeLayout) findViewById(R.id.back_view);
	  String title = getIntent().getStringExtra("title");
	  if(title.length() == 0){
		  title = "标题";
	  }
	  // The title extra is wrapped between the two fixed strings; an empty extra gets a default
	  // first.
	  title_text.setText("赞" + title + "的人");
  }
  
  
  void addEventListener(){
	  reload_btn.setOnClickListener(this);
	  back_view.setOnClickListener(this);
	  listView.setOnScrollListener(new OnScrollListenerImpl());
  }
  void showUI(){
	  adapter = new DetailPraAdapter(list, PraActivity.this);
	  listView.setAdapter(adapter);
  }
  
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(PraActivity.this);
		super.onPause();
	}
  
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_view:
			finish();
			break;
			
		case R.id.reload_btn:
			// Retries with the current list size as offset; after a failed first load the list was
			// cleared, so this is 0.
			getCurrentData(list.size());
			break;

		default:
			break;
		}
	}
  
  
   class OnScrollListenerImpl implements AbsListView.OnScrollListener{

	 @Override
	 public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	 }

	 @Override
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
            int LastVisiblePosition = listView.getLastVisiblePosition();
			 
			 // The footer sits right after the list rows, so with 10 entries it is at position 10;
			 // reaching it means the user scrolled to the end. The non-zero check skips an empty
			 // list.
			 if(LastVisiblePosition == list.size() && LastVisiblePosition != 0){
				 if(footerView.getVisibility() == View.VISIBLE && !loadFlags){
					loadFlags = true;
					
					// Looks inside the ListView, which contains the footer as a child.
					TextView load_more_text = (TextView) view.findViewById(R.id.load_more_textView);
					RelativeLayout loading_layout = (RelativeLayout) view.findViewById(R.id.loading_layout);
					
					load_more_text.setVisibility(View.INVISIBLE);
					loading_layout.setVisibility(View.VISIBLE);
					
					if(!footerAnimationDrawable.isRunning()){
						footerAnimationDrawable.start();
					}
					
					LOAD_MORE = 1;
					getCurrentData(list.size());
				 }
			 }
			break;

		default:
			break;
		}
		
	 }
	  
  }
  
  
  
  class GetParAsyncTask extends AsyncTask<String, Integer, String>{
	String result;  

	@Override  
	protected String doInBackground(String... params) {  
	  
	  // Runs on a background thread and picks the same manager that getCurrentData chose its
	  // arguments for.
	  if(ismvortime == 0){
		  RemoteManager rm = new RemoteManager(); 
		  result = rm.getRemoteData(68,params); 	  
	  }else{
		 TimeRemoteManager timeRemoteManager = new TimeRemoteManager(); 
		 result = timeRemoteManager.getRemoteData(2, params); 
	  }
	   
	  return result; //这里返回什么值，onPostExecute 就能收到什么值 
	}  
	  
	@Override  
	protected void onPostExecute(String result) {  
	  
		// Runs on the UI thread and hides the loader for every outcome before showJSON1 decides
		// what to show next.
		load_view.setVisibility(View.GONE);
		reload_btn.setVisibility(View.GONE);
		loadImage.setVisibility(View.GONE);
		if(animationDrawable.isRunning()){
			animationDrawable.stop();
		}
		showJSON1(result);
		     
	  super.onPostExecute(result); 
	}  
	  
	} 
  
  
  
}
