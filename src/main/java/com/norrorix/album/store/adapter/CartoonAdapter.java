/*
 * Backs a list of downloadable animation packs: each row shows a preview image, and its tap action
 * depends on whether the pack's folder name is already in the unpack directory. Tapping an absent
 * pack asks for confirmation, then hands the download to DiyHelper on a worker thread along with
 * this adapter's handler. A what 1 message updates the row's bar and, at 100, starts unZip. After
 * unpacking, saveDB stores the pack's data.so through DiyCartoonDao and posts what 2, which closes
 * the wait dialog and refreshes the list. Tapping a present pack deletes its folder and database
 * row.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.CartoonInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.DiyCartoonDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.norrorix.album.store.utils.UnZipper;
import com.norrorix.album.store.view.MyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CartoonAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<CartoonInfo> cartoonList;
	ImageLoader imageLoade;

	public CartoonAdapter(ArrayList<CartoonInfo> cartoonList, Activity activity) {
		super();
		this.cartoonList = cartoonList;
		this.activity = activity;
		imageLoade = new ImageLoader(activity);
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
	 * Rows are recycled through ViewHolder, so the click listener is replaced on every bind;
	 * otherwise a reused row would keep the paths of the item it showed before. getFileName
	 * re-checks the disk on each bind, so notifyDataSetChanged swaps rows between the download and
	 * delete actions.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartoonInfo cartoonInfo = new CartoonInfo();
		cartoonInfo = cartoonList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_cartoon_download_item, null);
			// 找到组件
			viewHolder.child_image = (MyImageView) convertView
					.findViewById(R.id.child_image);
			viewHolder.framelayout = (FrameLayout) convertView
					.findViewById(R.id.framelayout);
			viewHolder.progressBar1 = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			convertView.setTag(viewHolder);
		} else {
			// 取出组件
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 显示数据
		imageLoade.DisplayImage(cartoonInfo.imgpath, activity,
				viewHolder.child_image);
		if (getFileName(cartoonInfo.path)) {
			viewHolder.progressBar1.setProgress(100);
			viewHolder.framelayout.setOnClickListener(new DeleteListener(
					cartoonInfo.path, viewHolder.progressBar1));
		} else {
			viewHolder.progressBar1.setVisibility(View.GONE);
			viewHolder.framelayout.setOnClickListener(new DownLoadListener(
					cartoonInfo.zippath, cartoonInfo.path,
					viewHolder.progressBar1));
		}
		return convertView;
	}

	/**
	 * Cuts the path down to its last segment before the first dot, then looks for that name among
	 * those DiyHelper lists for the unpack directory. Example: "x/y/cat.zip" and "x/y/cat.v2.zip"
	 * both give "cat"; a path of only slashes splits to an empty array and leaves the name empty.
	 */
	private boolean getFileName(String string) {
		String[] split = string.split("/");
		String filename = "";
		if (split.length != 0) {
			String[] tmpString = split[split.length - 1].split("\\.");
			if (tmpString.length != 0) {
				filename = tmpString[0];
			}
		}
		ArrayList<String> fileNameList = new ArrayList<String>();
		fileNameList = DiyHelper.getIntance().getlocialFileName(
				"/mnt/sdcard/9man/mcomics/unit/mlabel/");
		return fileNameList.contains(filename);
	}

	/**
	 * Extraction runs on its own thread because handleMessage calls this on the handler's thread;
	 * saveDB follows on the same worker, so the database row is written only after unZip returns.
	 */
	private void unZip(final String zipFilePath, final WaitDialog waitDialog, final Handler handler) {
		new Thread() {
			public void run() {
				UnZipper unZipper = new UnZipper();
				unZipper.unZip(zipFilePath,
						"/mnt/sdcard/9man/mcomics/unit/mlabel/", 2);
				// 解压成功写数据库
				saveDB(zipFilePath, waitDialog, handler);
			};
		}.start();
	}

	/**
	 * Derives the pack name from the zip file name the same way getFileName does, so it matches
	 * the folder the zip unpacked into, then stores that folder's data.so text under it. It runs
	 * on the unzip worker and reaches the UI only by message.
	 */
	private void saveDB(String zipFilePath, WaitDialog waitDialog, Handler handler) {
		// 解压成功写数据库
		String[] split = zipFilePath.split("/");
		String mFilename = "";
		if (split.length != 0) {
			String[] tmpString = split[split.length - 1].split("\\.");
			if (tmpString.length != 0) {
				mFilename = tmpString[0];
			}
		}
		// An empty name skips both the insert and the what 2 message, so the wait dialog is not
		// dismissed on this path.
		if (!mFilename.equals("")) {
			String cartoonmessage = FileStorageSD
					.readSDcardFile("/mnt/sdcard/9man/mcomics/unit/mlabel/"
							+ mFilename + "/data.so");
			DiyCartoonDao.getInstan(activity).insertDiyCartoon(mFilename,
					cartoonmessage);
			 Message msg = new Message();
			 msg.what = 2;
			 msg.obj = waitDialog;
			 handler.sendMessage(msg);
		}
	}

	class ViewHolder {
		public MyImageView child_image;
		public FrameLayout framelayout;
		public ProgressBar progressBar1;
	}

	class DownLoadListener implements OnClickListener {
		String path;
		String name;
		ProgressBar progressBar;

		public DownLoadListener(String path, String name, ProgressBar progressBar) {
			super();
			this.path = path;
			this.name = name;
			this.progressBar = progressBar;
		}

		@Override
		public void onClick(View v) {
			final NormalDialog normalDialog = new NormalDialog(activity);
			normalDialog.setTitle("下载");
			normalDialog.setMessage("是否下载动画？");
			normalDialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					normalDialog.dismiss();
				}
			});

			normalDialog.setPositiveButton("下载", new OnClickListener() {
				@Override
				public void onClick(View v) {
					final WaitDialog waitDialog = new WaitDialog(activity);
					waitDialog.setCancelable(false);
					waitDialog.setMessage("正在下载解压....");
					progressBar.setVisibility(View.VISIBLE);
					normalDialog.dismiss();
					String localpath = "/mnt/sdcard/9man/mcomics/unit/mlabel/";
					// The unpack directory is created before the download begins, so it already
					// exists when unZip writes into it.
					File localFile = new File(localpath);
					if (!localFile.exists()) {
						localFile.mkdirs();
					}
					// The progress bar and wait dialog go to DiyHelper together with the adapter's
					// handler, so UI updates can come back through handleMessage.
					new Thread() {
						public void run() {
							DiyHelper.getIntance().download(
									path,
									"/mnt/sdcard/9man/mcomics/" + name, handler,
									progressBar, waitDialog);
						}
					}.start();
				}
			});
		}
	}
	
	class DeleteListener implements OnClickListener {
		String name;
		ProgressBar progressBar;

		public DeleteListener(String nameString, ProgressBar progressBar) {
			super();
			this.name = nameString;
			this.progressBar = progressBar;
		}

		@Override
		public void onClick(View v) {
			final NormalDialog normalDialog = new NormalDialog(activity);
			normalDialog.setTitle("提示");
			normalDialog.setMessage("是否删除动画");
			normalDialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					normalDialog.dismiss();
				}
			});
			

			normalDialog.setPositiveButton("删除", new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("删除动画表情");
					normalDialog.dismiss();
					progressBar.setVisibility(View.GONE);
					String[] split = name.split("/");
					String filename = "";
					if (split.length != 0) {
						String[] tmpString = split[split.length - 1].split("\\.");
						if (tmpString.length != 0) {
							filename = tmpString[0];
						}
					}
					DiyHelper.getIntance().deleteFile("/mnt/sdcard/9man/mcomics/unit/mlabel/" + filename);
					// getFileName re-lists the directory; if the name is still there, the deletion
					// is reported as failed and the database row is kept, so folder and row stay
					// in step.
					if (getFileName(name)) {
						Toast.makeText(activity, "删除失败", Toast.LENGTH_LONG).show();
					}else {
						DiyCartoonDao.getInstan(activity).deleteDiyCartoonSingle(filename);
						notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Created during adapter construction, so it delivers to the looper of the constructing
	 * thread; both worker threads reach views only through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 1 expects obj to be a map with keys progressBar, posint (an Integer
			// percentage), waitDialog and filename; a missing posint fails when unboxed.
			case 1:		
				@SuppressWarnings("unchecked")
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap = (Map<String, Object>) msg.obj;
				ProgressBar mpb = (ProgressBar) hashMap.get("progressBar");
				int posint = (Integer) hashMap.get("posint");
				// posint replaces the bar's current progress.
				mpb.setProgress(posint);
				if (posint == 100) {
					WaitDialog waitDialog = (WaitDialog) hashMap
							.get("waitDialog");
					// Concatenating with "" turns the filename entry into a String; a null entry
					// becomes the text "null".
					unZip(hashMap.get("filename") + "", waitDialog, handler);

				}
				
				break;
			case 2:
				WaitDialog waitDialog = (WaitDialog) msg.obj;
				waitDialog.dismiss();
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
}
