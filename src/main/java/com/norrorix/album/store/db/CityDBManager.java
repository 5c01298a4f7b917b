/*
 * Gives access to the province and city database, copying city.db from assets into the app
 * database directory the first time and opening it from there. openDatabase must be called before
 * getDatabase, which returns null until then. When the copy fails, an empty in-memory database is
 * used instead, and both tables are created when missing so queries on them work either way.
 */
package com.norrorix.album.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 省市数据库city.db: 第一次使用时从assets复制到应用数据库目录再打开。
 * 表 t_province(provincename), t_city(provincename, cityname)。
 */
public class CityDBManager {

	private static final String DB_NAME = "city.db";
	private Context mContext;
	private SQLiteDatabase mDatabase;

	public CityDBManager(Context context) {
		this.mContext = context;
	}

	public void openDatabase() {
		File dbFile = mContext.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			copyFromAssets(dbFile);
		}
		// 复制失败时不留文件, 下次启动重新复制
		mDatabase = dbFile.exists() ? SQLiteDatabase.openOrCreateDatabase(dbFile, null) : SQLiteDatabase.create(null);
		// assets中没有数据库文件时为空表
		mDatabase.execSQL("create table if not exists t_province(provincename text)");
		mDatabase.execSQL("create table if not exists t_city(provincename text,cityname text)");
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	private void copyFromAssets(File dbFile) {
		// The database directory may not exist on a fresh install, and FileOutputStream does not
		// create it.
		dbFile.getParentFile().mkdirs();
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = mContext.getAssets().open(DB_NAME);
			out = new FileOutputStream(dbFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			dbFile.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
