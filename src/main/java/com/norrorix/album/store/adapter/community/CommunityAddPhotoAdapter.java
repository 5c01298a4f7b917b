/*
 * Drives a photo grid for composing a post: entries with an empty mSecondPath show an add-photo
 * image, and the others show the photo with scale and delete buttons. getView sizes each cell to a
 * square and tags its views. It then loads the bitmap through NativeImageLoader and finds the
 * views again by tag in the async callback. Clicks go through CommpentOnClickListenerImpl. Opening
 * PhotoMainActivity, rotating the image in ScaleImageAsyncTask, or deleting all end in
 * notifyDataSetChanged. mScaleFlag and mWaitDialog are shared between the click handler and the
 * task, so only one rotation runs at a time.
 */
package com.norrorix.album.store.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.view.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * 发布帖子添加照片
 *
 */
public class CommunityAddPhotoAdapter extends BaseAdapter
{
	private Context 				mContext;//上下文
	private ArrayList<PhotoInfo> 	mPhotoList=new ArrayList<PhotoInfo>();//存放照片的集合
	/**
	 * Updated from MyImageView's measure callback and passed to NativeImageLoader as the target
	 * size.
	 */
	private Point 					mPoint=new Point(0, 0);//存放相片的宽高
	private GridView 				mGridView;//父控件
	/**
	 * Set when a rotation starts and cleared in onPostExecute, so repeated scale taps are ignored
	 * meanwhile.
	 */
	private boolean 				mScaleFlag=false;//是否已经点击了放大的按钮
	private WaitDialog 				mWaitDialog;//等待dialog
	private String 					mDIY_SCALE;//缩放图片的保存目录
	/**
	 * Side length in pixels applied to every cell.
	 */
	private int 					mWidth;
	private DisplayImageOptions 	mOptions;//图片加载的配置参数
	
