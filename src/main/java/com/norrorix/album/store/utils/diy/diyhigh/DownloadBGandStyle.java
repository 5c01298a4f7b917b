/*
 * Downloads the background so and then the style so for one scene, along with the files each one
 * references, and reports to the caller's handler. The scene's entry comes from the index so under
 * the model folder, picked by scenename - 1. handler2 chains the stages. 10003 and 10004 mean a so
 * arrived, so its referenced files are fetched. 10005 starts the style stage, 10006 is passed on
 * to the caller, and -10000 reports an error.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighStyleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载背景和样式so文件
 * 
 */
public class DownloadBGandStyle {
	private Activity activity;
	private int scenename;
	private String indexsofile;
	/**
	 * The caller's handler, which receives -10000 or 10006.
	 */
	private Handler handler;
	private String mCOMIC_MODEL;

	public DownloadBGandStyle(Activity activity, Handler handler, int scenename, String indexsofile) {
		super();
		this.activity = activity;
		this.handler = handler;
		this.scenename = scenename;
		this.indexsofile = indexsofile;
		mCOMIC_MODEL = ConstansInfo.getCOMIC_MODEL(activity);
	}

	public void start() {
		// 先下载背景so
		downloadBGso(10003);
	}

	/**
	 * 下载背景so或样式so
	 */
	private void downloadBGso(int flag) {
		ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
		DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
		fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo(mCOMIC_MODEL + indexsofile);
		// If the index so cannot be parsed, -10000 is reported and nothing is downloaded.
		if (fatherList == null) {
			handler.sendEmptyMessage(-10000);
			return;
		}
		// scenename is one-based: scene 1 reads index 0.
		spectacleSoInfo = fatherList.get(scenename - 1);
		if (spectacleSoInfo != null) {
			if (flag == 10003) {
				// The target path is model + bg + file. handler2 gets flag 10003 once the
				// background so is in place.
				StartDiyHighActivityUtils.getInstant().downloadThread(activity, handler2, spectacleSoInfo.bg,
						spectacleSoInfo.file, flag, mCOMIC_MODEL + spectacleSoInfo.bg + spectacleSoInfo.file);
			} else if (flag == 10004) {
				StartDiyHighActivityUtils.getInstant().downloadThread(activity, handler2, spectacleSoInfo.style,
						spectacleSoInfo.file, flag, mCOMIC_MODEL + spectacleSoInfo.style + spectacleSoInfo.file);
			}
		} else {
			handler.sendEmptyMessage(-10000);
		}
	}

	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10003:
				// 背景so下载完毕，下载其中引用的资源
				Map<String, Object> map3 = new HashMap<String, Object>();
				map3 = (Map<String, Object>) msg.obj;
				String name3 = (String) map3.get("name");
				String des3 = (String) map3.get("des");
				StartDiyHighActivityUtils.getInstant().createDes(des3);
				ArrayList<DiyHighStyleInfo> bglist = new ArrayList<DiyHighStyleInfo>();
				bglist = StartDiyHighActivityUtils.getInstant().getStyleSo(
						des3 + "/" + name3, 2);
				// If the background so references nothing, the stage ends at once and 10005 moves
				// on to the style so.
				if (bglist != null && bglist.size() != 0) {
					StartDiyHighActivityUtils.getInstant().downloadStyleOther(
							activity, bglist, handler2, 10003, des3 + "/" + name3);
				} else {
					handler2.sendEmptyMessage(10005);
				}
				break;
			case 10004:
				// 样式so下载完毕，下载其中引用的资源
				Map<String, Object> map4 = new HashMap<String, Object>();
				map4 = (Map<String, Object>) msg.obj;
				String name4 = (String) map4.get("name");
				String des4 = (String) map4.get("des");
				StartDiyHighActivityUtils.getInstant().createDes(des4);
				ArrayList<DiyHighStyleInfo> stylelist = new ArrayList<DiyHighStyleInfo>();
				stylelist = StartDiyHighActivityUtils.getInstant().getStyleSo(
						des4 + "/" + name4, 2);
				// If the style so references nothing, 10006 follows, and the caller receives it.
				if (stylelist != null && stylelist.size() != 0) {
					StartDiyHighActivityUtils.getInstant().downloadStyleOther(
							activity, stylelist, handler2, 10004, des4 + "/" + name4);
				} else {
					handler2.sendEmptyMessage(10006);
				}
				break;

			case -10000:
				// 下载出现了错误
				handler.sendEmptyMessage(-10000);
				break;

			case 10005:
				downloadBGso(10004);
				break;

			case 10006:
				handler.sendEmptyMessage(10006);
				break;
			default:
				break;
			}
		};
	};

}
