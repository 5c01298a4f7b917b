/*
 * Shows a grid with one image per URL in the list, loaded with Glide; the position serves as the
 * item id.
 */
package com.norrorix.album.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrorix.album.store.R;

import java.util.ArrayList;

/**
 * Grid of the scenes that can be copied: one image per URL of the list.
 */
public class GridViewTopAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private Context context;

	public GridViewTopAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled without a holder, so the image view is looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gv_top_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img_top_item);
		// Glide is called on each bind with the current URL, so a recycled cell shows the new
		// image rather than the old one.
		Glide.with(context).load(list.get(position)).into(img);
		return convertView;
	}
}
