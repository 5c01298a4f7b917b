/*
 * Shows DIY photos in a drag-to-reorder grid and lets the user pick one of them as the cover,
 * scale (rotate) a photo, or open it for editing. The adapter works on the list object passed to
 * the constructor, so reorders and edits made here also show in the caller's list. Tapping a cell
 * stores that photo's mSecondPath under "diy_covername" in DiyData, and getView reads it back to
 * mark the chosen cell. The scale button runs ScaleImageAsyncTask, which rewrites the image, the
 * memory cache and both DAOs, then updates the list entry. mScaleFlag and mWaitDialog are shared
 * between the click handler and the task, so only one scale runs at a time.
 */
package com.norrorix.album.store.adapter.diy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.diy.DiyPictureDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.view.MyImageView;
import com.norrorix.album.store.view.dragGridView.DragGridListener;
import com.norrorix.album.store.view.dragGridView.DragGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;

public class CoverAdapter extends BaseAdapter implements AbsListView.OnScrollListener,DragGridListener
{
	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's list, so the initializer only
	 * matters until then.
	 */
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	/**
	 * One size shared by every cell; any cover image's measure callback overwrites it, and it is
	 * the target size given to loadNativeImage, staying (0,0) until a cell has been measured.
	 */
	private Point mPoint = new Point(0, 0);
	private DragGridView mGridView;
	private WaitDialog mWaitDialog;
	/**
	 * True from a scale tap until the task's onPostExecute, so further taps on any cell's scale
	 * button are ignored meanwhile.
	 */
	private boolean mScaleFlag = false;
	private String mDIY_SCALE;
	/**
	 * Position of the item being dragged, drawn invisible; -1 means none.
	 */
	private int mHidePosition = -1;
	/**
	 * A value of 2 hides the scale and edit buttons in every cell.
	 */
	private int mVideoType;
	
	public CoverAdapter(Context context, ArrayList<PhotoInfo> photoList, DragGridView gridView,int videoType) 
	{
		this.mContext = context;	
		mDIY_SCALE = ConstansInfo.getDIY_SCALE(mContext);
		this.mPhotoList = photoList;
		this.mGridView = gridView;
		this.mVideoType = videoType;
		//设置滚动监听器
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
	}

	//滚动监听器
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	public int getCount() 
	{
		return this.mPhotoList.size();
	}

	public Object getItem(int position) 
	{
		return this.mPhotoList.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * Returns the bitmap only when loadNativeImage has it at once; otherwise shows a placeholder
	 * and lets the callback set the image later.
	 */
	public Bitmap setImageForImageView(final String imagePath, final ImageView imageView,LinearLayout rImageView,final int position)
	{
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imagePath, mPoint, new NativeImageLoader.NativeImageCallBack()
		{
			@Override
			public void onImageLoader(Bitmap bitmap, String path) 
			{
				if(bitmap != null)
				{
					// Cells are recycled, so the late bitmap is applied only if the view's tag
					// still names this path; otherwise it belongs to an item no longer shown
					// there.
					if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(imagePath)) 
					{
						imageView.setImageBitmap(bitmap);	
					}
				}
			}
		});
		if(bitmap != null && imageView != null)
		{
			imageView.setImageBitmap(bitmap);
			// getView attaches the same scale listener to this button again right after this call,
			// whether or not a bitmap came back.
			rImageView.setOnClickListener(new ScaleOnClickListenerImpl(position));
		}else
		{
			imageView.setImageResource(R.drawable.jm_image_bg_default);	
		}
		return bitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		PhotoInfo info = mPhotoList.get(position);
		ViewHodler vh;
		if (convertView == null) 
		{
			vh = new ViewHodler();
			// Inflated without a parent, so the item's root layout params are not applied from the
			// grid.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_cover_choose_item, null);
			vh.cover_image = (MyImageView) convertView.findViewById(R.id.cover_image);
			vh.choose_image = (ImageView) convertView.findViewById(R.id.choose_image);
			vh.item_view = (RelativeLayout) convertView.findViewById(R.id.item_view);
			vh.items_view = (RelativeLayout) convertView.findViewById(R.id.items_view);
			vh.rightbtn = (LinearLayout) convertView.findViewById(R.id.right_sacle);
			vh.picEditBtn = (LinearLayout) convertView.findViewById(R.id.picture_edit);
			
			vh.cover_image.setOnMeasureListener(new MyImageView.OnMeasureListener() 
			{
				@Override
				public void onMeasureSize(int width, int height) 
				{
					// Records the measured cell size so later loads are decoded for it.
					mPoint.set(width, height);
				}
			});
			vh.cover_image.setTag(info.mSecondPath);
			convertView.setTag(vh);
		} 
		else 
		{
			vh = (ViewHodler) convertView.getTag();
		}
		
