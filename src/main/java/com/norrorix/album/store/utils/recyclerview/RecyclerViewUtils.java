/*
 * Helpers that add one header or one footer to a RecyclerView, and do nothing unless its current
 * adapter is a RecyclerViewAdapter.
 */
package com.norrorix.album.store.utils.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds header and footer views to a RecyclerView whose adapter is a RecyclerViewAdapter.
 */
public class RecyclerViewUtils {

	public static void addHeaderView(RecyclerView recyclerView, View view) {
		RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
		if (outerAdapter instanceof RecyclerViewAdapter) {
			RecyclerViewAdapter adapter = (RecyclerViewAdapter) outerAdapter;
			// Only the first header is added through here, and later calls are ignored once one
			// exists.
			if (adapter.getHeaderViewsCount() == 0) {
				adapter.addHeaderView(view);
			}
		}
	}

	public static void addFooterView(RecyclerView recyclerView, View view) {
		RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
		if (outerAdapter instanceof RecyclerViewAdapter) {
			RecyclerViewAdapter adapter = (RecyclerViewAdapter) outerAdapter;
			// Same rule for footers: at most one through this helper.
			if (adapter.getFooterViewsCount() == 0) {
				adapter.addFooterView(view);
			}
		}
	}
}
