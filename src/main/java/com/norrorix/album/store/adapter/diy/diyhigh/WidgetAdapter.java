/*
 * Lists downloadable decoration items as rows, each with a preview image and one button that
 * either downloads the item or deletes its local copy, depending on whether a local copy already
 * exists. The constructor's type code picks the storage scheme: 3 keeps unzipped folders under
 * unit/mlabel/, 1 and 2 keep records in JSON index files that hold a "datas" array, and 4 keeps
 * one .so file per item in the plist directory. Downloads run on background threads and report
 * back through the handler field, whose message codes drive unzipping, database writes, index
 * updates and switching the button to its delete state. Each status change ends in
 * notifyDataSetChanged, so getView rebinds every visible row's listeners to the new state.
 */
package com.norrorix.album.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diyhigh.WidgetInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.diy.DiyCartoonDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.diyhigh.DownloadPlist;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.diy.diyhigh.WidgetClassifyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.norrorix.album.store.utils.zip.UnZipper;
import com.norrorix.album.store.view.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetAdapter extends BaseAdapter{
	private ArrayList<WidgetInfo> cartoonList;
	private Activity activity;
	/**
	 * Category code chosen by the caller; 1, 2, 3 and 4 each select a branch in showDelroDow,
	 * delLocialWidget and DownLoadListener, and addWidget writes type 1 records to labeldata.so
	 * and all other types to textlabeldata.so.
	 */
	private int type;
	/**
	 * Created anew on each download click and dismissed by disWaiting when the handler reports
	 * success, so it stays null until the first click.
	 */
	private WaitDialog waitDialog;
	/**
	 * Root storage directory; animation folders live under its unit/mlabel/ and the widget index
	 * files that addWidget writes under its unit/.
	 */
	private String mCOMIC_FILE;
	private String mTEXTLABELDATA_SO;
	private String mLABELDATA_SO;
	private String mPLIST_FILE;
	private String mDOWNLOAD_TEMP;
	private DisplayImageOptions options;
	
	public WidgetAdapter(ArrayList<WidgetInfo> cartoonList, Activity activity,int type) {
		this.cartoonList = cartoonList;
		this.activity = activity;
		this.type = type;
		
		// Each path is resolved once here, so every row check and every listener works with the
		// same strings.
		mCOMIC_FILE = ConstansInfo.getCOMIC_FILE(activity);
		mTEXTLABELDATA_SO = ConstansInfo.getTEXTLABELDATA_SO(activity);
		mLABELDATA_SO = ConstansInfo.getLABELDATA_SO(activity);
		mPLIST_FILE = ConstansInfo.getPLIST_FILE(activity);
		mDOWNLOAD_TEMP = ConstansInfo.getDOWNLOAD_TEMP(activity);
		// One options object serves the preview loads of all rows, built with the default
		// background drawable.
		options = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.jm_image_bg_default, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return cartoonList.size();
	}

	@Override
	public Object getItem(int position) {
		return cartoonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row through its ViewHolder tag when one is given; otherwise it inflates
	 * the item layout, caches the child views and makes the button visible once. Listeners and
	 * button text are reset on every call because a recycled row may have shown a different item
	 * in a different state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		WidgetInfo cartoonInfo = new WidgetInfo();
		cartoonInfo = cartoonList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_cartoon_download_item, null);
			vh.child_image = (MyImageView) convertView.findViewById(R.id.child_image);
			vh.framelayout = (FrameLayout) convertView.findViewById(R.id.framelayout);
			vh.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			vh.delORdownload = (Button) convertView.findViewById(R.id.delORdownload);
			vh.delORdownload.setVisibility(View.VISIBLE);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		showDelroDow(cartoonInfo, vh);
		// Loads the preview asynchronously from imgpath into the row's image with the shared
		// options.
		ImageLoader.getInstance().displayImage(cartoonInfo.imgpath, vh.child_image, options);
		return convertView;
	}
	
	/**
	 * 显示删除或者下载
	 * @param cartoonInfo
	 * @param vh
	 */
	private void showDelroDow(WidgetInfo cartoonInfo, ViewHolder vh) {
		// 动画
		if (type == 3) {
			// An animation counts as local when its unzipped folder holds data.so; the folder name
			// comes from getName, so a path ending in "clips/rain.zip" is checked as
			// unit/mlabel/rain/data.so.
			File file = new File(mCOMIC_FILE + "unit/mlabel/" + getName(cartoonInfo.path) + "/data.so");
			if (file.exists()) {

				// 删除
				vh.child_image.setOnClickListener(new DeleteListener(cartoonInfo.path, vh.delORdownload));
				// Image and button get the same kind of listener, so tapping either one runs the
				// same action.
				vh.delORdownload.setOnClickListener(new DeleteListener(cartoonInfo.path, vh.delORdownload));
				vh.delORdownload.setText("删除");
			} else {
				// 下载
				vh.child_image.setOnClickListener(new DownLoadListener(cartoonInfo, vh.delORdownload));
				vh.delORdownload.setOnClickListener(new DownLoadListener(cartoonInfo, vh.delORdownload));
				vh.delORdownload.setText("下载");
			}
		}

		// 对话
		else if (type == 2) {
			// Dialogue and background items count as local when their index file already lists an
			// entry whose mypath equals the item's path.
			if (getLocalWidget(mTEXTLABELDATA_SO, cartoonInfo.path)) {
				// 删除
				vh.child_image.setOnClickListener(new DeleteListener(cartoonInfo.path, vh.delORdownload));
				vh.delORdownload.setOnClickListener(new DeleteListener(cartoonInfo.path, vh.delORdownload));
				vh.delORdownload.setText("删除");
			} else {
				// 下载
				vh.child_image.setOnClickListener(new DownLoadListener(cartoonInfo, vh.delORdownload));
				vh.delORdownload.setOnClickListener(new DownLoadListener(cartoonInfo, vh.delORdownload));
				vh.delORdownload.setText("下载");
			}
		}

		// 背景
		else if (type == 1) {
			if (getLocalWidget(mLABELDATA_SO, cartoonInfo.path)) {
				// 删除
				vh.child_image.setOnClickListener(new DeleteListener(cartoonInfo.path, vh.delORdownload));
				vh.delORdownload.setOnClickListener(new DeleteListener(cartoonInfo.path, vh.delORdownload));
				vh.delORdownload.setText("删除");
			} else {
				// 下载
				vh.child_image.setOnClickListener(new DownLoadListener(cartoonInfo, vh.delORdownload));
				vh.delORdownload.setOnClickListener(new DownLoadListener(cartoonInfo, vh.delORdownload));
				vh.delORdownload.setText("下载");
			}
		}

		// type为4是plist文件
		else if (type == 4) {
			// Plist items are keyed by faceimage instead of path, both for the existence check and
			// for the delete listener.
			boolean islocial = StartDiyHighActivityUtils.getInstant().isLocial(mPLIST_FILE + cartoonInfo.faceimage+".so");
			if (islocial) {
				// 删除
				vh.child_image.setOnClickListener(new DeleteListener(cartoonInfo.faceimage, vh.delORdownload));
				vh.delORdownload.setOnClickListener(new DeleteListener(cartoonInfo.faceimage, vh.delORdownload));
				vh.delORdownload.setText("删除");
			} else {
				// 下载
				vh.child_image.setOnClickListener(new DownLoadListener(cartoonInfo, vh.delORdownload));
				vh.delORdownload.setOnClickListener(new DownLoadListener(cartoonInfo, vh.delORdownload));
				vh.delORdownload.setText("下载");
			}
		}
	}

	/**
	 * 判断本地Item是否存在
	 * @param path
	 * @param name
	 * @return
	 */
	private boolean getLocalWidget(String path, String name) {
		// Reads the whole index file and, if it parses, parses each element of its "datas" array
		// again as a JSON string, which matches how updatelabelso appends records as strings.
		// Returns true at the first entry whose mypath equals name, and false when nothing matches
		// or the JSON is malformed.
		String so = FileStorageSD.readSDcardFile(path);
		if (so != "") {
			try {
				JSONObject object = new JSONObject(so);
				JSONArray mArray = object.getJSONArray("datas");
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject objectChild = new JSONObject(mArray.getString(i));
					String mypath = objectChild.getString("mypath");

					if (mypath.equals(name)) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * 删除类型
	 * @param name
	 * @param btn
	 */
	private void delLocialWidget(String name, Button btn) {
		// Picks the removal path by type and, where removal reports success, switches the button
		// back to download; type 4 switches it after deleting the file without checking a result.
		// The final notifyDataSetChanged makes every visible row recheck its state.
		if (type == 3) {
			delCartoon(name, btn);
		} else if (type == 1) {
			if (WidgetClassifyHelper.getInstent().delWidget(mLABELDATA_SO, name)) {
				btn.setText("下载");
			}
		} else if (type == 2) {
			if (WidgetClassifyHelper.getInstent().delWidget(mTEXTLABELDATA_SO, name)) {
				btn.setText("下载");
			}
		} else if (type == 4) {
			FileHelper.getIntance().deleteTemp(mPLIST_FILE + name+".so");
			btn.setText("下载");
		}

		notifyDataSetChanged();
	}

	/**
	 * 删除动画
	 * @param name
	 * @param btn
	 */
	private void delCartoon(String name, Button btn) {
		// Derives the folder name from the last path segment up to its first dot, deletes that
		// folder, then confirms by listing unit/mlabel/ again. The database row is removed and the
		// button reset only when the name is gone; otherwise a "删除失败" toast reports that deletion
		// failed.
		String fileName = "";
		String[] names = name.split("/");
		if (names.length != 0) {
			String[] names1 = names[names.length - 1].split("\\.");
			if (names1.length != 0) {
				fileName = names1[0];
			}
		}
		FileHelper.getIntance().deleteTemp(mCOMIC_FILE + "unit/mlabel/" + fileName);
		// True here means the folder is still listed, so the deletion did not take effect.
		boolean delete = getFileName(name);
		if (delete) {
			Toast.makeText(activity, "删除失败", Toast.LENGTH_LONG).show();
		} else {
			btn.setText("下载");
			DiyCartoonDao.getInstan(activity).deleteDiyCartoonSingle(fileName);
		}
	}

	/**
	 * 获取name
	 * @param fileName
	 * @return
	 */
	private String getName(String fileName) {
		// Returns the last "/" segment cut at its first dot, e.g. "a/b/rain.v2.zip" gives "rain";
		// a string without a slash counts as one segment, and an empty input yields "".
		String name = "";

		String[] names = fileName.split("/");
		if (names.length != 0) {
			String[] names1 = names[names.length - 1].split("\\.");
			if (names1.length != 0) {
				name = names1[0];
			}
		}
		return name;
	}

	/**
	 * 判断本地是否还存在该文件
	 * @param fileName
	 * @return
	 */
	private boolean getFileName(String fileName) {
		// Derives the name the same way getName does and reports whether the DiyHelper listing of
		// unit/mlabel/ contains it.
		String name = "";
		String[] names = fileName.split("/");
		if (names.length != 0) {
			String[] names1 = names[names.length - 1].split("\\.");
			if (names1.length != 0) {
				name = names1[0];
			}
		}
		List<String> list = new ArrayList<String>();
		list = DiyHelper.getIntance().getlocialFileName(mCOMIC_FILE + "unit/mlabel/");
		return list.contains(name);
	}

	/**
	 * 解压zip文件
	 * @param zipFilePath
	 * @param handler
	 * @param delORdownload
	 */
	private void unZip(final String zipFilePath, final Handler handler, final Button delORdownload) {
		// Extraction and the database write that follows run off the calling thread; saveDB then
		// reports through the handler, so UI changes happen on the handler's thread.
		Thread thread = new Thread() {
			public void run() {
				UnZipper unZipper = new UnZipper();
				unZipper.unZip(zipFilePath, mCOMIC_FILE + "unit/mlabel/", 2);
				saveDB(zipFilePath, handler, delORdownload);
				super.run();
			}
		};
		thread.start();
	}

	/**
	 * 保存数据
	 * @param zipFilePath
	 * @param handler
	 * @param delORdownload
	 */
	private void saveDB(String zipFilePath, Handler handler, Button delORdownload) {
		// Uses the zip's base name, e.g. ".../rain.zip" gives "rain", to read the unzipped
		// rain/data.so, stores its text in the database under that name, then sends code 20000
		// with the button in the message map. An empty base name skips both the insert and the
		// message.
		String fileName = "";
		String[] names = zipFilePath.split("/");
		if (names.length != 0) {
			String[] names1 = names[names.length - 1].split("\\.");
			if (names1.length != 0) {
				fileName = names1[0];
			}
		}
		if (!fileName.equals("")) {
			String cartoonmessage = FileStorageSD.readSDcardFile(mCOMIC_FILE + "unit/mlabel/" + fileName + "/data.so");
			DiyCartoonDao.getInstan(activity).insertDiyCartoon(fileName, cartoonmessage);
			Message msg = new Message();
			msg.what = 20000;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("delORdownload", delORdownload);
			msg.obj = map;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 下载Item
	 * @param cartoonInfo
	 * @param btn
	 */
	private void downloadWidget(final WidgetInfo cartoonInfo, final Button btn) {
		// Fetches the item's image on a worker thread into the storage root at the item's path;
		// the 10001 handler case expects the reply map to hold this info under "cartoonInfo" and
		// the button under "delORdownload".
		Thread thread = new Thread() {
			public void run() {
				DiyHelper.getIntance().downloadsinglePic(cartoonInfo.imgpath, mCOMIC_FILE + cartoonInfo.path, handler, cartoonInfo,
						btn);
			}
		};
		thread.start();
	}

	/**
	 * 下载动画
	 * @param path
	 * @param dirpath
	 * @param btn
	 */
	private void downloadCartoom(final String path, final String dirpath, final Button btn) {
		// Makes sure unit/mlabel/ exists before the download starts; the 10000 handler case
		// expects the downloaded archive path under "filename" in the message map.
		Thread thread = new Thread() {
			public void run() {
				String localpath = mCOMIC_FILE + "unit/mlabel/";
				File labelDir = new File(localpath);
				if (!labelDir.exists()) {
					labelDir.mkdirs();
				}
				DiyHelper.getIntance().download(path, dirpath, handler, btn);
			}
		};
		thread.start();
	}

	/**
	 * 下载plist文件
	 * @param info
	 * @param btn
	 */
	private void downloadPlist(WidgetInfo info, Button btn) {

		// The plist directory is created on the calling thread before DownloadPlist starts, which
		// receives the temp directory, the target directory, the source URL, the handler, the
		// faceimage key and the button.
		File plistDir = new File(mPLIST_FILE);
		if (!plistDir.exists()) {
			plistDir.mkdirs();
		}

		DownloadPlist mdDownloadPlist = new DownloadPlist(mDOWNLOAD_TEMP, mPLIST_FILE, info.preurl, handler, info.faceimage, btn);
		mdDownloadPlist.start();
	}

	/**
	 * 监听删除按钮
	 *
	 */
	class DeleteListener implements View.OnClickListener {
		/**
		 * Key handed to delLocialWidget: the item's path, or faceimage for type 4.
		 */
		String name;
		Button delORdownload;

		public DeleteListener(String name, Button delORdownload) {
			this.name = name;
			this.delORdownload = delORdownload;
		}

		@Override
		public void onClick(View arg0) {
			// Deletion happens only from the positive button, after the dialog is dismissed;
			// cancelling just closes the dialog.
			final NormalDialog normalDialog = new NormalDialog(activity);
			normalDialog.setTitle(R.string.jm_prompt_tips_str);
			normalDialog.setMessage("是否删除动画");
			normalDialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					normalDialog.dismiss();
				}
			});
			normalDialog.setPositiveButton("删除", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					normalDialog.dismiss();
					delLocialWidget(name, delORdownload);
				}
			});
		}
	}

	/**
	 * 监听下载按钮
	 *
	 */
	class DownLoadListener implements View.OnClickListener {
		private WidgetInfo info;
		Button delORdownload;

		public DownLoadListener(WidgetInfo info, Button delORdownload) {
			this.info = info;
			this.delORdownload = delORdownload;
		}

		@Override
		public void onClick(View arg0) {

			// Each click replaces any earlier dialog, and disWaiting later dismisses only the
			// latest one.
			waitDialog = new WaitDialog(activity);
			waitDialog.setCancelable(false);
			waitDialog.setMessage(R.string.jm_download_unzip_dialog_str);
			// Type 3 downloads the zip archive, types 1 and 2 the single image, and type 4 the
			// plist; each reports back through the handler.
			if (type == 3) {
				downloadCartoom(info.zippath, mCOMIC_FILE + info.path, delORdownload);
			} else if (type == 2 || type == 1) {
				downloadWidget(info, delORdownload);
			} else if (type == 4) {
				downloadPlist(info, delORdownload);
			}
		}
	}

	/**
	 * Created during adapter construction, so it runs on the looper of the constructing thread.
	 * Each message's obj must be a Map holding the row's button under "delORdownload", since that
	 * is read before the switch. 10000 starts unzipping the file named under "filename", 20000 and
	 * 10004 mark the row as downloaded, and 10001 also records the widget in its index file.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Map<String, Object> map = new HashMap<String, Object>();
			map = (Map<String, Object>) msg.obj;
			Button delORdownload = (Button) map.get("delORdownload");
			switch (msg.what) {
			case 20000:
				delORdownload.setText("删除");
				delORdownload.setVisibility(View.VISIBLE);
				disWaiting();
				notifyDataSetChanged();
				break;
			case 10000:
				unZip(map.get("filename") + "", handler, delORdownload);
				break;
			case 10001:
				delORdownload.setText("删除");
				delORdownload.setVisibility(View.VISIBLE);
				disWaiting();

				WidgetInfo cartooninfo = new WidgetInfo();
				cartooninfo = (WidgetInfo) map.get("cartoonInfo");

				Map<String, Object> maps = new HashMap<String, Object>();
				// Reads the downloaded image back from the storage root at the item's path and
				// takes its height and width strings from the returned map.
				maps = DiyHelper.getIntance().getDiskBitmapSingle(mCOMIC_FILE + cartooninfo.path);
				String heightmap = (String) maps.get("heightmap");
				String widthtmap = (String) maps.get("widthtmap");

				addWidget(cartooninfo, heightmap, widthtmap);
				notifyDataSetChanged();
				break;
			case 10004:
				delORdownload.setText("删除");
				delORdownload.setVisibility(View.VISIBLE);
				disWaiting();
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		public Button delORdownload;
		public MyImageView child_image;
		public FrameLayout framelayout;
		public ProgressBar progressBar1;
	}

	/**
	 * Guards against a null dialog, which is the case before any download click.
	 */
	private void disWaiting() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	/**
	 * Builds one index record keyed by mypath with fixed placement values (500 by 500 at x 512, y
	 * 341, scale 0.89) plus the item's text size and offsets; imagetext is 2 for type 1 and 1
	 * otherwise. Type 1 appends the record to unit/labeldata.so, every other type to
	 * unit/textlabeldata.so.
	 */
	private void addWidget(WidgetInfo cartoonInfo, String heightmap, String widthtmap) {
		JSONObject object = new JSONObject();
		try {
			object.put("mypath", cartoonInfo.path);

			if (type == 1) {
				object.put("imagetext", 2);
			} else {
				object.put("imagetext", 1);
			}
			object.put("version", 2);
			object.put("type", 8);
			object.put("twidth", cartoonInfo.textwidth);
			object.put("theight", cartoonInfo.textheight);
			object.put("width", 500);
			object.put("height", 500);
			object.put("scale", 0.89);// 缩放率
			object.put("iscanreplace", 0);
			object.put("x", 512);
			object.put("y", 341);
			object.put("offsetx", cartoonInfo.offsetx);// 文字偏移
			object.put("offsety", cartoonInfo.offsety);
			object.put("visible", 1);
			object.put("text", "");
			object.put("gcolor", "");// 颜色
			object.put("rcolor", "");// 颜色
			object.put("bcolor", "");// 颜色

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The record is passed on as a string, so the array stores it as a JSON string rather than
		// a nested object.
		String chlidLabel = object.toString();

		if (type == 1) {
			String oldFile = FileStorageSD.readSDcardFile(mCOMIC_FILE + "unit/labeldata.so");
			updatelabelso(oldFile, chlidLabel, "labeldata.so");
		} else {
			String oldFile = FileStorageSD.readSDcardFile(mCOMIC_FILE + "unit/textlabeldata.so");
			updatelabelso(oldFile, chlidLabel, "textlabeldata.so");
		}

	}

	/**
	 * With no existing content it writes a new {"datas":[record]}; otherwise it parses the file,
	 * appends the record and rewrites the whole file. Records are appended without checking for an
	 * existing mypath, and a parse failure leaves the file unchanged.
	 */
	private void updatelabelso(String oldFile, String newFile, String fileName) {
		/**
		 * 更新数据
		 */
		if (oldFile.equals("")) {
			JSONObject object = new JSONObject();
			JSONArray jArray = new JSONArray();
			jArray.put(newFile);
			try {
				object.put("datas", jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FileStorageSD.saveFileString(mCOMIC_FILE + "unit/" + fileName, object.toString());
		} else {
			try {
				JSONObject obj = new JSONObject(oldFile);
				JSONArray jaArray = obj.getJSONArray("datas");
				jaArray.put(newFile);
				obj.put("datas", jaArray);
				FileStorageSD.saveFileString(mCOMIC_FILE + "unit/" + fileName, obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
