/*
 * Tracks the selected photos per scene in t_photoischooseinfo, with rows looked up by photopath
 * and scenename. Each row also holds the crop path, scaled path, file name, rotation angle and
 * copy state produced while editing. insertPhoto creates a row with only the path, the scene, a
 * millisecond timestamp and iscopy "false", and the updatePhoto overloads fill in the editing
 * results later. getUploadPhotoList copies the edited files into a per-user recorder folder and
 * saves their relative paths in DiyData under "recorderImages".
 */
package com.norrorix.album.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.DBHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 照片部分数据
 * 
 */
public class PhotoDao {
	private static PhotoDao mIntance = null;
	private static DBHelper mDBHelper;

	public PhotoDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	/**
	 * photo实例化
	 * 
	 */
	public static synchronized PhotoDao getInstan(Context mContext) {
		if (mIntance == null)
			mIntance = new PhotoDao(mContext);

		return mIntance;
	}

	/**
	 * 插入新的照片
	 * 
	 */
	public synchronized void insertPhoto(PhotoInfo mPhotoInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("photopath", mPhotoInfo.mPhotoPath);
		initialValues.put("scenename", mPhotoInfo.mSceneName);
		// addtime is the current time in milliseconds, stored as text. getPhotoList sorts on it,
		// and as long as the stamps have the same number of digits, text order equals time order.
		initialValues.put("addtime", String.valueOf((new Date()).getTime()));
		// Stored as the text "false" and read back with Boolean.parseBoolean, so any value other
		// than "true" (in any letter case) reads as false.
		initialValues.put("iscopy", "false");

		mDBHelper.getWritableDatabase().insert("t_photoischooseinfo", "", initialValues);
	}

	/**
	 * 根据原图路径删除数据
	 * 
	 * @param mPhotoPath
	 * @param scenename
	 * 
	 */
	public synchronized void deletePhotoByPath(String mPhotoPath, String scenename) {
		// Both the path and the scene must match, so the same photo chosen in another scene keeps
		// its row.
		mDBHelper.getWritableDatabase().delete("t_photoischooseinfo", "photopath=? and scenename=?", new String[] { mPhotoPath, scenename });
	}

	/**
	 * 根据场景删除
	 * 
	 * @param scenename
	 * 
	 */
	public synchronized void deletePhotoBySceneName(String scenename) {
		mDBHelper.getWritableDatabase().delete("t_photoischooseinfo", "scenename=?", new String[] { scenename });
	}

