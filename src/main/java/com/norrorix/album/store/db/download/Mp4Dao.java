/*
 * Keeps chapter download records in the t_mp4 table of the shared DBHelper database, copying Comic
 * fields to and from its columns. getInstan creates a single instance lazily, and every data
 * method is synchronized on that instance. insertMp4Info replaces any earlier row for a chapter.
 * updateProValue then rewrites the progress columns for that chapter, and getMp4InfoByChapterId
 * reads the row back. The isregular column acts as a one-shot flag: both writes here store 0,
 * updateRegular sets it by video URL, and getNotRegularVedios returns the rows flagged 1 while
 * clearing each flag it reads.
 */
package com.norrorix.album.store.db.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.DBHelper;

import java.util.ArrayList;

public class Mp4Dao {

    /**
     * Created lazily and then reused, so the Context passed on later calls is ignored.
     */
    private static Mp4Dao mIntance;

    /**
     * Static and set from whichever Context builds the instance; every method takes its readable
     * or writable database from it.
     */
    private static DBHelper mDBHelper;

    private Mp4Dao(Context mContext) {
        mDBHelper = DBHelper.getInstance(mContext);
    }

    /**
     * Returns the shared instance, building it with the given Context only on the first call.
     */
    public static Mp4Dao getInstan(Context mContext) {
        if (mIntance == null) {
            mIntance = new Mp4Dao(mContext);
        }
        return mIntance;
    }

    /**
     * Deletes before inserting, so a chapter id maps to at most one row written here, and that row
     * always starts with isregular 0. The "_id" argument is the column Android's insert fills with
     * null if the values are empty.
     */
    public synchronized void insertMp4Info(Comic vedioInfo){
        deleteVedioInfoByChapterId(vedioInfo.chapterid);
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("uid", vedioInfo.uid);
        mContentValues.put("vediourl", vedioInfo.vediourl);
        mContentValues.put("title", vedioInfo.title);
        mContentValues.put("sharecontent", vedioInfo.sharecontent);
        mContentValues.put("shareurl", vedioInfo.shareurl);
        mContentValues.put("indexno", vedioInfo.indexno);
        mContentValues.put("chapterid", vedioInfo.chapterid);
        mContentValues.put("templateid", vedioInfo.templateid);
        mContentValues.put("filepath", vedioInfo.filepath);
        mContentValues.put("smallfullcovimg", vedioInfo.smallfullcoverimg);
        mContentValues.put("vediosize", vedioInfo.vedioSize);
        mContentValues.put("completesize", vedioInfo.completeSize);
        mContentValues.put("provalue", vedioInfo.proValue);
        mContentValues.put("isregular", 0);//是否规整
        mContentValues.put("fromtype", vedioInfo.fromType);
        mDBHelper.getWritableDatabase().insert("t_mp4", "_id", mContentValues);
    }

    /**
     * Removes every row whose chapterid matches; the int is passed as a string bind argument.
     */
    public synchronized void deleteVedioInfoByChapterId(int chapterid){
        mDBHelper.getWritableDatabase().delete("t_mp4", "chapterid=?", new String[]{String.valueOf(chapterid)});
    }

    /**
     * Writes only completesize, provalue and isregular 0 on the rows matching the chapter id, and
     * other columns keep their stored values. If no row has that chapter id, nothing is written.
     */
    public synchronized void updateProValue(Comic Comic){
        ContentValues mContentValues=new ContentValues();
        mContentValues.put("completesize", Comic.completeSize);
        mContentValues.put("provalue", Comic.proValue);
        mContentValues.put("isregular", 0);//是否规整
        mDBHelper.getWritableDatabase().update("t_mp4", mContentValues, "chapterid=?", new String[]{String.valueOf(Comic.chapterid)});
    }

    /**
     * Counts rows whose completesize is not 0 by taking the cursor's row count. For example, three
     * rows with sizes 0, 512 and 2048 give 2. Returns 0 if the cursor is null.
     */
    public synchronized int getCount(){
        int count = 0;
        Cursor mCursor=mDBHelper.getReadableDatabase().rawQuery("select * from t_mp4 where completesize!=0", null);
        if (mCursor!=null){
            count = mCursor.getCount();
            mCursor.close();
        }
        return count;
    }

    /**
     * Sets isregular to the given value on every row with that video URL, so rows that share a URL
     * change together.
     */
    public synchronized void updateRegular(int is, String Vedio_url){
        ContentValues mContentValues=new ContentValues();
        mContentValues.put("isregular", is);
        mDBHelper.getWritableDatabase().update("t_mp4", mContentValues, "vediourl=?",new String[]{Vedio_url});
    }

