/*
 * Lets a staggered grid use a GridLayoutManager.SpanSizeLookup. Before each layout pass, every
 * attached child whose position has a span size above one is set to full span, and the others to
 * single span. With no lookup set, it lays out like a plain StaggeredGridLayoutManager.
 */
package com.norrorix.album.store.utils.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * StaggeredGridLayoutManager that takes a SpanSizeLookup: an item whose span size is more than
 * one spans every column (e.g. headers and footers).
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
	private GridLayoutManager.SpanSizeLookup mSpanSizeLookup;

	public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}

	public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
		mSpanSizeLookup = spanSizeLookup;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (mSpanSizeLookup != null) {
			for (int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				LayoutParams lp = (LayoutParams) view.getLayoutParams();
				// The flag is set to false as well as true, so a reused view now at a span-1
				// position loses a full span left from an earlier item.
				lp.setFullSpan(mSpanSizeLookup.getSpanSize(getPosition(view)) > 1);
			}
		}
		super.onLayoutChildren(recycler, state);
	}
}
