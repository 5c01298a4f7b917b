/*
 * Serializable record of a photo: its original, second and scaled paths, folder, names, message,
 * rotation count and flags for choice, scaling and copying.
 */
package com.norrorix.album.store.bean.diy;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int mIsChoose;
	public int mRotateNum;
	public int mImageCounts;
	public long mLastModified;
	public String mPhotoPath;
	public String mSecondPath;
	public String mScalePath;
	public String mFolderName;
	public String mDirPath;
	public String mFileName;
	public String mSceneName;
	public String mAddTime;
	public int mSection;
	public String mMessage;
	public boolean mIsScale;
	public boolean mIsCopy;
	public int mPosition;

	/**
	 * Gives every String field an empty value; numeric fields, including mLastModified, remain
	 * zero.
	 */
	public PhotoInfo() {
		mPhotoPath = "";
		mSecondPath = "";
		mScalePath = "";
		mFolderName = "";
		mDirPath = "";

		mFileName = "";
		mSceneName = "";
		mAddTime = "";
		mMessage = "";
		mIsScale = false;
		mIsCopy = false;
	}
}
