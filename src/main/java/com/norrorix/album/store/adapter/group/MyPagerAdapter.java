/*
 * Passes the list of prebuilt pages straight to ViewPagerAdapter and adds no behaviour of its own.
 */
package com.norrorix.album.store.adapter.group;

import android.view.View;

import com.norrorix.album.store.adapter.diy.ViewPagerAdapter;

import java.util.List;

/**
 * 群组页的ViewPager适配器，每页是一个已建好的View
 */
public class MyPagerAdapter extends ViewPagerAdapter {

	public MyPagerAdapter(List<View> views) {
		super(views);
	}
}
