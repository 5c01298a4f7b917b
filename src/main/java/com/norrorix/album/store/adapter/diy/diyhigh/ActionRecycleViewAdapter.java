/*
 * Lists the timed actions of one scene as rows with a thumbnail, a two-thumb time bar, a name, a
 * duration and start/end labels. The bar's low value is the start delay dytime and its high value
 * is dytime + actime. A row gets the highlight colour when its index equals the "ishighline" value
 * read from FileStorageXML. Dragging the bar updates the labels as it moves; on release the new
 * times are written into the item and a "runaction" request goes to the Cocos side. That request
 * is sent by initialising Cocos2dxLocalStorage, writing the keys, then calling
 * Cocos2dxHelper.callCocos, and the play button sends one the same way. Clicks on the name and the
 * play button also call the InterfaceActionChoose callbacks.
 */
package com.norrorix.album.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.diy.diyhigh.InterfaceActionChoose;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.view.SeekBarPressure2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class ActionRecycleViewAdapter extends RecyclerView.Adapter<ActionRecycleViewAdapter.MyViewHolder> {

	private Activity activity;
	/**
	 * Base directory used for thumbnails when the item has its own mypath.
	 */
	private String mCOMIC_FILE;
	/**
	 * Base directory for scene folders, used when mypath is empty.
	 */
	private String mDIY_FILE;
	private String scenename;
	private ArrayList<DiyHighStyleInfo> list;
	private InterfaceActionChoose mChoose;

	public ActionRecycleViewAdapter(Activity aty, ArrayList<DiyHighStyleInfo> resourcelist, String scenaname, InterfaceActionChoose mActionChoose) {
		activity = aty;
		mCOMIC_FILE = ConstansInfo.getCOMIC_FILE(aty);
		mDIY_FILE = ConstansInfo.getDIY_FILE(aty);
		list = resourcelist;
		scenename = scenaname;
		mChoose = mActionChoose;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		DiyHighStyleInfo styleInfo = list.get(position);
		// Stays empty when imagetext is null or when no branch below matches, for example an
		// unknown imagetext on a non-gif item.
		String picpath = "";
		DisplayImageOptions option;
		if (styleInfo.imagetext != null) {

			if (!"".equals(styleInfo.mypath)) {
				// When getFileName on mypath split at "\\." returns "plist", the thumbnail path
				// comes from getFilePath's result rather than from mypath itself.
				if (StartDiyHighActivityUtils.getInstant().getFileName(styleInfo.mypath, "\\.").equals("plist")) {
					picpath = mCOMIC_FILE + StartDiyHighActivityUtils.getInstant().getFilePath(styleInfo.mypath, "\\.");
				} else if (styleInfo.imagetext.equals("2") && styleInfo.isgif == 0) {
					picpath = mCOMIC_FILE + styleInfo.mypath;

				} else if (styleInfo.imagetext.equals("1") && styleInfo.isgif == 0) {
					picpath = mCOMIC_FILE + styleInfo.mypath;

				} else if (styleInfo.isgif == 1) {
					// ext is appended straight after mypath with no separator added.
					picpath = mCOMIC_FILE + styleInfo.mypath + styleInfo.ext;
				}
			} else {
				// With an empty mypath the image is looked up in the scene's own folder, for
				// example mDIY_FILE + "park" + "/" + imagepath.
				picpath = mDIY_FILE + scenename + "/" + styleInfo.imagepath;
			}
		}

		option = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, false, true, ImageScaleType.NONE, 0);
		// The plain path is wrapped as a file-scheme URI for ImageLoader.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(picpath), vh.picImageView, option, null);
		// For dytime 3 and actime 5 the bar spans 3 to 8.
		vh.mBarPressure.setProgressHigh(styleInfo.dytime + styleInfo.actime);
		vh.mBarPressure.setProgressLow(styleInfo.dytime);
		// New listeners are made on every bind, each holding this row's position and item.
		vh.mBarPressure.setOnSeekBarChangeListener(new SeekBarListeners(vh, position, styleInfo));
		vh.actionTextView.setOnClickListener(new ActionOnClickListener(position));
		vh.playImageView.setOnClickListener(new SingleActionRunLintener(position, styleInfo));

		// Returns -2 when nothing is stored under "ishighline".
		int highindex = FileStorageXML.readXmlFile(activity, "DiyHigh", "ishighline", -2);

		// The casts drop any fraction. With dytime 2.6 and actime 2.6 the labels read 2 and 2, but
		// endtime is taken from the sum 5.2 and shows 5.
		vh.timeTextView.setText("动作时间：" + (int) styleInfo.actime + " 秒");
		int endtime = (int) (styleInfo.dytime + styleInfo.actime);
		vh.starttime.setText("从" + (int) styleInfo.dytime + " 秒开始" + endtime + " 秒结束");
		System.out.println("position = " + position + " ; styleInfo.index = " + styleInfo.index + " ; highindex = " + highindex);

		if (highindex == styleInfo.index) {
			vh.action_item.setBackgroundColor(activity.getResources().getColor(R.color.action_item_color_choose));
		} else {
			vh.action_item.setBackgroundColor(activity.getResources().getColor(R.color.action_item_color));
		}
		// An empty acname shows the fixed label "原始动作".
		if (styleInfo.acname.equals("")) {
			vh.actionTextView.setText("原始动作");
		} else {
			vh.actionTextView.setText(styleInfo.acname);
		}

		System.out.println("styleInfo.imagetext = " + styleInfo.imagetext);

		// Only type "1" shows its text. Other rows clear it, which a reused holder needs.
		if ("1".equals(styleInfo.imagetext)) {
			System.out.println("styleInfo.imagetext = " + styleInfo.imagetext + " ; position = " + position);
			vh.mytext.setText(styleInfo.text);
		} else {
			vh.mytext.setText("");
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_action_choose_item, null));
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView picImageView;
		public ImageView playImageView;
		public SeekBarPressure2 mBarPressure;
		public TextView actionTextView;
		public TextView timeTextView;
		public TextView starttime;
		public TextView mytext;
		private RelativeLayout action_item;

		public MyViewHolder(View itemView) {
			super(itemView);
			picImageView = (ImageView) itemView.findViewById(R.id.action_image);
			playImageView = (ImageView) itemView.findViewById(R.id.action_image_play);
			mBarPressure = (SeekBarPressure2) itemView.findViewById(R.id.time_choose_bar);
			actionTextView = (TextView) itemView.findViewById(R.id.action_name);
			timeTextView = (TextView) itemView.findViewById(R.id.action_time);
			starttime = (TextView) itemView.findViewById(R.id.start_time);
			mytext = (TextView) itemView.findViewById(R.id.mytext);
			action_item = (RelativeLayout) itemView.findViewById(R.id.action_item);
		}

	}

	class SeekBarListeners implements SeekBarPressure2.OnSeekBarChangeListener {
		private int position;
		private DiyHighStyleInfo mInfo;
		private MyViewHolder vh;

		public SeekBarListeners(MyViewHolder vh, int position, DiyHighStyleInfo mInfo) {
			this.vh = vh;
			this.position = position;
			this.mInfo = mInfo;
		}

		@Override
		public void onProgressBefore() {

		}

		@Override
		public void onProgressChanged(SeekBarPressure2 seekBar, double progressLow, double progressHigh) {
			// Duration is the cast difference: low 2.4 and high 7.9 give 5 seconds, while the
			// start and end labels show 2 and 7.
			int actime = (int) (progressHigh - progressLow);
			vh.timeTextView.setText("动作时间：" + actime + " 秒");
			vh.starttime.setText("从" + (int) progressLow + " 秒开始" + (int) progressHigh + " 秒结束");
		}

		@Override
		public void onProgressAfter(SeekBarPressure2 seekBar, double progressLow, double progressHigh) {
			System.out.println("抬手动作");
			int actime = (int) (progressHigh - progressLow);
			// mInfo is the very object stored at position, so these writes change the list entry;
			// list.set puts back the same reference.
			mInfo.actime = actime;
			// The stored start keeps only the whole seconds of the low thumb.
			mInfo.dytime = (int) progressLow;
			list.set(position, mInfo);
			// Storage is initialised first and every key is written before callCocos. The
			// action-specific keys are blanked, and index tells which item gets the new actime and
			// dytime.
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what", "runaction");
			Cocos2dxLocalStorage.setItem("actime", actime + "");
			Cocos2dxLocalStorage.setItem("dytime", mInfo.dytime + "");
			Cocos2dxLocalStorage.setItem("index", mInfo.index + "");
			Cocos2dxLocalStorage.setItem("ac", "");
			Cocos2dxLocalStorage.setItem("acname", "");
			Cocos2dxLocalStorage.setItem("progresstimer", "");
			Cocos2dxLocalStorage.setItem("runaction", "flase");
			Cocos2dxHelper.callCocos();
		}

	}

	class ActionOnClickListener implements View.OnClickListener {

		private int position;

		public ActionOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Passes the row position and the clicked name view to the callback.
			mChoose.ActionShow(position, v);
		}

	}

	class SingleActionRunLintener implements View.OnClickListener {
		private int position;
		private DiyHighStyleInfo mDiyHighStyleInfo;

		public SingleActionRunLintener(int position, DiyHighStyleInfo mDiyHighStyleInfo) {
			this.position = position;
			this.mDiyHighStyleInfo = mDiyHighStyleInfo;
		}

		@Override
		public void onClick(View v) {
			// The play button does nothing for an item whose ac is null or empty.
			if (mDiyHighStyleInfo.ac != null && !mDiyHighStyleInfo.ac.equals("")) {
				// The callback runs before any storage key is written.
				mChoose.ActionMid(position, v);
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what", "runaction");
				Cocos2dxLocalStorage.setItem("actime", "");
				Cocos2dxLocalStorage.setItem("dytime", "");
				Cocos2dxLocalStorage.setItem("ac", "");
				// Unlike the seek bar release, the timing keys are left blank; progresstimer is
				// derived from ac and runaction is "true".
				Cocos2dxLocalStorage.setItem("index", mDiyHighStyleInfo.index + "");
				Cocos2dxLocalStorage.setItem("progresstimerType", "");
				Cocos2dxLocalStorage.setItem("reverseDirection", "");
				Cocos2dxLocalStorage.setItem("direction", "");
				Cocos2dxLocalStorage.setItem("movedirection", "");
				Cocos2dxLocalStorage.setItem("midpointx", "");
				Cocos2dxLocalStorage.setItem("midpointy", "");
				Cocos2dxLocalStorage.setItem("progresstimer", StartDiyHighActivityUtils.getInstant().getprogresstimer(mDiyHighStyleInfo.ac));
				Cocos2dxLocalStorage.setItem("runaction", "true");

				Cocos2dxHelper.callCocos();

			}
		}

	}
}
