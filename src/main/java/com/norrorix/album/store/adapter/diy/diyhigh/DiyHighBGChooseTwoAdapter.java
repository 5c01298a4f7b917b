/*
 * Backs a list of DIY template entries: each row shows the entry's cover image from the local
 * model folder, and a click starts a file download chosen by the constructor's type code. For 1101
 * (style) and 1100 (background), `handler` copies the single downloaded file into the temp style
 * or background path named after the current scene, then closes this screen and the first chooser.
 * For 1102 (new page), the entry is appended to the index file, its style file is downloaded
 * through `handler2`, and a background path derived from that download is fetched next. After
 * that, a dialog reports the page's best photo count. The shared `waitDialog` field is replaced on
 * each click and dismissed by whichever handler receives the result.
 */
package com.norrorix.album.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighBGChooseOneActivity;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighPhotoCategoryActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.diy.diyhigh.DownloadSingleScene;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyHighBGChooseTwoAdapter extends BaseAdapter {
	
	/** 主activity */
	private Activity activity;
	
	/** 漫画模板总路径 */
	private String mCOMIC_MODEL;
	/** 存储模板so的路径 */
	private String mTEMP_FILE;
	/** 背景模板so路径 */
	private String mTEMP_BG_FILE;
	/** 样式模板so路径 */
	private String mTEMP_STYLE_FILE;
	
	/** 缓存工具 */
	DisplayImageOptions options;
	
	/**
	 * The constructor replaces this with the caller's list, so the adapter reads the caller's list
	 * directly.
	 */
	ArrayList<DiyHighSpectacleSoInfo> list = new ArrayList<DiyHighSpectacleSoInfo>();
	
	/** 等待的定义 */
	WaitDialog waitDialog;

	/**
	 * Selects the click listener in getView; in MyLayoutClickImpl a value other than 1100 or 1101
	 * makes a click do nothing.
	 */
	private int type;

	/**
	 * @param type
	 * 1101-样式
	 * 1100-背景
	 * 1102-新页
	 */
	public DiyHighBGChooseTwoAdapter(ArrayList<DiyHighSpectacleSoInfo> list,
			Activity activity, int type) {
		super();
		this.list = list;
		this.activity = activity;
		
		// Resolved once from the activity; later paths are built by plain concatenation, e.g.
		// mCOMIC_MODEL + info.bgface for the cover.
		mCOMIC_MODEL = ConstansInfo.getCOMIC_MODEL(activity);
		mTEMP_FILE = ConstansInfo.getTEMP_FILE(activity);
		mTEMP_BG_FILE = ConstansInfo.getTEMP_BG_FILE(activity);
		mTEMP_STYLE_FILE = ConstansInfo.getTEMP_STYLE_FILE(activity);
		
		this.type = type;
				
		// Rows still loading or failing show the default background drawable.
		options=ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true,false,false,ImageScaleType.NONE, 0);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DiyHighSpectacleSoInfo info = list.get(position);

		ViewHolder vh;
		// Only a fresh row is inflated and looked up; recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_scene_show_item, null);
			vh.sceneImageView = (ImageView) convertView.findViewById(R.id.scene_cover_imageView);
			vh.nameTextView = (TextView) convertView.findViewById(R.id.scene_name_textView);
			vh.chooseImageView = (ImageView) convertView.findViewById(R.id.choose_imageView);
			vh.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		String picPath = mCOMIC_MODEL + info.bgface;
		
		// Wrapping the local path as a file URI makes ImageLoader read the cover from disk rather
		// than the network.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(picPath), vh.sceneImageView, options);
		
		// Name and choose marker are hidden on every row, recycled or new.
		vh.nameTextView.setVisibility(View.GONE);
		vh.chooseImageView.setVisibility(View.GONE);

		// The listener is set on every bind because a recycled row still holds the listener for
		// the entry it showed before.
		if(type==1102){
			vh.layout.setOnClickListener(new DownloadNewPage(info));
		}else {
			vh.layout.setOnClickListener(new MyLayoutClickImpl(info));
		}

		return convertView;
	}
	
	/** 把列表中的项目加入模板文件 */
	private void addItemInMainSo(DiyHighSpectacleSoInfo info){
		// The index file name comes from the "DiyMV" preferences; its content must be JSON with a
		// "datas" array, otherwise the JSONException is printed and the file is left unchanged.
		String indexsofile = FileStorageXML.readXmlFile(activity, "DiyMV", "diy_indexsofile", "");
		String so = FileStorageSD.readSDcardFile(mTEMP_FILE+indexsofile);
		try {
			JSONObject obj = new JSONObject(so);
			JSONArray mArray = obj.getJSONArray("datas");
			//添加一个新的项目
			JSONObject object=new JSONObject();
			object.put("times", info.times);
			object.put("transindex", info.transindex);
			object.put("transtime", info.transtime);
			object.put("flag", info.flag);
			object.put("bgface", info.bgface);
			object.put("bg", info.bg);
			object.put("style", info.style);
			//加入数组
			mArray.put(mArray.length(), object);
			
			so=obj.toString();
			// The whole object is written back, replacing the previous file content.
			FileStorageSD.saveFileString(mTEMP_FILE+indexsofile, so);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 保存view */
	class ViewHolder {
		/** 图片view */
		public ImageView sceneImageView;
		/** 名字view */
		public TextView nameTextView;
		/** 选择的view */
		public ImageView chooseImageView;
		public RelativeLayout layout;
	}
	
	/**
	 * Click handling for the style (1101) and background (1100) lists.
	 */
	class MyLayoutClickImpl implements View.OnClickListener {
		private DiyHighSpectacleSoInfo info;
		
		public MyLayoutClickImpl(DiyHighSpectacleSoInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// The server path and the local folder use the same suffix, e.g. style "a/b/" with
			// file "s.so" requests ".../moban/model/a/b/s.so" and stores it as mCOMIC_MODEL +
			// "a/b/" + "s.so".
			if(type == 1101){
				waitDialog = new WaitDialog(activity);
				waitDialog.setMessage(R.string.jm_download_style_dialog_str);
				//从网络端获取该so文件
				String url = Util.GetRightUrl1("jmcomicv2/", activity)+"moban/model/"+info.style+info.file;
				//下载到的路径
				String src = mCOMIC_MODEL + info.style;
				//下载的文件名
				String name = info.file;
				// The code 10022 is read back from the result map in `handler` to pick the style
				// branch; 10021 below picks the background branch.
				DownloadSingleScene downloadSingleScene = new DownloadSingleScene(activity, handler, url, src, name, 10022);
				downloadSingleScene.start();
			}else if(type == 1100){
				waitDialog = new WaitDialog(activity);
				waitDialog.setMessage(R.string.jm_download_background_dialog_str);
				//从网络端获取该so文件
				String url = Util.GetRightUrl1("jmcomicv2/", activity)+"moban/model/"+info.bg+info.file;
				//下载到的路径
				String src = mCOMIC_MODEL + info.bg;
				//下载的文件名
				String name = info.file;
				DownloadSingleScene downloadSingleScene = new DownloadSingleScene(activity, handler, url, src, name, 10021);
				downloadSingleScene.start();
			}
			
		}

	}
	
	/**
	 * Receives results of single style or background downloads: -10000 reports failure, 10000
	 * carries a map with "src", "name" and "type".
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case -10000:
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				Toast.makeText(activity, "文件数据下载失败，请检查您的网络", Toast.LENGTH_LONG).show();
				break;

			case 10000:// 单个样式或背景下载成功监听
				// The current scene name decides the target file: for scene "3" a style goes to
				// mTEMP_STYLE_FILE + "s3.so" and a background to mTEMP_BG_FILE + "3.so".
				String scenename=FileStorageXML.readXmlFile(activity, "DiyMV", "nowscenename", "");
				Map<String, Object> uploadMap = new HashMap<String, Object>();
				uploadMap =(Map<String, Object>) msg.obj;
				String src = (String) uploadMap.get("src");
				String name = (String) uploadMap.get("name");
				int types=(Integer)uploadMap.get("type");
				if(types==10022){
					FileHelper.getIntance().copyFile(src + name, mTEMP_STYLE_FILE + "s"+scenename+".so");
				}else if(types==10021){
					FileHelper.getIntance().copyFile(src + name, mTEMP_BG_FILE +scenename+ ".so");
				}
				// Runs even when the type matches neither branch, so the screen still closes.
				finishView(types);
				break;
			}
		}
	};
	
	//把新页下载下来
	Handler handler2 = new Handler() {
		// Chains the new-page downloads: the style result arrives as 10000, then the background
		// result as 10010.
		public void handleMessage(android.os.Message msg) {
			// Read on every message, so both copies use the scene name current at that moment.
			String scenename=FileStorageXML.readXmlFile(activity, "DiyMV", "nowscenename", "");
			switch (msg.what) {
			case -10000:
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				Toast.makeText(activity, "文件数据下载失败，请检查您的网络", Toast.LENGTH_LONG).show();
				break;
			//下载样式so文件，把so文件处理到相应文件夹下，再下载对应的背景
			case 10000:
				Map<String, Object> uploadMap = new HashMap<String, Object>();
				uploadMap =(Map<String, Object>) msg.obj;
				String src = (String) uploadMap.get("src");
				String name = (String) uploadMap.get("name");
				FileHelper.getIntance().copyFile(src + name, mTEMP_STYLE_FILE + "s"+scenename+".so");
				
				//样式复制成功后就获取样式对应的背景文件
				String bgpath=getBGpath(src);
				// An empty result means the style path had fewer than three segments; the flow
				// stops with a toast and the wait dialog stays up.
				if(bgpath.length()!=0){
					waitDialog.setMessage(R.string.jm_download_background_dialog_str);
					// Every background for a new page is fetched as the file "s.so" inside the
					// derived folder.
					String url = Util.GetRightUrl1("jmcomicv2/", activity)+"moban/model/"+bgpath+"s.so";
					String bgsrc = mCOMIC_MODEL + bgpath;
					String bgname = "s.so";
					// Posting to handler2 again brings the background result back here for the
					// final step.
					DownloadSingleScene downloadSingleScene = new DownloadSingleScene(activity, handler2, url, bgsrc, bgname, 1102);
					downloadSingleScene.start();
				}else{
					Util.toastMessage(activity, "文件下载失败！！！");
				}
				break;
			//下载背景so文件，关闭Dialog，把so文件处理到相应文件夹下
			case 10010:
				// The wait dialog is dismissed before copying, so the final dialog replaces it.
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				Map<String, Object> uploadBGMap = (Map<String, Object>) msg.obj;
				String src_bg = (String) uploadBGMap.get("src");
				String name_bg = (String) uploadBGMap.get("name");
				FileHelper.getIntance().copyFile(src_bg + name_bg, mTEMP_BG_FILE +scenename+ ".so");
				//获取当前页最佳的照片数
				final int perfectPic=StartDiyHighActivityUtils.getInstant().prefectPicNum(mTEMP_STYLE_FILE,""+scenename);
				String str;
				// A count of zero means the page takes no photos, so the user is told to add
				// photos on the next page instead.
				if(perfectPic==0){
					str="当前页不可添加照片，请到下一页再添加照片。";
				}else{
					str="高级DIY可以添加多个页，当前第"+scenename+"页"+perfectPic+"张照片效果最佳。";
				}
				//显示dialog
				final NormalDialogTo mDialogTo = new NormalDialogTo(activity);
				mDialogTo.setMessage(str);
				mDialogTo.setTitle("温馨提示");
				// With zero photos both choosers close and 10021 is stored as "whichActivity";
				// otherwise the photo category screen opens with "from" set to 10012.
				mDialogTo.setNegativeButton("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(perfectPic==0){
							if (DiyHighBGChooseOneActivity.instant != null) {
								DiyHighBGChooseOneActivity.instant.finish();
							}
							FileStorageXML.saveXmlFile(activity, "DiyMV", "whichActivity", 10021);
							activity.finish();
							activity.overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						}else{
							Intent intent = new Intent(activity, DiyHighPhotoCategoryActivity.class);
							intent.putExtra("from", 10012);
							mDialogTo.dismiss();
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
				});
				break;
			}
		}
	};
	
	/**
	 * Keeps the third-from-last and last path segments around "bg": "/sd/model/cat/style/item/"
	 * splits (trailing empty dropped) into ["", "sd", "model", "cat", "style", "item"], giving
	 * "cat/bg/item/".
	 */
	private String getBGpath(String path){
		String bgpath="";
		String[] strings=path.split("\\/");
		if(strings.length>=3){
			bgpath=strings[strings.length-3]+"/bg/"+strings[strings.length-1]+"/";
		}
		return bgpath;
	}
	/** 结束页面 */
	private void finishView(int types){
		// The stored download code records which kind of file was chosen, as the "whichActivity"
		// key.
		FileStorageXML.saveXmlFile(activity, "DiyMV", "whichActivity", types);// 跳哪个activity
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		// The first chooser is reached through its static instance, so both chooser screens close
		// together.
		if (DiyHighBGChooseOneActivity.instant != null) {
			DiyHighBGChooseOneActivity.instant.finish();
		}
		activity.finish();
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	
	/**
	 * Click handling for the new-page list (1102).
	 */
	class DownloadNewPage implements View.OnClickListener {
		private DiyHighSpectacleSoInfo info;
		
		public DownloadNewPage(DiyHighSpectacleSoInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			waitDialog = new WaitDialog(activity);
			waitDialog.setMessage(R.string.jm_download_style_dialog_str);
			// The entry is written to the index before the download starts, so it stays there even
			// if the download fails.
			addItemInMainSo(info);
			//从网络端获取该so文件
			String url = Util.GetRightUrl1("jmcomicv2/", activity)+"moban/model/"+info.style+info.file;
			//下载到的路径
			String src = mCOMIC_MODEL + info.style;
			//下载的文件名
			String name = info.file;
			// handler2 does not read the type from the result map, so this code has no effect on
			// its branches.
			DownloadSingleScene downloadSingleScene = new DownloadSingleScene(activity, handler2, url, src, name, 10022);
			downloadSingleScene.start();
		}
	}

}
