/*
 * Feeds a grid of network background images, where each cell shows a thumbnail with its name and
 * at most one cell is selected. The selected position lives in Iposition, and getView applies it
 * by showing or hiding each cell's selected marker. Every cell gets its own click listener, which
 * writes the tapped image's relative path and a pick flag to the BGPHOTO store and then toggles
 * the selection.
 */
package com.norrorix.album.store.a.diy.bgphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diy.BgInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.video.normal.JsonDataUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class IntnetAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BgInfo> list;
	private DisplayImageOptions mCoverOptions;
	/**
	 * Position of the selected cell, or -1 when none is selected.
	 */
	private int Iposition = -1;

	public IntnetAdapter(Context context, ArrayList<BgInfo> list) {
		this.list = list;
		this.context = context;
		mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default,true, true,
				false, ImageScaleType.IN_SAMPLE_INT, 0);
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder vh = null;
		// Cells are recycled through the ViewHolder tag, so everything that depends on the
		// position (marker visibility, text, image, listener) is set again below on each call.
		if (convertView == null) {
			vh = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);

			if (JsonDataUtil.gethvflag()==1)
				convertView = inflater.inflate(R.layout.bg_photo_gv_layout_v, null);
			else
				convertView = inflater.inflate(R.layout.bg_photo_gv_layout, null);
			
			vh.iv = (ImageView) convertView.findViewById(R.id.bg_photo_layout_iv);
			vh.tv = (TextView) convertView.findViewById(R.id.bg_photo_tv);
			vh.unimage = (ImageView) convertView.findViewById(R.id.bg_photo_layout_unselectiv);
			vh.image = (ImageView) convertView.findViewById(R.id.bg_photo_layout_selectiv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (Iposition == position) {
			vh.image.setVisibility(View.VISIBLE);
		} else {
			vh.image.setVisibility(View.GONE);
		}
		vh.tv.setVisibility(View.VISIBLE);
		vh.tv.setText(list.get(position).imgname);
		ImageLoader.getInstance().displayImage(list.get(position).imgurl, vh.iv, mCoverOptions);
		// A new listener per bind captures this position and this cell's marker, so a recycled
		// cell never keeps the listener of its earlier position.
		convertView.setOnClickListener(new BgPhotoClickImpl(position, vh.image));
		return convertView;
	}

	class ViewHolder {
		ImageView iv,unimage, image;
		TextView tv;
	}

	private class BgPhotoClickImpl implements View.OnClickListener {
		private int position;
		private ImageView image;

		public BgPhotoClickImpl(int position, ImageView image) {
			this.position = position;
			this.image = image;
		}
		@Override
		public void onClick(View view) {
			// The relative path and flag are saved on every tap; the flag is cleared by a tap that
			// clears the selection. BgPhotoMainActivity reads them in onRestart.
			FileStorageXML.saveXmlFile(context, "BGPHOTO","bgphoto_url", list.get(position).imgrelpath);
			// The marker's visibility is read before Iposition changes, and a hidden marker means
			// this tap selects. For example, tapping an unselected cell 3 writes true and sets
			// Iposition to 3; tapping it again writes false and resets Iposition to -1.
			FileStorageXML.saveXmlFile(context, "BGPHOTO","bgphoto_url_flag", image.getVisibility() != View.VISIBLE);
			if (image.getVisibility() == View.VISIBLE) {
				Iposition = -1;
			} else {
				Iposition = position;
			}
			// Rebinding all cells hides the marker on the previously selected cell, because
			// getView shows it only where the position equals Iposition.
			notifyDataSetChanged();
		}
	}

}
