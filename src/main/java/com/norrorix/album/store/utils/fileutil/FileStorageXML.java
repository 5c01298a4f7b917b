/*
 * Stores and reads single string, int or boolean values in a private SharedPreferences file named
 * by fileName. Each save opens the file, edits one key and commits. Each read returns defValue
 * when the key is missing. Reading a key with a type other than the one it was saved with throws
 * ClassCastException.
 */
package com.norrorix.album.store.utils.fileutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以XML文件(SharedPreferences)保存键值, fileName为文件名
 */
public class FileStorageXML {

	public static void saveXmlFile(Context context, String fileName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk when the call returns, but the
		// caller's thread waits for the write.
		sp.edit().putString(key, value).commit();
	}

	public static void saveXmlFile(Context context, String fileName, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}

	public static void saveXmlFile(Context context, String fileName, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	public static String readXmlFile(Context context, String fileName, String key, String defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static int readXmlFile(Context context, String fileName, String key, int defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static boolean readXmlFile(Context context, String fileName, String key, boolean defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}
}
