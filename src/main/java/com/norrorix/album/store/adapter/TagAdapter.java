/*
 * Shows one button per label name, and a tap toggles whether the label is stored. Whether a label
 * is saved is not cached in the adapter. It is read from SavelabelDao on every bind and every tap,
 * so the database is the only record of the choice. After each toggle the list redraws so the
 * marker button follows the stored state.
 */
package com.norrorix.album.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.norrorix.album.store.R;
import com.norrorix.album.store.db.SavelabelDao;

import java.util.ArrayList;

/**
 * 标签选择适配器: one button per label; a tap saves the label in SavelabelDao or removes it, and the
 * marker button shows while it is saved.
 */
public class TagAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private Context context;

	public TagAdapter(ArrayList<String> list, Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_mediatag_show_item, null);
			vh.tagBtn = (Button) convertView.findViewById(R.id.tagbtn);
			vh.tagsBtn = (Button) convertView.findViewById(R.id.tagsbtn);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final String labelname = list.get(position);
		vh.tagBtn.setText(labelname);
		// A saved label shows the second button; an unsaved one hides it with GONE so it takes no
		// space.
		vh.tagsBtn.setVisibility(SavelabelDao.getInstan(context).IsExistLabelName(labelname) ? View.VISIBLE : View.GONE);
		vh.tagBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check runs at tap time rather than bind time, so a label changed elsewhere
				// since the row was drawn is still toggled to the opposite of its stored state.
				if (!SavelabelDao.getInstan(context).IsExistLabelName(labelname)) {
					SavelabelDao.getInstan(context).insertSaveLabelInfo(labelname);
				} else {
					SavelabelDao.getInstan(context).deleteSaveLabelByLabelname(labelname);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		public Button tagBtn;
		public Button tagsBtn;
	}
}
