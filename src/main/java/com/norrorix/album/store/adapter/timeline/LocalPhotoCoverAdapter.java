/*
 * Lists local photo folders as rows, each with a cover thumbnail, a title and an image count,
 * where row 0 is a fixed take-photo entry with an icon. Other covers come from NativeImageLoader
 * using the shared mPoint size, which MyImageView's measure callback fills in. Each cover is
 * turned by its EXIF orientation through readPictureDegree and rotaingImageView. The path is used
 * as the ImageView's tag so that an async load lands only on the view still showing that path. A
 * tap on row 0 opens the still-image camera after setting static fields on PhotoCategoryActivity;
 * a tap on any other row opens PictureShowActivity with that folder's PhotoInfo list, looked up in
 * mGruopMap by folder name.
 */
package com.norrorix.album.store.adapter.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.PhotoCategoryActivity;
import com.norrorix.album.store.a.timeline.PictureShowActivity;
import com.norrorix.album.store.bean.ImageBean;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.view.MyImageView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class LocalPhotoCoverAdapter extends BaseAdapter {

	private List<ImageBean> list;
	private Activity activity;
	private ListView listView;
	private int type;
	/**
	 * Keys are folder names matching ImageBean.folderName; the values go to PictureShowActivity as
	 * its "photolist" extra.
	 */
	private HashMap<String, List<PhotoInfo>> mGruopMap;

	public LocalPhotoCoverAdapter(Activity activity, List<ImageBean> list,
			ListView listView, HashMap<String, List<PhotoInfo>> mGruopMap,
			int type) {
		this.activity = activity;
		this.list = list;
		this.listView = listView;
		this.type = type;
		this.mGruopMap = mGruopMap;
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
		ImageBean mImageBean = list.get(position);
		String path = mImageBean.topImagePath;
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.laout_photo_category_item, null);
			vh.item_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);
			vh.group_image = (MyImageView) convertView
					.findViewById(R.id.group_image);
			vh.group_count = (TextView) convertView
					.findViewById(R.id.group_count);
			vh.group_title = (TextView) convertView
					.findViewById(R.id.group_title);
			// Each measured cover overwrites the single shared mPoint, so every later load asks
			// for the last size measured.
			vh.group_image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// A recycled row is reset to the placeholder so it never briefly shows the previous
			// folder's cover.
			vh.group_image.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		if(position ==0){
			vh.group_count.setVisibility(View.INVISIBLE);
			// Clearing the tag means a pending load for an old path can no longer find this view
			// through findViewWithTag.
			vh.group_image.setTag(null);
			vh.group_title.setText(mImageBean.folderName);
			vh.group_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.take_photo_icon));
		}else{
		
			vh.group_title.setText(mImageBean.folderName);
			vh.group_count.setVisibility(View.VISIBLE);
			vh.group_count.setText("(" + Integer.toString(mImageBean.imageCounts)
					+ ")");
			// 给ImageView设置路径Tag,这是异步加载图片的小技巧
			vh.group_image.setTag(path);
			// The degree is read once and kept final so the async callback rotates the bitmap the
			// same way.
			final int degree = readPictureDegree(path);
			// 利用NativeImageLoader类加载本地图片
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path,
					mPoint, activity, 1, new NativeImageLoader.NativeImageCallBack() {
	
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// 通过path来找到当前的ImageView,然后判断bitmap是否为空,这里复用之类的问题就不会存在了
							ImageView mImageView = (ImageView) listView
									.findViewWithTag(path);
							// The view is null when its row has since been rebound to another
							// path, and that late bitmap is then dropped.
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(rotaingImageView(degree, bitmap));
							}
						}
					});
	
			// A non-null return is drawn at once; otherwise the placeholder stays until the
			// callback delivers the bitmap.
			if (bitmap != null) {
				bitmap = rotaingImageView(degree, bitmap);
				vh.group_image.setImageBitmap(bitmap);
			} else {
				vh.group_image.setImageResource(R.drawable.friends_sends_pictures_no);
			}
		}
		vh.item_layout.setOnClickListener(new OnClickListenerImpl(position));
		return convertView;
	}

	/**
	 * Starts at 0,0 until a cover has been measured.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象

	/*
	 * 旋转图片 @param angle @param bitmap @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Builds a new bitmap through the rotation matrix with filtering; for example, 90 degrees
		// turns a 400x300 bitmap into 300x400.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	// 读取图片属性：旋转的角度
	public static int readPictureDegree(String path) {
		// Only the three rotate orientations map to 90, 180 or 270; normal, flipped or missing
		// tags and an IOException all give 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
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
		public MyImageView group_image;
		public TextView group_title;
		public RelativeLayout item_layout;
		public TextView group_count;
	}

	class OnClickListenerImpl implements View.OnClickListener {

		private int position;

		public OnClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (position == 0) {
				// Records how many files the camera folder holds before shooting, or 0 when
				// listFiles returns null.
				File file = new File(PhotoCategoryActivity.CAMERAPATH);
				File[] files = file.listFiles();
				if(files!=null && !"".equals(files)){
					PhotoCategoryActivity.currentcameraCount = files.length;
				}else{
					PhotoCategoryActivity.currentcameraCount = 0;
				}
				PhotoCategoryActivity.isFirstLoad = false;
				PhotoCategoryActivity.intoCamera = true;
				Toast.makeText(activity, "正在打开摄像头", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				// Request code 10 marks the result that the activity receives from the camera.
				activity.startActivityForResult(intent, 10);
			} else {
				// Trims the image cache and clears the camera state before the folder's picture
				// screen opens.
				NativeImageLoader.getInstance().trimMemCache();
				PhotoCategoryActivity.currentcameraCount = 0;
				PhotoCategoryActivity.intoCamera = false;
				Intent intent = new Intent();
				intent.setClass(activity, PictureShowActivity.class);
				intent.putExtra("photolist",
						(Serializable) mGruopMap.get(list.get(position).folderName));
				intent.putExtra("curActivityName", list.get(position).folderName);
				intent.putExtra("currentFolderName", list.get(position).folderName);
				intent.putExtra("parentposition", position);
				intent.putExtra("from", type);
				activity.startActivity(intent);
			}
		}
	}
}
