package com.norrorix.album.store.bean.video;

import java.io.Serializable;

/**
 * 视频分类
 */
public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mSection;      //视频时间长度
	public int mPosition;     //当前视频位置
	public long mVideoTime;          //视频大小
	/**
	 * mScenePosition, mVideoType and mSeatType start at -1, so 0 is a real value rather than the
	 * unset state.
	 */
	public int mScenePosition=-1;    //  -1标识没写入数据库   >0标识写入了数据库   0标识有一步出错而再点击选择按钮时 时        
	public String mVideoFace="";     //视频封面
	public int mVideoType=-1;         //视频类型
	public String mVideoPath="";         //视频地址
	public String mVideoFileName="";   //视频文件名字
	public int mTransCode;            // 1表示需要转码
	public String mFolderName="";    //文件夹名字
	public String mDirPath="";	
	public int mVideoWidth,mVideoHeight;		
	public int mVideoCounts;//该文件夹下视频个数 	
	public String mAddTime="";          //视频添加时间
	public long mLastModified;        //首页视频分组，根据视频最后修改时间进行显示 
	public String mTempPath = "";	
	public int mSeatType=-1;              //表示的维位置，把所有的位置都标号
	
}
