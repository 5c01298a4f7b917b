/*
 * Shows one text row for each string of a fixed array, in array order, with the index as item id.
 */
package com.norrorix.album.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrorix.album.store.R;

/**
 * Rows of the sort-order popup: one text per entry of the given array.
 */
public class PopupAdapter extends BaseAdapter {
	private String[] arrs;
	private Context context;

	public PopupAdapter(String[] arrs, Context context) {
		this.arrs = arrs;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The array length is the row count; an empty array gives an empty popup.
		return arrs.length;
	}

	@Override
	public Object getItem(int position) {
		return arrs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the first bind of a row inflates it; a recycled row just gets its text replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_popup_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.popup_text);
		text.setText(arrs[position]);
		return convertView;
	}
}
