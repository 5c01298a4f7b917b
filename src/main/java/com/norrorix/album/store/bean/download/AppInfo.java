/*
 * Serializable record of one app entry; ids, status, progress and counts are ints, sizes are
 * longs, and every string field starts empty rather than null.
 */
package com.norrorix.album.store.bean.download;

import java.io.Serializable;

//软件信息实体类
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	//apkid和状态码
	public int mAppId,mStatus,mProValue,mMBCount;
	//apk大小和完成大小
	public long mAppSize,mCompleteSize;
	//apk名字和描述
	public String mAppName = "",mContent ="";
	//图标前缀和apk图标名字
	public String mImgprefix = "", mImgName = "";
	//新闻封面图
	public String mCoverImg ="";
	//下载包地址和添加时间
	public String mDownLoadPath ="",mAddtime ="";
	//自定义的文件路径
	public String mFilePath="";
	public String mPackgeName ="";
	//特惠应用专有
	public String mAppTip ="";
}
