/*
 * Adds no behavior of its own; all paging over the given face views comes from ViewPagerAdapter.
 */
package com.norrorix.album.store.adapter.community;

import android.view.View;

import com.norrorix.album.store.adapter.diy.ViewPagerAdapter;

import java.util.List;

/**
 * 表情页的ViewPager适配器，每页是一个已建好的View
 */
public class FaceVPAdapter extends ViewPagerAdapter {

	public FaceVPAdapter(List<View> views) {
		super(views);
	}
}
