/*
 * Lists photo folders in a ListView, one row per PhotoInfo, each showing a cover thumbnail and the
 * folder name with its image count; a tap on row 0 opens the camera instead. Scroll events pass
 * through a PauseOnScrollListener to this adapter, which tracks the visible window. When scrolling
 * stops, and once when rows first appear, loadBitmaps fetches thumbnails for visible rows through
 * NativeImageLoader, while getView only shows what the memory cache already holds. The idle
 * position and top offset are reported to the ScrollCustomFilter, and a tap on any other row hands
 * that folder's path to SocialPhotoMainFragment.
 */
package com.norrorix.album.store.adapter.group;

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
import com.norrorix.album.store.fragment.group.SocialPhotoMainFragment;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.album.store.view.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片分类Adapter
 *
 */
public class SocialPhotoCategoryAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener
{
    /**
     * The constructor assigns the caller's list here, so the two share one list.
     */
    private List<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();

    private Context mContext;
    private ScrollCustomFilter mCustomFilter;
    /**
     * Holds the visible window from onScroll, plus the position and offset saved when scrolling
     * settles.
     */
    private int mVisibleItemCount, mFirstVisibleItem, mScrollTop, mScrollPos;
    private ListView mListView;
    private Point mPoint = new Point(0, 0);
    /**
     * Stays true until the first onScroll that reports visible rows, which starts the first
     * thumbnail load.
     */
    private boolean mIsFirst = true;

