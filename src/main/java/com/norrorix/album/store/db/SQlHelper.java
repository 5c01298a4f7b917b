/*
 * Holds the SQL that defines the app's SQLite tables, one public string constant per table. The
 * class runs none of these strings itself. Each statement uses create table if not exists, so
 * running it again is harmless. For the same reason, editing a constant later will not change a
 * table that already exists on a device. Every table except t_photoischooseinfo has an
 * autoincrement _id key. The DAOs in this package read t_info, t_pra and t_home by column name, so
 * those names must match the strings here exactly.
 */
package com.norrorix.album.store.db;

/**
 * 关于数据库的字段的管理工具
 */
public class SQlHelper {

	//视频下载缓存表
	public static final String T_MP4 = "create table if not exists t_mp4("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "uid inieger,"
			+ "vediourl text,"
			+ "title text,"
			+ "sharecontent text,"
			+ "shareurl text,"
			+ "indexno integer,"
			+ "chapterid integer,"
			+ "templateid integer,"
			+ "filepath text,"
			+ "smallfullcovimg text,"
			+ "vediosize text,"
			+ "completesize text,"
			+ "provalue integer,"
			+ "isregular integer,"
			+ "fromtype integer)";

	
	//替换方案压缩包缓存表
	public static final String T_APK = "create table if not exists t_apk("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "apkpath text,"
			+ "provalue integer,"
			+ "completesize text,"
			+ "apksize text,"
			+ "isregular integer)";
	
	/**
	 * This table shares its progress columns with t_mp4 and t_apk: provalue is an integer, while
	 * completesize and the size column are text. Text values compare as strings in SQL, so "9"
	 * sorts after "10"; cast them before comparing them as numbers.
	 */
	public static final String T_APP = "create table if not exists t_app("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "appid integer,"
			+ "mbcount integer,"
			+ "apppath text,"
			+ "appname text,"
			+ "packagename text,"
			+ "content text,"
			+ "filepath text,"
			+ "coverimg text,"
			+ "provalue integer,"
			+ "completesize text,"
			+ "appsize text,"
			+ "isregular integer)";
	
	// 缓存图片甄别图片用 t_photoischooseinfo
	public static final String T_PHOTOISCHOOSEINFO = "create table if not exists t_photoischooseinfo("
			+ "photopath char,"
			+ "secondpath text,"
			+ "scalepath text,"
			+ "rotatenum integer,"
			+ "filename text,"
			+ "scenename text,"
			+ "addtime text,"
			+ "iscopy text)";

	
	/**
	 * fuid has no unique constraint, so nothing in the schema stops the same fuid from being
	 * stored in more than one row.
	 */
	public static final String T_CHOOSEFRIEND = "create table if not exists t_choosefriend("
			+ "_id integer PRIMARY KEY AUTOINCREMENT," + "fuid integer,"
			+ "fusername text)";

	
	
	/**
	 * The constant is spelled T_DIYCATTOON, but the table it creates is named t_diycartoon, and
	 * queries must use the table name. cartoonname is declared char, which gives it TEXT affinity
	 * in SQLite.
	 */
	public static final String T_DIYCATTOON = "create table if not exists t_diycartoon("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "cartoonname char,"
			+ "cartoonmessage text)";

	// t_diypicture
	public static final String T_DIYPICTURE = "create table if not exists t_diypicture("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "photopath text,"
			+ "message text," + "filename text)";

	
	
	/**
	 * vol is the only integer column besides _id. dytime is text, so ordering by it in SQL
	 * compares characters, not numbers.
	 */
	public static final String T_EFFECT = "create table if not exists t_effect("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "name text,"
			+ "dytime text,"
			+ "filename text," + "effectpath text," + "vol integer)";

	// t_music

	public static final String T_MUSIC = "create table if not exists t_music("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "songname text,"
			+ "ycname text,"
			+ "fcname text,"
			+ "islocaloronline integer," + "ishasmusic integer,"
			+ "secondpath text," + "bmpath text)";

	// 存放漫画帧 t_video
	public static final String T_VIDEO = "create table if not exists t_video("
			+ "_id integer PRIMARY KEY AUTOINCREMENT," + "temppath text,"
			+ "videopath text," + "videotype integer,"
			+ "videofilename text," + "transcode integer,"
			+ "sceneposition integer," + "videoface text,"
			+ "seattype integer," + "videowidth integer,"
			+ "videoheight integer)";

	// t_text
	public static final String T_TEXT = "create table if not exists t_text("
			+ "_id integer PRIMARY KEY AUTOINCREMENT," + "childtext text,"
			+ "bgface text," + "fullbgface text," + "childname text)";

	// 存模板信息 t_template
	public static final String T_TEMPLATE = "create table if not exists t_template("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "templateid integer,"
			+ "chapterid integer,"
			+ "indexno integer,"
			+ "socount integer,"
			+ "downloadurl text,"
			+ "hvflag integer,"
			+ "tplclass integer,"
			+ "price integer,"
			+ "authorized integer,"
			+ "indexsofile text,"
			+ "version integer,"
			+ "recorderpath text,"
			+ "title text,"
			+ "templatetimes text,"
			+ "templatetimesarrs text,"
			+ "templatecategory integer,"
			+ "videotime text,"
			+ "width integer,"
			+ "height integer,"
			+ "scrollx integer,"
			+ "scrolly integer," + "sotype integer," + "viewindex integer)";

	// t_savelabel
	public static final String T_SAVELABEL = "create table if not exists t_savelabel("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "savelabelname char)";

