/*
 * Backs a list of video folders, each row showing a folder name with its video count and a cover
 * thumbnail keyed by a video path. Thumbnails come from NativeImageLoader in two steps. getView
 * only shows what is already in the memory cache. loadBitmaps requests thumbnails for the visible
 * rows once, on the first scroll callback that has rows, and again whenever scrolling stops. The
 * view tag set to the video path is what lets both immediate and late bitmaps find their row.
 * Tapping a row opens ImportVideoShowActivity for that folder.
 */
package com.norrorix.album.store.adapter.video;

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
import com.norrorix.album.store.a.video.show.ImportVideoShowActivity;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.album.store.view.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class ImportVideoCategoryAdapter extends BaseAdapter
		implements AbsListView.OnScrollListener {
	private Context mContext;
	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	/**
	 * Index of the first visible row and the pixel offset of its top edge, captured as scrolling
	 * changes and handed to mCustomFilter when the list settles.
	 */
	private int mScrollPos, mScrollTop;
	private ScrollCustomFilter mCustomFilter;
	private ListView mListView;
	/**
	 * Latest visible window from onScroll, kept because onScrollStateChanged does not receive it
	 * but loadBitmaps needs it on idle.
	 */
	private int mFirstVisibleItem, mVisibleItemCount;
	/**
	 * Cleared after the first onScroll that sees visible rows, so the initial thumbnail load runs
	 * only once.
	 */
	private boolean mIsFirst = true;
	/**
	 * Size reported by the last measured cover image, shared by every row and passed to each
	 * thumbnail request; it stays 0,0 until a cover has been measured.
	 */
	private Point mPoint = new Point(0, 0);
	private int mVideoType;

	public ImportVideoCategoryAdapter(Context context,
                                      ScrollCustomFilter customFilter,
                                      ListView listView,
                                      ArrayList<VideoInfo> videoList,
				                      int videoType) {
		mContext = context;
		mCustomFilter = customFilter;
		mListView = listView;
		mVideoList = videoList;
		mVideoType = videoType;
		// Universal Image Loader's PauseOnScrollListener pauses ImageLoader while scrolling and
		// flinging, and forwards each event to this adapter; the two scroll callbacks below are
		// reached only through it.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The window is stored for later; the first call with rows on screen also loads their
		// thumbnails, since no scroll has ended yet to trigger a load.
		mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // 首次显示时加载可见项的缩略图
        if (mIsFirst && visibleItemCount > 0) {
            loadBitmaps(firstVisibleItem, visibleItemCount);
            mIsFirst = false;
        }
	}
	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		// With rows present, the offset is the top of the first child view, negative when that row
		// is partly scrolled off; an empty layout gives 0.
		if (mVideoList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		// Only when scrolling stops: for example, first visible position 5 with its top 40 pixels
		// above the list gives getScroll(5, -40), then thumbnails load for the current window.
		if (scrollState == SCROLL_STATE_IDLE) {
			mScrollPos = mListView.getFirstVisiblePosition();
			mCustomFilter.getScroll(mScrollPos, mScrollTop);
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		}
	}
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		// Indexes run from firstVisibleItem to firstVisibleItem + visibleItemCount - 1, so 3 and 4
		// request items 3 through 6; any exception ends the rest of the pass and is only printed.
		try {
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				final VideoInfo mVideoInfo = mVideoList.get(i);
				// A bitmap returned at once is set below, one delivered later arrives through the
				// callback, and both paths look the row up by its path tag because the row may
				// since have been recycled for another path.
				Bitmap bitmap = NativeImageLoader.getInstance()
						.loadNativeImage(mContext,
								mVideoInfo.mVideoPath, mPoint,
								new NativeImageLoader.NativeImageCallBack() {
                                    @Override
                                    public void onImageLoader(Bitmap bitmap,
											                  String path) {
                                        ImageView mImageView = (ImageView) mListView.findViewWithTag(mVideoInfo.mVideoPath);
                                        if (bitmap != null && mImageView != null) {
                                            mImageView.setImageBitmap(bitmap);
                                        }
                                    }
								});
				ImageView mImageView = (ImageView) mListView.findViewWithTag(mVideoInfo.mVideoPath);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置相册ImageView图片
	 * 
	 * @param videoPath
	 *            视频路径
	 * @param mImageView
	 *            图片控件
	 */
	public void setImageForImageView(String videoPath, ImageView mImageView) {
		// Checks only the memory cache and never starts a load, so an uncached row shows the
		// default picture until loadBitmaps runs.
		Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(
				videoPath);
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		} else {
			mImageView.setImageResource(R.drawable.jm_image_bg_default);
		}
	}
	@Override
	public int getCount() {
		return mVideoList.size();
	}
	@Override
	public Object getItem(int position) {
		return mVideoList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoInfo mVideoInfo = mVideoList.get(position);
        ViewHolder mViewHolder;
        // A view is inflated and its holder stored in the tag only when convertView is null;
        // otherwise the recycled view's holder is reused.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_photo_category_item, null);
            mViewHolder.mItem_View = (RelativeLayout) convertView
                    .findViewById(R.id.item_view);
            mViewHolder.mCover_Image = (MyImageView) convertView
                    .findViewById(R.id.cover_image);
            mViewHolder.mFolderName_Text = (TextView) convertView
                    .findViewById(R.id.folderName_text);
            // 根据一个网格的宽获得所要的正方形图片的尺寸
            mViewHolder.mCover_Image
                    .setOnMeasureListener(new MyImageView.OnMeasureListener() {
                        @Override
                        public void onMeasureSize(int width, int height) {
                            // Every newly inflated cover writes its measured size into the shared
                            // mPoint used by later thumbnail requests.
                            mPoint.set(width, height);
                        }
                    });
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Shows the name with its count, for example Camera(12).
        mViewHolder.mFolderName_Text.setText(mVideoInfo.mFolderName + "("
                + mVideoInfo.mVideoCounts + ")");

        // loadBitmaps and its callback search for this tag; retagging a recycled view means a late
        // bitmap for its old path no longer finds it.
        mViewHolder.mCover_Image.setTag(mVideoInfo.mVideoPath);
        mViewHolder.mCover_Image.setImageResource(R.drawable.jm_image_bg_default);
        setImageForImageView(mVideoInfo.mVideoPath,
                mViewHolder.mCover_Image);
        // 条目设置点击监听器
        mViewHolder.mItem_View.setOnClickListener(new OnItemClickListenerImpl(position));
        return convertView;
    }
    private class OnItemClickListenerImpl implements View.OnClickListener {
        private int position;
        public OnItemClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!FastClickUtil.isFastDoubleClick()) {
                final VideoInfo mVideoInfo = mVideoList.get(position);
                Intent intent = new Intent(mContext, ImportVideoShowActivity.class);
                // Passes the folder's directory path, its name and the adapter's video type as
                // extras; the cast below needs mContext to be an Activity.
                intent.putExtra("currentFolderName", mVideoInfo.mDirPath);
                intent.putExtra("folderName", mVideoInfo.mFolderName);
                intent.putExtra("videotype", mVideoType);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

	/**
	 * Holds a row's views so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		MyImageView mCover_Image;
		TextView mFolderName_Text;
		RelativeLayout mItem_View;
	}
}
