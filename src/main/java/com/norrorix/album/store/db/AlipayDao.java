/*
 * Stores payment results keyed by trade number in t_alipay. insertAlipayResult turns an AlipayInfo
 * into bytes with Java serialization and writes them as a blob. selectAlipayResult reads the blobs
 * for a trade number and deserializes them back into AlipayInfo. One instance is shared through
 * getInstan, and both methods are synchronized on it. Each call opens the database from the shared
 * DBHelper and closes it before returning.
 */
package com.norrorix.album.store.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.album.store.bean.AlipayInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 支付宝结果
 */
public class AlipayDao {
	
	private static AlipayDao instan;
	
	private static DBHelper dbHelper;
	private static SQLiteDatabase db;
	
	public AlipayDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}
	
	public static synchronized AlipayDao getInstan(Context context) {
		if (instan == null) {
			instan = new AlipayDao(context);
		}
		return instan;
	}
	
	
	/**
	 * alipayInfo and every object it refers to must be Serializable; if writing fails, the
	 * IOException is only printed and no row is inserted.
	 */
	public synchronized void insertAlipayResult(String out_trade_no,
			AlipayInfo alipayInfo) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(alipayInfo);
			objectOutputStream.flush();
			// The bytes are taken after flush so the stream header and all object data are already
			// in the array.
			byte[] buf = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			objectOutputStream.close();

			db = dbHelper.getWritableDatabase();
			String sql = "insert into t_alipay (outtradeno,alipayInfo) values(?,?);";
			Object[] objs = new Object[] { out_trade_no, buf };
			db.execSQL(sql, objs);
			db.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public synchronized AlipayInfo selectAlipayResult(String out_trade_no){
		AlipayInfo alipayInfo = null;
		db = dbHelper.getWritableDatabase();
		String sql = "select * from t_alipay where outtradeno=?";
		// With several rows for one trade number, the loop keeps the object from the last row that
		// decodes. With no row, or if every row fails to decode, the result is null.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(out_trade_no) });
		if(cursor != null){
			while (cursor.moveToNext()) {
				byte[] buf = cursor.getBlob(cursor.getColumnIndex("alipayInfo"));
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buf);
				ObjectInputStream objectInputStream;
				try {
					objectInputStream = new ObjectInputStream(byteArrayInputStream);
					alipayInfo = (AlipayInfo) objectInputStream.readUnshared();
					byteArrayInputStream.close();
					objectInputStream.close();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}
		db.close();
		return alipayInfo;
	}
}
