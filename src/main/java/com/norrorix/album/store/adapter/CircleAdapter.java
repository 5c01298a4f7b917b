/*
 * Shows a circle's albums as rows with author name, title and cover, reusing row views through a
 * holder kept in the view tag. Covers load through the Universal Image Loader, with a default
 * drawable as placeholder. Tapping a row opens HomeDiyInfoDetailActivity for that album. The album
 * is identified by its chapterid, together with its ismvortime and islineorpoint flags.
 */
package com.norrorix.album.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeDiyInfoDetailActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Rows of a group's circle: author name, title and cover of each album.
 */
public class CircleAdapter extends BaseAdapter {
	private ArrayList<Comic> list;
	private Context context;

	public CircleAdapter(ArrayList<Comic> list, Context context, String curActivityName) {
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_circle_item, null);
			vh.username = (TextView) convertView.findViewById(R.id.username_text);
			vh.title = (TextView) convertView.findViewById(R.id.title_text);
			vh.cover = (ImageView) convertView.findViewById(R.id.cover_image);
			// The holder is stored as the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Comic comic = list.get(position);
		vh.username.setText(comic.username);
		vh.title.setText(comic.title);
		// A display call is made on every bind. The loader therefore replaces any image still
		// loading for the album a recycled row showed before.
		ImageLoader.getInstance().displayImage(comic.fullcoverimg, vh.cover, ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0));
		// A new listener is set on every bind, because a recycled row must open the album now at
		// this position, not the one it showed before.
		convertView.setOnClickListener(new OnClickImpl(comic));// 查看详情
		return convertView;
	}

	class OnClickImpl implements View.OnClickListener {// 查看详情
		private Comic comic;

		public OnClickImpl(Comic comic) {
			this.comic = comic;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("isfrommessage", 1);// 圈子作品不在本地库, 详情按chapterid从服务器取
			intent.putExtra("chapterid", comic.chapterid);
			intent.putExtra("ismvortime",comic.ismvortime);
			intent.putExtra("islineorpoint",comic.islineorpoint);
			intent.setClass(context, HomeDiyInfoDetailActivity.class);
			context.startActivity(intent);
		}
	}

	class ViewHolder {
		public TextView username;
		public TextView title;
		public ImageView cover;
	}
}
