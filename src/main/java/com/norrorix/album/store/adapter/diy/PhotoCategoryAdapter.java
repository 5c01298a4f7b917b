/*
 * Lists photo folders, with the row at index 0 acting as a camera entry. Cover images load lazily:
 * getView shows only memory-cached bitmaps, and loadBitmaps fetches covers for visible rows on the
 * first onScroll and each time scrolling goes idle. Scroll events pass through
 * PauseOnScrollListener, which pauses Universal Image Loader while scrolling and flinging. Each
 * cover view is tagged with its photo path so asynchronous results can find their view. When
 * scrolling goes idle, the first visible position and its top offset are reported to
 * ScrollCustomFilter.
 */
package com.norrorix.album.store.adapter.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.fragment.media.PhotoMainFragment;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.album.store.view.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoCategoryAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	
	private List<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	
	private Context mContext;
	private ListView mListView;
	/**
	 * Receives the list's position and offset whenever scrolling stops.
	 */
	private ScrollCustomFilter mCustomFilter;
	
	private int mScrollTop;
	private int mScrollPos;
	
	/**
	 * One size shared by all rows, updated by the most recent measure and passed to the loader as
	 * the target size.
	 */
	private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高  
	private int mFirstVisibleItem;//第一个可见的item的位置  
	private int mVisibleItemCount;//可见的item的数量  
	/**
	 * Ensures the initial load in onScroll runs only once.
	 */
	private boolean mIsFirst = true;  
	
	public PhotoCategoryAdapter(Context mContext,ScrollCustomFilter mCustomFilter,List<PhotoInfo> list,ListView mListView){
		this.mContext = mContext;
		this.mCustomFilter = mCustomFilter;
		this.mPhotoList = list;
		
		this.mListView = mListView;
		// The two true flags pause the loader during touch scrolling and flinging; events are
		// still forwarded to this adapter.
		this.mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
	}
	
	//OnScrollListener 得到第一个可见的item的位置和可见的item个数  
    @Override  
    public void onScroll(AbsListView view, int firstVisibleItem,  
            int visibleItemCount, int totalItemCount) {  
        mFirstVisibleItem = firstVisibleItem;  
        mVisibleItemCount = visibleItemCount;  
        // 在初次进入的时候会调用一下onScroll方法  
        // 所以需要从ListView的第firstVisibleItem项加载数据  
        if(mIsFirst && mVisibleItemCount>0){  
            loadBitmaps();  
            mIsFirst = false;  
        }  
    }  
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
        if(mPhotoList.size() != 0){  
            View v = mListView.getChildAt(0); // getChildAt获得当前页面(从第一个可见项目开始)  
            // The top of the first visible child, which is negative when that row is partly
            // scrolled off.
            mScrollTop = (v == null) ? 0 : v.getTop(); // 当前scrollY偏移量  
        }  
        
		// 停止则加载缓存中的图片，滑动时不需要一直在那下载图片，太耗时影响滑动体验了  
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
            // Position and offset go to the filter together so it can restore the exact scroll
            // point.
            mScrollPos = mListView.getFirstVisiblePosition();  
            mCustomFilter.getScroll(mScrollPos, mScrollTop);  
               
            // 视图停止滑动的时候加载屏幕上展示的内容，提高用户体验  
            loadBitmaps(); 
        }  
        
	}
	
	/**
	 * Covers the visible range. For example, a first visible row of 3 with 5 visible rows loads
	 * rows 3 to 7 and stops early at the list size. Index 0 is skipped, and errors are printed
	 * rather than thrown.
	 */
	private void loadBitmaps(){

		try {  
            //  先根据当前的项数来加载第一个屏幕上的图片  
            for(int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount;i++) {  
                if(i==mPhotoList.size()) {  
                    break;  
                }  
                if(i!=0){
                	PhotoInfo mPhotoInfo = mPhotoList.get(i);
                	// The loader may return a cached bitmap right away or return null and deliver
                	// the bitmap later through the callback.
                	Bitmap mBitmap = NativeImageLoader.getInstance().loadNativeImage(mPhotoInfo.mPhotoPath, mPoint, new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// The view is looked up by tag when the callback fires, so it is null
							// if the row scrolled away or was rebound to another path.
							ImageView mImageView = (ImageView) mListView.findViewWithTag(mPhotoInfo.mPhotoPath);
							if(bitmap != null && mImageView != null){
								mImageView.setImageBitmap(bitmap);
							}
						}
					});
                	
                	ImageView mImageView = (ImageView) mListView.findViewWithTag(mPhotoInfo.mPhotoPath);
                	if(mBitmap != null && mImageView != null){
                		mImageView.setImageBitmap(mBitmap);
                	}
                }
                
            } 
        } catch (Exception e) {  
        	e.printStackTrace();
        }
	}

	public class ViewHolder{
		public RelativeLayout mItem_View;
		public MyImageView mCover_Image;
		public TextView mFolderName_Text;
	}
	
	@Override
	public int getCount() {
		return mPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		final PhotoInfo mPhotoInfo = mPhotoList.get(position);
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_photo_category_item, null);
			vh.mItem_View = (RelativeLayout) convertView.findViewById(R.id.item_view);
			vh.mCover_Image = (MyImageView) convertView.findViewById(R.id.cover_image);
			vh.mFolderName_Text = (TextView) convertView.findViewById(R.id.folderName_text);
			
			// The measure listener is attached once per inflated view and records that view's size
			// into the shared point.
			vh.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The tag is refreshed on every bind because loadBitmaps and its callback find the view by
		// path.
		vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);
		
		// A folder named with "我要拍照" and a count of 0 shows the camera icon, and its name is shown
		// without a count.
		if(mPhotoInfo.mFolderName.contains("我要拍照") && mPhotoInfo.mImageCounts ==0){
			vh.mFolderName_Text.setText(mPhotoInfo.mFolderName);
			vh.mCover_Image.setImageResource(R.mipmap.take_photo_icon);
		}else{
			vh.mCover_Image.setImageResource(R.drawable.jm_image_bg_default);
			vh.mFolderName_Text.setText(mPhotoInfo.mFolderName+" ("+mPhotoInfo.mImageCounts+")");
			setImageForImageView(mPhotoInfo.mPhotoPath,vh.mCover_Image);
		}
		
		vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
		
		return convertView;
	}

	private class onItemClickListenerImpl implements View.OnClickListener{
		
		private int position;
		
		public onItemClickListenerImpl(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Taps that FastClickUtil reports as rapid repeats are ignored.
			if(!FastClickUtil.isFastDoubleClick()){
				// Row 0 opens the still-image camera with request code 10, so the result goes to
				// the activity; if launching fails, a toast is shown.
				if(position == 0){
					try {
						intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
						((Activity)mContext).startActivityForResult(intent, 10);
					} catch (Exception e) {
						Util.toastMessage((Activity)mContext, "打开相机出错");
					}
				}else{
					// Other rows pass their folder path to PhotoMainFragment with code 1, but only
					// while that fragment instance exists.
					if(PhotoMainFragment.getIntance() !=null){
						PhotoMainFragment.getIntance().putData(1,mPhotoList.get(position).mDirPath);
					}
				}
			}
		}
	}
	
	/**
	 * Checks the memory cache only and never reads from disk; on a miss it shows the placeholder
	 * until loadBitmaps fills the view in.
	 */
	public void setImageForImageView(final String mImagepath,ImageView mImageView){
        Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(mImagepath);  
        if(bitmap!=null) {  
            mImageView.setImageBitmap(bitmap);  
        } else{  
            mImageView.setImageResource(R.drawable.jm_image_bg_default);  
        }  
    }  
	
}
