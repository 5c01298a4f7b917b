/*
 * Scans the device's MediaStore for JPEG and PNG images and groups them into folder entries for an
 * album picker. It also lists the photos of one chosen folder, newest first, and prepares selected
 * photos for the DIY editor by downscaling them and saving copies. listAlldir and
 * getPhotosByCurrentFolderName both query through getCursor and filter file names with checkPhoto.
 * initData calls diyCut for each photo not yet copied, then records the new state through
 * PhotoDao, TemplateDao and DiyData. One shared instance, reached through getIntance, holds the
 * decode size and image options that diyCut reuses.
 */
package com.norrorix.album.store.utils.diy;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PhotoDiyHelper {

    public PhotoDiyHelper() {
	}
	
	/**
	 * Created lazily on the first getIntance call and reused afterwards; the public constructor
	 * still allows extra instances.
	 */
	public static PhotoDiyHelper mIntance;
	public static PhotoDiyHelper getIntance() {
		if(mIntance == null){
			mIntance = new PhotoDiyHelper();
		}
		return mIntance;
	}
	
	/**
	 * Target width and height given to the image loader when decoding, through mImageSize.
	 */
	private int mREQUIRED_SIZE = 900;// 图片缩放处理
	/**
	 * Upper bound for the longer side in diyCut; initData picks the larger value when isHight is
	 * true and the smaller one otherwise.
	 */
	private final float mNORMAL_WIDTH = 1000, mVIP_WIDTH = 1500;// 截取图片的宽高

	private ImageSize mImageSize = new ImageSize(mREQUIRED_SIZE, mREQUIRED_SIZE);
	/**
	 * Decode options shared by every diyCut call, with the default background drawable and integer
	 * in-sample scaling.
	 */
	private DisplayImageOptions mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default,false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);

	/**
	 * 
	 * @param mContext
	 *            上下文
	 * @return mMap.get("mLastCount") : 扫描到的总照片数量 mMap.get("mPhotoList") :
	 *         获取所有的文件夹
	 */
	@SuppressWarnings("unused")
	public HashMap<String, Object> listAlldir(Context mContext) {
		HashMap<String, Object> mMap = new HashMap<String, Object>();
		HashMap<String, String> mDirs = new HashMap<String, String>();
		ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
		Cursor mCursor = null;
		try {
			// A fixed "take photo" tile always comes first; its path holds a drawable resource id
			// as text, so real folder entries begin at index 1.
			PhotoInfo mPhotoInfo = new PhotoInfo();
			mPhotoInfo.mFolderName = "我要拍照";
			mPhotoInfo.mImageCounts = 0;
			mPhotoInfo.mPhotoPath = R.drawable.jm_photo_diy_icon+"";
			mPhotoList.add(mPhotoInfo);
			// An empty name makes the LIKE pattern "%%", so the cursor holds every JPEG and PNG
			// row, ordered by date added ascending.
			mCursor = getCursor(mContext, "");
			// The total counts every matched row, including rows skipped later for missing files
			// or repeated folders.
			mMap.put("mLastCount", mCursor == null ? 0 : mCursor.getCount());
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					// Walking from the last row to the first visits the most recently added images
					// first, so each folder is represented by its newest photo.
					mCursor.moveToLast();
					// Next insertion index for camera folders; starting at 1 keeps them right
					// after the take-photo tile, in the order they are found.
					int mLastModified = 1;
					// Every branch below calls moveToPrevious before continue; without it the loop
					// would read the same row forever.
					while (!mCursor.isBeforeFirst()) {
						String mPhotoPath = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						File mFile = new File(mPhotoPath);
						if(mFile == null || mFile.length() == 0 || !mFile.exists()){
							mCursor.moveToPrevious();
							continue;
						}
						
						File mParentFile = mFile.getParentFile();
						if (mParentFile == null
								|| !checkPhoto(mFile.getName())) {
							mCursor.moveToPrevious();
							continue;
						}
						
						String mDirPath = mParentFile.getAbsolutePath();
						// mDirs remembers folders already added, so only the first (newest) photo
						// seen in a folder becomes that folder's entry.
						if (mDirs.containsKey(mDirPath)) {
							mCursor.moveToPrevious();
							continue;
						} else {
							mDirs.put(mDirPath, mDirPath);
							try {
								PhotoInfo mPhoInfo = new PhotoInfo();
								mPhoInfo.mDirPath = mDirPath;
								mPhoInfo.mPhotoPath = mPhotoPath;
								mPhoInfo.mFolderName = mParentFile.getName();
								// Counts the image files on disk in the folder, not the rows in
								// the cursor. If the folder cannot be listed, list returns null
								// and the inner catch skips the row.
								mPhoInfo.mImageCounts = mParentFile
										.list(new FilenameFilter() {

											@Override
											public boolean accept(File dir,
													String filename) {
												return checkPhoto(filename);
											}
										}).length;
								if (mPhoInfo.mImageCounts == 0) {
									mCursor.moveToPrevious();
									continue;
								}
								
								// 相机目录(DCIM)下的文件夹排在"我要拍照"之后的前列
								if(mPhotoPath.contains("DCIM") || mPhotoPath.contains("dcim")){
									// For example, the first camera folder found goes to index 1
									// and the next to index 2, pushing other folders further back.
									mPhotoList.add(mLastModified, mPhoInfo);
									mLastModified++;
									
								}else{
									mPhotoList.add(mPhoInfo);
								}
								mCursor.moveToPrevious();
								continue;
							} catch (Exception e) {
								mCursor.moveToPrevious();
								continue;
							}
						}
					}
				}
				
				mCursor.close();
				mDirs.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The cursor is closed on the error path too, and the take-photo tile is still
			// returned in the map.
			if (mCursor != null) {
				mCursor.close();
			}
		}
		mMap.put("mPhotoList", mPhotoList);
		return mMap;
	}

	/**
	 * 
	 * @param mContext
	 *            上下文
	 * @param mCurrentFolderName
	 *            点击的文件夹返回路径
	 * @return 找到所有路径
	 */

	public ArrayList<PhotoInfo> getPhotosByCurrentFolderName(Context mContext,
			String mCurrentFolderName) {
		ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
		// The folder path is used as a substring pattern, so rows from other folders whose paths
		// contain it also come back and are filtered out below.
		Cursor mCursor = getCursor(mContext, mCurrentFolderName);
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					PhotoInfo mPhotoInfo = new PhotoInfo();
					mPhotoInfo.mPhotoPath = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					File mFile = new File(mPhotoInfo.mPhotoPath);
					if(mFile == null || mFile.length() == 0 || !mFile.exists()){
						mCursor.moveToNext();
						continue;
					}
					
					String mFileName = mFile.getName();
					// Removing the file name leaves the folder path with its trailing separator,
					// e.g. "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera/", and this must
					// equal the argument exactly.
					String mCurrentFolderNames = mPhotoInfo.mPhotoPath.replace(
							mFileName, "");
					if (checkPhoto(mFileName)
							&& mCurrentFolderName
									.equals(mCurrentFolderNames)) {
						long mLastModified = mFile.lastModified();
						// Keeps both a display date from RelativeDateFormat and the raw
						// milliseconds, which the sort uses.
						mPhotoInfo.mAddTime = RelativeDateFormat.chageToDate(mLastModified);
						mPhotoInfo.mLastModified = mLastModified;
						mPhotoList.add(mPhotoInfo);
						mCursor.moveToNext();
						continue;
					}
					mCursor.moveToNext();
					
				}
			}
			
			mCursor.close();
			if (mPhotoList.size() > 0) {
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				// YMComparator orders the list by mLastModified, newest first.
				Collections.sort(mPhotoList, new YMComparator());
			}
		}
		// The list is empty when the query returns no cursor or no file matches.
		return mPhotoList;
	}

	/**
	 * Queries external-storage images whose MIME type is JPEG or PNG and whose path contains the
	 * given text, sorted by date added ascending. ContentResolver.query may return null.
	 */
	public Cursor getCursor(Context mContext, String mCurrentFolderName) {
		Cursor mCursor = mContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"(mime_type=? or mime_type=?) and _data like ?",
				new String[] { "image/jpeg", "image/png",
						"%" + mCurrentFolderName + "%" }, MediaStore.Images.Media.DATE_ADDED);// 查询路径中包含该名称的jpg/png图片
		
		return mCursor;
	}

	/**
	 * A case-insensitive extension test: "IMG.JPG" and "a.jpeg" pass, "a.gif" does not.
	 */
	public boolean checkPhoto(String mFileName) {
		return mFileName.toLowerCase().endsWith(".jpg")
				|| mFileName.toLowerCase().endsWith(".png") || mFileName.toLowerCase().endsWith(".jpeg");
	}

	
	/**
	 * Copies each photo into DIY_FILE once, resets its editing state and saves it. It then stores
	 * the comma-separated list of file names and resets the template id and adjust flag. It
	 * returns true only when every photo is copied now or was copied before, so an empty list
	 * returns true.
	 */
	public boolean initData(Context mContext, boolean isHight, String DIY_FILE,
			ArrayList<PhotoInfo> photoList) {
		int count = 0;
		String diy_covername = DiyData.getIntance().getStringData(mContext,
				"diy_covername", "");
		StringBuffer sb = new StringBuffer();
		float WIDTH = isHight ? mVIP_WIDTH : mNORMAL_WIDTH;

		for (int i = 0; i < photoList.size(); i++) {
			PhotoInfo info = photoList.get(i);
			String filename = info.mFileName;
			// Default path for photos already copied or whose cut fails: the existing file name
			// under DIY_FILE.
			String path = DIY_FILE + filename;
			if (!info.mIsCopy) {
				// A null bitmap leaves mIsCopy false and count unchanged, so the method returns
				// false, while the old file name is still written back.
				Bitmap bitmap = diyCut(info.mPhotoPath, WIDTH);// 首次图片缩放裁剪
				if (bitmap != null) {
					info.mIsCopy = true;
					count++;
					filename = PhotoFileCopyUtils
							.getIntance()
							.savePicInLocal(
									bitmap,
									DIY_FILE, 
									"", 
									1);// 首次保存
					path = DIY_FILE + filename;
					// The copy is already saved on disk, so the bitmap memory is released right
					// away.
					if (bitmap != null && !bitmap.isRecycled())
						bitmap.recycle();
				}
				
			} else {
				count++;
				// A scaled photo's temporary second file is deleted. If that file was the stored
				// cover, the cover now points to the copy under DIY_FILE.
				if (info.mIsScale) {
					FileHelper.getIntance().deleteTemp(info.mSecondPath);
					if (diy_covername.equals(info.mSecondPath)) {
						// 保存封面地址
						DiyData.getIntance().insertStringData(mContext,
								"diy_covername", path);
					}
				}
			}

			// Clears scale and rotation so the saved record describes the unedited copy.
			info.mIsScale = false;
			info.mSecondPath = path;
			info.mFileName = filename;
			info.mScalePath = "";
			info.mRotateNum = 0;
			PhotoDao.getInstan(mContext).updatePhoto(info);
			// Each name adds one entry with a trailing comma, e.g.
			// "recorder/temp/images1/a.jpg,recorder/temp/images1/b.jpg,".
			sb.append("recorder/temp/images1/" + filename + ",");
		}
		
		TemplateDao.getInstan(mContext).updateTemplateId(-1);	// 将模板id置为-1
		DiyData.getIntance().insertBooleanData(mContext, "isadjust", false);
		DiyData.getIntance().insertStringData(mContext, "tempImages",
				sb.toString());
		
		return count == photoList.size();
	}

	/**
	 * Decodes the file at the loader's 900-pixel square target, then shrinks the result so its
	 * longer side is at most width, keeping the aspect ratio. It returns null for a directory or a
	 * file that cannot be decoded.
	 */
	public Bitmap diyCut(String mPath, float width) {
		File file = new File(mPath);
		if (file.isDirectory()) {
			return null;
		}

		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
				ImageDownloader.Scheme.FILE.wrap(mPath), mImageSize, mOptions);
		if (bitmap == null) {
			return null;
		}

		float pheight = bitmap.getHeight() * 1.0f;
		float pwidth = bitmap.getWidth() * 1.0f;
		float newWidth = pwidth, newHeight = pheight;

		// 长边超过限定宽度时按比例缩小
		if (pwidth > width || pheight > width) {
			// For example, 1200x800 with width 1000 gives 1000x666.7. A square image takes the
			// else branch, and both sides become width.
			if (pwidth > pheight) {
				newWidth = width;
				newHeight = newWidth * pheight / pwidth;
			} else {
				newHeight = width;
				newWidth = pwidth * newHeight / pheight;
			}
		}

		// Both factors are 1 when no side exceeds width, so the image keeps its size.
		float scaleWidth = newWidth / pwidth;
		float scaleHeight = newHeight / pheight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		int intWidth = (int) pwidth;
		int intHeight = (int) pheight;
		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, intWidth, intHeight,
					matrix, true);
		} catch (Exception e) {
			// If scaling throws, the decoded bitmap is returned unscaled.
			e.printStackTrace();
		}
		return bitmap;

	}
	
}
