/*
 * Builds every storage path the app uses from one root directory, and keeps process-wide crop,
 * background and login state. Every member is static. The root comes from memory first and from
 * DiyData when memory is blank. Each path getter appends a fixed suffix to another getter, so all
 * paths move together when the root changes. Directory results end in a slash and file results do
 * not, so callers should append names only to directory results.
 */
package com.norrorix.album.store.bean;

import android.content.Context;

import com.norrorix.album.store.utils.DiyData;

public class ConstansInfo {

	public final static String APK_SO = "apk.so";
	public final static String ZIPNAME = "diy0.zip";
	public final static String COVER_NAME = "comicimg_bh";

	public final static String SCENEPHOTO_FILE = "scenephoto/";
	public final static String BGPHOTO_FILE = "bgphoto/";
	public final static String MUSICSONAME = "modifysoundarray.so";
	//主目录路径,用于记录不同的环境下的路径
	public static String mAllPath_Dir = "";

	/**
	 * Starts and ends with a slash: the root is joined to it directly and subdirectory names
	 * follow it. The root is therefore expected without a trailing slash, or the joined path gets
	 * a doubled one.
	 */
	public final static String COMIC_FILE2 = "/9man/mcomics/";
	//判断是否需要裁剪
	private static boolean needClip = false;
	//判断是否是单图裁剪
	private static boolean isSingleCrop = false;
	//裁剪的类型
	private static int cliptype = -1;
	//裁剪的类型
	private static int croptype = 0;

	/**
	 * The crop and background fields below hold one value for the whole process. A value set by
	 * one caller stays visible to all others until set again, and returns to its initializer only
	 * on restart.
	 */
	private static boolean backFromCrop = false;
	
	private static boolean MediaUpload = false;

	private static String imgpathbeforeCrop = "";

	/**
	 * Width and height are set separately; each starts at zero.
	 */
	private static int BGphotoWidth;

	private static int BgphotoHeight;

	private static int replacedBgSize = 0;

	/**
	 * Null until setContext is called; getContext returns whatever was last stored.
	 */
	private static Context context;

	/**
	 * Zero until setLoginuid runs.
	 */
	private static int loginuid;

	/**
	 * Checks the in-memory root first. When it is null or only whitespace, it returns the value
	 * stored under key "mAllPath_Dir" without copying it into the field, so each such call reads
	 * DiyData again.
	 */
	public static String getmAllPath_Dir(Context mContext) {
		// 内存中没有时从本地存储读取
		if(mAllPath_Dir == null || mAllPath_Dir.trim().length() == 0 || mAllPath_Dir.equals("")){
			return DiyData.getIntance().getStringData(mContext, "mAllPath_Dir", "");
		}
		return mAllPath_Dir;
	}

	/**
	 * Sets memory and DiyData under the same key the getter reads. After a restart the static
	 * field is empty, and the getter's fallback finds the root through DiyData.
	 */
	public static void setmAllPath_Dir(Context mContext,String mAllPath_Dir) {
		ConstansInfo.mAllPath_Dir = mAllPath_Dir;
		DiyData.getIntance().insertStringData(mContext, "mAllPath_Dir", mAllPath_Dir);
	}
	
	/**
	 * Example: with a root of /sd this returns /sd/9man/mcomics/, and getPLIST_FILE then returns
	 * /sd/9man/mcomics/unit/elabel/.
	 */
	public static String getCOMIC_FILE(Context mContext) {
		return getmAllPath_Dir(mContext) + COMIC_FILE2;
	}
	public static String getAPK_PATH(Context mContext) {
		return getmAllPath_Dir(mContext) + "/9man/9man_mv.apk";
	}
	public static String getPLIST_FILE(Context mContext) {
		return getCOMIC_FILE(mContext) + "unit/elabel/";
	}
	public static String getLABELDATA_SO(Context mContext) {
		return getCOMIC_FILE(mContext) + "unit/labeldata.so";
	}
	public static String getTEXTLABELDATA_SO(Context mContext) {
		return getCOMIC_FILE(mContext) + "unit/textlabeldata.so";
	}
	public static String getDOWNLOAD_TEMP(Context mContext) {
		return getCOMIC_FILE(mContext) + "download/temp/";
	}
	public static String getRECORDER_FILE(Context mContext) {
		return getCOMIC_FILE(mContext) + "recorder/";
	}
	public static String getCACHE_FILE(Context mContext) {
		return getCOMIC_FILE(mContext) + "mvcache/";
	}
	public static String getMUSIC_FILE(Context mContext) {
		return getCOMIC_FILE(mContext) + "musicfiles/";
	}
	public static String getHEAG_PHOTO_FILE(Context mContext) {
		return getCOMIC_FILE(mContext) + "headphotocache/";
	}
	public static String getUPDATE_FILE(Context mContext) {
		return getCOMIC_FILE(mContext) + "update2.zip";
	}
	public static String getCOMIC_MODEL(Context mContext) {
		return getCOMIC_FILE(mContext) + "model/";
	}
	public static String getEFFECT_LOCAL(Context mContext) {
		return getCOMIC_FILE(mContext) + "effectsound/";
	}
	public static String getVIDEO_FILE(Context mContext) {
		return getCOMIC_FILE(mContext) + "videos/";
	}
	public static String getTEMP_VIDEO_MP4(Context mContext) {
		return getVIDEO_FILE(mContext) + "temp_videos.mp4";
	}
	
	
	