    /**
     * Builds a Comic from each row flagged isregular=1, in the order the query returns them;
     * returns an empty list if none are flagged.
     */
    public synchronized ArrayList<Comic> getNotRegularVedios() {
        ArrayList<Comic> vediolist = new ArrayList<Comic>();
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(
                "select * from t_mp4 where isregular=1", null);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (mCursor.isAfterLast() != true) {
                    Comic vedioInfo = new Comic();
                    vedioInfo.uid = mCursor.getInt(mCursor.getColumnIndex("uid"));
                    vedioInfo.vediourl = mCursor.getString(mCursor
                            .getColumnIndex("vediourl"));
                    vedioInfo.title = mCursor.getString(mCursor
                            .getColumnIndex("title"));
                    vedioInfo.sharecontent = mCursor.getString(mCursor
                            .getColumnIndex("sharecontent"));
                    vedioInfo.shareurl = mCursor.getString(mCursor
                            .getColumnIndex("shareurl"));
                    vedioInfo.indexno = mCursor.getInt(mCursor.getColumnIndex("indexno"));
                    vedioInfo.chapterid = mCursor.getInt(mCursor.getColumnIndex("chapterid"));
                    vedioInfo.templateid = mCursor.getInt(mCursor.getColumnIndex("templateid"));
                    vedioInfo.filepath = mCursor.getString(mCursor.getColumnIndex("filepath"));
                    vedioInfo.smallfullcoverimg = mCursor.getString(mCursor
                            .getColumnIndex("smallfullcovimg"));
                    vedioInfo.vedioSize = mCursor.getLong(mCursor.getColumnIndex("vediosize"));
                    vedioInfo.completeSize = mCursor.getLong(mCursor.getColumnIndex("completesize"));
                    vedioInfo.proValue = mCursor.getInt(mCursor.getColumnIndex("provalue"));
                    vedioInfo.isregular = mCursor.getInt(mCursor.getColumnIndex("isregular"));
                    vedioInfo.fromType = mCursor.getInt(mCursor.getColumnIndex("fromtype"));
                    vediolist.add(vedioInfo);

                    // Clears the flag as each row is read, so a second call returns only rows
                    // flagged again since. This runs while the cursor is still open, and the
                    // nested synchronized call re-enters the lock this thread already holds.
                    updateRegular(0, vedioInfo.vediourl);//将之前查询到isregular改成0
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return vediolist;
    }

    /**
     * Reads the last row the query returns for the chapter id. With no match it returns a new
     * Comic whose fields keep their defaults, not null. The cursor is closed before returning in
     * both cases.
     */
    public synchronized Comic getMp4InfoByChapterId(int chapterid){
        Cursor mCursor=mDBHelper.getReadableDatabase().rawQuery("select * from t_mp4 where chapterid=?", new String[]{String.valueOf(chapterid)});
        Comic FileInfo=new Comic();
        if(mCursor.getCount()>0){
            mCursor.moveToLast();
            FileInfo.uid=mCursor.getInt(mCursor.getColumnIndex("uid"));
            FileInfo.vediourl=mCursor.getString(mCursor.getColumnIndex("vediourl"));
            FileInfo.title=mCursor.getString(mCursor.getColumnIndex("title"));
            FileInfo.sharecontent=mCursor.getString(mCursor.getColumnIndex("sharecontent"));
            FileInfo.shareurl=mCursor.getString(mCursor.getColumnIndex("shareurl"));
            FileInfo.indexno=mCursor.getInt(mCursor.getColumnIndex("indexno"));
            FileInfo.chapterid=mCursor.getInt(mCursor.getColumnIndex("chapterid"));
            FileInfo.templateid=mCursor.getInt(mCursor.getColumnIndex("templateid"));
            FileInfo.filepath=mCursor.getString(mCursor.getColumnIndex("filepath"));
            FileInfo.smallfullcoverimg=mCursor.getString(mCursor.getColumnIndex("smallfullcovimg"));
            FileInfo.vedioSize=mCursor.getLong(mCursor.getColumnIndex("vediosize"));
            FileInfo.completeSize=mCursor.getLong(mCursor.getColumnIndex("completesize"));
            FileInfo.proValue=mCursor.getInt(mCursor.getColumnIndex("provalue"));
            FileInfo.isregular=mCursor.getInt(mCursor.getColumnIndex("isregular"));
            FileInfo.fromType = mCursor.getInt(mCursor.getColumnIndex("fromtype"));
        }
        mCursor.close();
        return FileInfo;
    }
}
