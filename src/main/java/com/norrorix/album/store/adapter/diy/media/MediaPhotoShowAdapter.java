/*
 * Backs a sticky-header photo grid in which each cell shows a thumbnail loaded through
 * NativeImageLoader and, unless mType is 1, a selection toggle whose state mirrors whether
 * PhotoDao holds the photo's path. Headers group items by each PhotoInfo's mSection and show date
 * and week text derived from mLastModified. A tap on a cell branches on mType and on stored
 * preference flags: it opens a preview, opens a user photo screen, opens a crop screen, or saves a
 * scene photo locally and finishes PhotoMainActivity. Choosing a photo writes to PhotoDao and
 * notifies PhotoMainFragment, capped by mMaxCount. Each constructor call stores itself in a static
 * field exposed through getIntnance.
 */
package com.norrorix.album.store.adapter.diy.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.a.diy.media.DiyImageCropActivity;
import com.norrorix.album.store.a.user.UserPhotoScaleActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ImageInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.diy.DiyPictureDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.fragment.media.PhotoMainFragment;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.view.MyImageView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * TODO : 选择照片	 照片预览
 */
public class MediaPhotoShowAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private Context mContext;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private int mType;
	private int mMaxCount;
	/**
	 * Overwritten by every constructor call, so getIntnance returns the most recently built
	 * adapter, or null before any exists.
	 */
	public static MediaPhotoShowAdapter mIntance;
	private LayoutInflater mInflater;
	/**
	 * Static and shared by all instances; set in the constructor to half the screen width less 60,
	 * e.g. a 1080-pixel screen gives (1080 - 60) / 2 = 510.
	 */
	private static int imgW;
	/**
	 * Target size passed to the image loader; it stays at 0,0 until a cover image reports a
	 * measurement, and every cell's measurement overwrites it.
	 */
	private Point mPoint = new Point(0, 0);
	private StickyGridHeadersGridView mGridView;
	/**
	 * Set only in the save-scene branch to an MD5 of the current time in milliseconds, then used
	 * both as the saved file's name and as the value written to the SCENEPHOTO XML.
	 */
	private String time;
	
	
	public MediaPhotoShowAdapter(Context mContext, ArrayList<PhotoInfo> mPhotoList, StickyGridHeadersGridView mGridView, int mType) {
		mIntance = this;
		this.mContext = mContext;
		this.mPhotoList = mPhotoList;
		this.mGridView = mGridView;
		this.mType = mType;
		// mType 2 allows at most 3 chosen photos; any other type allows 60.
		this.mMaxCount = mType == 2 ? 3 : 60;
		
		mInflater = LayoutInflater.from(mContext);
		imgW = (Util.getScreenWidth(mContext) - 60) / 2;
	}
	
	public static MediaPhotoShowAdapter getIntnance() {
		return mIntance;
	}
	
	
	/*
	 * 获得数据的数量
	 * */
	@Override
	public int getCount() {
		return mPhotoList.size();
	}
	
	/*
	 * 得到指定位置的数据
	 * */
	@Override
	public Object getItem(int position) {
		return mPhotoList.get(position);
	}
	
	/*
	 * 返回指定位置item的Id
	 * */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public long getHeaderId(int position) {
		return mPhotoList.get(position).mSection;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		
		PhotoInfo mPhotoInfo = mPhotoList.get(position);
		if (view == null) {
			vh = new ViewHolder();
			
			view = mInflater.inflate(R.layout.layout_photo_show_item, null);
			vh.mItem_View = (FrameLayout) view.findViewById(R.id.item_view);
			vh.mCover_Image = (MyImageView) view.findViewById(R.id.cover_image);
			vh.mChoose_Image = (ImageView) view.findViewById(R.id.choose_image);
			vh.mChoose_View = (RelativeLayout) view.findViewById(R.id.choose_view);
			
			vh.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					// The latest measured cell size lands in the shared mPoint, so later loads are
					// sized to it.
					mPoint.set(width, height);
				}
			});
			
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		// With mType 1 the choose overlay is hidden, so onChooseClickListenerImpl cannot be
		// triggered for these cells.
		if (mType != 1) {
			vh.mChoose_View.setVisibility(View.VISIBLE);
			
			// Selection is read from PhotoDao on every bind and copied into mIsChoose, so a path
			// removed through clearChoose shows as unselected after notifyDataSetChanged.
			boolean flag = PhotoDao.getInstan(mContext).isExistByPath(mPhotoInfo.mPhotoPath,"");
			if (flag) {
				mPhotoInfo.mIsChoose = 1;
				vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_selected);
				// Semi-transparent black darkens chosen photos; onChooseClickListenerImpl applies
				// and clears the same filter.
				vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));
			}else {
				mPhotoInfo.mIsChoose = 0;
				vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_unselected);
				vh.mCover_Image.setColorFilter(null);
			}
		}else {
			vh.mChoose_View.setVisibility(View.GONE);
		}
		
		// Tagging the image with its path lets the load callback find it with findViewWithTag; if
		// the view was rebound to another path meanwhile, the lookup fails and the late bitmap is
		// dropped.
		vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);
		// A null return leaves the default drawable from setImageForImageView in place; the
		// callback sets the bitmap later only if a view with that path tag is still in the grid.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(mPhotoInfo.mPhotoPath, mPoint, new NativeImageLoader.NativeImageCallBack() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		
		setImageForImageView(vh.mCover_Image, bitmap);
		// Listeners are replaced on each bind so a recycled view acts on its current position and
		// PhotoInfo.
		vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
		vh.mChoose_View.setOnClickListener(new onChooseClickListenerImpl(mPhotoInfo, vh));
		
		return view;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder vh;
		
		PhotoInfo mPhotoInfo = mPhotoList.get(position);
		if (convertView == null) {
			vh = new HeaderViewHolder();
			
			convertView = mInflater.inflate(R.layout.header, parent, false);
			vh.mDate_Text = (TextView) convertView.findViewById(R.id.date_text);
			vh.mWeek_Text = (TextView) convertView.findViewById(R.id.week_text);
			
			convertView.setTag(vh);
		}else {
			vh = (HeaderViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> map = RelativeDateFormat.chageToDate2(mPhotoInfo.mLastModified);
		
		vh.mDate_Text.setText(map.get("date"));
		vh.mWeek_Text.setText(map.get("week"));
		
		return convertView;
	}
	
	/*
	 * 点击事件
	 * */
	private class onItemClickListenerImpl implements View.OnClickListener {
		private int position;
		
		public onItemClickListenerImpl(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// The item is fetched by position at click time, not captured at bind time.
			PhotoInfo mPhotoInfo = mPhotoList.get(position);
			if (mType != 1) {
				//跳转到照片预览
				Intent intent = new Intent(mContext,DiyPhotoScaleActivity.class);				
				intent.putExtra("imgpath", mPhotoInfo.mPhotoPath);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_bottom_top, 0);	
				
			}else if (mType == 1 && DiyData.getIntance().getBoolean(mContext, "headPHChange", false) || DiyData.getIntance().getBoolean(mContext, "BgChange", false)) {
				//换背景
				if(DiyData.getIntance().getBoolean(mContext, "BgChange", false)){DiyData.getIntance().insertBooleanData(mContext, "BgChange", false);}
				// Reached only with mType 1 and either headPHChange or BgChange set; both flags
				// are reset here, so the next tap falls through to the crop or save branches.
				if(DiyData.getIntance().getBoolean(mContext, "headPHChange", false)){DiyData.getIntance().insertBooleanData(mContext, "headPHChange", false);}
				
				Intent intent = new Intent(mContext,UserPhotoScaleActivity.class);				
				intent.putExtra("imgpath", mPhotoInfo.mPhotoPath);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}else if (ConstansInfo.isNeedClip()) {
				//剪切图片
				BitmapFactory.Options options = new BitmapFactory.Options();
				
		        File file = new File(mPhotoInfo.mPhotoPath);
		        
				// Files of 100 KB (102400 bytes) or more are decoded with inSampleSize 2, halving
				// width and height and so quartering the pixel count; smaller files are decoded at
				// full size with default options.
				if(file.length() >= 100 * 1024){
					options.inJustDecodeBounds = true;		
					BitmapFactory.decodeFile(mPhotoInfo.mPhotoPath, options);
					options.inSampleSize = 2;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inJustDecodeBounds = false;	
				}	

				// The decoded copy is saved under the scenephoto directory; the returned name
				// tells the crop screen which file to work on.
				Bitmap bit = BitmapFactory.decodeFile(mPhotoInfo.mPhotoPath,options);
				String filename = PhotoFileCopyUtils.getIntance().savePicInLocal(bit,
						FileCache.getIntance().getfilepath(mContext)
								+ "scenephoto/", "", 1);

				String filepath = FileCache.getIntance().getfilepath(mContext)
						+ "scenephoto/";

				// Marks the image for clipping, with the clip type taken from ConstansInfo.
				ImageInfo img = new ImageInfo();
				img.mClipping = 1;
				img.mClippingType = ConstansInfo.getCliptype();

				Intent intent = new Intent(mContext,
						DiyImageCropActivity.class);
				// The crop screen receives the directory of the saved copy, its file name and the
				// source photo's path.
				intent.putExtra("filepath", filepath);// 此参数是将剪切好的图片的文件保存路劲
				intent.putExtra("filename", filename);
				intent.putExtra("yfilepath", mPhotoInfo.mPhotoPath);// 当前图片的文件所在路劲
				intent.putExtra("imageinfo", img);
				mContext.startActivity(intent);

			}else {
				// 保存场景照片并返回
				BitmapFactory.Options options = new BitmapFactory.Options();

		        File file = new File(mPhotoInfo.mPhotoPath);
		        
				// Same 100 KB threshold and half-size sampling as the crop branch.
				if(file.length() >= 100 * 1024){
					options.inJustDecodeBounds = true;		
					BitmapFactory.decodeFile(mPhotoInfo.mPhotoPath, options);
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inSampleSize = 2;
					options.inJustDecodeBounds = false;	
			
				}	
				// A RuntimeException during decode or save ends the click early, so no SCENEPHOTO
				// entries are written and PhotoMainActivity is not finished.
				try{
					Bitmap bit = BitmapFactory.decodeFile(mPhotoInfo.mPhotoPath,options);
					// The copy goes into the recorder directory for the logged-in uid (0 when none
					// is stored), named by the hash held in time.
					time = MD5Util.encode(String.valueOf(System.currentTimeMillis()));

					PhotoFileCopyUtils
							.getIntance()
							.savePicInLocal(bit,
									ConstansInfo.getRECORDER_FILE(mContext)
											+ DiyData.getIntance().getIntegerData(mContext, "loginuid", 0),
									time, 2);
				}catch(RuntimeException e){e.printStackTrace();return;}

				// Records that a scene photo was returned, its time-based name and the source
				// path; these are written only after the save succeeded.
				FileStorageXML.saveXmlFile(mContext, "SCENEPHOTO",
						"scenephoto_return", true);
				FileStorageXML.saveXmlFile(mContext, "SCENEPHOTO",
						"scenephoto_time", time);
				FileStorageXML.saveXmlFile(mContext, "SCENEPHOTO",
						"scenephoto_ypath", mPhotoInfo.mPhotoPath);
				
				// Finishes the photo picker screen only if an instance is currently registered.
				if (PhotoMainActivity.getIntance() != null) {
					PhotoMainActivity.getIntance().finish();					
				}				
			}
		}
	}
	
	/*
	 * 选择照片
	 * */
	private class onChooseClickListenerImpl implements View.OnClickListener {
		/**
		 * PhotoInfo and holder are captured at bind time, so the toggle updates that cell's views
		 * directly without rebinding.
		 */
		private PhotoInfo mPhotoInfo;
		private ViewHolder vh;
		
		public onChooseClickListenerImpl(PhotoInfo mPhotoInfo, ViewHolder vh) {
			this.mPhotoInfo = mPhotoInfo;
			this.vh = vh;
		}
		
		@Override
		public void onClick(View v) {
			// isadjust is set on every tap, whether choosing or unchoosing.
			DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
			if (mPhotoInfo.mIsChoose == 0) {
				// The cap compares the stored count for equality, e.g. with mType 2 and 3 stored
				// photos a fourth is refused with a toast and nothing changes.
				if (PhotoDao.getInstan(mContext).getPhotoCount() == mMaxCount) {	//已达到最多可选数量
					Util.toastMessage((Activity) mContext, "选择图片数量已经超过" + mMaxCount + "张");
				}else {
					vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_selected);
					vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));
					mPhotoInfo.mIsChoose = 1;
					PhotoDao.getInstan(mContext).insertPhoto(mPhotoInfo);
					if (PhotoMainFragment.getIntance() != null) {
						PhotoMainFragment.getIntance().addPhoto(mPhotoInfo);
					}
				}
				
			}else {
				// Unchoosing clears diy_covername, removes DiyPicture rows for the path and then
				// the PhotoDao row, before telling the fragment.
				DiyData.getIntance().insertStringData(mContext, "diy_covername", "");
				vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_unselected);
				vh.mCover_Image.setColorFilter(null);
				mPhotoInfo.mIsChoose = 0;
				DiyPictureDao.getInstan(mContext).deleteDiyPictureByPhotoPath(mPhotoInfo.mPhotoPath);
				PhotoDao.getInstan(mContext).deletePhotoByPath(mPhotoInfo.mPhotoPath,"");
				if (PhotoMainFragment.getIntance() != null) {
					PhotoMainFragment.getIntance().removePhoto(mPhotoInfo);
				}
			}
		}
	}
	
	/**
	 * TODO 删除照片
	 * @param mPhotoPath
	 */
	public void clearChoose(String mPhotoPath) {
		// An empty or null list returns without touching PhotoDao.
		if (mPhotoList == null || mPhotoList.size() == 0) {
			return;
		}
		
		// Only the database row is removed; the refresh rebinds cells, and getView reads PhotoDao
		// again so the photo shows as unselected.
		PhotoDao.getInstan(mContext).deletePhotoByPath(mPhotoPath, "");
		notifyDataSetChanged();
	}
	
	/**
	 * 设置图片，无图片时显示默认图
	 */
	public void setImageForImageView(ImageView imageView, Bitmap bitmap) {
		// A null bitmap shows the default placeholder image.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}else {
			imageView.setImageResource(R.drawable.jm_image_bg_default);
		}
	}
	
	/**
	 * Stored as the tag of each inflated cell so recycled views skip findViewById.
	 */
	public class ViewHolder {
		public FrameLayout mItem_View;
		public MyImageView mCover_Image;
		public ImageView mChoose_Image;
		public RelativeLayout mChoose_View;
	}
	
	public class HeaderViewHolder {
		public TextView mDate_Text;
		public TextView mWeek_Text;
	}
}