	/**
	 * Lies beside the 9man tree under the root, not inside it.
	 */
	public static String getEXPORTTO_FILE(Context mContext) {
		return getmAllPath_Dir(mContext) + "/9manDownload/";
	}
	
	
	/**
	 * Temp paths nest under recorder: with root /sd, getTEMP_MUSIC gives
	 * /sd/9man/mcomics/recorder/temp/musics1/recordertemp.mp3.
	 */
	public static String getTEMP_FILE(Context mContext) {
		return getRECORDER_FILE(mContext) + "temp/";
	}
	
	public static String getTEMP_VIDEO(Context mContext) {
		
		return getTEMP_FILE(mContext) + "videos/";
	}
	public static String getTEMP_BG_FILE(Context mContext) {
		return getTEMP_FILE(mContext) + "bg/";
	}

	public static String getDIYHIGH_SO(Context mContext) {
		return getTEMP_FILE(mContext) + "diyhigh.so";
	}
	public static String getTEMP_STYLE_FILE(Context mContext) {
		return getTEMP_FILE(mContext) + "style/";
	}
	public static String getTEMP_TEMP_FILE(Context mContext) {
		return getTEMP_FILE(mContext) + "temp/";
	}

	public static String getDIY_SO(Context mContext) {
		return getTEMP_FILE(mContext) + "diy.so";
	}
	public static String getDIY_SCALE(Context mContext) {
		return getTEMP_FILE(mContext) + "scale/";
	}
	public static String getDIY_FILE(Context mContext) {
		return getTEMP_FILE(mContext) + "images1/";
	}
	public static String getSo_FILE(Context mContext) {
		return getTEMP_FILE(mContext) + "sofile/";
	}
	/**
	 * Spells the same file name as MUSICSONAME with a literal, so renaming one means changing
	 * both.
	 */
	public static String getMUSICSO_FILE(Context mContext) {
		return getTEMP_FILE(mContext)  + "modifysoundarray.so";
	}
	public static String getBACKGROUND_MUSIC(Context mContext) {
		return getTEMP_FILE(mContext)+ "musics1/";
	}
	public static String getTEMP_MUSIC(Context mContext) {
		return getBACKGROUND_MUSIC(mContext)+ "recordertemp.mp3";
	}
	public static String getTEMP2_MUSIC(Context mContext) {
		return getBACKGROUND_MUSIC(mContext) + "decodetemp.mp3";
	}
	/**
	 * Joins the root and COMIC_FILE2 directly instead of calling getCOMIC_FILE, yet yields the
	 * same prefix followed by uk/.
	 */
	public static String getAPK_SO(Context mContext) {
		return getmAllPath_Dir(mContext)+ COMIC_FILE2 + "uk/";
	}
	public static String getCropImgPath(Context mContext) {
		return getTEMP_FILE(mContext) + "cropimg/";
	}
	

	public static boolean isNeedClip() {
		return needClip;
	}

	public static void setNeedClip(boolean needClip) {
		ConstansInfo.needClip = needClip;
	}
	
	public static int getCliptype() {
		return cliptype;
	}

	public static void setCliptype(int cliptype) {
		ConstansInfo.cliptype = cliptype;
	}

	public static int getCroptype() {
		return croptype;
	}

	public static void setCroptype(int croptype) {
		ConstansInfo.croptype = croptype;
	}

	public static String getImgpathbeforeCrop() {
		return imgpathbeforeCrop;
	}

	public static void setImgpathbeforeCrop(String imgpathbeforeCrop) {
		ConstansInfo.imgpathbeforeCrop = imgpathbeforeCrop;
	}

	public static boolean isBackFromCrop() {
		return backFromCrop;
	}

	public static void setBackFromCrop(boolean backFromCrop) {
		ConstansInfo.backFromCrop = backFromCrop;
	}

	public static boolean isMediaUpload() {
		return MediaUpload;
	}

	public static void setMediaUpload(boolean mediaUpload) {
		MediaUpload = mediaUpload;
	}

	public static int getReplacedBgSize() {
		return replacedBgSize;
	}

	public static void setReplacedBgSize(int replacedBgSize) {
		ConstansInfo.replacedBgSize = replacedBgSize;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		ConstansInfo.context = context;
	}

	public static boolean isSingleCrop() {
		return isSingleCrop;
	}

	public static void setSingleCrop(boolean isSingleCrop) {
		ConstansInfo.isSingleCrop = isSingleCrop;
	}

	public static int getBGphotoWidth() {
		return BGphotoWidth;
	}

	public static void setBGphotoWidth(int bGphotoWidth) {
		BGphotoWidth = bGphotoWidth;
	}

	public static int getBgphotoHeight() {
		return BgphotoHeight;
	}

	public static void setBgphotoHeight(int bgphotoHeight) {
		BgphotoHeight = bgphotoHeight;
	}

	public static int getLoginuid() {
		return loginuid;
	}

	public static void setLoginuid(int loginuid) {
		ConstansInfo.loginuid = loginuid;
	}

}
