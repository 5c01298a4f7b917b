/*
 * Binds a list of DIY style items to rows that show an image, an optional caption and a visibility
 * eye icon, and relays taps to a Cocos2d-x scene. Each row builds its image file path from the
 * item's fields and one of two storage roots. It tints the row whose index field matches the
 * highlighted index kept in the DiyHigh XML store under ishighline, where -1 means none. Tapping
 * the eye toggles the item's myvisible flag, reports it through Cocos2dxLocalStorage keys and
 * callCocos, and posts the list to the handler. Tapping the frame moves the highlight and reports
 * the new and previous choice the same way, so the stored highlight value is the state that
 * binding and both listeners share.
 */
package com.norrorix.album.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.diy.diyhigh.ViewChangeListener;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class HorizonAdapter extends RecyclerView.Adapter<HorizonAdapter.MyViewHolder> {

	/**
	 * Root folder for DIY scene assets, used when an item has an empty mypath; mCOMIC_FILE is the
	 * download folder used otherwise.
	 */
	private String mDIY_FILE;
	private String mCOMIC_FILE;
	private String scenename;
	private ArrayList<DiyHighStyleInfo> list;
	private Handler handler;
	/**
	 * Used only to find the previously highlighted pic view by its position tag.
	 */
	private RecyclerView mRecyclerViewl;

	private ViewChangeListener mListener;
	private Activity activity;

	public HorizonAdapter(Activity activity,ArrayList<DiyHighStyleInfo> list,
			String scenename, Handler handler,RecyclerView mRecyclerView,ViewChangeListener mChangeListener) {
		this.activity = activity;
		mDIY_FILE = ConstansInfo.getDIY_FILE(activity);
		mCOMIC_FILE = ConstansInfo.getCOMIC_FILE(activity);
		this.list = list;
		this.scenename = scenename;
		this.handler = handler;
		this.mRecyclerViewl = mRecyclerView;
		this.mListener = mChangeListener;
	}

	@Override
	public int getItemCount() {
		return this.list.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		DiyHighStyleInfo styleInfo = list.get(position);
		// Both stay empty when imagetext is null, so the loader gets a bare file scheme and the
		// caption is cleared.
		String picpath = "";
		String texts = "";
		if (styleInfo.imagetext != null) {

			if (!"".equals(styleInfo.mypath)) {

				/* 图片在下载目录下的完整路径 */
				if (StartDiyHighActivityUtils.getInstant()
						.getFileName(styleInfo.mypath, "\\.")
						.equals("plist")) {
					// An item whose getFileName result for mypath split on '.' is plist loads from
					// getFilePath of that same split instead of from mypath itself.
					picpath = mCOMIC_FILE
							+ StartDiyHighActivityUtils.getInstant()
									.getFilePath(styleInfo.mypath, "\\.");
				} else if (styleInfo.imagetext.equals("2")
						|| styleInfo.imagetext.equals("0")) {
					// For imagetext 0 or 2, GIF items append ext; an isgif value other than 0 or 1
					// leaves picpath empty.
					if (styleInfo.isgif == 1) {
						picpath = mCOMIC_FILE + styleInfo.mypath
								+ styleInfo.ext;
					} else if (styleInfo.isgif == 0) {
						picpath = mCOMIC_FILE + styleInfo.mypath;
					}
				} else if (styleInfo.imagetext.equals("1")
						&& styleInfo.isgif == 0) {
					// Only imagetext 1 with a non-GIF image shows a caption; for example, mypath
					// a/b with text Hi gives mCOMIC_FILE + a/b and the caption Hi.
					picpath = mCOMIC_FILE + styleInfo.mypath;
					texts = styleInfo.text;
				} else if (styleInfo.isgif == 1) {
					picpath = mCOMIC_FILE + styleInfo.mypath + styleInfo.ext;
				}
			} else {
				/* 图片不在下载目录下的完整路径 */
				picpath = mDIY_FILE + scenename + "/" + styleInfo.imagepath;
			}
		}
		DisplayImageOptions option = ImageLoadUtil.getIntance()
				.initImgOptinos(R.drawable.jm_image_bg_default, true, false,
						false, ImageScaleType.NONE, 0);
		ImageLoader.getInstance().displayImage(
				ImageDownloader.Scheme.FILE.wrap(picpath), vh.pic, option, null);
		// Set on every bind so a recycled row does not keep an earlier caption.
		vh.mText.setText(texts);
	
		// Both listeners capture the bound position and holder, and they are replaced on each
		// bind.
		vh.picchoose.setOnClickListener(new picListener(position, vh));
		
		vh.frame.setOnClickListener(new picChooseListener(position,vh));
		
		// myvisible 1 shows the open eye; any other value shows the closed one.
		if (styleInfo.myvisible == 1) {
			vh.picchoose.setImageDrawable(activity.getResources()
					.getDrawable(R.mipmap.diyhigh_eye_show));
		} else {
			vh.picchoose.setImageDrawable(activity.getResources()
					.getDrawable(R.mipmap.diyhigh_eye_hide));
		}
		// The highlight is keyed by the item's index field, not its list position, and is re-read
		// on every bind so rows follow taps made in picChooseListener; the null filter clears the
		// tint on a recycled row.
		int highindex = FileStorageXML.readXmlFile(activity, "DiyHigh",
				"ishighline", -1);
		if (highindex == styleInfo.index) {
			vh.pic.setColorFilter(Color.parseColor("#77CD0000"));
		} else
			 vh.pic.setColorFilter(null);
		// picChooseListener finds this view with findViewWithTag(position); captions get position
		// + 1000 so the two tag ranges stay apart for lists of up to 1000 items.
		vh.pic.setTag(position);
		
		int textposition = position+1000;
		vh.mText.setTag(textposition);
		System.out.println("vh.pic.setTag("+position+"); vh.mText.setTag("+textposition+");");
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(activity).inflate(
				R.layout.layout_pic_text, null));
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView pic;
		public TextView mText;
		public ImageView picchoose;
		public FrameLayout frame;

		public MyViewHolder(View vv) {
			super(vv);
			pic = (ImageView) vv.findViewById(R.id.pic);
			picchoose = (ImageView) vv.findViewById(R.id.ischoose);
			mText = (TextView) vv.findViewById(R.id.text);
			frame = (FrameLayout) vv.findViewById(R.id.frame);

		}
	}

	/**
	 * Maps an item's index field to its list position by a linear scan, returning the first match
	 * or -1; for example, items with index 4, 7, 9 and showindex 7 give 1.
	 */
	private int getlistindex(int showindex) {
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			DiyHighStyleInfo mStyleInfo = list.get(i);
			if (mStyleInfo.index == showindex) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 点击图片是否隐藏的监听
	 */
	class picListener implements View.OnClickListener {
		private int index;
		private MyViewHolder vh;

		public picListener(int index, MyViewHolder vh) {
			this.index = index;
			this.vh = vh;
		}

		@Override
		public void onClick(View arg0) {
			DiyHighStyleInfo styleInfo = new DiyHighStyleInfo();
			styleInfo = list.get(index);
			// Turns 0 into 1; any other value, including 1, becomes 0.
			if (styleInfo.myvisible == 0) {
				styleInfo.myvisible = 1;

				vh.picchoose.setImageDrawable(activity.getResources()
						.getDrawable(R.mipmap.diyhigh_eye_show));
			} else {
				styleInfo.myvisible = 0;

				vh.picchoose.setImageDrawable(activity.getResources()
						.getDrawable(R.mipmap.diyhigh_eye_hide));
			}

			// Writes the item back at its position; the toggled object is the one already held in
			// the list.
			list.set(index, styleInfo);

			int highindex = FileStorageXML.readXmlFile(activity, "DiyHigh",
					"ishighline", -1);
			// Cocos is told of the change only for items that are not highlighted; the handler
			// below is messaged in either case.
			if (styleInfo.index != highindex) {
				System.out.println("android index = " + index
						+ "visible = " + styleInfo.myvisible);
				// The keys are written to the jsb.sqlite store before callCocos so they are in
				// place when it runs.
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what", "showwidget");
				Cocos2dxLocalStorage.setItem("index", styleInfo.index + "");
				Cocos2dxLocalStorage
						.setItem("visible", styleInfo.myvisible + "");
				Cocos2dxHelper.callCocos();
			}
				
			// Message 20001 carries the whole list, after the change, to the owner's handler.
			Message msg = new Message();
			msg.what = 20001;
			msg.obj = list;
			handler.sendMessage(msg);

		}
	}

	/**
	 * 切换图片选择状态的监听
	 */
	class picChooseListener implements View.OnClickListener {
		private int index;
		private MyViewHolder vh;

		public picChooseListener(int index, MyViewHolder vh) {
			this.index = index;
			this.vh = vh;
		}

		@Override
		public void onClick(View v) {
			
			DiyHighStyleInfo styleInfo = new DiyHighStyleInfo();
			DiyHighStyleInfo prestyleInfo =new DiyHighStyleInfo();
			/* 获取到条目的数据 */
			ImageView preview = null;
			// Stays -1 when nothing is highlighted or when the stored index matches no item.
			int preindex= -1;
			styleInfo = list.get(index);
			int highindex = FileStorageXML.readXmlFile(activity, "DiyHigh",
					"ishighline", -1);
			if (highindex != -1) {
				preindex = getlistindex(highindex);
				// The view is null when the previous row is off screen; its tint is then cleared
				// on its next bind, which re-reads the stored index.
				preview = (ImageView) mRecyclerViewl.findViewWithTag(preindex);
				if (preview != null) {
					preview.setColorFilter(null);
				}
				
				if(preindex != -1){
					prestyleInfo = list.get(preindex);
				}
			}
			// The listener first gets mode 1 for text items and mode 2 otherwise.
			if ("1".equals(styleInfo.imagetext)) {
				mListener.Viewchange(styleInfo.text, 1);
			} else
				mListener.Viewchange(styleInfo.text, 2);

			// Tapping the highlighted item again clears it, sends mode 2 and stores -1; for
			// example, stored 5 and tapped index 5 gives -1, while tapped index 7 stores 7 and
			// tints this row.
			if (styleInfo.index == highindex && highindex != -1) {
				vh.pic.setColorFilter(null);
				mListener.Viewchange(styleInfo.text, 2);
				FileStorageXML.saveXmlFile(activity, "DiyHigh",
						"ishighline", -1);
				
			} else {
				vh.pic.setColorFilter(Color.parseColor("#77CD0000"));
				FileStorageXML.saveXmlFile(activity, "DiyHigh",
						"ishighline", styleInfo.index);
			}

			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what", "setchoose");
			// Previous values are sent only when the previous row was found on screen; otherwise
			// Cocos gets just the current item.
			if(preview != null){
				//	上一个选择的条目索引值
				Cocos2dxLocalStorage.setItem("preindex", prestyleInfo.index+"");
				//	上一个选择的条目的visible
				Cocos2dxLocalStorage.setItem("previsible", prestyleInfo.myvisible+"");
			}
			
			//把此次选择的条目的索引值传给cocos
			Cocos2dxLocalStorage.setItem("index", styleInfo.index + "");
			//把此次选择的条目的visible传给cocos
			Cocos2dxLocalStorage.setItem("visible", styleInfo.myvisible + "");
			Log.e("system.out", "preindex = " + preindex);
			Cocos2dxHelper.callCocos();
		}
	}
}
