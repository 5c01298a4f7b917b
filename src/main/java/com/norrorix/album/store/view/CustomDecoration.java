package com.norrorix.album.store.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the items of a horizontal RecyclerView: the given gap in dp after every
 * item but the last.
 */
public class CustomDecoration extends RecyclerView.ItemDecoration {
	private final int mSpace;

	public CustomDecoration(int spaceDp, Context context) {
		mSpace = (int) (spaceDp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
		outRect.set(0, 0, position < count - 1 ? mSpace : 0, 0);
	}
}
