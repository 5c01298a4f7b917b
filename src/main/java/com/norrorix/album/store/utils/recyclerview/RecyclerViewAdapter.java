/*
 * Presents header views, then every item of a wrapped adapter, then footer views, as one adapter.
 * Positions and view types split into three bands by the header count and the inner item count.
 * The inner adapter creates and binds its own rows at positions shifted down by the header count,
 * while header and footer views go to RecyclerView as they are. The inner adapter's change notices
 * pass through an observer and come out shifted up by the same count.
 */
package com.norrorix.album.store.utils.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Wraps a RecyclerView adapter and adds header views before and footer views after its items.
 * Changes of the inner adapter are passed on with the header offset.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Header types run upward from MIN_VALUE, one per header, and footer types run from MIN_VALUE
	 * / 2 up to MIN_VALUE / 4, so inner view types must stay out of both bands.
	 */
	private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
	private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE / 2;

	private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
	private final ArrayList<View> mHeaderViews = new ArrayList<View>();
	private final ArrayList<View> mFooterViews = new ArrayList<View>();

	private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			// Inner position 0 is outer position getHeaderViewsCount(); with two headers, inner
			// range 3..4 becomes 5..6.
			notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			// A move is reported as a full change rather than by shifting both endpoints.
			notifyDataSetChanged();
		}
	};

	@SuppressWarnings("unchecked")
	public RecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
		mInnerAdapter = innerAdapter;
		// From here on the wrapper hears every change the inner adapter announces.
		mInnerAdapter.registerAdapterDataObserver(mDataObserver);
	}

	public void addHeaderView(View header) {
		mHeaderViews.add(header);
		notifyDataSetChanged();
	}

	public void addFooterView(View footer) {
		mFooterViews.add(footer);
		notifyDataSetChanged();
	}

	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	public int getFooterViewsCount() {
		return mFooterViews.size();
	}

	public boolean isHeader(int position) {
		return getHeaderViewsCount() > 0 && position < getHeaderViewsCount();
	}

	public boolean isFooter(int position) {
		int lastPosition = getItemCount() - 1;
		// Example: two headers, five inner items and one footer give eight rows; lastPosition is 7
		// and only position 7 exceeds 7 - 1.
		return getFooterViewsCount() > 0 && position > lastPosition - getFooterViewsCount();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int headerViewsCount = getHeaderViewsCount();
		// Type minus the band base is the index into the header or footer list, so MIN_VALUE + 1
		// is header 1.
		if (viewType < TYPE_HEADER_VIEW + headerViewsCount) {
			return new FixedViewHolder(mHeaderViews.get(viewType - TYPE_HEADER_VIEW));
		} else if (viewType >= TYPE_FOOTER_VIEW && viewType < Integer.MIN_VALUE / 4) {
			return new FixedViewHolder(mFooterViews.get(viewType - TYPE_FOOTER_VIEW));
		}
		return mInnerAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int headerViewsCount = getHeaderViewsCount();
		// Positions outside the inner band are header or footer rows whose views already hold
		// their content.
		if (position >= headerViewsCount && position < headerViewsCount + mInnerAdapter.getItemCount()) {
			mInnerAdapter.onBindViewHolder(holder, position - headerViewsCount);
		} else {
			// Headers and footers span all columns of a staggered grid.
			ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
			if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
				((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
			}
		}
	}

	@Override
	public int getItemCount() {
		return getHeaderViewsCount() + getFooterViewsCount() + mInnerAdapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		int innerCount = mInnerAdapter.getItemCount();
		int headerViewsCount = getHeaderViewsCount();
		if (position < headerViewsCount) {
			return TYPE_HEADER_VIEW + position;
		} else if (position < headerViewsCount + innerCount) {
			return mInnerAdapter.getItemViewType(position - headerViewsCount);
		}
		// The first footer gets offset 0: with two headers and five inner items, position 7 gets
		// TYPE_FOOTER_VIEW + 0.
		return TYPE_FOOTER_VIEW + position - headerViewsCount - innerCount;
	}

	/**
	 * Holds a header or footer view as given, and the adapter never binds data into it.
	 */
	private static class FixedViewHolder extends RecyclerView.ViewHolder {
		FixedViewHolder(View itemView) {
			super(itemView);
		}
	}
}
