// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib), written from the app's calls; not the vendor's code.
package org.cocos2dx.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Stand-in for Cocos2d-x's Cocos2dxLocalStorage: a key/value store (table of key, value) on
 * Android's SQLite. init opens the named database and table with the open engine screen's context
 * (or the one last given to initByContent); destory closes it, and a later read or write opens it
 * again. getItem answers "" for a key that is missing or holds null.
 */
public class Cocos2dxLocalStorage {

    private static Context sContext;
    private static String sDatabaseName = "jsb.sqlite";
    private static String sTableName = "data";
    private static SQLiteDatabase sDatabase;

    public static synchronized boolean init(String dbName, String tableName) {
        return open(dbName, tableName, Cocos2dxActivity.getContext());
    }

    public static synchronized boolean initByContent(String dbName, String tableName, Context context) {
        return open(dbName, tableName, context.getApplicationContext());
    }

    public static synchronized void setItem(String key, String value) {
        database().execSQL("REPLACE INTO " + sTableName + "(key,value) VALUES(?,?)", new Object[] {key, value});
    }

    public static synchronized String getItem(String key) {
        Cursor cursor = database().rawQuery("SELECT value FROM " + sTableName + " WHERE key=?", new String[] {key});
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public static synchronized void destory() {
        if (sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
    }

    private static boolean open(String dbName, String tableName, Context context) {
        if (context != null) {
            sContext = context;
        }
        if (sContext == null) {
            return false;
        }
        destory();
        File file = sContext.getDatabasePath(dbName);
        file.getParentFile().mkdirs();
        sDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
        sDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(key TEXT PRIMARY KEY,value TEXT)");
        sDatabaseName = dbName;
        sTableName = tableName;
        return true;
    }

    private static SQLiteDatabase database() {
        if ((sDatabase == null || !sDatabase.isOpen()) && !open(sDatabaseName, sTableName, null)) {
            throw new IllegalStateException("Cocos2dxLocalStorage is not initialised");
        }
        return sDatabase;
    }
}
