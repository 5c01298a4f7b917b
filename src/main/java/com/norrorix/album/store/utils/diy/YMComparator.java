/*
 * Orders photos by mLastModified descending, so newer files come first; equal times compare as 0.
 */
package com.norrorix.album.store.utils.diy;

import com.norrorix.album.store.bean.diy.PhotoInfo;

import java.util.Comparator;

public class YMComparator implements Comparator<PhotoInfo> {

	@Override
	public int compare(PhotoInfo lhs, PhotoInfo rhs) {

		return lhs.mLastModified < rhs.mLastModified ? 1 : lhs.mLastModified == rhs.mLastModified ? 0 : -1;
	}

}
