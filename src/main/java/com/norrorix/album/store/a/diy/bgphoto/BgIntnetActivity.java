/*
 * Lets the user pick a background image from a server catalogue. On start it fetches the category
 * list, adds one button per category to bglin, and requests the first page of the first category.
 * A category button reloads its category from row 0, and the grid's last cell fetches the next
 * page. Each page response is appended to list, and the stored BGSELECT/bgselect flag tells the
 * callback whether to build a fresh adapter (message 10) or refresh the existing one (message 20).
 * Tapping an image stores its relative path and a flag under BGPHOTO, so the choice is already
 * saved when the screen closes.
 */
package com.norrorix.album.store.a.diy.bgphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diy.BgInfo;
import com.norrorix.album.store.bean.diy.BgSelectInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.video.normal.JsonDataUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BgIntnetActivity extends Activity implements View.OnClickListener{
	/**
	 * Static, so it is computed once per class load; every request here carries it as its tag.
	 */
	public static final String TAG = BgIntnetActivity.class.getSimpleName()+System.currentTimeMillis();
	private Context context;
	private TextView titleTv,operate_text;
	private RelativeLayout back_view,operate_view;
	/**
	 * Images of the current category: filled by Bg_Select_Data, emptied in place by downbg, and
	 * held by the same reference inside GvIntnetAdapter.
	 */
	private ArrayList<BgInfo> list = new ArrayList<BgInfo>();
	/**
	 * Categories in server order; each category button's view id is its index in this list.
	 */
	private ArrayList<BgSelectInfo> bglist = new ArrayList<BgSelectInfo>();
	private GvIntnetAdapter gAdapter;
	private GridView gv;
	private LinearLayout bglin;
	/**
	 * Holds the adapter position of the ticked image, or -1 before any tap.
	 */
	private int bgflag = -1;   //一个标识，用来判断选中背景图的状态
	private View replBtn;
	/**
	 * Paging state: startsize is the first row requested, indexsize the page size, and
	 * indexposition the index of the category being paged.
	 */
	private int startsize = 0;
	private int indexsize = 24;
	private int indexposition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg_intnet);
		context = this;
		// Reset so that the first page response counts as a fresh load rather than a load-more.
		FileStorageXML.saveXmlFile(context, "BGSELECT", "bgselect", false);
		getData();
		initView();
		addLinster();
	}
	
	void initView(){
		operate_text = (TextView) findViewById(R.id.operate_text);
		operate_text.setText("完成");
		titleTv = (TextView) findViewById(R.id.title_text);
		operate_view = (RelativeLayout) findViewById(R.id.operate_view);
		operate_view.setVisibility(View.VISIBLE);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		
		gv = (GridView) findViewById(R.id.bg_intnet_gv);
		// hvflag 1 switches to a three-column grid and to the _v cell layout in GvIntnetAdapter.
		if(JsonDataUtil.gethvflag()==1){
			gv.setNumColumns(3);
		}
		titleTv.setText(R.string.jm_intnet_photo);
		bglin = (LinearLayout) findViewById(R.id.bglin);
	}
	
	void addLinster(){
		operate_view.setOnClickListener(this);
		back_view.setOnClickListener(this);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileStorageXML.saveXmlFile(context, "BGPHOTO", "bgphoto_url",list.get(position).imgrelpath);   //保存网络背景图（相对路径）
				FileStorageXML.saveXmlFile(context, "BGPHOTO", "bgphoto_url_flag",true);   //保存调用背景图时的缓存flag
				// Only a visible cell can be un-ticked: e.g. bgflag 30 with first visible position
				// 27 gives child 3, while a scrolled-off cell gives null and is skipped.
				if(bgflag!=-1){
					// getChildAt 使用可见子项的下标，需要减去第一个可见位置
					View oldView = parent.getChildAt(bgflag - parent.getFirstVisiblePosition());
					if(oldView!=null){
						oldView.findViewById(R.id.bg_photo_layout_selectiv).setBackgroundResource(R.mipmap.ic_pictures_select_icon_unselected);
					}
				}
				view.findViewById(R.id.bg_photo_layout_selectiv).setBackgroundResource(R.mipmap.ic_pictures_select_icon_selected);
				bgflag=position;		
			}
	    });
	}
	
	
	void downbg(int id){
	
       // Removes from the front size() times, emptying list in place so the adapter's shared
       // reference sees the change.
       int c = list.size();
	  for(int i=0;i<c;i++){
		  list.remove(0);
	  }
	  if(gAdapter!=null){
		  gAdapter.notifyDataSetChanged();
	  }
	  
	  Map<String, String> map = new HashMap<String, String>();
	  // Requests the first page of category id; the button handler resets startsize to 0 before
	  // calling.
	  map.put("type", bglist.get(id).trpe);
	  map.put("startrow", ""+startsize);
	  map.put("querynum", ""+indexsize);
	  map.put("hvflag", ""+JsonDataUtil.gethvflag());
	  OkHttpUtils.post().url(Util.GetRightUrl("com_norrorix_Server/JMApi/ChapterBkImgAction_getBkImgsByType?",this)).params(map).tag(TAG).build().execute(new Bg_Select_Data());
	}
	
	@SuppressLint("ResourceAsColor")
	void newView(){
		if(bglist!=null){
			for(int i=0;i<bglist.size();i++){
				Button button = new Button(context);
				button.setText(bglist.get(i).name);
				// The index doubles as the view id so the click handler can find its category
				// again.
				button.setId(i);
				button.setTextSize(18);
				button.setPadding(40, 17, 60, 20);
				button.setBackgroundResource(R.color.white);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(replBtn!=null){
							replBtn.setBackgroundResource(R.color.white);
						}
						indexposition = view.getId();
						startsize = 0;
						downbg(view.getId());
						view.setBackgroundResource(R.color.index_red);
						replBtn = view;
					}
				});
				bglin.addView(button);
			}
			// Loads the first category at startsize 0 through the shared Bg_Select_Data callback,
			// without highlighting its button.
			if(bglist.size()!=0){
				 Map<String, String> map = new HashMap<String, String>();
				  map.put("type", bglist.get(0).trpe);
				  map.put("startrow", ""+startsize);
				  map.put("querynum", ""+indexsize);
				  map.put("hvflag", ""+JsonDataUtil.gethvflag());
				 OkHttpUtils.post().url(Util.GetRightUrl("com_norrorix_Server/JMApi/ChapterBkImgAction_getBkImgsByType?",this)).params(map).tag(TAG).build().execute(new Bg_Select_Data());
			}
		
		}
	}
	
	void gvView(){
		// Message 10 makes the handler build a new adapter over list.
		Message m = new Message();
		m.what=10;
		handler.sendMessage(m);
	}
	
	
	void rgvView(){
		Message m = new Message();
		m.what=20;
		handler.sendMessage(m);
	}
	
	void getData(){
		OkHttpUtils.post().url(Util.GetRightUrl("com_norrorix_Server/JMApi/ChapterBkImgAction_getBkImgDicts",this)).tag(TAG).build().execute(new Bg_Intnet_Data());
	}
	
	class Bg_Intnet_Data extends StringCallback{

		/**
		 * Errors are ignored, so a failed request leaves the category bar empty.
		 */
		@Override
		public void onError(Call call, Exception e) {		
		}

		@Override
		public void onResponse(String response) {
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray jsonArray = obj.getJSONArray("data");
				// Each entry needs name and type; a missing key throws JSONException, which is
				// only logged, newView is not reached, and entries already added stay in bglist.
				for(int i=0;i<jsonArray.length();i++){
						BgSelectInfo bs = new BgSelectInfo();
						bs.name = jsonArray.getJSONObject(i).getString("name");
						bs.trpe = jsonArray.getJSONObject(i).getString("type");
						bglist.add(bs);
				}
				newView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	void downbgsize(){
		// Advances one page, e.g. startsize 0 becomes 24, then 48, with the default page size.
		startsize = startsize+indexsize;
		
		Map<String, String> map = new HashMap<String, String>();
		  map.put("type", bglist.get(indexposition).trpe);
		  map.put("startrow", ""+startsize);
		  map.put("querynum", ""+indexsize);
		  map.put("hvflag", ""+JsonDataUtil.gethvflag());
		  // Marks the next response as a load-more so Bg_Select_Data refreshes the existing
		  // adapter instead of building a new one.
		  FileStorageXML.saveXmlFile(context, "BGSELECT", "bgselect", true);
		  OkHttpUtils.post().url(Util.GetRightUrl("com_norrorix_Server/JMApi/ChapterBkImgAction_getBkImgsByType?",this)).params(map).tag(TAG).build().execute(new Bg_Select_Data());
	}
	class Bg_Select_Data extends StringCallback{

		@Override
		public void onError(Call call, Exception e) {
		}

		@Override
		public void onResponse(String response) {
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray jsonArray = obj.getJSONArray("data");
				for(int i=0;i<jsonArray.length();i++){
					BgInfo bi = new BgInfo();
					bi.imgname = jsonArray.getJSONObject(i).getString("imgname");
					bi.imgid = jsonArray.getJSONObject(i).getString("imgid");
					bi.imgrelpath = jsonArray.getJSONObject(i).getString("imgrelpath");
					bi.imgurl = jsonArray.getJSONObject(i).getString("imgurl");
					// Appends rather than replaces; for a newly chosen category, downbg has
					// already emptied list.
					list.add(bi);
				}
				if(FileStorageXML.readXmlFile(context, "BGSELECT", "bgselect", false)){  //判断是否为加载更多，否则为点击分类后重新显示
					// After a load-more the flag is cleared again, so the next category load
					// builds a fresh adapter.
					rgvView();
					FileStorageXML.saveXmlFile(context, "BGSELECT", "bgselect", false);
				}else{
					gvView();
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	class GvIntnetAdapter extends BaseAdapter{
		private ArrayList<BgInfo> list;
		private Context context;
		public GvIntnetAdapter(Context context,ArrayList<BgInfo> list) {
		  this.list=list;	
		  this.context = context;
		}

		@Override
		public int getCount() {
			// One extra cell after the images holds the load-more button, so an empty category
			// still shows one cell.
			return list.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The trailing cell says there is no data when list is empty and otherwise offers the
			// next page.
			if(position==list.size()){
			   convertView =	LayoutInflater.from(context).inflate(R.layout.bg_photo_gv_load, null);
			   Button loadBtn = (Button) convertView.findViewById(R.id.bg_photo_load);
			   if(list.size()==0){
				   loadBtn.setText("该项没有相关数据");
			   }else{
				   loadBtn.setText("点击加载更多...");
			   }	   
			   loadBtn.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View arg0) {
						downbgsize();		
					}
				});
			}else{
				// convertView is not reused here; every call inflates a new cell.
				LayoutInflater inflater  =  LayoutInflater.from(context);	
				if(JsonDataUtil.gethvflag()==1){
				   convertView =	inflater.inflate(R.layout.bg_photo_gv_layout_v, null);	
				}else{
					 convertView =	inflater.inflate(R.layout.bg_photo_gv_layout, null);	
				}
				ImageView iv = (ImageView) convertView.findViewById(R.id.bg_photo_layout_iv);
				TextView tv = (TextView) convertView.findViewById(R.id.bg_photo_tv);
				tv.setVisibility(View.VISIBLE);
				tv.setText(list.get(position).imgname);
				DisplayImageOptions mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false,ImageScaleType.IN_SAMPLE_INT, 0);
				ImageLoader.getInstance().displayImage(list.get(position).imgurl, iv,mCoverOptions);	
			}
			return convertView;
		}
		
	}
	
	@Override
	public void onClick(View view) {
		// Both buttons only close the screen; the chosen background was stored when its cell was
		// tapped.
		switch (view.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.operate_view:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Created during construction, so it runs on the main thread; 10 rebuilds the adapter after a
	 * fresh load, and 20 refreshes it after a load-more.
	 */
	private Handler handler = new Handler(){
		  public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 10:
			   gAdapter = new GvIntnetAdapter(context, list);
			   gv.setAdapter(gAdapter);
			break;
		case 20:
			   gAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	};
  }; 

}
