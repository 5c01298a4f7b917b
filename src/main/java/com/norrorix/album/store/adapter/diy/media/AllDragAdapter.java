/*
 * Backs a draggable grid of already-chosen photos, where each cell shows a local file thumbnail
 * through Universal Image Loader and a cancel icon that removes that photo. The drag grid drives
 * it through the DragGridListener callbacks: `reorderItems` moves an entry in the list and
 * `setHideItem` makes one cell invisible while it is dragged. Removing or reordering sets the
 * "isadjust" flag in DiyData. Removing also asks the current AllMediaPhotoShowAdapter to clear
 * that path's selection and rewrites the count label. The list given to the constructor is the
 * same object that these edits change.
 */
package com.norrorix.album.store.adapter.diy.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.view.dragGridView.DragGridListener;
import com.norrorix.album.store.view.dragGridView.DragGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;

public class AllDragAdapter extends BaseAdapter implements DragGridListener {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, so removals and swaps here
     * change the caller's list object.
     */
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
    private LayoutInflater mInflater;
    private DisplayImageOptions coverOptions;
    private int mMinCount = 0;
    private int mMaxCount = 0;
    private TextView mPhotoCount_Text;
    private DragGridView mGridView;

    /**
     * Position of the cell drawn invisible during a drag; -1 matches no position, so every cell is
     * visible.
     */
    private int mHidePosition = -1;

    public AllDragAdapter(Context context, ArrayList<PhotoInfo> photList, DragGridView gridView,
                          TextView photoCountText, int minCount, int maxCount) {
        mContext = context;
        mPhotoList = photList;
        mGridView = gridView;
        mPhotoCount_Text = photoCountText;
        mMinCount = minCount;
        mMaxCount = maxCount;

        mInflater = LayoutInflater.from(mContext);
        // One options object is built here and reused for every thumbnail, with the default
        // background drawable as placeholder.
        coverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getCount() {
        return this.mPhotoList.size();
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
        View contentview = null;
        if (mPhotoList.size() == 0) {
            return contentview;
        }
        PhotoInfo photoInfo = mPhotoList.get(position);
        // A new view is inflated on every call instead of reusing convertView.
        contentview = mInflater.inflate(R.layout.layout_diymedia_popup_item, null);
        RelativeLayout mItem_View = (RelativeLayout) contentview.findViewById(R.id.item_view);
        mItem_View.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press hands control to the grid, which starts the drag; returning false
                // leaves the event unconsumed.
                mGridView.setItemOnLongClickListener();
                return false;
            }
        });
        ImageView mPhotoImageView = (ImageView) contentview.findViewById(R.id.photoImageView);
        ImageView mCancelImageView = (ImageView) contentview.findViewById(R.id.cancelImageView);
        //加载封面
        if (!photoInfo.mPhotoPath.equals(mPhotoImageView.getTag())) {
            mPhotoImageView.setTag(photoInfo.mPhotoPath);
            // `wrap` turns the plain path into a file-scheme URI the loader accepts.
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(photoInfo.mPhotoPath), mPhotoImageView, coverOptions);
        }
        // The listener keeps the position from bind time; `notifyDataSetChanged` after a removal
        // rebinds every cell, so the stored positions are refreshed.
        mCancelImageView.setOnClickListener(new deletePhotoOnClickListenerImpl(position));

        //不可见的item
        if (position == mHidePosition) {
            // INVISIBLE keeps the hidden cell's space in the grid, so the layout does not shift
            // while dragging.
            contentview.setVisibility(View.INVISIBLE);
        }
        return contentview;
    }

    public class deletePhotoOnClickListenerImpl implements View.OnClickListener {
        private int position;

        public deletePhotoOnClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
            PhotoInfo photoInfo = mPhotoList.get(position);
            // Removes by index, so every later photo shifts down one position until the rebind
            // below.
            mPhotoList.remove(position);
            AllDragAdapter.this.notifyDataSetChanged();
            if (AllMediaPhotoShowAdapter.getIntnance() != null) {
                AllMediaPhotoShowAdapter.getIntnance().clearChoose(photoInfo.mPhotoPath);
            }
            // Shows the required total and the current size, e.g. with max 20 and 5 photos,
            // removing one shows "(4)".
            mPhotoCount_Text.setText("请添加" + mMaxCount + "张照片(" + mPhotoList.size() + ")");
        }
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        PhotoInfo temp = mPhotoList.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(mPhotoList, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(mPhotoList, i, i - 1);
            }
        }
        DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
        // Writes the moved item at its target index, where the swaps have already placed it.
        mPhotoList.set(newPosition, temp);
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        // Redraws so `getView` applies the new hidden position; a value that matches no position,
        // such as -1, hides none.
        notifyDataSetChanged();
    }

}
