/*
 * Shows a chapter's photos as list rows and, when the finish button is pressed, uploads them one
 * at a time. A click first empties or creates a per-user folder on a background task and copies
 * any saved temp images into it. ChuLiImage then handles the photo at the index stored under
 * "diy_currentImage" by starting a check task or skipping a missing local copy. Each result
 * returns to the shared handler as a Message code, which advances the stored index and calls
 * ChuLiImage again, so the upload is a chain of handler round trips rather than a loop. After the
 * last photo, the md5 names of rows with ischoose 0 go out in one request, and a success reply
 * closes the activity.
 */
package com.norrorix.album.store.adapter.timeline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.upload.time.TimeHttpMultipartPost;
import com.norrorix.album.store.upload.time.TimeJudgeAsyncTask;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.ExpotrFileUtil;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AmendPictureAdapter extends BaseAdapter {
	
	private Activity context;
	private ArrayList<PhotoInfo> photoData;
	private ImageLoader imageLoader;
	private int chapterid;
	private GetNormalInfo normalInfo;
    /**
     * md5 file names of rows whose ischoose is 0, without duplicates; getMD5string joins them for
     * the final request.
     */
    private ArrayList<String> md5name;
    private ProgressDialog filecopyDialog;
    private DiyData diyData;
    /**
     * Upload progress dialog; null means none is open, so ChuLiImage creates one. The error and
     * cancel paths null it so the next start builds a fresh one.
     */
    private ProgressDialog pd;
    /**
     * Both running tasks are kept in fields so the cancel dialog can stop them.
     */
    private TimeJudgeAsyncTask judgetask;
    private TimeHttpMultipartPost imagePost;
    /**
     * Set from photoData.size() on every getView, so it stays 0 until a row has been drawn; it is
     * the total for the progress bar and the end check.
     */
    private int fileallcount = 0;
    private NormalDialog normalCanceldialog;
	
	/**
	 * next_buttonF only receives the click listener and is not kept.
	 */
	public AmendPictureAdapter(Activity context, ArrayList<PhotoInfo> photoData,
			Button next_buttonF,int chapterid) {
		this.context = context;
		this.photoData = photoData;
		this.chapterid = chapterid;
		imageLoader = new ImageLoader(context);
		md5name = new ArrayList<String>();
		
		//完成
		next_buttonF.setOnClickListener(new OKListener());
		
		normalInfo= new GetNormalInfo();
		diyData = new DiyData();
	}
	
	/**
	 * 完成按钮点击
	 */
	class OKListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
			MyFileCopyAsyncTask mTask = new MyFileCopyAsyncTask();
			mTask.execute();
			
		}
		
	}
	
	/**
	 * 文件拷贝
	 */
	class MyFileCopyAsyncTask extends AsyncTask<String, Integer, Void>{

		@Override
		protected void onPreExecute() {
			// Showing a dialog for a finishing activity can fail with a bad window token, so the
			// dialog is skipped then and may stay null.
			if (!context.isFinishing()) {
				filecopyDialog = ProgressDialog.show(context, "", "文件正在拷贝压缩中...");
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			initData(String.valueOf(chapterid));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (filecopyDialog != null) {
				filecopyDialog.dismiss();
			}
			// Runs on the UI thread after the copy finishes, because ChuLiImage builds dialogs and
			// starts AsyncTasks, which must be started from that thread.
			ChuLiImage();
			super.onPostExecute(result);
		}
	}
	
	class ViewHolder{
		public ImageView sceneimageView;
		public ImageView chooseimageView;
		public RelativeLayout layout;
	}

	@Override
	public int getCount() {
		return photoData.size();
	}

	@Override
	public Object getItem(int position) {
		return photoData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		fileallcount = photoData.size();
		 ViewHolder vh; 
		 PhotoInfo photoInfo = photoData.get(position);
		 if (convertView == null) {
			 vh = new ViewHolder();   
			 convertView = LayoutInflater.from(context).inflate(  R.layout.activity_picture_show_item, null);
			 vh.sceneimageView = (ImageView)convertView.findViewById(R.id.scene_cover_imageView);
			 vh.chooseimageView = (ImageView)convertView.findViewById(R.id.choose_imageView);
			 vh.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
			 convertView.setTag(vh);
		 } else{
			 vh = (ViewHolder) convertView.getTag(); 
		 }
		 
		 // islocaloronline 0 goes through ImageLoader by path; any other value is decoded by
		 // NativeImageLoader.
		 if (photoInfo.islocaloronline == 0) {
			 imageLoader.DisplayImage(photoInfo.path, context, vh.sceneimageView);
		 } else {
			 setImageForImageView(photoInfo.path, vh.sceneimageView);
		 }
		 
		 // ischoose 1 hides the overlay image and 0 shows it; DelListener flips the same flag.
		 if (photoInfo.ischoose == 1) {
			 vh.chooseimageView.setVisibility(View.GONE);
		 } else {
			 vh.chooseimageView.setVisibility(View.VISIBLE);
		 }
		 
		 // getView only adds names. Removal happens only in DelListener's rebuild, so rows never
		 // drawn are missing until the first toggle.
		 if (photoData.get(position).ischoose == 0) {
			 if (!md5name.contains(photoInfo.md5filename)) {
				 md5name.add(photoInfo.md5filename);
			}
		}
		 // A new listener on every bind captures the current position and holder, so a recycled
		 // view acts on the row it now shows.
		 vh.sceneimageView.setOnClickListener(new DelListener(position,vh));
		return convertView;
	}
	
	class DelListener implements View.OnClickListener {
		int position;
		ViewHolder vh;

		public DelListener(int position, ViewHolder vh) {
			this.position = position;
			this.vh = vh;
		}

		@Override
		public void onClick(View v) {
			if (photoData.get(position).ischoose == 1) {
				vh.chooseimageView.setVisibility(View.VISIBLE);
				photoData.get(position).ischoose = 0;
			} else {
				vh.chooseimageView.setVisibility(View.GONE);
				photoData.get(position).ischoose = 1;
			}
			// Clear first, then rebuild md5name from the whole new selection, including rows
			// that are not on screen.
			md5name.clear();
			// Example: rows a(0), b(1), c(0) rebuild the list as [a, c].
			for (PhotoInfo info : photoData) {
				if (info.ischoose == 0 && !md5name.contains(info.md5filename)) {
					md5name.add(info.md5filename);
				}
			}
			notifyDataSetChanged();
		}
	}
	
	private Point mPoint = new Point(0, 0);

	private void setImageForImageView(final String imagePathString,
			final ImageView imageView) {
		// If the call returns null, the next line clears a recycled view's old picture; the
		// callback sets the decoded bitmap when it arrives.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imagePathString, mPoint, context, 2,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						if (bitmap != null && imageView != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		imageView.setImageBitmap(bitmap);	
	}
	
	/**
	 * Each name is put in front of the string built so far, so [a, b] yields "b,a," (reversed
	 * order, trailing comma), and an empty list yields "".
	 */
	private String getMD5string() {
		String md5 = "";
		for (int i = 0; i < md5name.size(); i++) {
			md5 = md5name.get(i) + "," + md5;
		}
		return md5;
	}

	
	int sceneposition = -1;
	/**
	 * Reset to "" in initData and handed to each multipart post.
	 */
	String musicMd5 = "";
	
	/**
	 * After clearing, the next getView calls re-add only the names of rows they draw with ischoose
	 * 0.
	 */
	public void md5Clear() {
		md5name.clear();
	}
	
	/**
	 * 添加图片
	 */
	private void ChuLiImage(){
		String filepath = "";
		int uid = normalInfo.getUserUid(context);
		// The same per-user folder that initData empties and fills.
		String serv_path = "/mnt/sdcard/9man/mcomics/recorder/" + uid + "/";
		
		// Index of the next photo to send. Nothing in this class resets it on failure, so a retry
		// resumes from the stored value.
		int currentcount = diyData.getIntegerData(context,"diy_currentImage", 0);
		
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("图片文件上传");
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				    dialog.dismiss();
				    showCancelDialog();
				}
			});
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// Example: with 3 photos and index 2, progress is 2*100/4 = 50. The extra 1 in the
			// divisor leaves room for the final md5 request.
			pd.setProgress(currentcount * 100 / (fileallcount+1));
		}

		// Equivalent to currentcount < photoData.size(); once every photo is done, the md5 request
		// runs instead.
		if (currentcount+1 < photoData.size() + 1) {
			 PhotoInfo photoInfo = photoData.get(currentcount);
			 // For this case the check task gets the empty filepath.
			 if (photoInfo.islocaloronline == 0) {
				    judgetask = new TimeJudgeAsyncTask(filepath,chapterid,handler,context);
					judgetask.execute("http://www.server.example:8080/jmcomicv2/v3/appclient/generalmanage.json",String.valueOf(uid),photoInfo.md5filename,"101");
			} else {
				filepath = serv_path + photoInfo.md5filename;
				File file = new File(filepath);
				if (file.exists()) {
				    judgetask = new TimeJudgeAsyncTask(filepath,chapterid,handler,context);
					judgetask.execute("http://www.server.example:8080/jmcomicv2/v3/appclient/generalmanage.json",String.valueOf(uid),photoInfo.md5filename,"101");
				}else {
					HashMap<String,Object> map = new HashMap<String,Object>();
					map.put("chapterid", chapterid);
					Message message = Message.obtain();
					message.obj = map;
					message.what = 210;
					handler.sendMessage(message);
				}
			}
		} else {
			// allcount is fileallcount+1, so the task's test currentcount+1 == allcount holds
			// exactly when the index equals fileallcount.
			UpLoadMD5Task task = new UpLoadMD5Task(handler,fileallcount+1,context);
			String md5 = getMD5string();
			task.execute("http://www.server.example:8080/jmcomicv2/v3/appclient/generalmanage.json", "305", String.valueOf(uid),String.valueOf(chapterid),md5);
		}
	}
    
	/**
	 * 增加图片得到回调参数
	 */
    private Handler handler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			// Codes come from this class and from the check, upload and md5 tasks; any code not
			// listed is ignored.
			switch (msg.what) {
			// Re-enters ChuLiImage without moving the index.
			case 202://下一张图片提交
				ChuLiImage();
				break;
			case 201://音乐上传失败
				String errorsb = (String)msg.obj;
				Toast.makeText(context, "音乐上传失败,错误信息为:" +errorsb, Toast.LENGTH_LONG).show();
				break;
			case 206://上传返回失败
			case 204:
				Toast.makeText(context, "上传失败,网络未连接或网络信号差", Toast.LENGTH_SHORT).show();
				// The dialog is dropped so the next finish click builds a new one.
				pd.dismiss();
				pd = null;
				break;
			case 205://添加图片返回错误
			case 207:
				Toast.makeText(context, "服务器返回错误", Toast.LENGTH_SHORT).show();
				pd.dismiss();
				pd = null;
				break;
			case 209://得到files
				// The check task supplies the path under "filepath"; the multipart post's outcome
				// comes back later as another code.
				Map<String, Object> filesmap = (Map<String, Object>)msg.obj;
				diyData.getIntegerData(context,"diy_currentImage", 0);
				String filepath = (String)filesmap.get("filepath");
				imagePost = new TimeHttpMultipartPost(context,musicMd5,filepath, handler);
				imagePost.execute();
				break;
			case 203://图片全部上传成功
			    int currentcount = diyData.getIntegerData(context,"diy_currentImage", 0);
				// Example with 3 photos: index 1 gives 2 < 4, so progress becomes 50, the index
				// becomes 2, and the next photo starts. Index 3 skips this branch and reaches the
				// end branch below.
				if (currentcount+1 < fileallcount+1) {
					pd.setProgress((currentcount + 1) * 100 / (fileallcount+1));
					diyData.insertIntegerData(context, "diy_currentImage", currentcount + 1);
					ChuLiImage();
					break;
				}
				if (currentcount+1== fileallcount+1) {
					pd.setProgress(100);
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Clears stored upload state, resets "timelineid" to "0", and sets
					// "timeisuploadsuccess" before closing the activity.
					ClearSharedPreferences prefs = new ClearSharedPreferences();
					prefs.clean(context);
					prefs.cleanTime(context);
					
					FileStorageXML.saveXmlFile(context, "timelineid", "timelineid", "0");
					
					// 关闭上传过程对话框
					pd.dismiss();
					pd = null;
					
					if (normalCanceldialog != null) {
						normalCanceldialog.dismiss();
						normalCanceldialog = null;
					}
					Toast.makeText(context,"上传成功", Toast.LENGTH_LONG).show();		
					ClearSharedPreferences clearSharedPreferences = new ClearSharedPreferences();
					clearSharedPreferences.clean(context);
					
					FileStorageXML.saveXmlFile(context, "timelineid", "timelineid", "0");
					
					prefs.cleanTime(context);
					
					SharedPreferenceUtil.getInstance().setBooleanValue(context, "timeisuploadsuccess", true);
					context.finish();
				}
				break;
			case 208://增加图片成功
			case 210://本地文件不存在,跳过
				// A success and a skip both advance the index by one before the next photo. The
				// sleep blocks the main thread for 60 ms.
				int currentcount1 = diyData.getIntegerData(context,"diy_currentImage", 0);
				diyData.insertIntegerData(context, "diy_currentImage",currentcount1 + 1);
				pd.setProgress((currentcount1 + 1) * 100 / (fileallcount+1));
				try {
					Thread.sleep(60);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				ChuLiImage();
				break;
			case 1:
				 String result = (String) msg.obj;
			        // 更新UI
			        if (result == null) {
			        	Toast.makeText(context, "网络未连接或信号差" , Toast.LENGTH_SHORT).show();
			        	pd.dismiss();
			        	pd = null;
			        }
			        try {
			        	// Parse errors, including the one thrown for a null result, are swallowed
			        	// here without a message.
			        	JSONObject jsonObject = new JSONObject(result);
			        	int code = jsonObject.getInt("code");
			        	// A reply code of 0 is treated as a server error.
			        	if (code == 0) {
			        		String msgs = jsonObject.getString("msg");
			        		Toast.makeText(context, "服务器返回错误,错误信息为:"+msgs,Toast.LENGTH_SHORT).show();
			        		pd.dismiss();
				        	pd = null;
			        	}
					} catch (Exception e) {
					}
			        break;
			}
		}
    };
	
    /**
     * Called from pd's cancel listener after pd is already dismissed.
     */
    void showCancelDialog() {
		normalCanceldialog = new NormalDialog(context);
		normalCanceldialog.setTitle("上传取消");
		normalCanceldialog.setMessage("确定要取消此次上传吗?");
		normalCanceldialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The multipart post and the judge task are each cancelled when they exist.
				if (imagePost != null) {
					imagePost.cancel(true);
				}
				if (judgetask != null) {
					judgetask.cancel(true);
				}
				pd = null;
				normalCanceldialog.dismiss();
				normalCanceldialog = null;
			}
		});
		normalCanceldialog.setNegativeButton("取消", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the question; the running tasks keep going and keep reporting to the
				// handler.
				normalCanceldialog.dismiss();
				normalCanceldialog = null;
			}
		});
	}
    
    /**
	 * 异步上传MD5
	 */
	class UpLoadMD5Task extends AsyncTask<String, android.R.integer, String> {
		private Handler handler;
		private DiyData diyData;
		private int allcount;
		private Context context;

		public UpLoadMD5Task(Handler handler, int count,Context context) {
			this.handler = handler;
			this.diyData = new DiyData();
			this.allcount = count;
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			RemoteManager remoteManager = new RemoteManager();
			// The request number and all params are passed on as they stand; the response body is
			// returned as a String.
			String responseString = remoteManager.getRemoteData(
					87, params);
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			// No response is reported as code 206, a network failure.
			if (result == null) {
				handler.sendEmptyMessage(206);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// A reply code of 0 is reported as code 207, a server error; any other code
					// counts as success.
					if (code == 0) {
						if (handler != null) {
							handler.sendEmptyMessage(207);
						}
					} else {
						if (handler != null) { 
							// On success, 203 is sent only when the stored index plus one equals
							// allcount; otherwise the task sends nothing.
							int currentcount = diyData.getIntegerData(context,"diy_currentImage", 0);
							if (currentcount+1 == allcount) {
								if (handler != null) {
									Message message = Message.obtain();
									message.what = 203;
									handler.sendMessage(message);
								}
							}
						}
					}
				} catch (Exception e) {
					// Unparsable JSON is also reported as code 207.
					if (handler != null) {
						handler.sendEmptyMessage(207);
					}
				}
				super.onPostExecute(result);
			}
		}
	}
    
	/**
	 * 初始化数据,复制文件
	 * @param chapterid
	 */
	void initData(String chapterid){
		
		int uid = normalInfo.getUserUid(context);
		musicMd5 = "";
		// Must match the path ChuLiImage reads from, or local files will be counted as missing and
		// skipped.
		String serv_path = "/mnt/sdcard/9man/mcomics/recorder/"+uid+"/";
		File dirpath = new File(serv_path);
		// Creates the folder if absent, otherwise empties it so files from an earlier run are not
		// uploaded.
		if (!dirpath.exists()) {
			dirpath.mkdirs();
		}else {
			tempDelete(serv_path);
		}
		ExpotrFileUtil copyUtil = new ExpotrFileUtil();
		// Temp images are copied only when the stored "locialMD5" count, default 0, is above zero.
		int size = FileStorageXML.readXmlFile(context, "locialMD5","locialMD5", 0);
		if (size > 0) {
			copyUtil.copy("/mnt/sdcard/9man/mcomics/recorder/temp/images1/","/mnt/sdcard/9man/mcomics/recorder/"+uid+"/");
		}
	}
	
	/**
	 * Deletes every file under path, recursing into subfolders, but leaves the folders themselves.
	 * A missing path or an unreadable listing does nothing.
	 */
	void tempDelete(String path){
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		File[] newFile = file.listFiles();
		if (newFile != null && newFile.length > 0) {
			for (int i = 0; i < newFile.length; i++) {
				if (newFile[i].isFile()) {
					newFile[i].delete();
				} else if (newFile[i].isDirectory()) {
					tempDelete(newFile[i].getAbsolutePath());
				}
			}
		}
	}
}
