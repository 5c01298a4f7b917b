/*
 * Shows the chosen photos in a drag-to-reorder grid, with a delete button on each cell.
 * DragGridView drives the drag: it calls setHideItem to blank the dragged cell and reorderItems to
 * move the photo in the list. Reordering and deleting both set the "isadjust" flag in DiyData. A
 * delete also clears the choice in MediaPhotoShowAdapter, updates the bottom view for the minimum
 * count, and rewrites the count label.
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

public class DragAdapter extends BaseAdapter implements DragGridListener {
	
	private LayoutInflater mInflater;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private Context mContext;
	private DragGridView mGridView;
	/**
	 * -1 means no cell is hidden; otherwise that position is the cell being dragged.
	 */
	private int mHidePosition = -1;
	private DisplayImageOptions coverOptions;
	private TextView mPhotoCount_Text;
	private int mMinCount;
	private int mMaxCount;
	
	public DragAdapter(Context mContext,ArrayList<PhotoInfo> mPhotoList,DragGridView mGridView,TextView mPhotoCount_Text,int mMinCount,int mMaxCount) {
		this.mContext = mContext;
		this.mPhotoList=mPhotoList;
		this.mGridView = mGridView;
		this.mPhotoCount_Text=mPhotoCount_Text;
		this.mMinCount=mMinCount;
		this.mMaxCount=mMaxCount;
		mInflater = LayoutInflater.from(mContext);
		// Placeholder and failure image is the default background, scaled with IN_SAMPLE_INT.
		this.coverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, false, true,ImageScaleType.IN_SAMPLE_INT,0);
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
		View view = null;
		if (mPhotoList.size() != 0) {
			PhotoInfo info = mPhotoList.get(position);
			// A new view is inflated on every call and convertView is ignored, so no row state
			// carries over between binds.
			view = mInflater.inflate(R.layout.layout_diymedia_popup_item, null);
			
			final RelativeLayout item_view = (RelativeLayout) view.findViewById(R.id.item_view);
			item_view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returns false so the long press is not consumed once the grid has been told
                    // to start its drag handling.
                    mGridView.setItemOnLongClickListener();
                    return false;
                }
            });
			
			ImageView photoImageView = (ImageView) view.findViewById(R.id.photoImageView);
			ImageView cancelImageView = (ImageView) view.findViewById(R.id.cancelImageView);
			// The tag on a freshly inflated view is not this path, so the image is requested on
			// each bind.
			if (!info.mPhotoPath.equals(photoImageView.getTag())) {
				photoImageView.setTag(info.mPhotoPath);
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(info.mPhotoPath),photoImageView, coverOptions);
			}
			cancelImageView.setOnClickListener(new deletePhotoOnClickListenerImpl(position));
			// The dragged cell stays in the layout but is not drawn until setHideItem changes the
			// position.
			if(position == mHidePosition){
		    	view.setVisibility(View.INVISIBLE);
		    }
		}
		return view;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Adjacent swaps bubble the item to its new index; e.g. old 1 to new 4 swaps (1,2), (2,3),
		// (3,4), so it ends at 4 and items 2 to 4 shift down to 1 to 3.
		PhotoInfo newInfo = mPhotoList.get(oldPosition);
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
        // After the swaps the item is already at newPosition, so this set leaves the list as it
        // is.
        mPhotoList.set(newPosition, newInfo);
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
        // Rebinding makes getView apply the new hidden position.
        notifyDataSetChanged();
	}
	
	public class deletePhotoOnClickListenerImpl implements View.OnClickListener {

		/**
		 * Captured when the view is bound; notifyDataSetChanged after a removal rebinds the cells,
		 * so later positions are shifted.
		 */
		private int position;

		public deletePhotoOnClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
			// A stale position past the end removes nothing and only refreshes the grid.
			if (mPhotoList.size() > position) {
				PhotoInfo info = mPhotoList.get(position);
				mPhotoList.remove(position);
				notifyDataSetChanged();
				if (MediaPhotoShowAdapter.getIntnance() != null) {
					// The other adapter deselects the photo by its path.
					MediaPhotoShowAdapter.getIntnance().clearChoose(info.mPhotoPath);
				}
				
				if(MediaMainActivity.getIntance()!=null){
					// The bottom view shows only while mMinCount or more photos remain.
					MediaMainActivity.getIntance().showBottomView(mPhotoList.size()<mMinCount?false:true);
				}
				
				// Shows the min and max limits and the number remaining, e.g. min 10, max 20 and 9
				// left gives the counts 10, 20 and (9).
				mPhotoCount_Text.setText("请添加"+mMinCount+"至"+mMaxCount+"张照片("+mPhotoList.size()+")");
			}else{
				notifyDataSetChanged();
			}
		}

	}

}
