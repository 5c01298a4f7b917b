/*
 * Backs a DragGridView of chosen photos, where each cell shows a local image and a delete button.
 * The grid's drag handling calls reorderItems to move a photo and setHideItem to blank the cell
 * being dragged. The photo list is the same list object the caller passes in, so reorders and
 * deletions here change that list directly. Both reordering and deleting set the stored isadjust
 * flag. A deletion also clears the photo's selection in SocialMediaPhotoShowAdapter, updates the
 * bottom view of MediaMainActivity and rewrites the count label.
 */
package com.norrorix.album.store.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.MediaMainActivity;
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

public class SocialDragAdapter extends BaseAdapter implements
        DragGridListener {
    private Context mContext;

    private DragGridView mGridView;

    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();

    private TextView mPhotoCount_Text;

    private LayoutInflater mInflater;

    private int mMinCount;
    private int mMaxCount;

    /**
     * Position of the cell drawn invisible while it is dragged; -1 matches no position, so every
     * cell shows.
     */
    private int mHidePosition = -1;

    private DisplayImageOptions coverOptions;

    public SocialDragAdapter(Context context, ArrayList<PhotoInfo> list,
                             DragGridView gridView, TextView photoCount_Text, int minCount, int maxCount) {
        mContext = context;
        mPhotoList = list;
        mGridView = gridView;
        mPhotoCount_Text = photoCount_Text;
        mMinCount = minCount;
        mMaxCount = maxCount;

        mInflater = LayoutInflater.from(mContext);

        coverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    //获取数据源的大小
    public int getCount() {
        return mPhotoList.size();
    }

    public Object getItem(int position) {
        return mPhotoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View cellView = null;
        if (mPhotoList.size() != 0) {
            PhotoInfo photoInfo = mPhotoList.get(position);

            // A new cell is inflated on every call and convertView is not reused, so each bind
            // also creates new listeners carrying the current position.
            cellView = mInflater.inflate(R.layout.layout_diymedia_popup_item, null);

            RelativeLayout item_view = (RelativeLayout) cellView.findViewById(R.id.item_view);
            item_view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // The grid is told about the long press, and returning false leaves the event
                    // unconsumed.
                    mGridView.setItemOnLongClickListener();
                    return false;
                }
            });

            ImageView photoImageView = (ImageView) cellView.findViewById(R.id.photoImageView);
            ImageView cancelImageView = (ImageView) cellView.findViewById(R.id.cancelImageView);

            // The freshly inflated ImageView carries no tag yet, so the path is stored as its tag
            // and the image is loaded through a file scheme URI built from mPhotoPath.
            if (!photoInfo.mPhotoPath.equals(photoImageView.getTag())) {
                photoImageView.setTag(photoInfo.mPhotoPath);
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(photoInfo.mPhotoPath), photoImageView, coverOptions);
            }

            cancelImageView.setOnClickListener(new deletePhotoOnClickListenerImpl(position));

            // The dragged cell keeps its slot in the layout but is not drawn.
            if (position == mHidePosition) {
                cellView.setVisibility(View.INVISIBLE);
            }

        }
        return cellView;
    }

    /**
     * Moves the photo by swapping neighbours one step at a time, which shifts the photos in
     * between by one place. For example, moving from 1 to 3 swaps (1,2) then (2,3), so the photos
     * that were at 2 and 3 end at 1 and 2. Both positions must lie inside the list.
     */
    public void reorderItems(int oldPosition, int newPosition) {
        PhotoInfo movedInfo = mPhotoList.get(oldPosition);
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
        // After the swaps movedInfo is already at newPosition; this set keeps it there when both
        // positions are equal.
        mPhotoList.set(newPosition, movedInfo);
    }

    /**
     * Redraws the grid so getView applies the new hidden position; passing -1 shows all cells
     * again.
     */
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    /**
     * Deletes the photo at the position captured when the cell was bound; notifyDataSetChanged
     * rebinds every cell, so later deletes use the updated positions.
     */
    public class deletePhotoOnClickListenerImpl implements View.OnClickListener {
        private int position;

        public deletePhotoOnClickListenerImpl(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);

            // Read before removal so its path can clear the matching selection in the other
            // adapter.
            PhotoInfo photoInfo = mPhotoList.get(position);

            mPhotoList.remove(position);
            notifyDataSetChanged();
            if (SocialMediaPhotoShowAdapter.getIntnance() != null) {
                SocialMediaPhotoShowAdapter.getIntnance().clearChoose(photoInfo.mPhotoPath);
            }

            if (MediaMainActivity.getIntance() != null) {
                // The bottom view is shown only while at least two photos remain.
                MediaMainActivity.getIntance().showBottomView(mPhotoList.size() >= 2);
            }

            // Built from mMinCount and the remaining size; with mMinCount 3 and two photos left it
            // reads 请添加3张照片(2).
            mPhotoCount_Text.setText("请添加" + mMinCount + "张照片(" + mPhotoList.size() + ")");
        }
    }

}
