/*
 * Stores and reads single boolean, String, int and long values in Android SharedPreferences
 * through one lazily created shared instance. Each insert and get pair uses the key name twice:
 * once as the name of the preference file and once as the entry inside it, so every key lives in
 * its own private file. Every method checks the Context first. With a null Context an insert does
 * nothing and a get returns the caller's default unchanged.
 */
package com.norrorix.album.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

    /**
     * Holds the instance built by getIntance; it is public, so callers can also read or replace it
     * directly.
     */
    public static SharedPreferenceUtil mIntance;

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static SharedPreferenceUtil getIntance() {
        if (mIntance == null) {
            mIntance = new SharedPreferenceUtil();
        }
        return mIntance;
    }

    /**添加一个boolean类型的数据**/
    public void insertBooleanData(Context mContext, String keyName, boolean flag) {
        if (mContext != null) {
            // Because the file is named after keyName, a value written under "a" is found again
            // only by a get call with the same key name.
            SharedPreferences sp = mContext.getSharedPreferences(keyName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(keyName, flag);
            // commit writes synchronously before returning, and its boolean result is not read
            // here.
            editor.commit();
        }
    }

    /**获取一个boolean类型的数据**/
    public boolean getBooleanData(Context mContext, String keyName, boolean flag) {
        // Starting from the default means the default comes back both for a null Context and for a
        // key never stored; e.g. getBooleanData(null, "x", true) returns true.
        boolean keyFlag = flag;
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(keyName, Context.MODE_PRIVATE);
            keyFlag = sp.getBoolean(keyName, keyFlag);
        }
        return keyFlag;
    }

    /**添加一个String类型的数据**/
    public void insertStringData(Context mContext, String keyName, String strData) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(keyName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(keyName, strData);
            editor.commit();
        }
    }

    /**获取一个String类型的数据**/
    public String getStringData(Context mContext, String keyName, String defaulStr) {
        String keyData = defaulStr;
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(keyName, Context.MODE_PRIVATE);
            // getString returns the default when the entry is absent, but it throws
            // ClassCastException if the same key was stored through another type's insert method,
            // e.g. insertIntegerData.
            keyData = sp.getString(keyName, keyData);
        }
        return keyData;
    }

    /**添加一个int类型的数据**/
    public void insertIntegerData(Context mContext, String keyName, int integer) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(keyName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(keyName, integer);
            editor.commit();
        }
    }

    /**获取一个int类型的数据**/
    public int getIntegerData(Context mContext, String keyName, int defaulInt) {
        int keyData = defaulInt;
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(keyName, Context.MODE_PRIVATE);
            // As with the other getters, a missing entry yields defaulInt, e.g. 0 when the caller
            // passes 0.
            keyData = sp.getInt(keyName, keyData);
        }
        return keyData;
    }

    /**添加一个long类型的数据**/
    public void insertLongData(Context mContext, String keyName, long longData) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(keyName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(keyName, longData);
            editor.commit();
        }
    }

    /**获取一个long类型的数据**/
    public long getLongData(Context mContext, String keyName, long defaulLong) {
        long keyData = defaulLong;
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(keyName, Context.MODE_PRIVATE);
            keyData = sp.getLong(keyName, keyData);
        }
        return keyData;
    }

}
