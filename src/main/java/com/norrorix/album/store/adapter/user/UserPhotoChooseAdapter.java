/*
 * Shows a grid of image paths and loads real bitmaps only for the cells on screen, and only once
 * scrolling settles. getView tags each image view with its path and shows either a bitmap cached
 * by NativeImageLoader or a default picture. The scroll listener registered in the constructor
 * records the visible range. It calls loadBitmaps on the first scroll event that has visible items
 * and again whenever scrolling goes idle. loadBitmaps finds the views again through their path
 * tags, both for bitmaps returned at once and for bitmaps delivered later by callback, and passes
 * the loader the cell size held in mPoint.
 */
package com.norrorix.album.store.adapter.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.view.MyImageView;

import java.util.ArrayList;

public class UserPhotoChooseAdapter extends BaseAdapter {

	private Context context;
	private GridView mGridView;
	private ArrayList<String> list;

	/**
	 * 第一张可见图片的下标
	 */
	private int mFirstVisibleItem;
	/**
	 * 一屏有多少张图片可见
	 */
	private int mVisibleItemCount;
	/**
	 * 记录是否刚打开程序，用于解决进入程序不滚动屏幕，不会下载图片的问题。
	 * 
	 */
	private boolean isFirstEnterThisActivity = true;

	Bitmap bitmap;
	/**
	 * Shared by every cell and overwritten by each measurement, so loads use the size measured
	 * last; it stays 0,0 until the first cell is measured.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装一个图片的宽和高

	public UserPhotoChooseAdapter(Context context, ArrayList<String> list,
			GridView mGridView) {
		this.context = context;
		this.list = list;
		this.mGridView = mGridView;
		// The adapter registers its own listener here, which replaces any scroll listener set on
		// the grid earlier.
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
	 * 给imageview填充图片 先去内存中找
	 * 
	 * @param path 要加载的图片的路径
	 * @param mImageView 要显示的imageview
	 */
	private void setImageForImageView(String path, ImageView mImageView) {
		// 先内存中去找图片
		Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(
				path);
		// Only the memory cache is checked, so binding a row never starts a load; cells show the
		// default picture until loadBitmaps runs.
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		} else {
			mImageView.setImageResource(R.drawable.jm_image_bg_default);
		}
	}

	/**
	 * 第一张下标和一屏多少图片数
	 * 
	 * @param firstImageIndex
	 * @param imageCount
	 */
	private void loadBitmaps(int firstImageIndex, int imageCount) {
		try {
			// The range comes from the last scroll event. If first plus count runs past the end of
			// the list, list.get throws and the catch below ends the loop.
			for (int i = firstImageIndex; i < firstImageIndex + imageCount; i++) {
				Bitmap bitmap = NativeImageLoader.getInstance()
						.loadNativeImage(list.get(i), mPoint, context, 2,
								new NativeImageLoader.NativeImageCallBack() {
									// Runs when a bitmap arrives later. Looking the view up by
									// path skips cells that were recycled for another path in the
									// meantime.
									@Override
									public void onImageLoader(Bitmap bitmap,
											String path) {
										ImageView mImageView = (ImageView) mGridView
												.findViewWithTag(path);
										if (bitmap != null && mImageView != null) {
											mImageView.setImageBitmap(bitmap);
										}
									}
								});

				// Applies a bitmap that the loader returned at once; a null view means the path is
				// no longer on screen.
				ImageView mImageView = (ImageView) mGridView
						.findViewWithTag(list.get(i));
				if (mImageView == null) {
					continue;
				}
				if (bitmap != null) {
					mImageView.setImageBitmap(bitmap);
				} else {
					mImageView.setImageResource(R.drawable.jm_image_bg_default);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class OnScrollListenerImpl implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;// 第一张可见图片的下标
			mVisibleItemCount = visibleItemCount;// 一屏有多少张图片可见
			// A grid that is never scrolled never reaches the idle state, so this first load fills
			// the opening screen; the flag limits it to the first event that has visible items.
			if (isFirstEnterThisActivity && visibleItemCount > 0) {
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnterThisActivity = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 停止滚动
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_user_photochoose_item, null);
			holder.child_image = (MyImageView) convertView
					.findViewById(R.id.child_image);
			// Only newly inflated views get the measure listener; recycled views keep the one they
			// already have.
			holder.child_image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// loadBitmaps and its callback use this path tag to find this view again.
		holder.child_image.setTag(list.get(position));
		setImageForImageView(list.get(position), holder.child_image);

		return convertView;
	}

	class ViewHolder {
		public MyImageView child_image;
	}
}
