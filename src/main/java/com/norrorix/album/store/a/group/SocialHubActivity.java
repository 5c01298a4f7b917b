/*
 * Builds the social hub screen: a set of tiles, each opening a filtered people list or another
 * social screen, while loading three lists of friend records in the background. On start it reads
 * the stored uid. If that uid is 0 it logs in first and resumes through handler message 100.
 * Otherwise it runs a chain of GetConcernAsyncTask requests for aid 1024, 1025 and 1026, in that
 * order, and showJSON turns each response into a list appended to listData. The back key needs a
 * second press within 1500 ms to close this screen and its parent.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.IntentUtils;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialHubActivity extends Activity implements View.OnClickListener {
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	private RelativeLayout load_view;
	
	private LinearLayout btn_group;
	private LinearLayout btn_luck;
	
	private RelativeLayout more_rl;
	private RelativeLayout single_lonely_rl;
	private RelativeLayout near_man_rl;
	private RelativeLayout same_city_rl;
	private RelativeLayout fishion_man_rl;
	private RelativeLayout single_rl;
	
	/**
	 * Stored user id. 0 means there is no account yet, which sends loading through login first. It
	 * is sent as text in every data request.
	 */
	public int uid=0;
	/**
	 * Gets one inner list per response that parses with a non-zero code. Failed responses add
	 * nothing, so an index here does not map to a fixed type; check FriendInfo.type instead.
	 */
	private ArrayList<ArrayList<FriendInfo>> listData;	
	private IntentUtils intentUtils;
	private GetNormalInfo normalInfo;
	private Toast toast=null;
	/**
	 * True from a first back press until message 13 arrives 1500 ms later.
	 */
	private boolean isExit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_social_hub);
		normalInfo= new GetNormalInfo();
		// init must run first because this call uses load_view and animationDrawable, which init
		// assigns.
		init();		
		getCurrentDataFromServer();
	}
	public void init(){
		loadImage = (ImageView) findViewById(R.id.loadImage);
		btn_group=(LinearLayout) findViewById(R.id.btn_group);
		btn_luck=(LinearLayout) findViewById(R.id.btn_luck);
		listData=new ArrayList<ArrayList<FriendInfo>>();
		intentUtils=new IntentUtils();
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		
		/*
    	 * 单身交友 
    	 * 附近的人
    	 * 同城
    	 * 达人
    	 * 单身
    	 * 更多
    	 */
		single_lonely_rl=(RelativeLayout) findViewById(R.id.single_lonely_rl);//单身交友
		near_man_rl=(RelativeLayout) findViewById(R.id.near_man_rl);//附近的人
		same_city_rl=(RelativeLayout) findViewById(R.id.same_city_rl);//同城
		fishion_man_rl=(RelativeLayout) findViewById(R.id.fishion_man_rl);//达人
		single_rl=(RelativeLayout) findViewById(R.id.single_rl);//单身
		more_rl = (RelativeLayout) findViewById(R.id.choose_view);//更多
		
		more_rl.setOnClickListener(this);
		btn_group.setOnClickListener(this);
		btn_luck.setOnClickListener(this);
		single_rl.setOnClickListener(this);
		fishion_man_rl.setOnClickListener(this);
		same_city_rl.setOnClickListener(this);
		near_man_rl.setOnClickListener(this);
		single_lonely_rl.setOnClickListener(this);
		
		// The layout must give loadImage an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Most tiles open SearchManShow with a condition code from 2 to 6 and a title. Only the
		// same-city tile checks login before opening it.
		switch (v.getId()) {

		case R.id.choose_view:// 更多
			Intent searchMan = new Intent(SocialHubActivity.this,
					SearchManNear.class);
			startActivity(searchMan);
			break;
		case R.id.single_lonely_rl: {// 单身交友
			Intent intentSingleLoney = new Intent(SocialHubActivity.this,
					SearchManShow.class);
			intentSingleLoney.putExtra("condition", 2);
			intentSingleLoney.putExtra("title", "单身交友");
			startActivity(intentSingleLoney);
		}
			break;
		case R.id.near_man_rl: {// 附近的人
			Intent intentNearMan = new Intent(SocialHubActivity.this,
					SearchManShow.class);
			intentNearMan.putExtra("condition", 3);
			intentNearMan.putExtra("title", "附近的人");
			startActivity(intentNearMan);
		}
			break;
		case R.id.same_city_rl: {// 同城
			// If the stored username or scolid is empty, this sends the user to taketoUpdate with
			// the hub label instead of the same-city list.
			if (isLogin()) {
				Intent intentSameCity = new Intent(SocialHubActivity.this,
						SearchManShow.class);
				intentSameCity.putExtra("condition", 4);
				intentSameCity.putExtra("title", "同城");
				startActivity(intentSameCity);
			} else {
				intentUtils.taketoUpdate(SocialHubActivity.this, "社交圈");
			}
		}
			break;
		case R.id.fishion_man_rl: {// 达人
			Intent intentFashionMan = new Intent(SocialHubActivity.this,
					SearchManShow.class);
			intentFashionMan.putExtra("condition", 5);
			intentFashionMan.putExtra("title", "达人");
			startActivity(intentFashionMan);
		}
			break;
		case R.id.single_rl: {// 单身
			Intent intentSingle = new Intent(SocialHubActivity.this,
					SearchManShow.class);
			intentSingle.putExtra("condition", 6);
			intentSingle.putExtra("title", "单身");
			startActivity(intentSingle);
		}
			break;
		case R.id.btn_luck:
			intent = new Intent(this, SocialHubRelationShipActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_group:
			intent = new Intent(this, GroupActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The uid is read again from storage. If it is still 0 the attempt is reported as a
			// network failure; otherwise the same request chain as getCurrentDataFromServer
			// starts.
			case 100: {
				uid = Integer.valueOf(normalInfo.getUserUid(SocialHubActivity.this));
				if (uid == 0) {
					load_view.setVisibility(View.GONE);
					Toast.makeText(SocialHubActivity.this, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
				} else {
					GetConcernAsyncTask task = new GetConcernAsyncTask(1);
					task.execute("http://www.app.example:8080/jmcomicv2/v2/appclient/data_infos.json", "1024", "0", uid + "", uid + "");
				}
			}
				break;
			case 13:
				// 双击退出的等待时间已过
				isExit = false;
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Shows the loading overlay, then either starts login (uid 0) or starts the first request in
	 * the chain. Its arguments are aid, start row 0 and the uid twice.
	 */
	public void getCurrentDataFromServer(){
		load_view.setVisibility(View.VISIBLE);
		animationDrawable.start();
		uid = Integer.valueOf(normalInfo
				.getUserUid(this));
		if (uid == 0) {
			// The handler is passed so the login task can report back. Case 100 there resumes
			// loading.
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler,this, 1);
			String IMEI = normalInfo.getimeiInfo(this);
			task.execute("http://www.app.example:8080/jmcomicv2/v1/user/login.json", IMEI+"@app.example", IMEI);
		}else{
			GetConcernAsyncTask task = new GetConcernAsyncTask(1);
			task.execute("http://www.app.example:8080/jmcomicv2/v2/appclient/data_infos.json", "1024", "0", uid + "", uid + "");
		}
	}
	/**
	 * type tags each request: 1, 2 and 3 fetch aid 1024, 1025 and 1026 in turn. The same value is
	 * copied into every FriendInfo parsed from that response.
	 */
	class GetConcernAsyncTask extends AsyncTask<String, Intent, String> {

		private int type;

		public GetConcernAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			RemoteManager manager = new RemoteManager();
			// showJSON treats a null result as a failed network call.
			return manager.getRemoteData(8, params);

		}

		@Override
		protected void onPostExecute(String result) {
			// The overlay is hidden when the first response arrives, while the later requests keep
			// running in the background.
			load_view.setVisibility(View.GONE);
			// The next request starts before this result is parsed and whatever it contains, so
			// one failed response does not stop the chain. Type 3 starts nothing further.
			if(type == 1){
				GetConcernAsyncTask task = new GetConcernAsyncTask(2);
				task.execute("http://www.app.example:8080/jmcomicv2/v2/appclient/data_infos.json", "1025", "0", uid + "", uid + "");
			}else if(type == 2){
				GetConcernAsyncTask task = new GetConcernAsyncTask(3);
				task.execute("http://www.app.example:8080/jmcomicv2/v2/appclient/data_infos.json", "1026", "0", uid + "", uid + "");
			}
			Log.i("qwe", "type = "+type);
			showJSON(result, type);
			super.onPostExecute(result);
		}
	}
	@Override
	public void onBackPressed() {
		if (!isExit) {
			isExit = true;
			if(toast == null){
				// The toast is created once, with the parent activity as its context, and reused.
				// Repeated presses then update one toast instead of stacking new ones.
				toast = Toast.makeText(getParent(), "", Toast.LENGTH_SHORT);
			}
			toast.setText(getResources().getString(R.string.setting_exit_click_double));
			toast.show();
			handler.sendEmptyMessageDelayed(13, 1500);
		} else {
			// A second press inside the 1500 ms window closes this screen and its hosting parent
			// together.
			toast.cancel();
			finish();
			getParent().finish();
		}
	}
	
	 /**
	  * Parses one response into FriendInfo records. A null result gives a network toast. Code 0
	  * gives a busy toast. Any exception, including one bad item, drops the whole page and also
	  * gives the busy toast.
	  */
	 void showJSON(String result , int type){
		try{
    		String userimgpath = "http://www.app.example:8080/jmcomicv2/avatarimgs/";
			if(result==null){
				load_view.setVisibility(View.GONE);
				Toast.makeText(SocialHubActivity.this, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject resobj = new JSONObject(result);
				int code = resobj.getInt("code");
					if (code == 0) {
						Toast.makeText(SocialHubActivity.this,
								R.string.jm_server_busy_str,
								Toast.LENGTH_SHORT).show();
					} else {
						JSONArray jsonArray = resobj.getJSONArray("datas");
						ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
						for(int i=0;i<jsonArray.length();i++){
							JSONObject obj = jsonArray.getJSONObject(i);
							FriendInfo info = new FriendInfo();
							info.status = obj.getInt("status");
							info.uid = obj.getInt("uid");
							info.fuid = obj.getInt("fuid");
							
							// avatarimgurl is read here and then replaced. Both URLs become the
							// base path plus fuid, "/" and favatarimgurl; for example fuid 42 with
							// "a.jpg" gives the base followed by "42/a.jpg".
							info.avatarimgurl = obj.getString("avatarimgurl");
		            		info.favatarimgurl =obj.getString("favatarimgurl");
		            		info.avatarimgurl=userimgpath+info.fuid+"/"+info.favatarimgurl;
		            		info.fullfavatarimgurl=userimgpath+info.fuid+"/"+info.favatarimgurl;
							info.username = obj.getString("username");
							info.fusername = obj.getString("fusername");
							info.type=type;
							list.add(info);
						}
						// The list is added only after every item parses, so listData never holds
						// a partial page.
						listData.add(list);
					}
			}
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SocialHubActivity.this,
					R.string.jm_server_busy_str,
					Toast.LENGTH_SHORT).show();
		}
	}
	//是否是登录状态
	public boolean isLogin(){
		 // Logged in means both the stored username and scolid are non-empty. Either one empty
		 // returns false.
		 String username =normalInfo.getUsername(SocialHubActivity.this);
		 String scolid =normalInfo.getScolid(SocialHubActivity.this);
		 if(username.length()==0||scolid.length()==0){
			return false; 
		 }
		return true; 
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // The analytics agent pairs this call with onPause to time each visit to the screen.
	        MobclickAgent.onResume(this);
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }

}
