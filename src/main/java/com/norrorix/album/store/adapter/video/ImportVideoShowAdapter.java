/*
 * Backs a sticky-header grid of the videos in one folder, each cell showing a thumbnail and a
 * relative time built from mVideoTime. getHeaderId returns each video's mSection, so neighbouring
 * videos with the same section share one header. getHeaderView builds that header's date and
 * weekday text from the video's mLastModified. Each bind asks NativeImageLoader for the thumbnail
 * right away and shows the returned bitmap or the default picture. The callback fills the cell
 * later by finding it through its path tag. Tapping a thumbnail opens ImportVideoPlayActivity for
 * that video.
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.video.show.ImportVideoPlayActivity;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.view.MyImageView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ImportVideoShowAdapter extends BaseAdapter
		implements StickyGridHeadersSimpleAdapter {

	private Context mContext;
	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	/**
	 * Cover size written by each new cell's measure listener and passed to every thumbnail
	 * request; it is 0,0 for requests made before any cover has been measured.
	 */
	private Point mPoint = new Point(0, 0);
	/**
	 * Searched by path tag when a thumbnail arrives, so the bitmap lands on whichever cell
	 * currently shows that path.
	 */
	private StickyGridHeadersGridView mGridView;
	private int mVideoType;
	private LayoutInflater mInflater;

	public ImportVideoShowAdapter(Context context,
                                  StickyGridHeadersGridView gridView,
                                  ArrayList<VideoInfo> videoList,
			                      int videoType) {
		mContext = context;
		mVideoList = videoList;
		mGridView = gridView;
		mVideoType = videoType;
		mInflater = LayoutInflater.from(context);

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
	public long getHeaderId(int position) {
        // The header id is the item's mSection, so each section's videos must sit together in the
        // list to fall under a single header.
        return mVideoList.get(position).mSection;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoInfo mVideoInfo = mVideoList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_photo_show_item, null);
            viewHolder.mItem_View = (FrameLayout) convertView.findViewById(R.id.item_view);
            viewHolder.mCover_Image = (MyImageView) convertView.findViewById(R.id.cover_image);

            viewHolder.videoTime_View = (RelativeLayout) convertView.findViewById(R.id.videoTime_view);
            viewHolder.videoTime_Text = (TextView) convertView.findViewById(R.id.videoTime_text);

            RelativeLayout chooseView = (RelativeLayout) convertView.findViewById(R.id.choose_view);
            // The selection overlay of the item layout is hidden once at inflation, and recycled
            // cells keep it hidden.
            chooseView.setVisibility(View.GONE);

            viewHolder.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag is set before the request so that the callback, which finds cells by path, can
        // reach this one.
        viewHolder.mCover_Image.setTag(mVideoInfo.mVideoPath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(mContext, mVideoInfo.mVideoPath, mPoint, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        // A null result shows the default picture, which the callback replaces if a bitmap arrives
        // later.
        setImageForImageView(viewHolder.mCover_Image, bitmap);
        viewHolder.videoTime_View.setVisibility(View.VISIBLE);
        viewHolder.videoTime_Text.setText(RelativeDateFormat.format(mVideoInfo.mVideoTime));
        // The click goes on the cover image and captures this bind's position, so a recycled cell
        // plays its current video.
        viewHolder.mCover_Image.setOnClickListener(new onItemClickListenerImpl(position));
        return convertView;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final VideoInfo mVideoInfo = mVideoList.get(position);
        HeaderViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HeaderViewHolder();
            // Inflating against the parent without attaching gives the header the parent's layout
            // params.
            convertView = mInflater.inflate(R.layout.header, parent, false);
            viewHolder.mDate_Text = (TextView) convertView.findViewById(R.id.date_text);
            viewHolder.mWeek_Text = (TextView) convertView.findViewById(R.id.week_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text comes from the video at this position; the map's date and week entries
        // fill the two text views.
        HashMap<String, String> dateMap = RelativeDateFormat.chageToDate2(mVideoInfo.mLastModified);
        viewHolder.mDate_Text.setText(dateMap.get("date"));
        viewHolder.mWeek_Text.setText(dateMap.get("week"));
        return convertView;
    }

    private class onItemClickListenerImpl implements View.OnClickListener {
        private int position;
        public onItemClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!FastClickUtil.isFastDoubleClick()) {
                Intent intent = new Intent(mContext, ImportVideoPlayActivity.class);
                // Only the video path and video type go to the player; the cast below needs
                // mContext to be an Activity.
                intent.putExtra("videopath", mVideoList.get(position).mVideoPath);
                intent.putExtra("videotype", mVideoType);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }

    }

    /**
     * 	设置相册ImageView图片
     * @param mImageView 图片控件
     * @param bitmap	加载的视频缩略图
     */
    public void setImageForImageView(ImageView mImageView, Bitmap bitmap) {
        // A null bitmap falls back to the default picture, so a recycled cell never keeps another
        // video's thumbnail.
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        } else {
            mImageView.setImageResource(R.drawable.jm_image_bg_default);
        }
    }

	public class ViewHolder {
		public MyImageView mCover_Image;
		public FrameLayout mItem_View;

		public RelativeLayout videoTime_View;
		public TextView videoTime_Text;
	}

	public class HeaderViewHolder {
		public TextView mDate_Text, mWeek_Text;
	}

}
