/*
 * Makes header and footer rows of a grid span the full configured width, while every other item
 * takes one column. For example, with spanSize 3 a header occupies all three columns.
 */
package com.norrorix.album.store.utils.recyclerview;

import android.support.v7.widget.GridLayoutManager;

public class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup{


    private RecyclerViewAdapter adapter;
    private int mSpanSize = 1;

    public SpanSizeLookup(RecyclerViewAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter.isHeader(position) || adapter.isFooter(position)) {
            return mSpanSize;
        }
        return 1;
    }
}
