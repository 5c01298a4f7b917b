/*
 * ViewPager that lets a nested ViewPager take a horizontal drag until that inner pager reaches its
 * end in the drag's direction.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPaperUtils extends ViewPager {
	public ViewPaperUtils(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v != this && v instanceof ViewPager) {

			int i = ((ViewPager) v).getCurrentItem();

			if (((ViewPager) v).getAdapter() == null) {
				return true;
			}

			int count = ((ViewPager) v).getAdapter().getCount();

			// On the last of 3 pages, dx -10 gives false, so this pager scrolls instead.
			return (i != count - 1 || dx >= 0) && (i != 0 || dx <= 0);
		}

		return super.canScroll(v, checkV, dx, x, y);
	}
}
