/*
 * Shows photos in a GridView so the user can pick one as the cover, rotate it, or open it for
 * editing. getView loads each thumbnail through NativeImageLoader and tags the image view with the
 * photo's secondpath, so the async callback can find the row that still shows that photo; it then
 * applies the EXIF turn. The chosen cover is kept in DiyData under diy_covername and
 * diy_secondpath, and every bind checks against it to draw the check mark. The rotate button runs
 * MySaveCoverAsyncTask, which calls scale and saves the new angle through ComicDao, while
 * clickflag allows only one run at a time. The edit button builds a message from DiyPictureDao and
 * starts DisplayPSActivity.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.db.DiyPictureDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.display.DisplayPSActivity;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.BeforeCopyUtils;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileMD5;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.view.MyImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CoverChooseAdapter extends BaseAdapter {
	private ArrayList<PhotoInfo> list;
	private Activity activity;
	private GridView mGridView;
	/**
	 * Shared by all rows: it holds the last size any thumbnail reported and is passed to the
	 * loader as the target size. It stays 0,0 until a MyImageView reports a measure.
	 */
	private Point mPoint = new Point(0, 0);
	private WaitDialog dialog;
	private PhotoFileCopyUtils fileCopyUtils;
	private ComicDao comicDao;
	/**
	 * True while a rotation task runs; ScaleClickImpl sets it and onPostExecute clears it.
	 */
	private boolean clickflag = false;
	/**
	 * path and photoMD5name are set by PictureEdit and read later by the handler, so the handler
	 * works on whichever photo was tapped last.
	 */
	private String path;
	private String photoMD5name;

	public CoverChooseAdapter(Activity activity, ArrayList<PhotoInfo> list,
			GridView mGridView) {
		this.activity = activity;
		this.list = list;
		this.mGridView = mGridView;
		fileCopyUtils = new PhotoFileCopyUtils();
		comicDao = ComicDao.getInstan(activity);
		// Creates the directory that scale saves rotated copies into.
		File scaleFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/scale/");
		if (!scaleFile.exists()) {
			scaleFile.mkdirs();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		final ViewHolder vhs;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_cover_choose_item, null);
			vh.child_image = (MyImageView) convertView
					.findViewById(R.id.cover_image);
			vh.child_imgchoose = (ImageView) convertView
					.findViewById(R.id.child_imgchoose);
			vh.framelayout = (RelativeLayout) convertView
					.findViewById(R.id.cover_view_id);
			vh.rightbtn = (ImageView) convertView.findViewById(R.id.right_sacle);
			vh.picture_edit = (ImageView) convertView.findViewById(R.id.picture_edit);
			vh.child_image.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// A recycled row shows the placeholder first, so the previous photo is not visible
			// while the new one loads.
			vh.child_image.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		vh.child_image.setTag(list.get(position).secondpath);
		vhs = vh;
		// degree is final so that the async callback can rotate by the same EXIF turn.
		final int degree = readPictureDegree(list.get(position).secondpath);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
				list.get(position).secondpath, mPoint, activity,
				3,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// findViewWithTag returns null once the row has been rebound to another
						// path, so a late result for a photo that has scrolled away is dropped.
						ImageView mImageView = (ImageView) mGridView
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							bitmap = rotaingImageView(degree, bitmap);
							mImageView.setImageBitmap(bitmap);
							// The rotate button gets a listener only once a bitmap exists, because
							// ScaleClickImpl needs one; on a cache miss the listener is cleared
							// below until this callback runs.
							vhs.rightbtn.setOnClickListener(new ScaleClickImpl(bitmap, position));
						}
					}
				});
		// A non-null return is a cache hit and is drawn at once; null means the callback will
		// deliver the bitmap later.
		if (bitmap != null) {
			bitmap = rotaingImageView(degree, bitmap);
			vh.rightbtn.setOnClickListener(new ScaleClickImpl(bitmap, position));
			vh.child_image.setImageBitmap(bitmap);
		} else {
			vh.child_image
					.setImageResource(R.drawable.friends_sends_pictures_no);
			vh.rightbtn.setOnClickListener(null);
		}
		String coverName = DiyData.getIntance().getStringData(activity,
				"diy_covername", "");
		// Only the row whose path equals the stored cover is marked, and rewriting both keys here
		// keeps diy_secondpath paired with that path. The #77000000 filter dims the chosen photo.
		if (coverName.length() != 0
				&& coverName.equals(list.get(position).path)) {
			DiyData.getIntance().insertStringData(activity, "diy_covername",
					list.get(position).path);
			DiyData.getIntance().insertStringData(activity, "diy_secondpath",
					list.get(position).secondpath);
			vh.child_imgchoose.setVisibility(View.VISIBLE);
			vh.child_image.setColorFilter(Color.parseColor("#77000000"));
		} else {
			vh.child_imgchoose.setVisibility(View.GONE);
			vh.child_image.setColorFilter(null);
		}
		// These listeners hold this position and holder, so they are replaced on every bind.
		vh.framelayout.setOnClickListener(new MyFrameLayOutClickLoistener(
				position, vh));
		vh.picture_edit.setOnClickListener(new PictureEdit(list.get(position).md5filename));
		return convertView;
	}

	/**
	 * Returns a new bitmap turned by angle degrees and leaves the input unchanged. With 90 or 270
	 * the width and height swap, so 400x300 becomes 300x400.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270. A missing tag defaults to 1 and gives 0,
	 * and so do mirrored orientations and any IOException.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	class ViewHolder {
		public MyImageView child_image;
		public ImageView child_imgchoose;
		public RelativeLayout framelayout;
		public ImageView rightbtn;
		public ImageView picture_edit;
	}

	class MyFrameLayOutClickLoistener implements View.OnClickListener {
		private ViewHolder vh;
		private int position;

		public MyFrameLayOutClickLoistener(int position, ViewHolder vh) {
			this.position = position;
			this.vh = vh;
		}

		@Override
		public void onClick(View v) {
			// The check mark's visibility is the row's selected state. Tapping an unselected row
			// stores it as the cover; tapping the selected row clears both keys to empty.
			if (vh.child_imgchoose.getVisibility() == View.GONE) {
				DiyData.getIntance().insertStringData(activity,
						"diy_covername", list.get(position).path);
				DiyData.getIntance().insertStringData(activity,
						"diy_secondpath", list.get(position).secondpath);
				vh.child_imgchoose.setVisibility(View.VISIBLE);
			} else {
				vh.child_imgchoose.setVisibility(View.GONE);
				DiyData.getIntance().insertStringData(activity,
						"diy_covername", "");
				DiyData.getIntance().insertStringData(activity,
						"diy_secondpath", "");
			}
			// Rebinding every row clears the check from any other row, since only one path can
			// match diy_covername.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs off the UI thread. It rotates the images1 copy, named by the MD5 of the original file,
	 * by the stored angle plus 90, saves it under the scale directory, and caches the shown bitmap
	 * rotated 90 more, less the EXIF turn that getView applies again. For example, a stored angle
	 * of 90 gives a 180 rotation and returns 180. It returns -1 when the file cannot be decoded.
	 */
	int scale(Bitmap coverbitmap, final int position) {
		String md5File = FileMD5.getMD5(new File(list.get(position).path));
		String lfilename = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+md5File;
		int i = -1;
		Matrix matrix = new Matrix();
		Matrix matrix2 = new Matrix();
		// leftangle is the stored rotation for this position. The result is leftangle plus 90 with
		// no wrap, so a stored 270 returns 360.
		int leftangle = Integer.valueOf(comicDao.getDiyPhotoLeftangle(position));
		matrix.setRotate(leftangle + 90);
		matrix2.setRotate(90 - readPictureDegree(list.get(position).secondpath));
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(lfilename);
		} catch (Exception e) {
			return i;
		}
		if (bitmap == null) {
			return i;
		}
		Bitmap endbitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		Bitmap coverbitmaps = Bitmap.createBitmap(coverbitmap, 0, 0,
				coverbitmap.getWidth(), coverbitmap.getHeight(), matrix2,
				true);
		fileCopyUtils
				.savePicInLocal(endbitmap, lfilename, "/mnt/sdcard/9man/mcomics/recorder/temp/scale/",
						md5File + "");
		// Replacing the cached thumbnail makes the next getView a cache hit on the rotated bitmap.
		NativeImageLoader.getInstance().removeBitmapFromMemCache(
				list.get(position).secondpath);
		NativeImageLoader.getInstance().addBitmapToMemoryCache(
				list.get(position).secondpath, coverbitmaps);
		i = leftangle + 90;
		return i;
	}
	
	/**
	 * coverbitmap is the bitmap as displayed, with the EXIF turn already applied by getView.
	 */
	class ScaleClickImpl implements View.OnClickListener {
		private int position;
		private Bitmap coverbitmap;

		public ScaleClickImpl(Bitmap coverbitmap, int position) {
			this.coverbitmap = coverbitmap;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Taps made while a task is running are ignored.
			if(!clickflag)
			{
				clickflag = true;
				MySaveCoverAsyncTask mySaveCoverAsyncTask = new MySaveCoverAsyncTask(coverbitmap, position);
				mySaveCoverAsyncTask.execute();
			}
		}
	}
	
	/**
	 * 保存到本地
	 */

	class MySaveCoverAsyncTask extends AsyncTask<String, Integer, Integer> {
		private Bitmap coverbitmap;
		private int position;

		public MySaveCoverAsyncTask(Bitmap coverbitmap, int position) {
			super();
			this.coverbitmap = coverbitmap;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			dialog = new WaitDialog(activity);
			dialog.setMessage("图片正在旋转处理中...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int i = scale(coverbitmap, position);
			return i;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// scale returns -1 when the images1 copy cannot be decoded; the flag is reset so the
			// user can try again.
			if (result == -1) {
				Toast.makeText(activity, "本地文件拷贝失败", Toast.LENGTH_SHORT).show();
				clickflag = false;
			} else {
				// On success the angle is written to ComicDao for this position, and the grid
				// redraws from the updated cache.
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isphotoscale", true);
				comicDao.updateDiyPhotoChooseInfo(position, result);
				dialog.dismiss();
				clickflag = false;
				notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * URLEncoder uses form encoding, which turns spaces into + and escapes reserved marks; the
	 * replacements turn + into %20 and then restore the listed marks. Order matters: "a b+c"
	 * encodes to "a+b%2Bc", then becomes "a%20b%2Bc", then "a%20b+c". Turning %2B back first would
	 * make the real plus into %20 as well. The method returns "" if UTF-8 is not supported.
	 */
	public String encodeURLComponentForJs(String srcstr)
	{
		String retstr = "";
		try {
			retstr = URLEncoder.encode(srcstr,"UTF-8");
			retstr = retstr.replace("+", "%20").replace("%21", "!").replace("%28", "(")
				.replace("%29", ")").replace("%7E", "~").replace("%23", "#").replace("%2C", ",").replace("%3F", "?")
				.replace("%40", "@").replace("%26", "&").replace("%2B", "+").replace("%3D", "=").replace("%2F", "/")
				.replace("%24", "$").replace("%3A", ":").replace("%3B", ";");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retstr;
	}
	
	class PictureEdit implements android.view.View.OnClickListener {
		
		String md5filenames;

		public PictureEdit(String md5filenames) {
			super();
			this.md5filenames = md5filenames;
		}

		@Override
		public void onClick(View v) {
			// tplhvflag and isfrompicedit are set before the copy starts, so the screens that
			// follow can read them.
			DiyData.getIntance().insertIntegerData(activity, "tplhvflag", 1);
	        
	        path = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+md5filenames;
	        photoMD5name = md5filenames;
	        
	        System.out.println("path = "+path);
			BeforeCopyUtils copyUtils = new BeforeCopyUtils(activity,handler, dialog);
			SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isfrompicedit", true);
			// When initCopy returns true the screen is started here; otherwise the handler starts
			// it when it receives what -20.
			boolean flag = copyUtils.initCopy(0, "");
			if (flag) {
				DiyData.getIntance().insertStringData(activity, "flag", "3");
				String message = DiyPictureDao.getInstan(activity).getDiypictureByName(photoMD5name);
				System.out.println("message = "+message);
				// Each text value is taken from between ",'text' :'" and "','mypath' :'", and the
				// first piece, which comes before any text, is skipped. For "{'id':1,'text' :'hi
				// there','mypath' :'p'}" the text is "hi there", added as "{'text' :
				// 'hi%20there'},".
				String[] newtext1 = message.split(",'text' :'");
				String text = "";
				ArrayList<String> list = new ArrayList<>();
				for(int i =0; i < newtext1.length; i++){
					if(i > 0) {
						String[] newtext2 = newtext1[i].split("','mypath' :'");
						list.add(encodeURLComponentForJs(newtext2[0]));
						text += "{'text' : '" + encodeURLComponentForJs(newtext2[0]) + "'},";
						System.out.println("newtext = "+newtext2[0]);
					}
				}
				
				// The pieces are wrapped as datas, texts and preurl in single-quoted form and
				// passed on as oldmessage.
				message = "{'datas' :[" + message + "]" + ",'texts' :[" + text
						+ "]" + "," + "'preurl':'"
						+ "http://www.album-host.example:8080/comics/moban/" + "'}";
				Intent intent = new Intent(activity, DisplayPSActivity.class);
				intent.putExtra("photoPath", path);
				intent.putExtra("photoMD5name", photoMD5name);
				intent.putExtra("oldmessage", message);
				activity.startActivity(intent);
			}
		}
		
	}
	
	// 处理拷贝工具返回的消息
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the adapter. It is
		// passed to BeforeCopyUtils, and only what -20 is acted on.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -20: {
				DiyData.getIntance().insertStringData(activity, "flag", "3");
				String message = DiyPictureDao.getInstan(activity).getDiypictureByName(photoMD5name);
				System.out.println("message = "+message);
				// Unlike PictureEdit, this message carries datas and preurl but no texts list. It
				// also uses the path and photoMD5name stored by the last PictureEdit tap.
				message = "{'datas' :[" + message + "]" + "," + "'preurl':'"
						+ "http://www.album-host.example:8080/comics/moban/" + "'}";
				Intent intent = new Intent(activity, DisplayPSActivity.class);
				intent.putExtra("photoPath", path);
				intent.putExtra("photoMD5name", photoMD5name);
				intent.putExtra("oldmessage", message);
				activity.startActivity(intent);
				break;
        	}
			default:
				break;
			}
		}
	};
}
