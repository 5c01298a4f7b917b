/*
 * Shows a list of scene templates, each row with a cover image, a name and a choose mark, and lets
 * the user pick at most one of them. The selection lives both in each SceneInfo's sceneischoose
 * flag and in the DiyData keys "diy_sceneposition" and "diy_scenename", and getView rebuilds the
 * mark from the stored name. Selecting a row builds a NormalDialogToo whose positive button clears
 * several preference flags, runs BeforeCopyUtils.initCopy and, when that returns true, calls
 * OnlineCurComic. OnlineCurComic feeds displayComicByPath, which starts DisplayActivity or
 * DisplayPortraitActivity. The sceneposition field, set on selection, is the index that both the
 * dialog and the handler's -20 case open.
 */
package com.norrorix.album.store.adapter.timeline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.SceneInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.DiyDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.display.DisplayActivity;
import com.norrorix.album.store.display.DisplayPortraitActivity;
import com.norrorix.album.store.myui.NormalDialogToo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.BeforeCopyUtils;
import com.norrorix.album.store.utils.DiyData;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class EndSceneAdapter extends BaseAdapter {

	private Activity activity;
	private List<SceneInfo> list = new ArrayList<SceneInfo>();
	/**
	 * 0 picks the MV wording for the dialog's title and message; any other value picks the record
	 * wording.
	 */
	private int ismvortime;
	/**
	 * Forwarded as the "from" extra; 1 also sets "localpreview" to "0", and any other value sets
	 * it to "1".
	 */
	private int from;
	private String curtimepoint;
	ImageLoader imageLoader;
	DiyDao diyDao;
	/**
	 * Stays -1 until a row is selected, then holds the value read back from "diy_sceneposition".
	 */
	private int sceneposition = -1;
	private WaitDialog waitDialog;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -20:
				OnlineCurComic(sceneposition);
				break;
			}
		}
	};

	public EndSceneAdapter(Activity activity, List<SceneInfo> list,
			int ismvortime, int from, String curtimepoint) {
		this.activity = activity;
		this.list = list;
		this.ismvortime = ismvortime;
		this.from = from;
		this.curtimepoint = curtimepoint;
		imageLoader = new ImageLoader(activity);
		diyDao = DiyDao.getInstan(activity);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SceneInfo info = list.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_scene_show_item, null);
			vh.sceneimageView = (ImageView) convertView
					.findViewById(R.id.scene_cover_imageView);
			vh.scenenametv = (TextView) convertView
					.findViewById(R.id.scene_name_textView);
			vh.chooseimageView = (ImageView) convertView
					.findViewById(R.id.choose_imageView);
			vh.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
        
		try {
			imageLoader.DisplayImage(info.sceneimage, activity,
					vh.sceneimageView);
		} catch (Exception e) {
			vh.sceneimageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.jm_image_bg_default));
		}

		vh.scenenametv.setText(info.scenename);
		
		// A flag of 0 hides the mark; when it is 1, the mark keeps whatever visibility the row
		// view already had.
		if (info.sceneischoose == 0) {
			vh.chooseimageView.setVisibility(View.INVISIBLE);
		}
		
		// Restores the mark from the stored name: if the stored name is "A" and this is row 3
		// showing "A", the row is flagged chosen and "diy_sceneposition" is rewritten to 3.
		String scenename = DiyData.getIntance().getStringData(activity, "diy_scenename", "");
		if(scenename.length()==0 || "".equals(scenename)){}else{
			if(scenename.equals(info.scenename)){
				info.sceneischoose = 1;
				list.set(position, info);
				DiyData.getIntance().insertIntegerData(activity, "diy_sceneposition", position);
				vh.chooseimageView.setVisibility(View.VISIBLE);
			}
		}
		final int tempposition = position;
		// A new listener replaces the old one on each bind, so a recycled row acts on its current
		// position and holder.
		vh.layout.setOnClickListener(new MyLayoutClickImpl(tempposition,vh));

		return convertView;
	}

	class MyLayoutClickImpl implements View.OnClickListener {

		private int position;
		private ViewHolder vh;

		public MyLayoutClickImpl(int position,ViewHolder vh) {
			this.position = position;
			this.vh = vh;
		}

		@Override
		public void onClick(View v) {
			final SceneInfo info = list.get(position);
			// An unchosen row becomes the only chosen one; tapping a chosen row clears the
			// selection in the else branch.
			if (info.sceneischoose == 0) {
				for (int i = 0; i < list.size(); i++) {
					if (i == position) {
						vh.chooseimageView.setVisibility(View.VISIBLE);
						// Marks the tapped row and stores its position and name, so a later
						// getView restores the mark.
						info.sceneischoose = 1;
						DiyData.getIntance().insertIntegerData(activity, "diy_sceneposition", position);
						DiyData.getIntance().insertStringData(activity, "diy_scenename", list.get(position).scenename);
						list.set(i, info);
						// Reads back the position just stored; the preview button and the -20
						// handler both index list with it.
						sceneposition = DiyData.getIntance().getIntegerData(activity, "diy_sceneposition", -1);
						
						if(!activity.isFinishing()){
							final NormalDialogToo normalDialog = new NormalDialogToo(activity);
							// Resets "diy_currentImage" to 0 each time a new scene is selected.
							DiyData.getIntance().insertIntegerData(activity, "diy_currentImage", 0);
							if (ismvortime == 0) {
								normalDialog.setTitle("MV模板预览");
							} else {
								normalDialog.setTitle("记录模板预览");
							}
							if (ismvortime == 0) {
								normalDialog
										.setMessage("您确定要对选择的模板进行预览吗？预览完后,点击右上角的X,关闭预览窗口,点击'上传MV'进行上传。");
							} else {
								normalDialog
										.setMessage("您确定要对选择的模板进行预览吗？预览完后,点击右上角的X,关闭预览窗口,点击'上传记录'进行上传。");
							}
							normalDialog.setPositiveButton("预览",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Stores the scene's orientation flag before the
											// display activity is opened.
											DiyData.getIntance().insertIntegerData(activity, "tplhvflag", info.tplhvflag);
											normalDialog.dismiss();
											// These three recorder flags are cleared before the
											// copy and preview start.
											SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecordercomplete", false);
											SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecorderok", false);
											SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isfrompicedit", false);
											BeforeCopyUtils copyUtils = new BeforeCopyUtils(activity, handler, waitDialog);
											// When initCopy returns true, the scene opens at once;
											// the handler's -20 case is the other place that calls
											// OnlineCurComic.
											boolean flag = copyUtils.initCopy(sceneposition, list.get(sceneposition).downloadurl);
											if(flag){
												OnlineCurComic(sceneposition);
											}
										}
									});
							normalDialog.setNegativeButton("取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											normalDialog.dismiss();
										}
									});
						}
					} else {
						// Every other row loses its chosen flag, which keeps the selection to a
						// single row.
						SceneInfo infos = list.get(i);
						infos.sceneischoose = 0;
						list.set(i, infos);
					}
				}
			} else {
				// Deselecting writes -1 and an empty name, so getView no longer restores a mark
				// for any row.
				DiyData.getIntance().insertIntegerData(activity, "diy_sceneposition", -1);
				DiyData.getIntance().insertStringData(activity, "diy_scenename", "");
				vh.chooseimageView.setVisibility(View.INVISIBLE);
				info.sceneischoose = 0;
				list.set(position, info);
			}
			// Redraws all rows so their marks follow the flags that were just changed.
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		public ImageView sceneimageView;
		public ImageView chooseimageView;
		public TextView scenenametv;
		public RelativeLayout layout;
	}
	
	/**
	 * Writes the preference state the display screen reads, then starts it with the scene's data
	 * as extras. commit() writes synchronously, so these values are saved before startActivity
	 * runs. The chapterurl parameter is not used, and the extra of that name is always "".
	 */
	void displayComicByPath(String sourcepath, String onlineurl,
			String chapterid, String chaptername, String chapterimage,
			String chapterurl, int upuid, String onlinerecorderpath,
			String oldcpid, int tplhvflag) {
		SharedPreferences spss = activity.getSharedPreferences("flag", Context.MODE_PRIVATE);
		Editor ed = spss.edit();
		ed.putString("flag", "2");
		ed.commit();
		
		SharedPreferences psp = activity.getSharedPreferences("playlastnum", Context.MODE_PRIVATE);
		Editor editorss = psp.edit();
		editorss.putString("playlastnum", "");
		editorss.commit();
		
		SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecorderok", false);
		Intent intent = new Intent();
		intent.putExtra("onlinerecorderpath", onlinerecorderpath);
		intent.putExtra("chapterimage", chapterimage);
		intent.putExtra("chapterurl", "");
		intent.putExtra("sourcepath", sourcepath);
		intent.putExtra("downloadurl", onlineurl);
		intent.putExtra("chapterid", chapterid);
		intent.putExtra("chaptername", chaptername);
		intent.putExtra("localrecorderpath", "recorder/temp/musics1/");
		intent.putExtra("replaceimagespath", "recorder/temp/");
		intent.putExtra("curtimepoint", curtimepoint);
		intent.putExtra("tplhvflag", tplhvflag);

		intent.putExtra("from", from);
		if (from == 1) {
			intent.putExtra("localpreview", "0");
		} else {
			intent.putExtra("localpreview", "1");
		}
		intent.putExtra("currecordid", "1");
		intent.putExtra("islocalplay", "0");

		// A tplhvflag of 0 opens DisplayActivity; any other value opens DisplayPortraitActivity.
		if (tplhvflag == 0) {
			intent.setClass(activity, DisplayActivity.class);
		} else {
			intent.setClass(activity, DisplayPortraitActivity.class);
		}
		activity.startActivity(intent);
	}
	
	/**
	 * position must be a valid index into list, because list.get throws for the initial -1. The
	 * numeric sceneid and oldcpid are turned into strings, sourcepath is empty, and downloadurl is
	 * passed both as the online URL and as chapterurl.
	 */
	void OnlineCurComic(int position) {
		SceneInfo sceneInfo = list.get(position);
		displayComicByPath("", sceneInfo.downloadurl, sceneInfo.sceneid
				+ "", sceneInfo.scenename, sceneInfo.sceneimage,
				sceneInfo.downloadurl, sceneInfo.upuid,
				sceneInfo.onlinerecorderpath, sceneInfo.oldcpid
				+ "", sceneInfo.tplhvflag);
	}
}
