/*
 * Shows the photos of one folder, identified by parentposition, as a grid and lets the user toggle
 * each photo's selection, with the choices stored through PhotoDao. getView displays only bitmaps
 * already in DiyNativeImageLoader's memory cache. Real loading happens in loadBitmaps, which the
 * scroll listener installed by the constructor runs for the visible range once when cells first
 * appear and again each time scrolling stops. Loads that finish later are matched to their cell by
 * the path tag. Each selection change is saved or deleted in PhotoDao, capped at MAX_COUNT stored
 * rows, and reported by sending message 1 to the given handler.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.cache.DiyNativeImageLoader;
import com.norrorix.album.store.db.PhotoDao;
import com.norrorix.album.store.utils.fileutil.FileMD5;
import com.norrorix.album.store.view.MyImageView;

import java.io.File;
import java.util.ArrayList;

public class PhotoShowAdapter extends BaseAdapter{
	Bitmap bitmap;
	private Activity activity;
	private ArrayList<PhotoInfo> list;
	private GridView mGridView;
	private int parentposition;
	/**
	 * Size reported by the last measured cell image, shared by all cells and passed to the loader
	 * as the decode size.
	 */
	private Point mPoint = new Point(0, 0);
	/**
	 * Visible range from the latest onScroll call, kept so onScrollStateChanged, which does not
	 * receive it, can load that range when scrolling stops.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Makes onScroll start a load only once, the first time it reports at least one visible cell.
	 */
	private boolean isFirstEnterThisActivity = true;
	private Handler handler;
	/**
	 * Cap compared against the size of the whole list returned by getDiyPhotoChooseInfo().
	 */
	private static final int MAX_COUNT = 60;
	public PhotoShowAdapter(Activity activity, ArrayList<PhotoInfo> list,
			GridView mGridView,int parentposition,Handler handler) {
		this.activity = activity;
		this.list = list;
		this.mGridView = mGridView;
		this.parentposition = parentposition;
		this.handler = handler;
		mGridView.setOnScrollListener(new OnScrollListenerImpl());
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
	
 /**
  * Reads only the memory cache, so binding a cell never starts a decode; on a miss the placeholder
  * stays until loadBitmaps fills the cell.
  */
 private void setImageForImageView(String imagePath,ImageView imageView){
	 Bitmap bitmap = DiyNativeImageLoader.getInstance().getBitmapFromMemCache(imagePath);
	 if(bitmap != null){
		 imageView.setImageBitmap(bitmap);
	 }else{
		 imageView.setImageResource(R.drawable.jm_image_bg_default);
	 }
 }


 private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
     try {
         // Covers positions first through first+count-1, for example 12 to 20 for first 12 and
         // count 9; an index past the list throws, and the catch below logs it and ends the loop.
         for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                 Bitmap bitmap = DiyNativeImageLoader.getInstance().loadNativeImage(list.get(i).path, mPoint, activity, 2,list.get(i).degree, new DiyNativeImageLoader.DiyNativeImageCallBack() {
				
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
                     if (bitmap != null && mImageView != null) {
                         mImageView.setImageBitmap(bitmap);
                     }
					
				}
			});

                // Cells are found by path tag rather than by position, so a photo whose cell is
                // not on screen is skipped.
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(list.get(i).path);
                if (mImageView == null) {
                    continue;
                }
                if (bitmap != null ) {
                    mImageView.setImageBitmap(bitmap);
                } else {
                	mImageView.setImageResource(R.drawable.jm_image_bg_default);
                }
         
         }
     } catch (Exception e) {
         e.printStackTrace();
     }
 }
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		PhotoInfo photoInfo =  list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_photo_show_item, null);
			vh.child_image = (MyImageView) convertView.findViewById(R.id.child_image);
			vh.child_imgchoose = (ImageView) convertView.findViewById(R.id.child_imgchoose);
			vh.framelayout = (FrameLayout) convertView.findViewById(R.id.framelayout); 
			vh.child_image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
       if(photoInfo.ischoose == 0){
    	   vh.child_imgchoose.setVisibility(View.INVISIBLE);
       }
       // The saved record keyed by position, parentposition and 1 decides the look, so earlier
       // choices reappear when the grid is rebuilt, and the in-memory flag is raised to match.
       boolean flag = PhotoDao.getInstan(activity).hasDiyPhotoChooseInfo(position, parentposition, 1);
		if (flag) {
			photoInfo.ischoose = 1;
			list.set(position, photoInfo);
			// A translucent dark filter and the check icon mark a chosen photo; the else branch
			// removes both so a recycled cell does not keep another photo's mark.
			vh.child_image.setColorFilter(Color.parseColor("#77000000"));
			vh.child_imgchoose.setVisibility(View.VISIBLE);
		}else{
			vh.child_image.setColorFilter(null);
			vh.child_imgchoose.setVisibility(View.INVISIBLE);
		}
		// The tag is set before the cache lookup so that loadBitmaps and its callbacks can find
		// this cell by path.
		vh.child_image.setTag(photoInfo.path);
		setImageForImageView(list.get(position).path,vh.child_image);

		vh.framelayout.setOnClickListener(new MyFrameLayOutClickLoistener(position, vh));
		return convertView;
	}

	class ViewHolder {
		public MyImageView child_image;
		public FrameLayout framelayout;
		public ImageView child_imgchoose;
	}
	
	class MyFrameLayOutClickLoistener implements View.OnClickListener{
		private int position;
		private ViewHolder vh ;
		
		public MyFrameLayOutClickLoistener(int position,ViewHolder vh){
			this.position = position;
			this.vh = vh;
		}

		@Override
		public void onClick(View v) {
			PhotoInfo photoInfo =  list.get(position);
			File file = new File(photoInfo.path);
			// A photo deleted from storage since the list was built cannot be chosen; only a toast
			// is shown and nothing is saved.
			if(!file.exists()){
				Toast.makeText(activity, "本地图片已经不存在", Toast.LENGTH_SHORT).show();
			}else{
				if (photoInfo.ischoose == 0) {
					PhotoDao mPhotoDao = PhotoDao.getInstan(activity);
					// The equality test refuses a new choice once exactly MAX_COUNT rows are
					// stored; with 60 saved, the 61st is rejected.
					if (mPhotoDao.getDiyPhotoChooseInfo().size() == MAX_COUNT) {
						Toast.makeText(activity,
								activity.getResources().getString(R.string.error_max_photo),Toast.LENGTH_SHORT).show();
						return;
					} else {
						vh.child_image
								.setColorFilter(Color.parseColor("#77000000"));
						vh.child_imgchoose.setVisibility(View.VISIBLE);
						// These fields fill the record PhotoDao saves: the photo's place in grid
						// and folder, iscover 0, islocaloronline 1, the file's MD5 as a name, and
						// a second path made from a fixed directory plus that name.
						photoInfo.photoposition = position;
						photoInfo.parentposition = parentposition;
						photoInfo.iscover = 0;
						photoInfo.islocaloronline = 1;
						photoInfo.md5filename = FileMD5.getMD5(file);
						photoInfo.secondpath = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+ photoInfo.md5filename;
						mPhotoDao.insertDiyPhotoChooseInfo(photoInfo);
						
						photoInfo.ischoose = 1;
					}
	
				} else {
					PhotoDao mPhotoDao1 = PhotoDao.getInstan(activity);
					// Deletes by the same key that getView checks, so the cell stays unmarked on
					// the next bind.
					mPhotoDao1.deleteDiyPhotoChooseInfo(position, parentposition, 1);
					vh.child_imgchoose.setVisibility(View.INVISIBLE);
					vh.child_image.setColorFilter(null);
					photoInfo.ischoose = 0;
	
				}
				// Sent after both adding and removing, so the handler hears of every change to the
				// set of choices.
				handler.sendEmptyMessage(1);
				// Writes the object back at its index; it is the same instance read at the start
				// of onClick.
				list.set(position, photoInfo);
			}
		}
		
	}

	class OnScrollListenerImpl implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
         // 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
            // 因此在这里为首次进入程序开启下载任务。
            if (isFirstEnterThisActivity && visibleItemCount > 0) {
            	loadBitmaps(firstVisibleItem, visibleItemCount);
                isFirstEnterThisActivity = false;
            }
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			 // 仅当GridView静止时才去加载图片
	        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	     		loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
	        }
			
		}
		
	}

}
