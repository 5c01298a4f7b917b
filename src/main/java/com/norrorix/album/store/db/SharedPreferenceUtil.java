/*
 * Reads and writes boolean flags in one private SharedPreferences file, through a lazily created
 * shared instance. Each call takes a Context to open the file; setBooleanValue writes one key and
 * commits, getBooleanValue reads it back with a default chosen per key, and clear empties the
 * file. Because the defaults live in getBooleanValue and not in the file, clearing makes every key
 * report its default again.
 */
package com.norrorix.album.store.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
	private static SharedPreferenceUtil instance;

	/**
	 * Name of the preferences file used by all three methods; mode 0 opens it as private to the
	 * app.
	 */
	private static final String SETTING_INFO = "setting_info";
	public static final String NOTIFY_WITHOUT_WIFI = "notifywithoutwifi";// 过滤无wifi提示的标志字段(默认为false)
	public static final String NOTIFY_ON_NEW_EPISODES = "notifyonnewepisodes";// 当有新的一集出来的标志字段(默认为true)
	public static final String NOTIFY_START = "notifystart";// 当开机时标志字段(默认为true)
	public static final String NOTIFY_FLOAT_WINDOW = "notifyfloatWindow";// 悬浮窗口的标志字段(默认为false)
	public static final String NOTIFY_ISMAKEPHOTO = "notifyismakephoto";// 是否传图制作帧动漫的标志字段(默认为false)
	public static final String ISUPLOAD_SUCCESS = "isuploadsuccess";// 照片上传是否成功的标志字段
	public static final String ISMYSELF = "ismyself";// 寻找指定位置的标志字段
	public static final String ISUPDATESUCCESS = "isupdatesuccess";// 创建作品是否成功的标志字段
	public static final String ISCHOOSECITY = "ischoosecity";// 城市是否被选中
	public static final String ISFOOTERVIEW = "isfooterview";// 表示是从哪个界面跳过去评论的
	public static final String GROUP_BACK = "groupback";// 表示是在哪个界面评论的
	public static final String IS_HASPOINT = "ishaspoint";// 帧动漫详情里面是否点赞了
	public static final String IS_MUSICSEARCH_BYWORD = "ismusicsearch";// 到底是通过歌曲还是歌名找到的
	public static final String IS_RECORDER_OK = "isrecorderok";// 生成录音是否成功
	public static final String IS_RECORDER_COMPLETE = "isrecordercomplete";// 录音是否完成；
	public static final String IS_PHOTO_SCALE = "isphotoscale";// 表示图片是放大还是缩小
	public static final String TIMEISUPLOAD_SUCCESS = "timeisuploadsuccess";// 定时上传是否成功
	public static final String IS_FROM_PIC_EDIT = "isfrompicedit";// 从图片编辑界面好友列表跳过去看作品

	private SharedPreferenceUtil() {
	}

	/**
	 * Created on first call; the class holds no state of its own beyond this instance.
	 */
	public static SharedPreferenceUtil getInstance() {
		if (instance == null) {
			instance = new SharedPreferenceUtil();
		}
		return instance;
	}

	public void setBooleanValue(Context context, String field, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				SharedPreferenceUtil.SETTING_INFO, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(field, value);
		// commit writes synchronously and returns whether it succeeded; that result is not used
		// here.
		editor.commit();
	}

	public boolean getBooleanValue(Context context, String field) {
		SharedPreferences settings = context.getSharedPreferences(
				SharedPreferenceUtil.SETTING_INFO, 0);
		// Three keys default to true: NOTIFY_ON_NEW_EPISODES, NOTIFY_START and ISFOOTERVIEW; every
		// other key, including any not listed, defaults to false. For example, before any write
		// getBooleanValue(context, NOTIFY_START) gives true, after setBooleanValue(context,
		// NOTIFY_START, false) it gives false, and after clear it gives true again.
		boolean defaultvalue = false;
		// field must not be null, since equals is called on it.
		if (field.equals(SharedPreferenceUtil.NOTIFY_WITHOUT_WIFI))
			defaultvalue = false;
		else if (field.equals(SharedPreferenceUtil.NOTIFY_ON_NEW_EPISODES))
			defaultvalue = true;
		else if (field.equals(SharedPreferenceUtil.NOTIFY_START))
			defaultvalue = true;
		else if (field.equals(SharedPreferenceUtil.NOTIFY_FLOAT_WINDOW))
			defaultvalue = false;
		else if (field.equals(SharedPreferenceUtil.NOTIFY_ISMAKEPHOTO))// 标记是否选择制作帧动漫
			defaultvalue = false;
		else if (field.equals(SharedPreferenceUtil.ISUPLOAD_SUCCESS))// 标记照片信息是否处理完
			defaultvalue = false;
		else if (field.equals(SharedPreferenceUtil.ISMYSELF))// 标记已点击自己的位置，跳转过去
			defaultvalue = false;
		else if (field.equals(SharedPreferenceUtil.ISUPDATESUCCESS))// 标记作品上传是否完成
			defaultvalue = false;
		else if(field.equals(SharedPreferenceUtil.ISCHOOSECITY))// 标记城市是否被选中
		    defaultvalue = false;
		else if(field.equals(SharedPreferenceUtil.ISFOOTERVIEW))// 标记是否从底处评论跳过去的
			defaultvalue = true;
		else if(field.equals(SharedPreferenceUtil.GROUP_BACK))// 标记是否在群组界面评论的
			defaultvalue = false;
		else if(field.equals(SharedPreferenceUtil.IS_HASPOINT))// 标记帧动漫详情是否点赞了
			defaultvalue = false;
		else if(field.equals(SharedPreferenceUtil.IS_MUSICSEARCH_BYWORD))// 标记歌曲到底是通过歌曲还是歌名找到的
			defaultvalue = false;
		else if(field.equals(SharedPreferenceUtil.IS_RECORDER_OK))// 标记 生成录音是否成功
			defaultvalue = false;
		else if(field.equals(SharedPreferenceUtil.IS_RECORDER_COMPLETE))// 标记 录音是否完成
			defaultvalue = false;
		else if(field.equals(SharedPreferenceUtil.IS_PHOTO_SCALE))// 标记 图片是放大还是缩小
			defaultvalue = false;
		else if(field.equals(SharedPreferenceUtil.TIMEISUPLOAD_SUCCESS))// 标记 定时上传是否成功
			defaultvalue = false;
		else if(field.equals(SharedPreferenceUtil.IS_FROM_PIC_EDIT))// 标记 从图片编辑界面好友简介跳过去
			defaultvalue = false;
		// The default is used only when the key is absent from the file; a stored value is
		// returned instead.
		return settings.getBoolean(field, defaultvalue);
	}

	/**
	 * 清除所有数据
	 * 
	 * @param context
	 */
	public void clear(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				SharedPreferenceUtil.SETTING_INFO, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Removes every key in this file, not only those listed above.
		editor.clear();
		editor.commit();
	}
}
