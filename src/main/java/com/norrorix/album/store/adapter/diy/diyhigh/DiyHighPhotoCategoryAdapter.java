/*
 * Shows photo folders in a ListView and loads each visible row's cover image only when the list
 * has items on screen for the first time or comes to rest. Scroll events reach this adapter
 * through a PauseOnScrollListener, which pauses the universal image loader during scrolling and
 * forwards the events. getView tags each cover ImageView with its photo path, and loadBitmaps and
 * the loader callback find views by that tag. Position 0 opens the camera, and every other row
 * opens DiyHighPhotoShowActivity for that folder.
 */
package com.norrorix.album.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.provider.MediaStore;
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
import com.norrorix.album.store.a.diy.diyhigh.DiyHighPhotoShowActivity;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.album.store.view.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class DiyHighPhotoCategoryAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {
	/**
	 * The constructor replaces this with the caller's list, and the adapter reads it by position.
	 */
	private List<PhotoInfo> mPhotoList = new ArrayList<>();
	private Context mContext;
	private ScrollCustomFilter mCustomFilter;
	private ListView mListView;

	/**
	 * Set by onScroll and read by loadBitmaps as the range of adapter positions to fill.
	 */
	private int mFirstVisibleItem,mVisibleItemCount;
	/**
	 * The first visible position and the pixel top of the first child, passed to the filter so the
	 * caller can restore the scroll.
	 */
	private int mScrollPos,mScrollTop;
	private int from;
	/**
	 * Target size shared by all rows and passed to the loader; it is (0,0) until some cover image
	 * reports a measurement, and later measurements overwrite it.
	 */
	private Point mPoint = new Point(0, 0);
	/**
	 * Lets onScroll start exactly one load, on the first callback that reports visible items.
	 */
	private boolean mIsFirst = true;

	 public DiyHighPhotoCategoryAdapter(Context mContext, ScrollCustomFilter customFilter,
						  List<PhotoInfo> photoList,
						  ListView listview ,int from) {
		 this.mContext = mContext;
		 this.mCustomFilter = customFilter;
		 this.mPhotoList = photoList;
		 this.mListView = listview;
		 this.from = from;

		 // Registering the wrapper instead of this adapter keeps image loading paused during
		 // scrolling, while this class still receives both callbacks.
		 mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// onScroll can fire before the list has children; waiting for visibleItemCount > 0 means
		// the first screen is filled without a scroll by the user.
		if (mIsFirst && mVisibleItemCount > 0) {
			loadBitmaps();
			mIsFirst = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mPhotoList.size() != 0) {
			View v = mListView.getChildAt(0);
			// The top is taken on every state change, so on idle it belongs to the layout that has
			// just settled; a row partly above the list gives a negative value.
			mScrollTop = (v != null ? v.getTop() : 0);
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			mScrollPos = mListView.getFirstVisiblePosition();
			// For example, if position 5 is first and its row starts 40 px above the list, this
			// reports (5, -40).
			mCustomFilter.getScroll(mScrollPos,mScrollTop);
			loadBitmaps();
		}
	}

	/**
	 * For each visible position except 0, it either gets a bitmap back at once or waits for the
	 * callback, and in both cases it finds the target view by its path tag.
	 */
	private void loadBitmaps() {
		try {
			for (int i = mFirstVisibleItem; i < mFirstVisibleItem
					+ mVisibleItemCount; i++) {
				// position 0 is the camera entry and has no photo to load
				if (i != 0) {
					final PhotoInfo mPhotoInfo = mPhotoList.get(i);
					Bitmap mBitmap = NativeImageLoader.getInstance()
							.loadNativeImage(mPhotoInfo.mPhotoPath, mPoint, new NativeImageLoader.NativeImageCallBack() {
								@Override
								public void onImageLoader(Bitmap mBitmap, String mPath) {
									// Runs later, when the row may have scrolled off or been
									// rebound to another path; in that case no view carries this
									// tag, and the result is dropped.
									ImageView mImageView = (ImageView) mListView.findViewWithTag(mPhotoInfo.mPhotoPath);
									if (mBitmap != null && mImageView != null) {
										mImageView.setImageBitmap(mBitmap);
									}
								}
							});
					ImageView mImageView = (ImageView) mListView.findViewWithTag(mPhotoInfo.mPhotoPath);
					if (mBitmap != null) {
						mImageView.setImageBitmap(mBitmap);
					}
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
		final ViewHolder vh;
		// The cover is only taken from the memory cache here, and decoding is left to loadBitmaps
		// so fast scrolling doesn't start loads.
		final PhotoInfo mPhotoInfo = mPhotoList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_photo_category_item, null);

			vh.mItem_View = (RelativeLayout) convertView
					.findViewById(R.id.item_view);

			vh.mCover_Image = (MyImageView) convertView
					.findViewById(R.id.cover_image);
			vh.mFolderName_Text = (TextView) convertView
					.findViewById(R.id.folderName_text);

			vh.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// This tag links the recycled view to its current photo, and a late load for the old path
		// no longer finds it.
		vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);
		// The camera row is recognised by a fixed marker in its name together with a count of
		// zero, and it shows an icon with no count.
		if (mPhotoInfo.mFolderName.contains("我要拍照") && mPhotoInfo.mImageCounts==0) {
			vh.mFolderName_Text.setText(mPhotoInfo.mFolderName);
			vh.mCover_Image.setImageResource(R.mipmap.take_photo_icon);
		} else {
			vh.mCover_Image.setImageResource(R.drawable.jm_image_bg_default);
			String imagecounts = mPhotoInfo.mImageCounts + "";
			vh.mFolderName_Text.setText(mPhotoInfo.mFolderName + " ("
					+ imagecounts + ")");
			setImageForImageView(mPhotoInfo.mPhotoPath, vh.mCover_Image);
		}
		// A new listener is made on each bind, so a recycled view acts on its current position.
		vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
		return convertView;
	}

	public void setImageForImageView(String mImagePath, ImageView mImageView) {
		Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(
				mImagePath);
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}else{
			mImageView.setImageResource(R.drawable.jm_image_bg_default);
		}
	}

	public class ViewHolder {
		public RelativeLayout mItem_View;
		public TextView mFolderName_Text;
		public MyImageView mCover_Image;
	}

	private class onItemClickListenerImpl implements View.OnClickListener {
		private int position;

		public onItemClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			// A second tap in quick succession is ignored, so the target is not opened twice.
			if (FastClickUtil.isFastDoubleClick()) {
				return;
			}
			if (position == 0) {
					try {
						// Uses request code 10, and the host Activity's onActivityResult must
						// match it; if no camera app can take the intent, a toast is shown
						// instead.
						mIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
						((Activity) mContext).startActivityForResult(mIntent, 10);
					} catch (Exception e) {
						Util.toastMessage((Activity) mContext, "打开相机出错");
					}
			} else {
				mIntent.setClass(mContext, DiyHighPhotoShowActivity.class);
				// The folder's directory path and the caller's from value tell the next screen
				// which photos to list.
				mIntent.putExtra("currentFolderName", mPhotoList.get(position).mDirPath);
				mIntent.putExtra("from", from);
				mContext.startActivity(mIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

}
