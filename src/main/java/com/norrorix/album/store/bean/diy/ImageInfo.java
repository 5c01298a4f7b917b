/*
 * Serializable description of one image file: its paths, folder, text, timestamps, grouping and
 * screen size, plus selection and clipping state.
 */
package com.norrorix.album.store.bean.diy;

import java.io.Serializable;

public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mFilePath;
	public String mMd5Path;
	public String mDirPath;
	public String mFolderName;
	public String mFileName;
	public String mContent;
	public String mPhotoTime;
	public String mAddTime;

	public String mDraftName;

	public String mFilePrefix;

	public int mIsChoose;

	public boolean mIsExist;

	public int mUserId;
	public int mGroupId;
	public String mGroupName;
	public int mSection;

	public int mScreenHigh;
	public int mScreenWidth;

	public int mFileCounts;

	public int mFromType;
	public int mIsExistText;

	public int mTypeId;

	public int mImageId;

	public int mClipping;
	public int mClippingType;
	
	public String mImagePath;

	public long mLastModified;

	public int mPosition;

	/**
	 * Sets every String field to empty so callers can read them without null checks; the int
	 * fields and mLastModified stay zero, as Java already zeroes them.
	 */
	public ImageInfo() {
		mFilePath = "";
		mMd5Path = "";
		mDirPath = "";
		mFolderName = "";
		mDraftName = "";
		mGroupName = "";
		mIsExist = false;
		mClipping = 0;
		mClippingType = 0;
		mFileName = "";
		mContent = "";
		mPhotoTime = "";
		mAddTime = "";
		mFilePrefix = "";
		mImagePath = "";
	}
}
