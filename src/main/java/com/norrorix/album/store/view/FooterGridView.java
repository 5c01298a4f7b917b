package com.norrorix.album.store.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with footer views (e.g. "load more") below the last row, each one as wide as the grid.
 * Footers must be added before setAdapter.
 */
public class FooterGridView extends GridView {
	private final ArrayList<View> mFooterViews = new ArrayList<View>();

	public FooterGridView(Context context) {
		super(context);
	}

	public FooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View v) {
		mFooterViews.add(v);
		ListAdapter adapter = getAdapter();
		if (adapter instanceof FooterViewGridAdapter) {
			((FooterViewGridAdapter) adapter).notifyDataSetChanged();
		}
	}

	public int getFooterViewCount() {
		return mFooterViews.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter current = getAdapter();
		if (current instanceof FooterViewGridAdapter) {
			((FooterViewGridAdapter) current).detach();
		}
		if (mFooterViews.size() > 0 && adapter != null) {
			super.setAdapter(new FooterViewGridAdapter(adapter));
		} else {
			super.setAdapter(adapter);
		}
	}

	/** Holds a footer and measures it at the grid's full inner width. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = FooterGridView.this.getMeasuredWidth() - FooterGridView.this.getPaddingLeft()
					- FooterGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * An empty cell as tall as the cells before it in its row, as they are measured now: the grid starts each row
	 * under the last cell of the row before.
	 */
	private class RowCell extends View {
		private final int mColumn;

		RowCell(Context context, int column) {
			super(context);
			mColumn = column;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			int index = indexOfChild(this);
			for (int i = Math.max(index - mColumn, 0); i < index; i++) {
				height = Math.max(height, getChildAt(i).getMeasuredHeight());
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/**
	 * Adds one row per footer after the items: the first cell of the row holds the footer, the
	 * others are empty cells as tall as it. Items are first padded up to a full row.
	 */
	private class FooterViewGridAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;
		private final DataSetObserver mObserver;

		FooterViewGridAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};
			mAdapter.registerDataSetObserver(mObserver);
		}

		private void detach() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		private int numColumns() {
			int n = getNumColumns();
			return n > 0 ? n : 1;
		}

		/** Item count rounded up to whole rows. */
		private int paddedItemCount() {
			int count = mAdapter.getCount();
			int columns = numColumns();
			return (count + columns - 1) / columns * columns;
		}

		@Override
		public int getCount() {
			return paddedItemCount() + mFooterViews.size() * numColumns();
		}

		@Override
		public Object getItem(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < mAdapter.getCount() && mAdapter.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < mAdapter.getCount()) {
				return mAdapter.getItemViewType(position);
			}
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int count = mAdapter.getCount();
			if (position < count) {
				return mAdapter.getView(position, convertView, parent);
			}
			int padded = paddedItemCount();
			int columns = numColumns();
			if (position < padded) {
				// Empty cell completing the last row of items.
				return new RowCell(parent.getContext(), position % columns);
			}
			int offset = position - padded;
			View footer = mFooterViews.get(offset / columns);
			if (offset % columns == 0) {
				ViewGroup old = (ViewGroup) footer.getParent();
				if (old != null) {
					old.removeView(footer);
				}
				FullWidthLayout holder = new FullWidthLayout(parent.getContext());
				holder.addView(footer);
				return holder;
			}
			// The other cells of a footer row take the footer's height and draw nothing.
			return new RowCell(parent.getContext(), offset % columns);
		}
	}
}
