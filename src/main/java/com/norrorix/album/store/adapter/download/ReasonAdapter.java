/*
 * Shows reasons as rows with a radio-style marker. At most one row, the one at postion, shows the
 * selected circle. setPostion only stores the index and does not redraw, so the list must be
 * refreshed for the marker to move.
 */
package com.norrorix.album.store.adapter.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;

import java.util.ArrayList;

/**
 * 重新导出原因适配器：postion 为选中的位置，-1 表示没有选中
 */
public class ReasonAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;
	private int postion = -1;

	public ReasonAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setPostion(int postion) {
		this.postion = postion;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with the parent and false applies the list's layout parameters without
			// adding the row to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_user_export_advice_item, parent, false);
			holder.select_img = (ImageView) convertView.findViewById(R.id.select_img);
			holder.reason_text = (TextView) convertView.findViewById(R.id.reason_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.reason_text.setText(list.get(position));
		// Both branches set an image, so a recycled row never keeps the marker of its earlier
		// position. With postion 2, only row 2 is selected.
		if (position == postion) {
			holder.select_img.setImageResource(R.mipmap.ic_user_export_circle_selected);
		} else {
			holder.select_img.setImageResource(R.mipmap.ic_user_export_circle_unselected);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView select_img;
		TextView reason_text;
	}
}
