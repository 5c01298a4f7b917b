/*
 * Supplies the rows of a folder list. Position 0 is a fixed camera entry with a take-photo icon.
 * Every other row shows a folder name, its image count in parentheses and a thumbnail of the
 * bean's topImagePath, fetched through the DiyNativeImageLoader singleton. The loader either
 * returns the thumbnail at once or hands it later to a callback, which finds the row's image view
 * in the ListView by its path tag. Clicking row 0 records the camera folder's file count and
 * launches the still-image camera for a result; clicking any other row trims the loader's memory
 * cache and opens PhotoShowActivity for that folder.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import com.norrorix.album.store.a.PhotoShowActivity;
import com.norrorix.album.store.bean.ImageBean;
import com.norrorix.album.store.cache.DiyNativeImageLoader;
import com.norrorix.album.store.view.MyImageView;

import java.io.File;
import java.util.List;

public class PhotoCategoryAdapter extends BaseAdapter {
	private Activity activity;
	private List<ImageBean> list;
	private ListView listView;
	/**
	 * Last width and height reported by a measured image view, starting at 0,0; every row shares
	 * it as the size passed to the loader.
	 */
	private Point mPoint = new Point(0, 0);

	public PhotoCategoryAdapter(Activity activity, List<ImageBean> list, ListView listView) {
		this.activity = activity;
		this.list = list;
		this.listView = listView;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		ImageBean mImageBean = list.get(position);
		String path = mImageBean.topImagePath;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.laout_photo_category_item, null);
			vh.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			vh.group_image = (MyImageView) convertView.findViewById(R.id.group_image);
			vh.group_count = (TextView) convertView.findViewById(R.id.group_count);
			vh.group_title = (TextView) convertView.findViewById(R.id.group_title);
			// The measure listener is attached only when a row view is first inflated; recycled
			// views keep the one they already have.
			vh.group_image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// A recycled row may still show the previous folder's bitmap, so it is reset to the
			// placeholder before the new data is bound.
			vh.group_image.setImageResource(R.drawable.jm_image_bg_default);
		}

		if (position == 0) {
			vh.group_count.setVisibility(View.INVISIBLE);
			// Clearing the tag stops a late callback for an earlier path from finding this
			// recycled view and drawing a thumbnail over the camera icon.
			vh.group_image.setTag(null);
			vh.group_title.setText(mImageBean.folderName);
			vh.group_image.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.take_photo_icon));
		} else {
			vh.group_title.setText(mImageBean.folderName);
			vh.group_count.setVisibility(View.VISIBLE);
			vh.group_count.setText("(" + Integer.toString(mImageBean.imageCounts) + ")");
			// The path tag is how the callback finds this view; if the row is rebound to another
			// path before the load ends, findViewWithTag no longer returns it and the stale bitmap
			// is dropped.
			vh.group_image.setTag(path);
			// 利用DiyNativeImageLoader类加载本地图片
			Bitmap bitmap = DiyNativeImageLoader.getInstance().loadNativeImage(path, mPoint, activity,1, mImageBean.degree,
					new DiyNativeImageLoader.DiyNativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView mImageView = (ImageView) listView.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}

						}
					});
			// A non-null return is shown right away; on null the placeholder stays until the
			// callback supplies the bitmap.
			if (bitmap != null) {
				vh.group_image.setImageBitmap(bitmap);
			} else {
				vh.group_image.setImageResource(R.drawable.jm_image_bg_default);
			}
		}
		// A fresh listener is attached on every bind so the captured position matches the row this
		// recycled view now shows.
		vh.item_layout.setOnClickListener(new OnClickListenerImpl(
		position));
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout item_layout;
		public MyImageView group_image;
		public TextView group_title;
		public TextView group_count;
	}
	
	class OnClickListenerImpl implements View.OnClickListener {
		private int position;

		public OnClickListenerImpl(int position) {
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			if(position == 0){
				File file = new File(PhotoCategoryActivity.CAMERAPATH);
				// The file count is stored in PhotoCategoryActivity's static currentcameraCount,
				// and it falls back to 0 when listFiles returns null because the folder is missing
				// or is not a directory.
				File [] files= file.listFiles();
				if(files != null && !"".equals(files)){
					PhotoCategoryActivity.currentcameraCount = files.length;
				}else{
					PhotoCategoryActivity.currentcameraCount = 0;
				}
				PhotoCategoryActivity.isFirstLoad = false;
				PhotoCategoryActivity.intoCamera = true;
				Toast.makeText(activity, "正在打开摄像头", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
			    // Request code 10 identifies this camera launch when the result reaches the
			    // activity's onActivityResult.
			    activity.startActivityForResult(intent, 10);
			}else{
				//清空内存缓存
				DiyNativeImageLoader.getInstance().trimMemCache();
				PhotoCategoryActivity.currentcameraCount = 0;
				PhotoCategoryActivity.intoCamera = false;
				Intent intent = new Intent();
				intent.setClass(activity, PhotoShowActivity.class);
				// The folder name is sent under both keys, together with this row's position as
				// parentposition.
				intent.putExtra("curActivityName",list.get(position).folderName);
				intent.putExtra("currentFolderName", list.get(position).folderName);
				intent.putExtra("parentposition",position);
				activity.startActivity(intent);
				// The transition is applied through getParent(), so the activity must be hosted
				// inside a parent activity for this call to succeed.
				activity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}


}
