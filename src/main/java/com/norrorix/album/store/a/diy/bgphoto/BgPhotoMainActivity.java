/*
 * Shows the background images of the current DIY project in a grid and lets the user replace one,
 * either with a local photo or with an image from the network list. Tapping a cell stores its
 * position in flag and opens a choice dialog, which starts the chosen picker screen. When this
 * activity restarts, it checks flags in the BGPHOTO XML store to find out what came back. A local
 * result (bgphoto_return, bgphoto_time) is copied into the DIY and recorder folders. A network
 * result (bgphoto_url_flag, bgphoto_url) is turned into a full URL. Both replace the list entry at
 * flag and are recorded through JsonDataUtil.addbgphoto.
 */
package com.norrorix.album.store.a.diy.bgphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ChildSoInfo;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.video.normal.JsonDataUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

/**
 * 功能：替换新背景主界面（相应布局）
 */
public class BgPhotoMainActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private TextView titleTv,operate_text;
	private GridView gv;
	private Button replace_button,reduction_button;
	private Context context;	
	private GvAdapter gvAdapter;
	private RelativeLayout back_view,operate_view;
	private ArrayList<ChildSoInfo> list = new ArrayList<ChildSoInfo>();
	private String mReocrderPath;
	/**
	 * Position of the selected grid cell, -1 until a cell is tapped; updateData and updateIntData
	 * replace the list entry at this index.
	 */
	private int flag = -1; // 选中项目
	/**
	 * time is the file name of a locally picked image and url is the relative path of a network
	 * image; both are read from the BGPHOTO store in onRestart.
	 */
	private String time,url;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Each flag is reset before its data is used, so a returned result is applied once even if
		// the activity restarts again. If both flags are set, the local result is applied first
		// and the network result then overwrites the same position.
		if(FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_return", false))
		{
			FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_return", false);
			time = FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_time","");
			updateData();
		}
		if(FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_url_flag",false))
		{
			FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_url_flag", false);
			url = FileStorageXML.readXmlFile(this, "BGPHOTO", "bgphoto_url","");
			updateIntData();
		}
		
	}
	
	private void updateIntData()
	{
		ChildSoInfo c = new ChildSoInfo();
		// The relative path is prefixed with the base URL for the bgimg folder, so the image
		// loader in getView fetches it remotely.
		c.fullbgface = Util.GetRightUrl1("jmcomicv2/moban/bgimg/",BgPhotoMainActivity.this)+url;
		// Removing and then inserting at the same index keeps the list size and the order of the
		// other cells unchanged.
		list.remove(flag);
		list.add(flag,c);
		gvAdapter.notifyDataSetChanged();
		// Type 2 marks a network image stored by its relative path; updateData passes type 1 for a
		// local file name.
		JsonDataUtil.addbgphoto(flag, 2, url);
	}
	
	
	private void updateData()
	{

		ChildSoInfo c = new ChildSoInfo();
		c.fullbgface = "file://"+FileCache.getIntance().getfilepath(BgPhotoMainActivity.this)+"bgphoto/"+time;
		// Remembers the file name per slot, under a key such as bgphoto2 for position 2.
		FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto"+flag, time);	
		// Copies into the DIY folder and into the per-user recorder folder, which is the same
		// folder passed to the network screen as mrecorderpath.
		FileHelper.getIntance().copyFile(FileCache.getIntance().getfilepath(BgPhotoMainActivity.this)+"bgphoto/"+time, ConstansInfo.getDIY_FILE(BgPhotoMainActivity.this)+time);
		FileHelper.getIntance().copyFile(FileCache.getIntance().getfilepath(BgPhotoMainActivity.this)+"bgphoto/"+time, ConstansInfo.getRECORDER_FILE(BgPhotoMainActivity.this)+ConstansInfo.getLoginuid()+"/"+time);
		list.remove(flag);
		list.add(flag,c);
		gvAdapter.notifyDataSetChanged();
		DiyData.getIntance().insertStringData(this, "sc_time", time);
		JsonDataUtil.addbgphoto(flag, 1, time);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg_photo_main);
		context = this;
		// getData must run before initView, because initView builds the adapter from list.
		getData();
		initView();
		addListener();
	}

	private void getData() {
		mReocrderPath = ConstansInfo.getRECORDER_FILE(BgPhotoMainActivity.this) + ConstansInfo.getLoginuid() + File.separator;
		list = JsonDataUtil.selectbgphoto();
		list = JsonDataUtil.updatebg(context, list);
	}

	private void addListener() {
		gv.setOnItemClickListener(this);
		replace_button.setOnClickListener(this);
		reduction_button.setOnClickListener(this);
		back_view.setOnClickListener(this);
		operate_view.setOnClickListener(this);
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.title_text);
		operate_text = (TextView) findViewById(R.id.operate_text);
		gv = (GridView) findViewById(R.id.bg_photo_gv);
		// hvflag 1 selects the vertical variant: three columns here, the _v cell layout in both
		// adapters, and bgphoto_v stored as true.
		if(JsonDataUtil.gethvflag() == 1)
		{
			gv.setNumColumns(3);
			FileStorageXML.saveXmlFile(context, "BGPHOTO", "bgphoto_v", true);
		}
		replace_button = (Button) findViewById(R.id.replace_button);
		reduction_button = (Button) findViewById(R.id.reduction_button);
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		operate_view = (RelativeLayout)findViewById(R.id.operate_view);
		// The operate view shows the accomplish text; like the back view, it only closes the
		// screen.
		operate_view.setVisibility(View.VISIBLE);
		gvAdapter = new GvAdapter(context, list);
		gv.setAdapter(gvAdapter);
		titleTv.setText(R.string.replace_new_bg_pip);
		operate_text.setText(R.string.jm_accomplish_str);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (flag != -1) {
			// getChildAt takes an index among the visible children, so the adapter position is
			// shifted by the first visible position. The result is null when the previously
			// selected cell has scrolled off screen, and then only the new cell is marked.
			if (parent.getChildAt(flag - parent.getFirstVisiblePosition()) != null) {
				parent.getChildAt(flag - parent.getFirstVisiblePosition())
						.findViewById(R.id.bg_photo_layout_selectiv)
						.setBackgroundResource(
								R.mipmap.ic_pictures_select_icon_unselected);
			}
		}
		view.findViewById(R.id.bg_photo_layout_selectiv)
				.setBackgroundResource(
						R.mipmap.ic_pictures_select_icon_selected);
		flag = position;
		showDialog();
	}
	
	void goLocalIntent()
	{
		//从本地选择
		DiyData.getIntance().insertBooleanData(BgPhotoMainActivity.this, "BgChange", true);
		Intent i = new Intent(BgPhotoMainActivity.this, PhotoMainActivity.class);
		i.putExtra("type", 1);
		// bgphoto_v and bgphotoflag are written as opposites: vertical projects get bgphoto_v true
		// and bgphotoflag false, all others the reverse.
		if(JsonDataUtil.gethvflag() == 1)
		{
			FileStorageXML.saveXmlFile(this,"BGPHOTO",
					"bgphoto_v", true);
			FileStorageXML.saveXmlFile(this,"BGPHOTO",
			"bgphotoflag", false);
		}
		else
		{
			FileStorageXML.saveXmlFile(this,"BGPHOTO",
					"bgphotoflag", true);
			FileStorageXML.saveXmlFile(this,"BGPHOTO",
					"bgphoto_v", false);
		}
	    startActivity(i);
	}
	
	void goIntnetIntent()
	{
		//要求拿到网络的背景
		DiyData.getIntance().insertBooleanData(BgPhotoMainActivity.this, "intentToUserScale", true);
		Intent p = new Intent(this,BgIntnetSActivity.class);
		// Hands the per-user recorder path built in getData to the network screen.
		p.putExtra("mrecorderpath", mReocrderPath);
		//标识从网络拿到背景
		FileStorageXML.saveXmlFile(this,"BGPHOTO",
				"bgphotoflag", true);
		startActivity(p);
	}
	
	void showDialog() {
		final NormalDialog dialog = new NormalDialog(BgPhotoMainActivity.this);
		dialog.setCloseBtnShow(true);
		dialog.setTitle(R.string.jm_background_str);
		String strValue = "选择路径可替换当前所选的背景图片。";
		dialog.setMessage(strValue);
		dialog.setPositiveButton(R.string.jm_local_photo,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从本地选择
				dialog.dismiss();
				goLocalIntent();
			}
		});
		dialog.setNegativeButton(R.string.jm_intnet_photo,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 要求拿到网络的背景
				dialog.dismiss();
				goIntnetIntent();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
		case R.id.operate_view:
			finish();
			break;
		case R.id.replace_button: {
			// Replace needs a selection first; with none, only a toast is shown.
			if (flag == -1) {
				Toast.makeText(BgPhotoMainActivity.this, "您未选中任何场景背景!",	Toast.LENGTH_SHORT).show();
			} else {
				showDialog();
			}
		}
			break;
		case R.id.reduction_button: {
			// After the stored backgrounds are deleted, message 10 makes the handler reload the
			// list and attach a fresh adapter.
			JsonDataUtil.deletebg();
			Toast.makeText(BgPhotoMainActivity.this, "背景图片已还原!",	Toast.LENGTH_SHORT).show();
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
			
		}
			break;
		}
	}
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 10:
            	// A new adapter is created instead of notifying the old one, because list now
            	// points to a new object while the old adapter still holds the previous list.
            	list = JsonDataUtil.selectbgphoto();
            	gvAdapter = new GvAdapter(context, list);
        		gv.setAdapter(gvAdapter);
                break;
            }
        }
    };

	/**
	 * Keeps its own reference to the list it is given. In-place edits of that list only need
	 * notifyDataSetChanged, but assigning a new list to the activity field needs a new adapter.
	 */
	class GvAdapter extends BaseAdapter {
		private Context context;
		private DisplayImageOptions mCoverOptions;
		private ArrayList<ChildSoInfo> list;

		public GvAdapter(Context context, ArrayList<ChildSoInfo> list) {
			this.context = context;
			this.list = list;
			mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default,true, true,
				false, ImageScaleType.IN_SAMPLE_INT, 0);
			// Stores the number of slots under bgphoto_flag every time an adapter is built.
			FileStorageXML.saveXmlFile(context, "BGPHOTO", "bgphoto_flag", list.size());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the image URI string rather than the ChildSoInfo.
			return list.get(position).fullbgface;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; every call inflates a fresh cell. A selection mark set
			// directly on a cell view in onItemClick therefore does not survive that cell being
			// rebuilt.
			LayoutInflater inflater = LayoutInflater.from(context);
			View view;

			if(JsonDataUtil.gethvflag() == 1)
			{
				view = inflater.inflate(R.layout.bg_photo_gv_layout_v, null);
			}
			else
			{
				view = inflater.inflate(R.layout.bg_photo_gv_layout, null);
			}
			// Hides the unselected marker in every cell.
			view.findViewById(R.id.bg_photo_layout_unselectiv).setVisibility(View.INVISIBLE);
			ImageView iv = (ImageView)view.findViewById(R.id.bg_photo_layout_iv);
			ImageLoader.getInstance().displayImage(list.get(position).fullbgface,iv, mCoverOptions);
			return view;
		}

	}

}
