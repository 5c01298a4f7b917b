/*
 * Deletes one numbered scene (page) of a DIY project and renumbers everything after it. The steps
 * run in order: the temp folder is backed up on a worker thread, and message 20002 then starts
 * rankname on a second thread. rankname deletes the scene's files, shifts the later scenes' files
 * down by one, and rewrites the photo and video rows. Message 20003 then updates the title, drops
 * the scene from the main index so and asks Cocos to restart on the new page. scenename must parse
 * as an integer, because each step parses it again.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelSceneUtil {
	private Activity activity;
	private String scenename;
	private String mCOMIC_FILE;
	private String mTEMP_FILE;
	private String mDIY_FILE;
	private TextView title_text;

	public DelSceneUtil(String scenename, Activity activity, TextView title_text) {
		super();
		this.scenename = scenename;
		this.activity = activity;
		this.title_text = title_text;
		mTEMP_FILE = ConstansInfo.getTEMP_FILE(activity);
		mCOMIC_FILE = ConstansInfo.getCOMIC_FILE(activity);
		mDIY_FILE = ConstansInfo.getDIY_FILE(activity);
	}

	public void start() {
		copyAllFileToBackups();
	}

	/**
	 * Returns renameTo's result; the callers in ranksinglename do not check it.
	 */
	public boolean renameFile(String oldFile, String newFile) {
		boolean isOK = false;
		File oldsrc = new File(oldFile);
		isOK = oldsrc.renameTo(new File(newFile));
		return isOK;
	}

	public void copyAllFileToBackups() {
		new Thread() {
			public void run() {
				System.out.println("copyDirectory");
				DiyHelper.getIntance().copyDirectory(mTEMP_FILE,
						mCOMIC_FILE + "recorder/backups/");
				// Only after the copy returns does 20002 start the deletions, so the backup is
				// complete before any file is removed.
				handler.sendEmptyMessage(20002);
			};
		}.start();

	}

	public void rankname() {
		new Thread() {
			public void run() {
				// imagesoname 需要排序
				ArrayList<String> imagesonameList = DiyHelper.getIntance()
						.getlocialFileName(mTEMP_FILE + "imagesoname/");
				ranksinglename(imagesonameList, mTEMP_FILE + "imagesoname/", "",
						1);

				// bg 的 so 文件需要排序
				ArrayList<String> bgList = DiyHelper.getIntance()
						.getlocialFileName(mTEMP_FILE + "bg/");
				ranksinglename(bgList, mTEMP_FILE + "bg/", ".so", 1);

				// style 的so 文件需要排序
				ArrayList<String> styleList = DiyHelper.getIntance()
						.getlocialFileName(mTEMP_FILE + "style/");
				ranksinglename(styleList, mTEMP_FILE + "style/", ".so", 2);

				// images1 的文件需要排序
				ArrayList<String> images1List = DiyHelper.getIntance()
						.getlocialFileName(mTEMP_FILE + "images1/");
				ranksinglename(images1List, mTEMP_FILE + "images1/", "", 1);

				// 删除备份文件夹
				FileHelper.getIntance().deleteTemp(
						mCOMIC_FILE + "recorder/backups");

				// 处理数据库
				rankPhotoMessageInDB();
				// styleList was listed before its scene file was deleted, so its size is the old
				// scene count.
				rankVideoDB(styleList.size());
				handler.sendEmptyMessage(20003);
			};
		}.start();
	}

	/**
	 * 删除该场景的视频记录，并将其后场景的序号前移
	 * 
	 * @param dadaslength
	 *            场景数量
	 */
	private void rankVideoDB(int dadaslength) {
		// Deleting scene 3 of 5 removes position 3, then moves 4 to 3 and 5 to 4.
		int sceneposition = Integer.parseInt(scenename);
		VideoDao.getInstan(activity).deleteVideoByScenePosition(sceneposition);
		for (int i = sceneposition; i < dadaslength; i++) {
			int type = i + 1;
			VideoDao.getInstan(activity).updateVideoByScenePosition(type, i);
		}
	}

	/**
	 * 
	 * @param list
	 *            文件名list
	 * @param path
	 *            路径
	 * @param houzhui
	 *            后缀
	 */
	private void ranksinglename(ArrayList<String> list, String path,
			String houzhui, int type) {

		// Type 1 names files as number plus suffix, and type 2 adds an "s" prefix, as in s3.so.
		Log.e("System.out", "要删除掉的文件 = " + path);

		if (type == 1) {
			FileHelper.getIntance().deleteTemp(path + scenename + houzhui);
		} else if (type == 2) {
			FileHelper.getIntance()
					.deleteTemp(path + "s" + scenename + houzhui);
		}

		int scenenames = Integer.parseInt(scenename);
		int scenenextname = scenenames + 1;
		// The list was taken before the deletion, so its size is the old count. Deleting 3 of 5
		// files renames 4 to 3, and then 5 to 4.
		for (int i = scenenames; i < list.size(); i++) {

			if (type == 1) {
				renameFile(path + scenenextname + houzhui, path
						+ scenenames + houzhui);
			} else if (type == 2) {
				renameFile(path + "s" + scenenextname + houzhui, path
						+ "s" + scenenames + houzhui);
			}

			scenenames++;
			scenenextname++;
		}
	}

	/**
	 * Photo rows are rebuilt from scratch: the scene's rows are deleted, the rest are read, the
	 * table is cleared, and each row is re-inserted.
	 */
	private void rankPhotoMessageInDB() {
		int scenenames = Integer.parseInt(scenename);
		ArrayList<PhotoInfo> mList = new ArrayList<PhotoInfo>();
		PhotoDao.getInstan(activity).deletePhotoBySceneName("" + scenename);
		mList = PhotoDao.getInstan(activity).getPhotoList();
		// Clearing the table before re-inserting means each remaining row is stored once.
		PhotoDao.getInstan(activity).deletePhotos();
		for (int i = 0; i < mList.size(); i++) {
			PhotoInfo mInfo = mList.get(i);
			int listscenename = Integer.parseInt(mInfo.mSceneName);
			if (listscenename < scenenames) {
				PhotoDao.getInstan(activity).insertPhoto(mInfo);
			} else {
				// With scene 3 deleted, a row of scene 5 becomes scene 4, and its second path
				// becomes the DIY folder + "4/" + its file name.
				mInfo.mSceneName = "" + (listscenename - 1);
				String photopath = mInfo.mSecondPath;
				mInfo.mSecondPath = mDIY_FILE
						+ mInfo.mSceneName
						+ "/"
						+ StartDiyHighActivityUtils.getInstant().getFileName(
								photopath, "\\/");
				PhotoDao.getInstan(activity).insertPhoto(mInfo);
			}
		}
	}

	/**
	 * Rewrites the index so named in the DiyMV prefs, keeping every datas entry except zero-based
	 * index num. Only name, file, hvflag and datas are written back. On a JSONException the file
	 * is left as it was.
	 */
	private void delSingleInMainSo(int num) {
		String indexsofile = FileStorageXML.readXmlFile(activity, "DiyMV",
				"diy_indexsofile", "");
		String so = FileStorageSD.readSDcardFile(mTEMP_FILE + indexsofile);
		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray mArray = jsb.getJSONArray("datas");
			JSONObject object = new JSONObject();
			object.put("name", jsb.getString("name"));
			object.put("file", jsb.getString("file"));
			object.put("hvflag", jsb.getString("hvflag"));
			JSONArray mJsonArray = new JSONArray();
			int j = 0;
			for (int i = 0; i < mArray.length(); i++) {
				if (i != num) {
					mJsonArray.put(j, mArray.get(i));
					j++;
				}
			}
			object.put("datas", mJsonArray);
			FileStorageSD.saveFileString(mTEMP_FILE + indexsofile,
					object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound to the looper of the thread that builds this object. That thread must have a looper,
	 * and it must be the UI thread, because 20003 sets title_text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20002:
				// 备份完成，开始删除并重新排序文件
				System.out.println("rankname");
				rankname();
				break;
			case 20003:
				// 文件和数据库处理完毕，更新当前页并通知Cocos重新加载
				int newscenename = Integer.parseInt(scenename) - 1;
				if (newscenename == 0) {
					newscenename = 1;
				}
				FileStorageXML.saveXmlFile(activity, "DiyMV", "nowscenename",
						"" + newscenename);
				title_text.setText("预览编辑第" + newscenename + "页");
				Log.e("System.out", "删除完成后新的scenename = " + newscenename);

				// 删除主界面记载的子界面的信息
				delSingleInMainSo(Integer.parseInt(scenename) - 1);

				// 重新跑图
				FileStorageXML.saveXmlFile(activity, "DiyMV", "whichActivity",
						0);
				// Sets the values Cocos reads to restart on the new scene, then calls into it.
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what", "restart");
				Cocos2dxLocalStorage
						.setItem("StylePath", "recorder/temp/style/s");
				Cocos2dxLocalStorage.setItem("scenename", "" + newscenename);
				Cocos2dxHelper.callCocos();
				break;
			default:
				break;
			}
		};
	};
}
