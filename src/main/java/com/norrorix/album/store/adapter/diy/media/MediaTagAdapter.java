/*
 * Lists tags as buttons, each labelled with TagInfo.labelname and given a background drawable
 * chosen by color_id. A second button per row is visible only while SavelabelDao holds that label
 * name. Tapping the label button toggles the name in SavelabelDao and refreshes the list, which
 * reads the saved state again for every row.
 */
package com.norrorix.album.store.adapter.diy.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.TagInfo;
import com.norrorix.album.store.db.diy.SavelabelDao;

import java.util.ArrayList;

/**
 * TODO 标签显示适配器
 */
public class MediaTagAdapter extends BaseAdapter {

	private Context mContext;

	// 标签列表
	private ArrayList<TagInfo> mTagList = new ArrayList<TagInfo>();
	/**
	 * color_id indexes this six-entry array, so it must be 0 to 5; any other value throws
	 * ArrayIndexOutOfBoundsException in getView.
	 */
	private Integer[] mArrs = {R.drawable.aa_roundbutton_tagone,
			R.drawable.aa_roundbutton_tagtwo, R.drawable.aa_roundbutton_tagthree,
			R.drawable.aa_roundbutton_tagfour, R.drawable.aa_roundbutton_tagfive,
			R.drawable.aa_roundbutton_tagsix };
	
	public MediaTagAdapter(Context context, ArrayList<TagInfo> list) {
		this.mContext = context;
	
		this.mTagList = list;
	}

	
	
	@Override
	public int getCount() {
		return mTagList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		final TagInfo info = mTagList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_mediatag_show_item, null);
			vh.tagBtn = (Button) convertView.findViewById(R.id.tagbtn);
			vh.tagsBtn = (Button) convertView.findViewById(R.id.tagsbtn);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.tagBtn.setText(info.labelname);
		vh.tagBtn.setBackgroundDrawable(mContext.getResources()
				.getDrawable(mArrs[info.color_id]));
		// Saved state is queried from SavelabelDao on every bind rather than kept in TagInfo.
		vh.tagsBtn.setVisibility(SavelabelDao.getInstan(mContext)
				.IsExistLabelName(info.labelname) ? View.VISIBLE : View.GONE);
		vh.tagBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is fetched again by position at click time.
				TagInfo info = mTagList.get(position);
				if (!SavelabelDao.getInstan(mContext).IsExistLabelName(info.labelname)) {
					SavelabelDao.getInstan(mContext)
					.insertSaveLabelInfo(info.labelname);
				}else {
					SavelabelDao.getInstan(mContext).deleteSaveLabelByLabelname(info.labelname);
				}
				
				// The refresh rebinds all rows so tagsBtn visibility follows the new database
				// state.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public Button tagBtn;
		public Button tagsBtn;
	}

}