	// t_home
	public static final String T_HOME = "create table if not exists t_home("
			+ "_id integer PRIMARY KEY AUTOINCREMENT," + "comictype integer,"
			+ "markid integer," + "uid integer," + "title text,"
			+ "sharecontent text," + "fullcoverimg text,"
			+ "smallfullcoverimg text," + "templateid integer,"
			+ "indexno integer," + "chapterid integer," + "shareurl text,"
			+ "coverimgwidth integer," + "coverimgheight integer,"
			+ "addtime text," + "taglabel text," + "songname text,"
			+ "ycname text," + "fcname text," + "songfilename text,"
			+ "lrceditstatus integer," + "supportcount integer,"
			+ "commentcount integer," + "cpublic integer,"
			+ "fansstatus integer," + "concernstatus integer,"
			+ "supportstatus integer," + "hvflag integer,"
			+ "version integer," + "recorderpath text,"
			+ "downloadurl text," + "imagesroot text," + "username text,"
			+ "laddress text," + "avatarimgurl text," + "male integer)";

	// t_message
	public static final String T_MESSGAE = "create table if not exists t_message("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "username text,"
			+ "uid integer,"
			+ "sid integer,"
			+ "avatarimgurl text,"
			+ "fullavatarimgurl text,"
			+ "fuid text,"
			+ "favatarimgurl text,"
			+ "fullfavatarimgurl text,"
			+ "smscontent char,"
			+ "issuccess integer,"
			+ "isnew integer,"
			+ "md5 text,"
			+ "addtime text," + "type integer," + "action integer,"
			+ "status integer)";


	// t_info
	public static final String T_INFO = "create table if not exists t_info("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "id integer,"
			+ "uid integer,"
			+ "fuid integer,"
			+ "type integer,"
			+ "groupid integer,"
			+ "groupname text,"
			+ "username text,"
			+ "fusername text,"
			+ "addtime text,"
			+ "smscontent text,"
			+ "favatarimgurl text,"
			+ "avatarimgurl text,"
			+ "fullavatarimgurl text,"
			+ "fullfavatarimgurl text,"
			+ "msgtype integer,"
			+ "issuccess integer,"
			+ "isnew integer,"
			+ "md5 text,"
			+ "action integer,"
			+ "cpid integer,"
			+ "cptitle text,"
			+ "url text,"
			+ "status integer,"
			+ "islastnew integer)";

	// t_unicomuser
	public static final String T_UNICOMUSER = "create table if not exists t_unicomuser("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "uid integer,"
			+ "username text,"
			+ "useremail text,"
			+ "avatarimgurl text,"
			+ "male integer,"
			+ "emstatus char,"
			+ "address text,"
			+ "usay text,"
			+ "birthday text,"
			+ "chapterscount integer,"
			+ "followscount integer,"
			+ "fanscount integer,"
			+ "socialid char,"
			+ "qqbindid text,"
			+ "sinawbbindid text,"
			+ "wxbindid text,"
			+ "userpwd text,"
			+ "fansstatus integer,"
			+ "concernstatus integer,"
			+ "wealth integer,"
			+ "vipdeadline text,"
			+ "vipid integer,"
			+ "viptotaltime integer,"
			+ "orderflag integer,"
			+ "ordertime text,"
			+ "cancletime text," + "mobile text)";
	

	// t_user
	public static final String T_USER = "create table if not exists t_user("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "uid integer,"
			+ "username text,"
			+ "useremail text,"
			+ "avatarimgurl text,"
			+ "male integer,"
			+ "emstatus char,"
			+ "address text,"
			+ "usay text,"
			+ "birthday text,"
			+ "chapterscount integer,"
			+ "followscount integer,"
			+ "fanscount integer,"
			+ "socialid char,"
			+ "qqbindid text,"
			+ "sinawbbindid text,"
			+ "userpwd text,"
			+ "fansstatus integer,"
			+ "concernstatus integer,"
			+ "wealth integer,"
			+ "vipdeadline text," + "vipid integer," + "viptotaltime integer)";

	
	
	/**
	 * Rows are tied to a chapterid, as in t_pra, and hold two user references: uid with username,
	 * and touid with tousername. Unlike t_tempcomment, this table has no avatarimgurl column.
	 */
	public static final String T_COMMENT = "create table if not exists t_comment("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "chapterid integer,"
			+ "content text,"
			+ "uid integer,"
			+ "addtime text,"
			+ "username text,"
			+ "tousername text," + "touid integer)";

	
	/**
	 * These are the columns PraDao reads and writes. No unique constraint covers chapterid and uid
	 * together, so insertPraByLocal can store the same pair twice. insertPraInfo is the insert
	 * that clears the chapter first.
	 */
	public static final String T_PRA = "create table if not exists t_pra("
			+ "_id integer PRIMARY KEY AUTOINCREMENT," + "chapterid integer,"
			+ "uid integer," + "username text," + "avatarimgurl text)";

	// 临时保存评论
	public static final String T_TEMPCOMMENT = "create table if not exists t_tempcomment("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "chapterid integer,"
			+ "content text,"
			+ "uid integer,"
			+ "addtime text,"
			+ "username text,"
			+ "avatarimgurl text,"
			+ "commentid text)";

	/**
	 * addtime, ycname, songname and songfilename are declared char, so SQLite gives them TEXT
	 * affinity. As a result, addtime sorts as a string.
	 */
	public static final String T_ONLINEMUSIC = "create table if not exists t_onlinemusic("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "addtime char,"
			+ "ycname char,"
			+ "songname char,"
			+ "fcname cahr," + "songfilename char)";

}
