/*
 * Keeps one comic template record in the t_template table, with its real template id mirrored in
 * DiyData under "templateid". insertTemplate replaces the row only when that mirrored id differs
 * from the incoming comic's, and it writes -1 as the row's templateid; updateTemlate or
 * updateTemplateId later put the real id into the row. None of the update methods has a where
 * clause, so each rewrites every row, which after insertTemplate means the single current row.
 * getTemplate reads the last row back into a Comic and returns a blank Comic when the table is
 * empty.
 */
package com.norrorix.album.store.db.diy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.DBHelper;
import com.norrorix.album.store.utils.DiyData;

public class TemplateDao {
    private static TemplateDao mIntance;
    /**
     * Static, so the helper obtained by the first construction is shared by every call.
     */
    private static DBHelper mDBHelper;

    /**
     * Private, so getInstan is the only way to get an instance.
     */
    private TemplateDao(Context mContext) {
        mDBHelper = DBHelper.getInstance(mContext);
    }

    public static synchronized TemplateDao getInstan(Context mContext) {
        if (mIntance == null) {
            mIntance = new TemplateDao(mContext);
        }
        return mIntance;
    }

    public synchronized void insertTemplate(Context mContext, Comic mComic, int mViewIndex) {
        // The default of -1 stands for no recorded template. With stored 12 and mComic.templateid
        // 12, the whole block is skipped, so repeated calls for the same template keep the row and
        // whatever the update methods have written to it.
        int mTemplateId = DiyData.getIntance().getIntegerData(mContext, "templateid", -1);
        if (mTemplateId != mComic.templateid) {
            // Clearing first leaves only the row inserted below, which getTemplate and the
            // unfiltered updates then act on.
            deleteTemplate();
            ContentValues values = new ContentValues();
            values.put("templateid", -1);// 表中先存-1，实际id存入DiyData
            values.put("chapterid", mComic.chapterid);
            values.put("indexno", mComic.indexno);
            values.put("hvflag", mComic.hvflag);
            values.put("tplclass", mComic.tplclass);
            values.put("price", mComic.price);
            values.put("authorized", mComic.authorized);
            values.put("downloadurl", mComic.downloadurl);
            values.put("indexsofile", mComic.indexsofile);
            values.put("version", mComic.version);
            values.put("recorderpath", mComic.recorderpath);
            values.put("title", mComic.title);
            // viewindex comes from the caller, not from the Comic, and getTemplate reads it back
            // into mViewIndex.
            values.put("viewindex", mViewIndex);
            mDBHelper.getWritableDatabase().insert("t_template", "_id", values);
            // Recorded after the insert, so the next call with this same id becomes a no-op.
            DiyData.getIntance().insertIntegerData(mContext, "templateid", mComic.templateid);
        }
    }

    public synchronized Comic getTemplate() {
        Comic mComic = new Comic();
        // With no ORDER BY, moveToLast below picks the last row in the query's default order.
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery("select * from t_template", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // On an empty table no field is set, and the caller gets a Comic holding only its
                // own default values.
                cursor.moveToLast();
                mComic.title = cursor.getString(cursor.getColumnIndex("title"));
                // Reads -1 until updateTemlate or updateTemplateId writes the real id.
                mComic.templateid = cursor.getInt(cursor.getColumnIndex("templateid"));
                mComic.chapterid = cursor.getInt(cursor.getColumnIndex("chapterid"));
                mComic.indexno = cursor.getInt(cursor.getColumnIndex("indexno"));
                // socount and the columns from templatetimes through sotype, plus videotime, are
                // filled only by the update methods, not by insertTemplate.
                mComic.soCount = cursor.getInt(cursor.getColumnIndex("socount"));
                mComic.hvflag = cursor.getInt(cursor.getColumnIndex("hvflag"));
                mComic.price = cursor.getInt(cursor.getColumnIndex("price"));
                mComic.authorized = cursor.getInt(cursor.getColumnIndex("authorized"));
                mComic.tplclass = cursor.getInt(cursor.getColumnIndex("tplclass"));
                mComic.downloadurl = cursor.getString(cursor.getColumnIndex("downloadurl"));
                mComic.indexsofile = cursor.getString(cursor.getColumnIndex("indexsofile"));
                mComic.version = cursor.getInt(cursor.getColumnIndex("version"));
                mComic.recorderpath = cursor.getString(cursor.getColumnIndex("recorderpath"));
                mComic.templateTimes = cursor.getInt(cursor.getColumnIndex("templatetimes"));
                mComic.templateTimesArrs = cursor.getString(cursor.getColumnIndex("templatetimesarrs"));
                mComic.templateCategory = cursor.getInt(cursor.getColumnIndex("templatecategory"));
                mComic.videotime = cursor.getInt(cursor.getColumnIndex("videotime"));
                mComic.width = cursor.getInt(cursor.getColumnIndex("width"));
                mComic.height = cursor.getInt(cursor.getColumnIndex("height"));
                mComic.scrollx = cursor.getInt(cursor.getColumnIndex("scrollx"));
                mComic.scrolly = cursor.getInt(cursor.getColumnIndex("scrolly"));
                mComic.mSoType = cursor.getInt(cursor.getColumnIndex("sotype"));
                mComic.mViewIndex = cursor.getInt(cursor.getColumnIndex("viewindex"));
            }
            cursor.close();
        }
        return mComic;
    }

    /**
     * 更新连环画基本信息
     *
     * @param mComic 连环画信息
     */
    public synchronized void updateTemlate(Comic mComic) {
        // Writes the details that insertTemplate leaves out, including the real templateid, to
        // every row.
        ContentValues values = new ContentValues();
        values.put("templateid", mComic.templateid);
        values.put("socount", mComic.soCount);
        values.put("authorized", mComic.authorized);
        values.put("templatetimes", mComic.templateTimes);
        values.put("templatetimesarrs", mComic.templateTimesArrs);
        values.put("templatecategory", mComic.templateCategory);
        values.put("width", mComic.width);
        values.put("height", mComic.height);
        values.put("scrollx", mComic.scrollx);
        values.put("scrolly", mComic.scrolly);
        values.put("sotype", mComic.mSoType);
        // A null where clause, as in each update below, applies the change to all rows and changes
        // nothing on an empty table.
        mDBHelper.getWritableDatabase().update("t_template", values, null, null);
    }

    public synchronized void updateSoCount(int mSoCount) {
        ContentValues values = new ContentValues();
        values.put("socount", mSoCount);
        mDBHelper.getWritableDatabase().update("t_template", values, null, null);
    }

    public synchronized void updateTemplateId(int mTemplateId) {
        ContentValues values = new ContentValues();
        values.put("templateid", mTemplateId);
        mDBHelper.getWritableDatabase().update("t_template", values, null, null);
    }

    /**
     * 更新视频时间
     *
     * @param mVideoTime videotime
     */
    public synchronized void updateVideoTime(int mVideoTime) {
        ContentValues values = new ContentValues();
        values.put("videotime", mVideoTime);
        mDBHelper.getWritableDatabase().update("t_template", values, null, null);
    }

    public synchronized void updateAuthorized(int authorized) {
        ContentValues values = new ContentValues();
        values.put("authorized", authorized);
        mDBHelper.getWritableDatabase().update("t_template", values, null, null);
    }

    /**
     * Empties the table but leaves the DiyData "templateid" as it is, so a later insertTemplate
     * for that same id will not insert a row.
     */
    public synchronized void deleteTemplate() {
        mDBHelper.getWritableDatabase().delete("t_template", null, null);
    }
}