		// The tag must be set before loading so the async callback's tag check matches the current
		// item.
		vh.cover_image.setTag(info.mSecondPath);
		setImageForImageView(info.mSecondPath, vh.cover_image, vh.rightbtn, position);
		vh.rightbtn.setOnClickListener(new ScaleOnClickListenerImpl(position));
		vh.picEditBtn.setOnClickListener(new PicEditOnClickImpl(position));
		if(mVideoType == 2){
			vh.rightbtn.setVisibility(View.GONE);
			vh.picEditBtn.setVisibility(View.GONE);
		}
		// An empty stored name means no cover is chosen; the matching cell gets the check mark and
		// a translucent dark overlay.
		String diy_covername = DiyData.getIntance().getStringData(mContext, "diy_covername", "");
		if(diy_covername.length() != 0 && diy_covername.equals(info.mSecondPath)){
			vh.choose_image.setVisibility(View.VISIBLE);
			vh.cover_image.setColorFilter(Color.parseColor("#77000000"));
		}else{
			vh.choose_image.setVisibility(View.GONE);
			vh.cover_image.setColorFilter(null);
		}
		
		vh.item_view.setOnClickListener(new MyFrameLayOutClickLoistener(position));
		
		vh.item_view.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Lets the grid start a drag; returning false leaves the long click unconsumed.
				mGridView.setItemOnLongClickListener();
				return false;
			}
		});
		
		// During a drag the hidden cell keeps its place in the layout but is not drawn.
		if(position == mHidePosition)
			convertView.setVisibility(View.INVISIBLE);
		else
			convertView.setVisibility(View.VISIBLE);

		// When this flag is set the buttons are made INVISIBLE, keeping their space in the layout.
		boolean needChoosemusic = DiyData.getIntance().getBoolean(mContext, "needChoosemusic", false);
		if(needChoosemusic){
			vh.rightbtn.setVisibility(View.INVISIBLE);
			vh.picEditBtn.setVisibility(View.INVISIBLE);
		}
		
		return convertView;	
	}
	
	//DragGridview交换接口函数
	public void reorderItems(int oldPosition, int newPosition) 
	{
		// Moves the item by swapping it one step at a time, so items in between shift by one. For
		// example, [A,B,C,D] moving 1 to 3 swaps (1,2) to give [A,C,B,D], then (2,3) to give
		// [A,C,D,B]. Any reorder marks "isadjust" true.
		PhotoInfo newinfo = mPhotoList.get(oldPosition);
		if (oldPosition < newPosition) 
		{
			for (int i = oldPosition; i < newPosition; i++) 
			{
				Collections.swap(mPhotoList, i, i + 1);
			}
		} 
		else if (oldPosition > newPosition) 
		{
			for (int i = oldPosition; i > newPosition; i--) 
			{
				Collections.swap(mPhotoList, i, i - 1);
			}
		}
		DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
		mPhotoList.set(newPosition, newinfo);		
	}
	
	//隐藏被拖动的item
	public void setHideItem(int hidePosition) 
	{
		// Redraws so getView can hide the new position, or show all cells again when it is -1.
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}
	
	/**
	 * Rotates one photo by the count stored for its original path, saves the result in the scale
	 * folder, points the DAOs at it and returns the new file name, or null when loading fails.
	 */
	private class ScaleImageAsyncTask extends AsyncTask<String, Integer, String> 
	{
		private int mPosition;

		public ScaleImageAsyncTask(int position) 
		{
			this.mPosition = position;
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// Reads the list entry by the position captured at tap time.
			PhotoInfo info = mPhotoList.get(mPosition);
			Matrix matrix = new Matrix();
			int roatenum = PhotoDao.getInstan(mContext).getRotatenumByPhotoPath(info.mPhotoPath);
			matrix.setRotate(roatenum);
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(info.mSecondPath));
			if (bitmap == null) 
			{
				Util.toastMessage(mContext, "遇到错误，请重试");
				return null;
			}

			// Rotation is applied with filtering over the whole bitmap; a count of 0 gives an
			// unrotated copy.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// Replaces the cache entry under mSecondPath so cells keyed by that path show the
			// rotated image.
			NativeImageLoader.getInstance().removeBitmapFromMemCache(info.mSecondPath);
			NativeImageLoader.getInstance().addBitmapToMemoryCache(info.mSecondPath, bitmap);
			String filename = PhotoFileCopyUtils.getIntance().savePicInLocal(bitmap, mDIY_SCALE, "", 1);
			// The stored scale path is the scale folder plus the returned file name, matching what
			// onPostExecute sets on the entry.
			String scalepth = mDIY_SCALE + filename;
			PhotoDao.getInstan(mContext).updatePhoto(info.mSecondPath, scalepth, filename, roatenum, info.mPhotoPath, "");
			DiyPictureDao.getInstan(mContext).updateDiyPictureByPhotoPath(info.mPhotoPath, filename);
			// 删除旧文件
			FileHelper.getIntance().deleteTemp(info.mScalePath);
			return filename;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// Runs on every result, including null, so the dialog always closes and the flag is
			// cleared for the next tap.
			if (mWaitDialog != null) 
			{
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			mScaleFlag = false;
			if (result == null) 
			{
				return;
			}
			PhotoInfo info = mPhotoList.get(mPosition);
			// Mirrors the saved state on the in-memory entry so edits use the new scale path and
			// file name.
			info.mIsScale = true;
			info.mFileName = result;
			info.mScalePath = mDIY_SCALE + info.mFileName;
			mPhotoList.set(mPosition, info);
			DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a cell's child views on the convertView tag so recycled cells skip findViewById.
	 */
	protected static class ViewHodler 
	{
		public LinearLayout picEditBtn;
		public MyImageView cover_image;
		public ImageView choose_image;
		public RelativeLayout item_view;
		public RelativeLayout items_view;
		public LinearLayout rightbtn;
	}
	
	private class ScaleOnClickListenerImpl implements View.OnClickListener
	{
		private int position;
		
		public ScaleOnClickListenerImpl(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			if (!mScaleFlag) 
			{
				mScaleFlag = true;
				// The context must be an Activity; the cast throws otherwise.
				mWaitDialog = new WaitDialog((Activity)mContext);
				mWaitDialog.setMessage(R.string.jm_scale_photo_dialog_str);
				mWaitDialog.setCancelable(false);
				new ScaleImageAsyncTask(position).execute();
			}
		}
	}
	
	private class PicEditOnClickImpl implements View.OnClickListener
	{
		private int position;
		
		public PicEditOnClickImpl(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			PhotoInfo info = mPhotoList.get(position);
			// Looks up the DIY record by file name and encodes it before passing it on.
			String message = DiyPictureDao.getInstan(mContext).getDiypictureByFileName(info.mFileName);
			message = StartDiyHighActivityUtils.getInstant().encodeString(message);
			
			Comic comic = new Comic();
			comic.photopath = info.mPhotoPath;
			// An empty scale path means the photo was never scaled, so the second path is used
			// instead.
			comic.secondpath = info.mScalePath.length() == 0 ? info.mSecondPath : info.mScalePath;
			comic.filename = info.mFileName;
			comic.message = message;
			comic.hvflag = 1;
			
			// The edit flow is started with a Comic built from this photo, on a separate thread.
			new CheckLocalVersionThread(mContext, comic,3).start();
		}
		
	}
	/**
	 * 条目点击监听器
	 *
	 */
	private class MyFrameLayOutClickLoistener implements View.OnClickListener
	{
		private int position;
		
		public MyFrameLayOutClickLoistener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Tapping the current cover clears it and tapping any other cell replaces it, so at
			// most one cover is stored; the redraw then moves the check mark.
			PhotoInfo info = mPhotoList.get(position);
			String coverName = DiyData.getIntance().getStringData(mContext, "diy_covername", "");
			if(coverName.length() != 0 && coverName.equals(info.mSecondPath)){
				DiyData.getIntance().insertStringData(mContext, "diy_covername", "");
			}else{
				DiyData.getIntance().insertStringData(mContext, "diy_covername", info.mSecondPath);
			}
			mPhotoList.set(position, info);
			notifyDataSetChanged();
		}
	}
}
