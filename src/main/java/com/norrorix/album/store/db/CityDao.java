/*
 * Reads province and city names from a database that CityDBManager opens, and returns them as
 * CityInfo lists. The constructor opens the database once and keeps the SQLiteDatabase handle, and
 * every query method reuses that handle. getInstan shares one such object. Both list methods move
 * the entry that matches the caller's current choice to the front and mark it with ischoose = 1.
 */
package com.norrorix.album.store.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.city.CityInfo;

import java.util.ArrayList;

public class CityDao {
	private CityDBManager mCityDBManager;
	private SQLiteDatabase mDBHelper;
	private static CityDao mIntance = null;

	public CityDao(Context mContext) {
		this.mCityDBManager = new CityDBManager(mContext);
		mCityDBManager.openDatabase();
		mDBHelper = this.mCityDBManager.getDatabase();
	}

	public static synchronized CityDao getInstan(Context mContext) {
		if (mIntance == null) {
			mIntance = new CityDao(mContext);
		}
		return mIntance;
	}

	/**
	 * Walks every t_province row in cursor order, and ChooseName must be non-null once any row
	 * exists. With rows A, B, C and ChooseName B the result is [B, A, C]. If no row matches, table
	 * order is kept. A database that was never obtained gives an empty list.
	 */
	public synchronized ArrayList<CityInfo> getProvinces(String ChooseName) {
		ArrayList<CityInfo> mCityInfos = new ArrayList<CityInfo>();
		Cursor cursor = null;
		String sql = null;
		sql = "select * from t_province";
		if (mDBHelper != null) {
			cursor = mDBHelper.rawQuery(sql, null);
		}
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CityInfo mCityInfo = new CityInfo();
					mCityInfo.name = cursor.getString(cursor
							.getColumnIndex("provincename"));
					if (ChooseName.equals(mCityInfo.name)) {
						mCityInfo.ischoose = 1;
						mCityInfos.add(0, mCityInfo);
					} else {
						mCityInfos.add(mCityInfo);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return mCityInfos;
	}

	public synchronized ArrayList<CityInfo> getCitys(String provincename,
			String ChooseName) {
		ArrayList<CityInfo> mCityInfos = new ArrayList<CityInfo>();
		String sql = null;
		sql = "select * from t_city where provincename=?";
		Cursor cursor = mDBHelper.rawQuery(sql, new String[] { provincename });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CityInfo mCityInfo = new CityInfo();
					mCityInfo.name = cursor.getString(cursor
							.getColumnIndex("cityname"));
					if (ChooseName.equals(mCityInfo.name)) {
						mCityInfo.ischoose = 1;
						mCityInfos.add(0, mCityInfo);
					} else {
						mCityInfos.add(mCityInfo);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return mCityInfos;
	}

	/**
	 * Counts by running the same query as getCitys and reading the cursor's row count, and returns
	 * 0 when no cursor comes back.
	 */
	public synchronized int getCityCount(String provincename) {
		String sql = null;
		sql = "select * from t_city where provincename=?";
		Cursor cursor = mDBHelper.rawQuery(sql, new String[] { provincename });
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;

		}
		return 0;
	}
}
