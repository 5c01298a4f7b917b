/*
 * Shows a grid of photos from which the user picks one as cover, and lets local photos be turned
 * by 90 degrees. Local items (islocaloronline 1) are decoded from secondpath by NativeImageLoader,
 * turned to their EXIF orientation and given a rotate button; other items load from path through
 * ImageLoader. The chosen cover is kept as one md5filename in DiyData under "diy_covername", and
 * each bind sets the tick by comparing against it. A rotate tap runs MySaveCoverAsyncTask, which
 * calls scale on a worker thread, then stores the new angle in ComicDao and rebinds the grid.
 */
package com.norrorix.album.store.adapter.timeline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.AsyncTask;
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
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileMD5;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.view.MyImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TimeLineCoverChooseAdapter extends BaseAdapter{
	private ArrayList<PhotoInfo>list;
	private GridView mGridView;
	private Activity activity;
	private ImageLoader imageLoader;
	/**
	 * Shared by every cell: it holds the last measured size of any cover image, stays (0,0) until
	 * a first measure, and is passed to NativeImageLoader as the target size.
	 */
	private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象
	private PhotoFileCopyUtils fileCopyUtils;
	/**
	 * True while a rotation task runs, so rotate taps on any cell are ignored; onPostExecute
	 * clears it on both outcomes.
	 */
	private boolean clickflag = false;
	private ComicDao comicDao;
	private DiyData diyData;
	private ProgressDialog dialog;
	public TimeLineCoverChooseAdapter(Activity activity,ArrayList<PhotoInfo>list, GridView mGridView) {
		this.activity = activity;
		this.list = list;
		this.mGridView = mGridView;
		imageLoader=new ImageLoader(activity);
		comicDao = ComicDao.getInstan(activity);
		fileCopyUtils = new PhotoFileCopyUtils();
		diyData = new DiyData();
		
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
		ViewHolder vh = null;
		if (convertView == null ) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_cover_choose_item, null);
			vh.child_image = (MyImageView) convertView.findViewById(R.id.cover_image);
			vh.child_imgchoose = (ImageView)convertView.findViewById(R.id.child_imgchoose);
			vh.framelayout = (RelativeLayout) convertView.findViewById(R.id.cover_view_id);
			vh.rightbtn = (ImageView)convertView.findViewById(R.id.right_sacle);
			vh.child_image.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}

			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			vh.child_image.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		
		if (list.get(position).islocaloronline == 1) {
			vh.rightbtn.setVisibility(View.VISIBLE);
			// The path tag lets the asynchronous callback find this view with findViewWithTag; if
			// the cell was recycled for another item meanwhile, the lookup fails and the stale
			// bitmap is dropped.
			vh.child_image.setTag(list.get(position).secondpath);
			
			final ViewHolder vhs = vh;
			// The EXIF angle is read first and captured by the callback, so the immediate and the
			// later bitmap are turned alike.
			final int degree = readPictureDegree(list.get(position).secondpath);
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(list.get(position).secondpath, mPoint, activity,3,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								Bitmap finalbitmap = rotaingImageView(degree, bitmap);
								mImageView.setImageBitmap(finalbitmap);
								vhs.rightbtn.setOnClickListener(new ScaleClickImpl(finalbitmap,position));
							}
						}
					}
			);	
			
			// A non-null return is shown at once; on null the placeholder stays and the rotate
			// button has no handler until the callback above delivers a bitmap.
			if (bitmap != null) {
				final Bitmap finalbitmap = rotaingImageView(degree, bitmap);
				vh.child_image.setImageBitmap(finalbitmap);
				vhs.rightbtn.setOnClickListener(new ScaleClickImpl(finalbitmap,position));
			}else {
				vh.child_image.setImageResource(R.drawable.friends_sends_pictures_no);
				vh.rightbtn.setOnClickListener(null);
			}
		}else{
			vh.rightbtn.setVisibility(View.GONE);
			vh.child_image.setTag(null);
			imageLoader.DisplayImage(list.get(position).path, activity, vh.child_image);
		}
		String lastname = diyData.getStringData(activity, "diy_covername", "");
		// The length check skips matching when no cover is chosen; otherwise the tick shows where
		// the stored name contains this item's md5filename, so a stored "abc" ticks the item named
		// "abc".
		if (lastname.length() != 0 && lastname.contains(list.get(position).md5filename)) {
			vh.child_imgchoose.setVisibility(View.VISIBLE);
		}else {
			vh.child_imgchoose.setVisibility(View.GONE);
		}
		vh.framelayout.setOnClickListener(new MyFrameLayOutClickLoistener(position,vh));
		return convertView;
	}
	
	class ViewHolder {
		public MyImageView child_image;
		public ImageView child_imgchoose;
		public RelativeLayout framelayout;
		public ImageView rightbtn;
	}
	/**
	 * 顺时针旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Returns a new bitmap of the whole source turned by angle about its centre, with
		// filtering; for 90 or 270 width and height swap.
		Bitmap resizedBitmap = null;
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	public static int readPictureDegree(String path) {
		// Normal, mirrored or missing orientation tags and any IOException leave the result at 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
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
	class MyFrameLayOutClickLoistener implements View.OnClickListener{
		private int position;
		private ViewHolder vh;
		public MyFrameLayOutClickLoistener(int position,ViewHolder vh) {
			this.position = position;
			this.vh = vh;
		}
		@Override
		public void onClick(View v) {
			// The tick's visibility decides the toggle: selecting overwrites the stored name,
			// dropping any earlier cover, and deselecting stores an empty string; the rebind then
			// updates every cell's tick from the stored value.
			if (vh.child_imgchoose.getVisibility() == View.GONE) {
				diyData.insertStringData(activity, "diy_covername", list.get(position).md5filename);
				vh.child_imgchoose.setVisibility(View.VISIBLE);
			}else {
				vh.child_imgchoose.setVisibility(View.GONE);
				diyData.insertStringData(activity, "diy_covername", "");
			}
			notifyDataSetChanged();
		}
	}
	//旋转图片并且保存到内存卡
	int scale(Bitmap coverbitmap,int position){
		// The working copy in the temp images1 folder is named by the MD5 of the file at path, and
		// the result is saved under the same name in the scale folder.
		String md5File = FileMD5.getMD5(new File(list.get(position).path));
		String lfilename = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+md5File;
		Matrix matrix = new Matrix();
		Matrix matrix2 = new Matrix();
		// Each tap adds 90 to the angle stored for this position and returns the sum unwrapped (0
		// gives 90, later taps 180, 270, 360); onPostExecute passes it to
		// updateDiyPhotoChooseInfo.
		int leftangle = Integer.valueOf(comicDao.getDiyPhotoLeftangle(position));
		matrix.setRotate(leftangle + 90);
		matrix2.setRotate(90 - readPictureDegree(list.get(position).secondpath));
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(lfilename);
		} catch (Exception e) {
			// -1 is the failure value onPostExecute checks to show the copy-failed toast.
			return -1;
		}
		// decodeFile returns null instead of throwing when the file can't be read
		if (bitmap == null) {
			return -1;
		}
		// 根据原图的中心位置旋转
		Bitmap endbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The displayed bitmap is turned a further 90, less the EXIF turn that the next bind applies
		// again, and replaces the cache entry for secondpath, so the next bind shows it turned 90.
		Bitmap coverbitmaps = Bitmap.createBitmap(coverbitmap, 0, 0, coverbitmap.getWidth(), coverbitmap.getHeight(), matrix2, true);
		fileCopyUtils.savePicInLocal(endbitmap, lfilename, "/mnt/sdcard/9man/mcomics/recorder/temp/scale/", md5File+"");
		NativeImageLoader.getInstance().removeBitmapFromMemCache(list.get(position).secondpath);
		NativeImageLoader.getInstance().addBitmapToMemoryCache(list.get(position).secondpath, coverbitmaps);
		return leftangle + 90;
	}
	class ScaleClickImpl implements View.OnClickListener{
		private Bitmap coverbitmap;
		private int position;
		public ScaleClickImpl(Bitmap coverbitmap, int position) {
			this.coverbitmap = coverbitmap;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (!clickflag) {
				clickflag = true;
				MySaveCoverAsyncTask task = new MySaveCoverAsyncTask(coverbitmap, position);
				task.execute();
			}
		}
	}
	class MySaveCoverAsyncTask extends AsyncTask<String, Integer, Integer>{
		private Bitmap coverbitmap;
		private int position;
		public MySaveCoverAsyncTask(Bitmap coverbitmap, int position) {
			this.coverbitmap = coverbitmap;
			this.position = position;
		}
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(activity, "", "图片正在旋转处理中...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			return scale(coverbitmap, position);
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (result == -1) {
				dialog.dismiss();
				clickflag = false;
				Toast.makeText(activity, "本地文件拷贝失败", Toast.LENGTH_SHORT).show();
			}else {
				// On success it marks in shared preferences that a rotation was saved and stores
				// the returned angle for this position before rebinding.
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isphotoscale", true);
				comicDao.updateDiyPhotoChooseInfo(position, result);
				dialog.dismiss();
				clickflag = false;
				notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
}
