/*
 * Shows photo folders in a ListView and loads each visible cover image only once scrolling stops.
 * The constructor installs a PauseOnScrollListener that pauses ImageLoader while the list scrolls
 * or flings and forwards each scroll event to this adapter. On the first callback that has visible
 * rows, and again at every idle state, loadBitmaps fetches covers for the visible range. It also
 * passes the first visible position and its pixel offset to the scroll filter. Row 0 is the camera
 * entry: it never gets a cover from loadBitmaps, and clicking it opens the still-image camera
 * instead of a folder.
 */
package com.norrorix.album.store.adapter.diy.media;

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
import com.norrorix.album.store.fragment.media.photo.AllPhotoMainFragment;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.album.store.view.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class AllPhotoCategoryAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	
	private Context mContext;
	private ScrollCustomFilter mCustomFilter;
	private List<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private ListView mListView;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Pixel top of the first child, which is negative when that row is partly scrolled off. It is
	 * paired with mScrollPos so the filter gets both the position and the offset.
	 */
	private int mScrollTop;
	private int mScrollPos;
	/**
	 * One Point shared by all rows; each cover's measure callback overwrites it, so loads use the
	 * size measured last, or 0x0 before any measure.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	/**
	 * onScrollStateChanged fires only on a state change, so without this flag the first screen
	 * would keep placeholders until the user scrolls and stops.
	 */
	private boolean mIsFirst = true;
	
	public AllPhotoCategoryAdapter(Context mContext,ScrollCustomFilter mCustomFilter,List<PhotoInfo> mPhotoList,ListView mListView){
		this.mContext = mContext;
		this.mCustomFilter=mCustomFilter;
		this.mPhotoList = mPhotoList;
		this.mListView=mListView;
		// Replaces any scroll listener already on the list; both pause flags are true, and the
		// events are forwarded to this adapter.
		this.mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.mFirstVisibleItem = firstVisibleItem;
		this.mVisibleItemCount = visibleItemCount;
		
		if(mIsFirst&&mVisibleItemCount>0){
			loadBitmaps();
			mIsFirst=false;
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With an empty list mScrollTop keeps its last value; with no child laid out it becomes 0.
		if(mPhotoList.size()!=0){
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			mScrollPos = mListView.getFirstVisiblePosition();
			// 把滚动位置传给ScrollCustomFilter
			mCustomFilter.getScroll(mScrollPos, mScrollTop);
			loadBitmaps();
		}
		
	}
	
	/**
	 * 加载Bitmap对象
	 */
	private void loadBitmaps() {
		try {
			// The range covers only the rows last reported as visible, e.g. first 3 and count 5
			// gives i = 3 to 7.
			for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount; i++) {
				// The visible count can run past the data, so the loop stops when i reaches the
				// list size.
				if (i == mPhotoList.size()) {
					return;
				}
				// Row 0 is the camera entry and has no cover to load.
				if(i==0){
					continue;
				}
				final PhotoInfo mPhotoInfo = mPhotoList.get(i);
				String path = mPhotoInfo.mPhotoPath;
				// A non-null result is applied at once; otherwise the callback sets the image
				// later. It looks the view up by its path tag, so it finds nothing if no visible
				// row still shows that path.
				Bitmap mBitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView)mListView.findViewWithTag(mPhotoInfo.mPhotoPath);
						if(bitmap!=null&&mImageView!=null){
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
				ImageView mImageView = (ImageView)mListView.findViewWithTag(mPhotoInfo.mPhotoPath);
				if(mBitmap!=null){
					mImageView.setImageBitmap(mBitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		ViewHolder vh = null;
		final PhotoInfo mPhotoInfo = mPhotoList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			// Only a new row registers a measure listener, so recycled rows keep feeding the same
			// shared mPoint.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_photo_category_item, null);
			vh.mItem_View = (RelativeLayout) convertView.findViewById(R.id.item_view);
			vh.mCover_Image = (MyImageView) convertView.findViewById(R.id.cover_image);
			vh.mFolderName_Text = (TextView) convertView.findViewById(R.id.folderName_text);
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
		// loadBitmaps and its callback find this ImageView through this tag, so it must be reset
		// on every bind, recycled rows included.
		vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);// 打Tag, 为了能使ImageView找到对应的图片
		// The camera entry is matched by its folder name together with a zero count; a real folder
		// with that name and photos falls through to the normal branch.
		if(mPhotoInfo.mFolderName.contains("我要拍照")&&mPhotoInfo.mImageCounts==0){
			vh.mFolderName_Text.setText(mPhotoInfo.mFolderName);
			vh.mCover_Image.setImageResource(R.mipmap.take_photo_icon);
		}else{
			// Only the memory cache is checked here; a missing cover stays on the placeholder
			// until loadBitmaps runs.
			vh.mCover_Image.setImageResource(R.drawable.jm_image_bg_default);
			vh.mFolderName_Text.setText(mPhotoInfo.mFolderName + " ("+ mPhotoInfo.mImageCounts + ")");
			this.setImageForImageView(mPhotoInfo.mPhotoPath, vh.mCover_Image);
		}
		vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
		return convertView;
	}
	
	public class ViewHolder {
		public RelativeLayout mItem_View;
		public MyImageView mCover_Image;
		public TextView mFolderName_Text;
	}
	
	/**
	 * Uses the memory cache only and never starts a load, so getView stays cheap; on a miss it
	 * shows the default background.
	 */
	public void setImageForImageView(String mImagepath, ImageView mImageView) {
		Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(mImagepath);
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		} else {
			mImageView.setImageResource(R.drawable.jm_image_bg_default);
		}
	}
	
	private class onItemClickListenerImpl implements View.OnClickListener {
		private int position;

		public onItemClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if(!FastClickUtil.isFastDoubleClick()){
				if(position==0){
					try{
						// Request code 10 goes back to the Activity's onActivityResult; the cast
						// needs mContext to be an Activity.
						intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
						((Activity) mContext).startActivityForResult(intent, 10);
					}catch(Exception e){
						// Covers both a missing camera app and a cast failure.
						Util.toastMessage((Activity) mContext, "打开相机出错");
					}
				}else{
					if(AllPhotoMainFragment.getIntance()!=null){
						// Passes the folder's directory with code 1; nothing happens if the
						// fragment instance is null.
						AllPhotoMainFragment.getIntance().putData(1, mPhotoList.get(position).mDirPath);
					}
				}
			}
		}
	}

}
