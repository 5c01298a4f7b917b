/*
 * Caches DIY picture records in t_diypicture, each holding a source photopath, a filename and a
 * message string. Each insert also stores true under "isadjust" in DiyData. Reads return messages
 * only, either all of them or the one for a file name. Updates and deletes pick rows by photopath
 * or by filename, and a full clear empties the table.
 */
package com.norrorix.album.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.DBHelper;
import com.norrorix.album.store.utils.DiyData;

import java.util.ArrayList;

/**
 * 缓存diy图片缓存
 * 
 */
public class DiyPictureDao {
	private static DiyPictureDao mIntance = null;
	private static DBHelper mDBHelper;

	public DiyPictureDao(Context mContext) {
		mDBHelper = DBHelper.getInstance(mContext);
	}

	/**
	 * DiyPicture实例化
	 * 
	 */
	public static synchronized DiyPictureDao getInstan(Context mContext) {
		if (mIntance == null)
			mIntance = new DiyPictureDao(mContext);

		return mIntance;
	}

	/**
	 * Only the path, message and file name of the PhotoInfo are stored. The row is written first,
	 * and the "isadjust" flag is set after it.
	 */
	public synchronized void insertDiyPicture(Context mContext, PhotoInfo mPhotoInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("photopath", mPhotoInfo.mPhotoPath);
		initialValues.put("message", mPhotoInfo.mMessage);
		initialValues.put("filename", mPhotoInfo.mFileName);
		mDBHelper.getWritableDatabase().insert("t_diypicture", "_id", initialValues);
		DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
	}

	/**
	 * 获取所有的diy图片
	 * 
	 */
	public synchronized ArrayList<String> getDiypictures() {
		ArrayList<String> list = new ArrayList<String>();
		String sql = "select * from t_diypicture";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Messages come back in table order; an empty table yields an empty list.
					list.add(cursor.getString(cursor.getColumnIndex("message")));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 根据图片名称查询
	 * 
	 */
	public synchronized String getDiypictureByFileName(String filename) {
		String message = "";
		String sql = "select message from t_diypicture where filename=?";
		// No match returns the empty string; if several rows share the file name, the first row's
		// message is returned.
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, new String[] { filename });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				message = cursor.getString(cursor.getColumnIndex("message"));
			}
			cursor.close();
		}
		return message;
	}

	/**
	 * 根据原图路径修改图片名称
	 * 
	 */
	public synchronized void updateDiyPictureByPhotoPath(String photopath, String filename) {
		ContentValues values = new ContentValues();
		values.put("filename", filename);
		// Every row with this photopath gets the new file name, so later lookups by the old name
		// find nothing.
		mDBHelper.getWritableDatabase().update("t_diypicture", values, "photopath=?", new String[] { photopath });
	}

	/**
	 * 删除所有的diy图片
	 * 
	 */
	public synchronized void deleteDiyPictures() {
		mDBHelper.getWritableDatabase().delete("t_diypicture", null, null);
	}

	/**
	 * 根据图片名称删除数据
	 * 
	 * @param filename
	 * 
	 */
	public synchronized void deleteDiyPictureByFileName(String filename) {
		mDBHelper.getWritableDatabase().delete("t_diypicture", "filename=?", new String[] { filename });
	}

	/**
	 * 根据原图路径删除数据
	 * 
	 */
	public synchronized void deleteDiyPictureByPhotoPath(String mPhotoPath) {
		mDBHelper.getWritableDatabase().delete("t_diypicture", "photopath=?", new String[] { mPhotoPath });
	}
}
