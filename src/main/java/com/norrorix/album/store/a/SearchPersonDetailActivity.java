/*
 * Shows a user search screen: a submitted keyword is sent off the main thread by SearchTask, and
 * the JSON reply is turned into FriendInfo rows in a list. A first search resets paging state and
 * cancels any pending page fetch. OnScrollListenerImpl requests the next page, using the current
 * row count as the offset, when the user has dragged the list up and settled on the footer.
 * showJSON shares the LOAD_MORE and loadFlags fields with the scroll listener to tell a fresh
 * result from an appended page. The footer stays only while each reply holds a multiple of ten
 * rows.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.SearchUserAdapter;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPersonDetailActivity extends Activity implements View.OnClickListener{
	private RelativeLayout backView;
	private EditText searchEdit;
	private ImageView searchImage;
	ListView search_listView;
	private RelativeLayout loadView;
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	private ImageView reloadBtn;
	/**
	 * Backing list shared with searchAdapter; rows are only appended or cleared here, then the
	 * adapter is notified.
	 */
	private ArrayList<FriendInfo> searchList = new ArrayList<FriendInfo>();
	private SearchUserAdapter searchAdapter;
	/**
	 * True while the search box is empty; decides whether tapping the search icon clears the text.
	 */
	private boolean isBlank;
	/**
	 * 0 while the pending reply answers a new search, 1 while it answers a next-page fetch;
	 * showJSON branches on it.
	 */
	private int LOAD_MORE = 0;
	View footerView;
	String keyword = null;//关键字
	/**
	 * Set while a page fetch is in flight so the scroll listener does not start a second one;
	 * cleared on every page reply or failure.
	 */
	private boolean loadFlags = false;
	private SearchTask loadMoreTask;
	/**
	 * True from a touch drag until the list goes idle, so onScroll only tracks direction for user
	 * movement, including the fling that follows.
	 */
	private boolean isScroll = false;//判断是否滚动
	private boolean isPull = false;//判断是否上拉
	/**
	 * First visible position seen by the previous onScroll, used to tell the scroll direction.
	 */
	private int last = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_persondetail);
		initCurrentView();
		addEventListener();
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
	
	void initCurrentView(){
		loadImage = (ImageView) findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		search_listView = (ListView) findViewById(R.id.search_listView);
		backView = (RelativeLayout) findViewById(R.id.back_view);
		reloadBtn = (ImageView) findViewById(R.id.reload_btn);
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		footerView= this.getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
		search_listView.addFooterView(footerView);
		// The footer is added before setAdapter, so the list wraps the adapter and can later add
		// or remove the footer.
		searchAdapter = new SearchUserAdapter(searchList, this,"");
		search_listView.setAdapter(searchAdapter);
		search_listView.setVisibility(View.INVISIBLE);
		searchEdit = (EditText)findViewById(R.id.search_edit);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchImage = (ImageView)findViewById(R.id.search_image);
	}
	
	void addEventListener(){
		backView.setOnClickListener(this);
		reloadBtn.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Swaps the icon between search and clear, so the same image acts as a clear button
			// once text is present.
			@Override
			public void afterTextChanged(Editable s) {
				if("".equals(s.toString())){
					isBlank = true;
					searchImage.setImageResource(R.drawable.home_seach_icon);
				}else{
					isBlank = false;
					searchImage.setImageResource(R.drawable.home_seach_cancel_icon);
				}
			}
		});
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				// IME_NULL also covers the Enter key from a hardware keyboard; returning true
				// consumes the action.
				if((actionId==EditorInfo.IME_ACTION_SEARCH)||(actionId==EditorInfo.IME_NULL)){
					startSearchComic(searchEdit.getText().toString());
					isSearch = true;
		        }
				return isSearch;
			}
		});
		
		searchImage.setOnClickListener(this);
		
		search_listView.setOnScrollListener(new OnScrollListenerImpl());
	}

	void startSearchComic(String keyword){
		// The null check comes second, but equals on a null argument is false, so a null keyword
		// still reaches the prompt.
		if("".equals(keyword) || keyword==null){
			Toast.makeText(this, R.string.search_page_prompt_str, Toast.LENGTH_SHORT).show();
			return;
		}
		this.keyword = keyword;
		animationDrawable.start();
		loadView.setVisibility(View.VISIBLE);
		// Cancelling with false lets a running request finish, but a cancelled task skips
		// onPostExecute, so a stale page cannot be appended to the new results.
		if(loadMoreTask!=null){
			loadMoreTask.cancel(false);
			loadMoreTask = null;
		}
		loadFlags = false;
		// Offset "0" below and LOAD_MORE 0 make showJSON clear the list and treat the reply as a
		// first page.
		LOAD_MORE = 0;
		SearchTask searchTask = new SearchTask();
		searchTask.execute("http://www.app-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","100013","0",keyword);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			finish();
			break;
			
		case R.id.search_image:
			// Only clears when text is present; the text watcher then also resets the icon and
			// isBlank.
			if(!isBlank){
				searchEdit.setText("");
				isBlank = true;
			}
			break;
			
		case R.id.reload_btn:
			reloadBtn.setVisibility(View.INVISIBLE);
			// Repeats the last submitted keyword; if none was ever submitted, startSearchComic
			// shows the prompt instead.
			startSearchComic(keyword);
			break;
			
		default:
			break;
		}
		
	}
	
	void showJSON(String result){
		try {
			String userimgpath="";
			// A null result marks a failed request; during a page fetch the footer goes back to
			// its idle text and loadFlags is cleared, so dragging again retries.
			if(result==null){
				loadView.setVisibility(View.GONE);
				reloadBtn.setVisibility(View.VISIBLE);
				if(LOAD_MORE==1){
					loadFlags = false;
					footerView.findViewById(R.id.load_more_textView).setVisibility(View.VISIBLE);
					footerView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				}
				Toast.makeText(this, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject resobj = new JSONObject(result);
				int code = resobj.getInt("code");
				if(LOAD_MORE==0){
					// A code of 0 means the server refused; the earlier rows stay on screen
					// unchanged.
					if(code==0){
						Toast.makeText(this,R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray jsonArray = resobj.getJSONArray("datas");
					searchList.clear();
					// A previous search may have removed the footer, so it is restored before
					// deciding again.
					if(search_listView.getFooterViewsCount()==0){
						search_listView.addFooterView(footerView);
					}
					footerView.findViewById(R.id.load_more_textView).setVisibility(View.VISIBLE);
					footerView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
					if(jsonArray.length()==0){
						search_listView.setVisibility(View.INVISIBLE);
						search_listView.removeFooterView(footerView);
					}else{
						if(jsonArray.length()!=0){
							JSONObject pathResobj = resobj.getJSONObject("paths");
							userimgpath = pathResobj.getString("userimgpath");
						}
						// Fewer than a full page means no more data: 7 rows gives 7 % 10 = 7, so
						// the footer is removed and no further fetch can fire.
						if(jsonArray.length()%10 != 0){
							search_listView.removeFooterView(footerView);
						}
						showJSONArray(jsonArray,userimgpath);
						searchAdapter.notifyDataSetChanged();
					}
				}else{
					loadFlags = false;
					if(code==0){
						TextView loadMoreTextView = (TextView)footerView.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout)footerView.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.INVISIBLE);
						Toast.makeText(this,R.string.jm_server_busy_str, Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray resultArr = resobj.getJSONArray("datas");
					if(resultArr.length()!=0){
						JSONObject pathResobj = resobj.getJSONObject("paths");
						userimgpath = pathResobj.getString("userimgpath");
					}
					// A page of 10 keeps the footer, so the next fetch is sent with offset 20 once
					// these rows are appended.
					if(resultArr.length()==0 || resultArr.length()%10 != 0){
						search_listView.removeFooterView(footerView);
					}else{
						TextView loadMoreTextView = (TextView)footerView.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout)footerView.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.INVISIBLE);
					}
					showJSONArray(resultArr,userimgpath);
					searchAdapter.notifyDataSetChanged();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The avatar URL is built as base path + user id + "/" + file, e.g. "img/" with id 42 and
	 * "a.png" gives "img/42/a.png". A bad entry stops the loop, keeping the rows added before it.
	 */
	void showJSONArray(JSONArray jsonArray,String userimgpath){
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				FriendInfo friendInfo = new FriendInfo();
				friendInfo.faddress = jsonObject.getString("faddress");
				friendInfo.favatarimgurl = jsonObject.getString("favatarimgurl");
				friendInfo.fusername = jsonObject.getString("fusername");
				friendInfo.fuid = jsonObject.getInt("fuid");
				friendInfo.fsocialid =  jsonObject.getString("fsocialid");
				friendInfo.fusay = jsonObject.getString("fusay");
				friendInfo.fullfavatarimgurl = userimgpath+friendInfo.fuid+"/"+friendInfo.favatarimgurl;
				searchList.add(friendInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the request off the main thread and hands the raw reply string, or null on failure, to
	 * showJSON on the main thread.
	 */
	private class SearchTask extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			RemoteManager remoteManager = new RemoteManager();
			String result = remoteManager.getRemoteData(26,params);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The list is made visible on every reply, including failures and empty results,
			// before showJSON may hide it again.
			search_listView.setVisibility(View.VISIBLE);
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
			}
			loadView.setVisibility(View.GONE);
			showJSON(result);
			
		}
	}
	
	class OnScrollListenerImpl implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(isScroll){
				// A larger first visible position means the content moved up, i.e. the user is
				// pulling toward the end.
				if(firstVisibleItem>last){
					isPull = true;
				}else if(firstVisibleItem<last){
					isPull = false;
				}
				last = firstVisibleItem;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isScroll = false;
					int lastposition = search_listView.getLastVisiblePosition();
					// The footer sits at position searchList.size(), so this fires only when the
					// footer is the last visible item, the list is non-empty, the footer is still
					// attached, the last drag was upward and no fetch is pending.
					if(lastposition==searchList.size() && lastposition!=0 && search_listView.getFooterViewsCount()!=0 && isPull && !loadFlags){
						loadFlags = true;
						TextView loadMoreTextView = (TextView)view.findViewById(R.id.load_more_textView);
						RelativeLayout loadingLayout = (RelativeLayout)view.findViewById(R.id.loading_layout);
						loadMoreTextView.setVisibility(View.INVISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
						LOAD_MORE = 1;
						loadMoreTask = new SearchTask();
						// The current row count is the offset, so after 10 rows the server is
						// asked for rows starting at 10.
						loadMoreTask.execute("http://www.app-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","100013",searchList.size()+"",keyword);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScroll = true;
					break;
				default:
					break;
			}
		}
	}
}