	/**
	 * 获取照片列表
	 * 
	 */
	public synchronized ArrayList<PhotoInfo> getPhotoList() {
		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
		PhotoInfo mPhotoInfo = null;
		// Oldest first by addtime. updatePhoto(PhotoInfo) resets addtime, so a photo updated that
		// way moves to the end.
		String sql = "select * from t_photoischooseinfo " + " order by addtime asc";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					mPhotoInfo = new PhotoInfo();
					mPhotoInfo.mPhotoPath = cursor.getString(cursor.getColumnIndex("photopath"));
					mPhotoInfo.mFileName = cursor.getString(cursor.getColumnIndex("filename"));
					mPhotoInfo.mSecondPath = cursor.getString(cursor.getColumnIndex("secondpath"));
					mPhotoInfo.mScalePath = cursor.getString(cursor.getColumnIndex("scalepath"));
					mPhotoInfo.mRotateNum = cursor.getInt(cursor.getColumnIndex("rotatenum"));
					mPhotoInfo.mSceneName = cursor.getString(cursor.getColumnIndex("scenename"));
					mPhotoInfo.mAddTime = cursor.getString(cursor.getColumnIndex("addtime"));
					mPhotoInfo.mIsCopy = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("iscopy")));
					list.add(mPhotoInfo);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 拷贝照片
	 * 
	 */
	public synchronized ArrayList<PhotoInfo> getUploadPhotoList(Context mContext, int uid, int mPhotosChooseType) {
		// For type 1, each row copies the whole DIY folder into the user's recorder folder; any
		// other type copies that row's secondpath file into the folder under its file name.
		// Returns the rows that were copied without error.
		StringBuffer recorderImages = new StringBuffer();
		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
		PhotoInfo mPhotoInfo = null;
		String sql = "select * from t_photoischooseinfo order by addtime asc";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, null);
		String fileName = ConstansInfo.getRECORDER_FILE(mContext);
		String diypath = ConstansInfo.getDIY_FILE(mContext);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					try {
						mPhotoInfo = new PhotoInfo();
						mPhotoInfo.mSecondPath = cursor.getString(cursor.getColumnIndex("secondpath"));
						mPhotoInfo.mFileName = cursor.getString(cursor.getColumnIndex("filename"));
						// The target is the recorder root, then the uid, then a separator; for uid
						// 7 it is the root followed by "7/" on Android.
						String copyFileName = fileName + uid + File.separator;
						if (mPhotosChooseType == 1) {
							FileHelper.getIntance().copy(diypath, copyFileName);
						} else {
							FileHelper.getIntance().copyFile(mPhotoInfo.mSecondPath, copyFileName + mPhotoInfo.mFileName);
						}
						// 得到拷贝完的数据
						recorderImages.append("recorder" + File.separator + uid + File.separator + mPhotoInfo.mFileName + ",");
						list.add(mPhotoInfo);
					} catch (Exception e) {
					}
					// This step is reached after a failed row too. That row's exception is
					// dropped, so it is neither added to the path string nor returned.
					cursor.moveToNext();
				}
			}
			// Overwrites the stored value even when nothing was copied, which leaves the empty
			// string.
			DiyData.getIntance().insertStringData(mContext, "recorderImages", recorderImages.toString());

			cursor.close();
		}
		return list;
	}

	/**
	 * 根据名称获取当前图片
	 * 
	 * @param filename
	 * @param scenename
	 * 
	 */
	public synchronized PhotoInfo getPhotoInfoByFileName(String filename, String scenename) {
		PhotoInfo mPhotoInfo = new PhotoInfo();
		String sql = "select * from t_photoischooseinfo where filename=? and scenename=?";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, new String[] { filename, scenename });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// mImageCounts holds the number of matching rows, while the other fields come from
				// the first of them. With no match, the blank PhotoInfo is returned.
				mPhotoInfo.mImageCounts = cursor.getCount();
				mPhotoInfo.mPhotoPath = cursor.getString(cursor.getColumnIndex("photopath"));
				// 文件名称
				mPhotoInfo.mFileName = cursor.getString(cursor.getColumnIndex("filename"));
				// 裁图路径
				mPhotoInfo.mSecondPath = cursor.getString(cursor.getColumnIndex("secondpath"));
				// 图片旋转角度
				mPhotoInfo.mRotateNum = cursor.getInt(cursor.getColumnIndex("rotatenum"));
				mPhotoInfo.mSceneName = cursor.getString(cursor.getColumnIndex("scenename"));
			}
			cursor.close();
		}
		return mPhotoInfo;
	}

	/**
	 * 获取对应图片的旋转角度
	 * 
	 */
	public synchronized int getRotatenumByPhotoPath(String mPhotoPath) {
		int rotatenum = 0;
		String sql = "select * from t_photoischooseinfo where photopath=?";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, new String[] { mPhotoPath });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				rotatenum = cursor.getInt(cursor.getColumnIndex("rotatenum"));
			}
			cursor.close();
		}
		// 每次旋转角度增加90度
		rotatenum += 90;
		// The result is the stored angle plus 90, with no wrapping: a missing row gives 90, and a
		// stored 270 gives 360.
		return rotatenum;
	}

	/**
	 * 当抠奥后 图片角度全部变成0
	 * 
	 */
	public synchronized void updateRotatenums() {
		ContentValues contentValues = new ContentValues();
		// Applies to every row in all scenes, clearing both the angle and the scaled path.
		contentValues.put("rotatenum", 0);
		contentValues.put("scalepath", "");
		mDBHelper.getWritableDatabase().update("t_photoischooseinfo", contentValues, null, null);
	}

	/**
	 * 根据原图路径查验是否存在
	 * 
	 * @param mPhotoPath
	 * @return 存在返回true，不存在返回false
	 */
	public synchronized boolean isExistByPath(String mPhotoPath, String scenename) {
		String sql = "select * from t_photoischooseinfo where photopath=? and scenename=?";
		// A null cursor also yields false.
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, new String[] { mPhotoPath, scenename });
		boolean result = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			} else {
				result = false;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 删除全部照片
	 * 
	 */
	public synchronized void deletePhotos() {
		mDBHelper.getWritableDatabase().delete("t_photoischooseinfo", null, null);
	}

	/**
	 * 修改旋转角度
	 * 
	 */
	public synchronized void updatePhoto(String secondpath, String scalepath, String filename, int rotatenum, String path, String scenename) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("secondpath", secondpath);
		contentValues.put("scalepath", scalepath);
		contentValues.put("filename", filename);
		contentValues.put("rotatenum", rotatenum);
		// Matches both path and scene and leaves addtime and iscopy unchanged, unlike the
		// PhotoInfo overload.
		mDBHelper.getWritableDatabase().update("t_photoischooseinfo", contentValues, "photopath=? and scenename=?", new String[] { path, scenename });
	}

	/**
	 * 根据实体修改
	 * 
	 * @param mPhotoInfo
	 * 
	 */
	public synchronized void updatePhoto(PhotoInfo mPhotoInfo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("secondpath", mPhotoInfo.mSecondPath);
		contentValues.put("scalepath", mPhotoInfo.mScalePath);
		contentValues.put("filename", mPhotoInfo.mFileName);
		contentValues.put("rotatenum", mPhotoInfo.mRotateNum);
		contentValues.put("addtime", String.valueOf((new Date()).getTime()));
		contentValues.put("iscopy", String.valueOf(mPhotoInfo.mIsCopy));
		// Matches on photopath alone, so the photo is updated in every scene. It refreshes addtime
		// to now, which puts the photo last in getPhotoList, and stores mIsCopy as "true" or
		// "false".
		mDBHelper.getWritableDatabase().update("t_photoischooseinfo", contentValues, "photopath=?", new String[] { mPhotoInfo.mPhotoPath });
	}

	/**
	 * 获取当前的场景照片
	 * 
	 */
	public synchronized ArrayList<PhotoInfo> getPhotoWhereSencenameList(String scenename) {
		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
		PhotoInfo mPhotoInfo = null;
		// There is no order clause, and scalepath, addtime and iscopy are not read, so those
		// fields keep PhotoInfo's defaults.
		String sql = "select * from t_photoischooseinfo where scenename=?";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, new String[] { scenename });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					mPhotoInfo = new PhotoInfo();
					mPhotoInfo.mPhotoPath = cursor.getString(cursor.getColumnIndex("photopath"));
					mPhotoInfo.mFileName = cursor.getString(cursor.getColumnIndex("filename"));
					mPhotoInfo.mSecondPath = cursor.getString(cursor.getColumnIndex("secondpath"));
					mPhotoInfo.mRotateNum = cursor.getInt(cursor.getColumnIndex("rotatenum"));
					mPhotoInfo.mSceneName = cursor.getString(cursor.getColumnIndex("scenename"));
					list.add(mPhotoInfo);
					cursor.moveToNext();
				}
			}

			cursor.close();
		}
		return list;
	}

	/**
	 * 获取表中count数量
	 * 
	 */
	public synchronized int getPhotoCount() {
		int count = 0;
		String sql = "select * from t_photoischooseinfo ";
		// Counts by loading every row and reading the cursor size; a null cursor gives 0.
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
}
