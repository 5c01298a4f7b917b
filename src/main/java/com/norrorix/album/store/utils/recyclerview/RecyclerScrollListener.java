/*
 * Passes every scroll state change to a ScrollCustomFilter. Once scrolling goes idle, it checks
 * whether the last adapter item is visible and reports the bottom. The last visible position comes
 * from LinearLayoutManager, which includes GridLayoutManager as a subclass, or from the largest
 * per-span position of a staggered grid. Any other layout manager leaves it at -1.
 */
package com.norrorix.album.store.utils.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener that reports each scroll state change and, when scrolling stops with the last
 * item shown, that the list reached its bottom.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
	private final ScrollCustomFilter mFilter;

	public RecyclerScrollListener(ScrollCustomFilter filter) {
		mFilter = filter;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		// Called for every state, including idle, before the bottom check.
		mFilter.showVisibleOne(recyclerView, newState);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// The bottom is checked only on idle, so a fling to the end reports it once it has
		// settled.
		if (newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager == null) {
			return;
		}
		int lastVisible = -1;
		if (layoutManager instanceof LinearLayoutManager) {
			lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
			for (int position : positions) {
				lastVisible = Math.max(lastVisible, position);
			}
		}
		// With 20 items the last index is 19, so the bottom is reported once position 19 is
		// visible. In an empty list both sides are -1, and getChildCount() > 0 keeps that case
		// from being reported.
		if (layoutManager.getChildCount() > 0 && lastVisible >= layoutManager.getItemCount() - 1) {
			mFilter.onScrolledToBottom();
		}
	}

	public interface ScrollCustomFilter {
		void onScrolledToBottom();

		void showVisibleOne(RecyclerView recyclerView, int newState);
	}
}