    public SocialPhotoCategoryAdapter(Context mContext,
            ScrollCustomFilter mCustomFilter, List<PhotoInfo> mPhotoList,
            ListView mListView)
    {
        this.mContext = mContext;
        this.mCustomFilter = mCustomFilter;
        this.mPhotoList = mPhotoList;
        this.mListView = mListView;

        // With both flags true, PauseOnScrollListener pauses ImageLoader during scrolling and
        // flinging, and it forwards each scroll event to this adapter.
        this.mListView.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true, this));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
        this.mFirstVisibleItem = firstVisibleItem;
        this.mVisibleItemCount = visibleItemCount;

        // Thumbnails for the first screen load once, on the first callback with visible rows;
        // otherwise they would wait for a scroll to stop.
        if (mIsFirst && mVisibleItemCount > 0)
        {
            loadBitmaps();
            mIsFirst = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (mPhotoList.size() != 0)
        {
            View v = mListView.getChildAt(0);
            // Takes the first child's top in pixels, negative when it is partly scrolled off, or 0
            // when there is no child.
            mScrollTop = (v == null) ? 0 : v.getTop();
        }

        // On idle, the first visible position and that offset go to mCustomFilter.getScroll, and
        // then thumbnails for the visible rows are loaded.
        if (scrollState == SCROLL_STATE_IDLE)
        {
            mScrollPos = mListView.getFirstVisiblePosition();
            mCustomFilter.getScroll(mScrollPos, mScrollTop);
            loadBitmaps();
        }
    }

    /**
     * Walks positions from mFirstVisibleItem up to, but not including, mFirstVisibleItem +
     * mVisibleItemCount; for example, first 3 with count 5 covers positions 3 to 7.
     */
    private void loadBitmaps()
    {
        try
        {
            for (int i = mFirstVisibleItem; i < mFirstVisibleItem
                    + mVisibleItemCount; i++)
            {
                // Ends the pass when the window runs past the end of the list.
                if (i == mPhotoList.size())
                    return;
                // Position 0 is skipped, matching the camera entry handled on tap.
                if (i != 0)
                {
                    final PhotoInfo mPhotoInfo = mPhotoList.get(i);
                    Bitmap mBitmap = NativeImageLoader.getInstance()
                            .loadNativeImage(mPhotoInfo.mPhotoPath, mPoint,
                                    new NativeImageLoader.NativeImageCallBack()
                                    {
                                        @Override
                                        public void onImageLoader(
                                                Bitmap bitmap, String path)
                                        {
                                            // Looks up the view by the path tag set in getView; a
                                            // row recycled to another folder no longer matches, so
                                            // the late bitmap is not drawn.
                                            ImageView mImageView = (ImageView) mListView
                                                    .findViewWithTag(mPhotoInfo.mPhotoPath);
                                            if (bitmap != null
                                                    && mImageView != null)
                                            {
                                                mImageView
                                                        .setImageBitmap(bitmap);
                                            }
                                        }
                                    });
                    ImageView mImageView = (ImageView) mListView
                            .findViewWithTag(mPhotoInfo.mPhotoPath);
                    // An immediate bitmap is drawn on the view found by its tag; any exception in
                    // the loop is caught below and printed, which ends this pass.
                    if (mBitmap != null)
                        mImageView.setImageBitmap(mBitmap);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount()
    {
        return mPhotoList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mPhotoList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PhotoInfo mPhotoInfo = mPhotoList.get(position);
        ViewHolder vh = null;
        if (convertView == null)
        {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_photo_category_item, null);
            vh.mItem_View = (RelativeLayout) convertView
                    .findViewById(R.id.item_view);
            vh.mCover_Image = (MyImageView) convertView
                    .findViewById(R.id.cover_image);
            vh.mFolderName_Text = (TextView) convertView
                    .findViewById(R.id.folderName_text);

            vh.mCover_Image
                    .setOnMeasureListener(new MyImageView.OnMeasureListener()
                    {

                        @Override
                        public void onMeasureSize(int width, int height)
                        {
                            mPoint.set(width, height);
                        }
                    });

            convertView.setTag(vh);
        } else
        {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);
        // A folder whose name contains "我要拍照" and has zero images shows the camera icon and its
        // bare name. Others reset to the default image, show "name (count)" such as "Camera (12)",
        // and then draw from the memory cache.
        if (mPhotoInfo.mFolderName.contains("我要拍照")
                && mPhotoInfo.mImageCounts == 0)
        {
            vh.mFolderName_Text.setText(mPhotoInfo.mFolderName);
            vh.mCover_Image.setImageResource(R.mipmap.take_photo_icon);
        } else
        {
            vh.mCover_Image.setImageResource(R.drawable.jm_image_bg_default);
            vh.mFolderName_Text.setText(mPhotoInfo.mFolderName + " ("
                    + mPhotoInfo.mImageCounts + ")");
            setImageForImageView(mPhotoInfo.mPhotoPath, vh.mCover_Image);
        }
        vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
        return convertView;
    }

    /**
     * 加载图片
     *
     * @param mImagepath
     * @param mImageView
     */
    public void setImageForImageView(String mImagepath, ImageView mImageView)
    {
        // Only the memory cache is consulted and no load is started, so a miss shows the default
        // image until loadBitmaps runs.
        Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(
                mImagepath);
        if (bitmap != null)
        {
            mImageView.setImageBitmap(bitmap);
        } else
        {
            mImageView.setImageResource(R.drawable.jm_image_bg_default);
        }
    }

    public class ViewHolder
    {
        public RelativeLayout mItem_View;
        public MyImageView mCover_Image;
        public TextView mFolderName_Text;
    }

    private class onItemClickListenerImpl implements View.OnClickListener
    {

        private int position;

        public onItemClickListenerImpl(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            // FastClickUtil filters out rapid repeat taps.
            if (!FastClickUtil.isFastDoubleClick())
            {
                if (position == 0)
                {
                    try
                    {
                        // Starts the still image camera action with request code 10, so the
                        // hosting Activity's onActivityResult receives the result under that code;
                        // a failure to start shows a toast instead.
                        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
                        ((Activity) mContext).startActivityForResult(intent,
                                10);
                    } catch (Exception e)
                    {
                        Util.toastMessage((Activity) mContext,
                                "打开相机出错");
                    }
                }else
                {
                    if (SocialPhotoMainFragment.getIntance() != null)
                    {
                        // Other rows pass 1 and the folder's mDirPath to the fragment, but only
                        // when its static instance exists.
                        SocialPhotoMainFragment.getIntance().putData(
                                1,
                                mPhotoList.get(position).mDirPath);
                    }
                }
            }
        }
    }
}