	public CommunityAddPhotoAdapter(Context mContext, GridView mGridView, ArrayList<PhotoInfo> mPhotoList, int mWidth)
	{
		 this.mContext=mContext;
		 this.mPhotoList=mPhotoList;
		 this.mGridView=mGridView;
		 this.mWidth=mWidth;
		 mDIY_SCALE=ConstansInfo.getDIY_SCALE(mContext);
		 mOptions=ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
	}
	@Override
	public int getCount() 
	{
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
	public View getView(final int position, View view, ViewGroup parent) 
	{
		ViewHolder holder;
		final PhotoInfo mPhotoInfo=mPhotoList.get(position);
		if (view==null)
		{
			holder=new ViewHolder();
			
			view=LayoutInflater.from(mContext).inflate(R.layout.layout_postbar_addphoto_item, null);
			holder.photoImageView=(MyImageView) view.findViewById(R.id.photoImageView);
			holder.operatLayout=(RelativeLayout) view.findViewById(R.id.operatelayout);
			holder.scaleImageView=(ImageView) view.findViewById(R.id.scaleImageView);
			holder.deleteImageView=(ImageView) view.findViewById(R.id.deleteImageView);

			// Registered once per inflated view; every measure overwrites the shared mPoint, so
			// the last measured cell sets the size for later loads.
			holder.photoImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			
			view.setTag(holder);
		}else
		{
			holder=(ViewHolder) view.getTag();
		}
		setLayoutParams(holder.photoImageView, holder.operatLayout);
		//对控件设置tag值，防止出现错位的情况 
		holder.photoImageView.setTag(position);
		// Positions and paths are tags so the load callback can find the current views in
		// mGridView after this holder has been recycled.
		holder.scaleImageView.setTag(mPhotoInfo.mSecondPath);
		holder.deleteImageView.setTag(mPhotoInfo.mSecondPath + position);
		
		// A non-empty mSecondPath means a real photo; otherwise the cell is the add-photo slot
		// with its operation layer hidden.
		if(mPhotoInfo.mSecondPath.length() > 0)
		{
			final int i = position;
			final PhotoInfo photoInfo = mPhotoInfo;
			holder.operatLayout.setVisibility(View.VISIBLE);
            // A non-null return means the bitmap was available at once. Otherwise the callback
            // delivers it later.
            Bitmap bitmap=NativeImageLoader.getInstance().loadNativeImage(mPhotoInfo.mSecondPath, mPoint, new NativeImageLoader.NativeImageCallBack() {
				@Override
				public void onImageLoader(Bitmap mBitmap, String mPath) {
					// The views are looked up again because the row may now show another position.
					// If findViewWithTag returns null, that view is skipped.
					ImageView imageView = (ImageView)mGridView.findViewWithTag(i);
					ImageView scaleImageView = (ImageView)mGridView.findViewWithTag(photoInfo.mSecondPath);
					ImageView deleteImageView = (ImageView)mGridView.findViewWithTag(photoInfo.mSecondPath + i);
					if(mBitmap != null)
					{
						if(imageView != null)
						{
							imageView.setImageBitmap(mBitmap);
						}
						if(scaleImageView != null)
						{
							// Scale and delete get listeners only once a bitmap has loaded, here
							// or in the immediate branch below.
							scaleImageView.setOnClickListener(new CommpentOnClickListenerImpl(2, i));
						}
						if(deleteImageView != null)
						{
							deleteImageView.setOnClickListener(new CommpentOnClickListenerImpl(3, i));
						}
					}
				}
			});
            if(bitmap != null)
            {
            	holder.photoImageView.setImageBitmap(bitmap);
    			holder.scaleImageView.setOnClickListener(new CommpentOnClickListenerImpl(2, position));
    			holder.deleteImageView.setOnClickListener(new CommpentOnClickListenerImpl(3, position));
            }
		}else
		{
			holder.operatLayout.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.ic_add_photo)), holder.photoImageView,mOptions);
		}
		// Every cell, photo or placeholder, opens the photo picker on tap.
		holder.photoImageView.setOnClickListener(new CommpentOnClickListenerImpl(1, position));
		return view;
	}
	/**
	 * Makes each photo view a mWidth square and the operation layer the same width.
	 */
	private void setLayoutParams(ImageView photoView, RelativeLayout operatLayout)
	{
		photoView.getLayoutParams().width=mWidth;
		photoView.getLayoutParams().height=mWidth;

		operatLayout.getLayoutParams().width=mWidth;
	}
	
	/**
	 * Rotates one photo off the UI thread, caches and saves the result, then updates the entry on
	 * the UI thread.
	 */
	private class ScaleImageAsyncTask extends AsyncTask<String, Integer, String>
	{
		private int position;
		public ScaleImageAsyncTask(int position)
		{
			this.position = position;
		}
		@Override
		protected String doInBackground(String... params) 
		{
			PhotoInfo info = mPhotoList.get(position);
			Matrix matrix = new Matrix();
			// The rotation in degrees stored for this photo path. For example, 90 turns a 400x300
			// bitmap into 300x400.
			int roatenum = PhotoDao.getInstan(mContext).getRotatenumByPhotoPath(info.mPhotoPath);
			matrix.setRotate(roatenum);
			Bitmap nativeImage = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(info.mSecondPath), mOptions);

			nativeImage = Bitmap.createBitmap(nativeImage, 0, 0, nativeImage.getWidth(), nativeImage.getHeight(), matrix, true);
			// The old cache entry is replaced so getView shows the rotated bitmap under the same
			// mSecondPath key.
			NativeImageLoader.getInstance().removeBitmapFromMemCache(info.mSecondPath);
			NativeImageLoader.getInstance().addBitmapToMemoryCache(info.mSecondPath, nativeImage);
			//保存旋转后的图片
			String filename = PhotoFileCopyUtils.getIntance().savePicInLocal(nativeImage,mDIY_SCALE,"",1);
			String scalepath = mDIY_SCALE + filename;
			PhotoDao.getInstan(mContext).updatePhoto(info.mSecondPath, scalepath, info.mFileName, roatenum,info.mPhotoPath,"");

			//删除之前的临时图片
			FileHelper.getIntance().deleteTemp(info.mScalePath);
			return filename;
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the dialog and the list entry can be changed here.
			if(mWaitDialog != null)
			{
				mWaitDialog.dismiss();
				mWaitDialog = null;
				
			}
			mScaleFlag = false;
			PhotoInfo info = mPhotoList.get(position);
			info.mIsScale = true;
			info.mFileName = result;
			info.mScalePath = mDIY_SCALE + info.mFileName;
			mPhotoList.set(position, info);
			notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}
	static class ViewHolder
	{
		MyImageView photoImageView;//用来显示添加的item图片
		ImageView scaleImageView;//用来放大图片
		ImageView deleteImageView;//删除图片
        RelativeLayout operatLayout;//操作图层（放大、删除）
		
	}
	 public class CommpentOnClickListenerImpl implements View.OnClickListener {
	        private int type;
	        private int position;

	        public CommpentOnClickListenerImpl(int type, int position) {
	            this.type = type;
	            this.position = position;
	        }

	        @Override
	        public void onClick(View v) {

	        	// Taps that FastClickUtil reports as too quick are dropped.
	        	if(FastClickUtil.isFastDoubleClick()){
	                return;
	            }

	            switch (type) {
	                case 1:

	                    Intent intent = new Intent(mContext, PhotoMainActivity.class);
	    	        	// Type 2 is passed to PhotoMainActivity as the "type" extra. The casts
	    	        	// need mContext to be an Activity.
	    	        	intent.putExtra("type", 2);
	    	        	((Activity)mContext).startActivity(intent);
	    	        	((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	                
	                    break;
	                case 2:
	                	
	        			// The flag is set before the task starts, so a second tap before
	        			// onPostExecute does nothing.
	        			if(!mScaleFlag)
	        			{
	        				mScaleFlag = true;
	        				mWaitDialog = new WaitDialog((Activity)mContext);
	        				mWaitDialog.setMessage(R.string.jm_scale_photo_dialog_str);
	        				mWaitDialog.setCancelable(false);
	        				
	        				new ScaleImageAsyncTask(position).execute();
	        			}

	                    break;
	               
	                case 3:
	                	
	                	// Removes the database record by the original path, then the list entry.
	                	PhotoDao.getInstan(mContext).deletePhotoByPath(mPhotoList.get(position).mPhotoPath,"");
	                	mPhotoList.remove(position);
	                	// A new PhotoInfo is appended for each removed entry, so the grid keeps
	                	// the same number of cells.
	                	mPhotoList.add(new PhotoInfo());
	                    notifyDataSetChanged();
	                	
	                    break;
	            }

	        }
	    }
}
