/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper. SQLiteOpenHelper calls
 * onCreate on first open and onUpgrade when the stored version is lower than _version. onCreate
 * builds its tables with create-if-not-exists and adds two columns to t_home. onUpgrade drops the
 * tables and rebuilds them with onCreate. It then hands rows of the old t_msg and t_notification
 * tables to InfoDao, drops those tables, and writes reset values through DiyData. DAOs such as
 * CommentDao reach the database through the one instance from getInstance.
 */
package com.norrorix.album.store.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrorix.album.store.utils.DiyData;

/**
 * Owns norrorix.db. Any version change wipes the listed tables rather than migrating them.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Kept from construction for InfoDao and DiyData during an upgrade; rstFlag skips its writes
	 * when it is null.
	 */
	private Context mContext;

	private static final String _name = "norrorix.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open of an existing
	 * database, which drops and rebuilds the tables and loses their rows. A fresh install runs
	 * only onCreate.
	 */
	private static final int _version = 130;
	private static DBHelper instance;

	/**
	 * Public, so an object built here directly is separate from the getInstance one. The database
	 * file itself is opened lazily on the first getWritableDatabase or getReadableDatabase call.
	 */
	public DBHelper(Context context) {
		super(context, _name, null, _version);
		this.mContext = context;
	}

	/**
	 * Lazy singleton. The first context is kept and later used by
	 * onUpgrade.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		// Synchronized, so concurrent first calls still create only one helper.
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each create uses if not exists, so running onCreate against a database that still has a
		// table leaves that table and its rows unchanged.
		db.execSQL("create table if not exists t_home(_id integer PRIMARY KEY AUTOINCREMENT,comictype integer,markid integer,uid integer,title text,sharecontent text,fullcoverimg text,smallfullcoverimg text,templateid integer,indexno integer,chapterid integer,shareurl text,coverimgwidth integer,coverimgheight integer,addtime text,taglabel text,songname text,ycname text,fcname text,songfilename text,lrceditstatus integer,supportcount integer,commentcount integer,cpublic integer,fansstatus integer,concernstatus integer,supportstatus integer,hvflag integer,version integer,recorderpath text,downloadurl text,imagesroot text,username text,laddress text,avatarimgurl text,male integer)");
		// t_home also keeps timelinecount (1 for a priced album), so a stored card is checked as the fetched one.
		db.execSQL("alter table t_home add column timelinecount integer");
		// and fullheadimg, the owner's picture that the older album detail shows in its header.
		db.execSQL("alter table t_home add column fullheadimg text");
		db.execSQL("create table if not exists t_pra(_id integer PRIMARY KEY AUTOINCREMENT,chapterid integer,uid integer,username text,avatarimgurl text)");
		// These columns match the ContentValues keys that CommentDao writes. A new field there
		// needs a column here and a raised _version.
		db.execSQL("create table if not exists t_comment(_id integer PRIMARY KEY AUTOINCREMENT,chapterid integer,content text,uid integer,addtime text,username text,tousername text,touid integer)");
		db.execSQL("create table if not exists t_tempcomment(_id integer PRIMARY KEY AUTOINCREMENT,chapterid integer,content text,uid integer,addtime text,username text,avatarimgurl text,commentid text)");
		db.execSQL("create table if not exists t_photoischooseinfo(photopath char,secondpath text,scalepath text,rotatenum integer,filename text,scenename text,addtime text,iscopy text,md5filename text,leftangle text,islocaloronline integer,iscover integer,photoposition integer,parentposition integer,degree integer)");
		db.execSQL(SQlHelper.T_ONLINEMUSIC);
		db.execSQL("create table if not exists t_savelabel(_id integer PRIMARY KEY AUTOINCREMENT,savelabelname char)");
		db.execSQL("create table if not exists t_user(_id integer PRIMARY KEY AUTOINCREMENT,uid integer,username text,useremail text,avatarimgurl text,male integer,emstatus char,address text,usay text,birthday text,chapterscount integer,followscount integer,fanscount integer,socialid char,qqbindid text,sinawbbindid text,userpwd text,fansstatus integer,concernstatus integer,wealth integer,vipdeadline text,vipid integer,viptotaltime integer)");
		db.execSQL("create table if not exists t_unicomuser(_id integer PRIMARY KEY AUTOINCREMENT,uid integer,username text,useremail text,avatarimgurl text,male integer,emstatus char,address text,usay text,birthday text,chapterscount integer,followscount integer,fanscount integer,socialid char,qqbindid text,sinawbbindid text,wxbindid text,userpwd text,fansstatus integer,concernstatus integer,wealth integer,vipdeadline text,vipid integer,viptotaltime integer,orderflag integer,ordertime text,cancletime text,mobile text)");
		db.execSQL("create table if not exists t_music(_id integer PRIMARY KEY AUTOINCREMENT,songname text,ycname text,fcname text,islocaloronline integer,ishasmusic integer,secondpath text,bmpath text,musicname text,resingername text,issingslef integer,musicpath text,isrecorder integer,localpath text)");
		db.execSQL("create table if not exists t_choosepic(_id integer PRIMARY KEY AUTOINCREMENT,choseids text)");
		db.execSQL("create table if not exists t_choosefriend(_id integer PRIMARY KEY AUTOINCREMENT,fuid integer,fusername text)");
		db.execSQL("create table if not exists t_diypicture(_id integer PRIMARY KEY AUTOINCREMENT,photopath text,message text,filename text)");
		db.execSQL("create table if not exists t_diycartoon(_id integer PRIMARY KEY AUTOINCREMENT,cartoonname char,cartoonmessage text)");

		db.execSQL("create table if not exists t_mp4(_id integer PRIMARY KEY AUTOINCREMENT,uid inieger,vediourl text,title text,sharecontent text,shareurl text,indexno integer,chapterid integer,templateid integer,filepath text,smallfullcovimg text,vediosize text,completesize text,provalue integer,isregular integer,fromtype integer)");
		db.execSQL("create table if not exists t_apk(_id integer PRIMARY KEY AUTOINCREMENT,apkpath text,provalue integer,completesize text,apksize text,isregular integer)");
		db.execSQL("create table if not exists t_text(_id integer PRIMARY KEY AUTOINCREMENT,childtext text,bgface text,fullbgface text,childname text)");
		db.execSQL("create table if not exists t_info(_id integer PRIMARY KEY AUTOINCREMENT,id integer,uid integer,fuid integer,type integer,groupid integer,groupname text,username text,fusername text,addtime text,smscontent text,favatarimgurl text,avatarimgurl text,fullavatarimgurl text,fullfavatarimgurl text,msgtype integer,issuccess integer,isnew integer,md5 text,action integer,cpid integer,cptitle text,url text,status integer,islastnew integer)");
		db.execSQL("create table if not exists t_template(_id integer PRIMARY KEY AUTOINCREMENT,templateid integer,chapterid integer,indexno integer,socount integer,downloadurl text,hvflag integer,tplclass integer,price integer,authorized integer,indexsofile text,version integer,recorderpath text,title text,templatetimes text,templatetimesarrs text,templatecategory integer,videotime text,width integer,height integer,scrollx integer,scrolly integer,sotype integer,viewindex integer)");
		db.execSQL("create table if not exists t_effect(_id integer PRIMARY KEY AUTOINCREMENT,name text,dytime text,filename text,effectpath text,vol integer)");

		db.execSQL("create table if not exists t_video(_id integer PRIMARY KEY AUTOINCREMENT,temppath text,videopath text,videotype integer,videofilename text,transcode integer,sceneposition integer,videoface text,seattype integer,videowidth integer,videoheight integer)");
		db.execSQL("create table if not exists t_app(_id integer PRIMARY KEY AUTOINCREMENT,appid integer,mbcount integer,apppath text,appname text,packagename text,content text,filepath text,coverimg text,provalue integer,completesize text,appsize text,isregular integer)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every listed table is dropped whatever oldVersion and newVersion are, so an upgrade from
		// any older version ends in the same schema. Names such as t_diy, t_timeline and t_sticky
		// are not created by onCreate and are removed only if present. t_msg and t_notification
		// are left in place here, which lets updateInfoTable still read them.
		db.execSQL("DROP TABLE IF EXISTS  t_home");
		db.execSQL("DROP TABLE IF EXISTS  t_pra");
		db.execSQL("DROP TABLE IF EXISTS  t_comment");
		db.execSQL("DROP TABLE IF EXISTS  t_tempcomment");
		db.execSQL("DROP TABLE IF EXISTS  t_photoischooseinfo");
		db.execSQL("DROP TABLE IF EXISTS  t_diy");
		db.execSQL("DROP TABLE IF EXISTS  t_savelabel");
		db.execSQL("DROP TABLE IF EXISTS  t_user");
		db.execSQL("DROP TABLE IF EXISTS  t_unicomuser");
		db.execSQL("DROP TABLE IF EXISTS  t_music");
		db.execSQL("DROP TABLE IF EXISTS  t_timeline");
		db.execSQL("DROP TABLE IF EXISTS  t_choosepic");
		db.execSQL("DROP TABLE IF EXISTS  t_onlinemusic");
		db.execSQL("DROP TABLE IF EXISTS  t_sticky");
		db.execSQL("DROP TABLE IF EXISTS  t_choosefriend");
		db.execSQL("DROP TABLE IF EXISTS  t_choosephoto");
		db.execSQL("DROP TABLE IF EXISTS  t_download");
		db.execSQL("DROP TABLE IF EXISTS  t_diypicture");
		db.execSQL("DROP TABLE IF EXISTS  t_vedio");
		db.execSQL("DROP TABLE IF EXISTS  t_mp4");
		db.execSQL("DROP TABLE IF EXISTS  t_apk");
		db.execSQL("DROP TABLE IF EXISTS  t_text");
		db.execSQL("DROP TABLE IF EXISTS  t_video");
		db.execSQL("DROP TABLE IF EXISTS  t_template");
		db.execSQL("DROP TABLE IF EXISTS  t_effect");
		db.execSQL("DROP TABLE IF EXISTS  t_video");
		db.execSQL("DROP TABLE IF EXISTS  t_app");
		// Rebuilding first means the new tables exist before updateInfoTable hands the old message
		// rows over.
		onCreate(db);
		updateInfoTable(db);
		// 重置标志
		rstFlag();

	}

	/**
	 * 更新推送消息数据库
	 */
	private void updateInfoTable(SQLiteDatabase db) {
		// Each old table is handled in its own try block. If t_msg is missing, rawQuery throws,
		// the exception is swallowed and the t_notification step still runs. A table is dropped
		// only after its cursor has been passed to InfoDao without an exception.
		try {
			Cursor mCursor = db.rawQuery(
					"select * from t_msg order by addtime desc", null);
			if (mCursor != null) {
				// Hands over the database being upgraded, because calling getWritableDatabase on
				// this helper from inside onUpgrade would throw for recursive access.
				InfoDao.getInstan(mContext).copyInsertMessage(mCursor, db);
				db.execSQL("DROP TABLE IF EXISTS  t_msg");
			}
		} catch (Exception e) {

		}
		try {
			Cursor nCursor = db.rawQuery("select * from t_notification", null);
			if (nCursor != null) {
				InfoDao.getInstan(mContext).copyInsertNotification(nCursor, db);
				db.execSQL("DROP TABLE IF EXISTS  t_notification");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Stores versionso as "1", versionCode as 0 and an empty versionName through DiyData after an
	 * upgrade; with no context nothing is written.
	 */
	private void rstFlag() {
		if (mContext != null) {
			DiyData.getIntance().insertStringData(mContext, "versionso", "1");
			DiyData.getIntance().insertIntegerData(mContext, "versionCode", 0);
			DiyData.getIntance().insertStringData(mContext, "versionName", "");
		}
	}
}
