/*
 * Shows one folder's photos in a grid with sticky date headers, and lets the user select photos
 * for the current scene. Selection state is kept in PhotoDao, keyed by photo path and the scene
 * name read from FileStorageXML. Each bind asks the DAO whether the photo is selected, and the
 * choose button inserts or deletes the DAO row, then notifies the filter. The number of photos per
 * scene is capped by a limit from the scene's style file. Tapping a photo itself opens
 * DiyPhotoScaleActivity to view it.
 */
package com.norrorix.album.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.norrorix.album.store.a.diy.DiyPhotoScaleActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.utils.customfilter.PhotoChooseCustomFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.view.MyImageView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DiyHighPhotoShowAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {
	private Context mContext;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<>();
	private PhotoChooseCustomFilter mCustomFilter;
	private StickyGridHeadersGridView mGridView;
    /**
     * The scene name is read once, with "allscene" as the default, so changes to the stored value
     * after construction are not seen.
     */
    private String mSceneName, mTEMP_STYLE_FILE;
	/**
	 * Target decode size shared by all cells, updated by each cover image's measure callback and
	 * passed to the loader.
	 */
	private Point mPoint = new Point(0, 0);

	private LayoutInflater mInflater;
	public class HeaderViewHolder {
		public TextView mDate_Text, mWeek_Text;
	}

	public class ViewHolder {
		public FrameLayout mItem_View;
		public MyImageView mCover_Image;
		public ImageView mChoose_Image;
		public RelativeLayout mChoose_View;
	}

	public DiyHighPhotoShowAdapter(Context context,
								   PhotoChooseCustomFilter customFilter,
								   StickyGridHeadersGridView mGridView,
								   ArrayList<PhotoInfo> photoList) {
		mContext = context;
        mTEMP_STYLE_FILE = ConstansInfo.getTEMP_STYLE_FILE(mContext);
		this.mCustomFilter = customFilter;
		this.mGridView = mGridView;
		this.mPhotoList = photoList;
        mSceneName = FileStorageXML.readXmlFile(mContext,"DiyMV","nowscenename", "allscene");

		mInflater = LayoutInflater.from(mContext);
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

	/**
	 * Adjacent items with equal mSection values are grouped under one sticky header.
	 */
	@Override
	public long getHeaderId(int position) {
		return mPhotoList.get(position).mSection;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		final ViewHolder vh;
		final PhotoInfo mPhotoInfo = mPhotoList.get(position);
		if (convertview == null) {
			vh = new ViewHolder();
			convertview = mInflater.inflate(R.layout.layout_photo_show_item, null);
			vh.mItem_View = (FrameLayout) convertview
					.findViewById(R.id.item_view);
			vh.mCover_Image = (MyImageView) convertview
					.findViewById(R.id.cover_image);
			vh.mChoose_Image = (ImageView) convertview
					.findViewById(R.id.choose_image);
			vh.mChoose_View = (RelativeLayout) convertview
					.findViewById(R.id.choose_view);

            vh.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
			convertview.setTag(vh);
		} else {
			vh = (ViewHolder) convertview.getTag();
		}
		// The database, not the PhotoInfo flag, decides how a cell looks, so selections made
		// elsewhere in the same scene show up on rebind.
		boolean flag = PhotoDao.getInstan(mContext).isExistByPath(mPhotoInfo.mPhotoPath,mSceneName);
		if(flag){
			// The in-memory flag is raised here so the choose listener treats this photo as
			// selected.
			mPhotoInfo.mIsChoose=1;
			vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_selected);
			// A translucent black filter dims selected photos, and null removes it.
			vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));
		}else {
			vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_unselected);
			vh.mCover_Image.setColorFilter(null); 
		}
		// Lets the async callback find this view only while it still shows this path.
		vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);
		// Returns a bitmap already available or null; for null, the placeholder is shown and the
		// callback fills the view later.
		Bitmap mBitmap = NativeImageLoader.getInstance().loadNativeImage(mPhotoInfo.mPhotoPath, mPoint,  new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap mBitmap, String path) {
				// Looked up by tag, so a cell recycled for another photo in the meantime is not
				// overwritten.
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if (mBitmap != null && mImageView != null) {
					mImageView.setImageBitmap(mBitmap);
				}
			}
		});
		setImageForImageView(vh.mCover_Image, mBitmap);

		vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
		vh.mChoose_View
				.setOnClickListener(new onChooseClickListenerImpl(vh, position));
		return convertview;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		PhotoInfo mPhotoInfo = mPhotoList.get(position);
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.header, parent, false);
			holder.mDate_Text = (TextView) convertView
					.findViewById(R.id.date_text);
			holder.mWeek_Text = (TextView) convertView
					.findViewById(R.id.week_text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The header shows the date and week strings that RelativeDateFormat builds from the first
		// item's last-modified time.
		HashMap<String, String> map=RelativeDateFormat.chageToDate2(mPhotoInfo.mLastModified);
		holder.mDate_Text.setText(map.get("date"));
		holder.mWeek_Text.setText(map.get("week"));
		return convertView;
	}

	public void setImageForImageView(ImageView mImageView, Bitmap mBitmap) {
		if (mBitmap != null) {
			mImageView.setImageBitmap(mBitmap);
		}else{
			mImageView.setImageResource(R.drawable.jm_image_bg_default);
		}
	}

	/**
	 * Keeps the holder from bind time to update the checkmark and dimming without a rebind.
	 */
	private class onChooseClickListenerImpl implements View.OnClickListener {
		private ViewHolder vh;
		private int position;

		public onChooseClickListenerImpl(ViewHolder vh, int position) {
			this.position = position;
			this.vh = vh;
		}

		@Override
		public void onClick(View v) {
			PhotoInfo mPhotoInfo = mPhotoList.get(position);
			if (mPhotoInfo.mIsChoose == 0) {
                // Limits of 8 or less get 2 added: 6 becomes 8 and 8 becomes 10, while 9 stays 9.
                int prefectNum = StartDiyHighActivityUtils.getInstant().prefectPicNum(mTEMP_STYLE_FILE,mSceneName);
				if(prefectNum<=8){
					prefectNum = prefectNum+2;
				}
				// Counts the rows already stored for this scene across all folders, not only the
				// ones in this grid.
				if(PhotoDao.getInstan(mContext).getPhotoWhereSencenameList(mSceneName).size()>=prefectNum){
					final NormalDialogTo mDialogTo = new NormalDialogTo(mContext);
					mDialogTo.setMessage("当前页图片数量不能超过" + prefectNum + "张，《下一页》可添加更多的图片。");
					mDialogTo.setTitle("提示");
					mDialogTo.setNegativeButton("知道了",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialogTo.dismiss();
						}
					});
					// At the limit, it returns before any state changes, so the filter is not
					// notified and the photo stays unselected.
					return;
				}
				// The scene name is set before the insert so the DAO row matches the later
				// isExistByPath and delete lookups.
				mPhotoInfo.mSceneName = mSceneName;
				vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_selected);
				mPhotoInfo.mIsChoose = 1;
				vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));//#77000000 全透明就是#00000000
				PhotoDao.getInstan(mContext).insertPhoto(mPhotoInfo);
			} else {
				vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_unselected);
				vh.mCover_Image.setColorFilter(null);
				mPhotoInfo.mIsChoose = 0;
				// The row is deleted by path and scene, so the same photo chosen in another scene
				// is untouched.
				PhotoDao.getInstan(mContext).deletePhotoByPath(mPhotoInfo.mPhotoPath,mSceneName);
			}
			// Called after every insert or delete so the host can react to the new count.
			mCustomFilter.ismax();
			mPhotoList.set(position, mPhotoInfo);
		}

	}

	private class onItemClickListenerImpl implements View.OnClickListener {
		private int position;

		public onItemClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			PhotoInfo mPhotoInfo = mPhotoList.get(position);

			// Only the photo path is passed, and the scale screen works from that path.
			Intent mIntent = new Intent(mContext, DiyPhotoScaleActivity.class);
			mIntent.putExtra("imgpath", mPhotoInfo.mPhotoPath);
			mContext.startActivity(mIntent);
			((Activity) mContext).overridePendingTransition(R.anim.push_bottom_top, 0);

		}
	}

}
