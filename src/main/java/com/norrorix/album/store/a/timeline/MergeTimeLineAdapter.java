/*
 * Backs a list of Comic entries showing cover image, title and a tick for chosen ones. Tapping a
 * row's cover flips its type between "0" and "1". It adds or removes the chapter id in ComicDao's
 * chosen timeline records to match, then redraws. The first tap of this adapter's lifetime also
 * stores the comic's topcpid under "savecoverid" in XML storage.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import java.util.ArrayList;

public class MergeTimeLineAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Comic> comiclist = new ArrayList<Comic>();
	/**
	 * Counts cover saves; once it is nonzero, later taps do not write savecoverid again.
	 */
	private int NUM = 0;
	private ImageLoader imageLoader;
	private ComicDao comicDao;

	public MergeTimeLineAdapter(Context context, ArrayList<Comic> comiclist) {
		this.context = context;
		// Keeps the caller's list object itself, so the type changes made on tap are visible to
		// the code that built it.
		this.comiclist = comiclist;
		imageLoader = new ImageLoader(context);
		comicDao = ComicDao.getInstan(context);
	}

	@Override
	public int getCount() {
		return comiclist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return comiclist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		Comic comic = comiclist.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_timeline_merge_timeline_item, null);
			vh.cover_image = (ImageView) convertView
					.findViewById(R.id.cover_image);
			vh.child_imgchoose = (ImageView) convertView
					.findViewById(R.id.child_imgchoose);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			vh.cover_view_id = (RelativeLayout) convertView
					.findViewById(R.id.cover_view_id);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// context must be an Activity, because it is cast to one for ImageLoader.
		imageLoader.DisplayImage(comic.fullcoverimg, (Activity) context,
				vh.cover_image);

		// A type of "1" marks a chosen timeline and shows the tick.
		if (comic.type.equals("1")) {
			vh.child_imgchoose.setVisibility(View.VISIBLE);
		} else {
			vh.child_imgchoose.setVisibility(View.GONE);
		}

		vh.title.setText(comic.title);
		// A new listener on each bind captures the current comic and position, so a recycled row
		// acts on the item it now shows.
		vh.cover_view_id.setOnClickListener(new ItemListener(comic, position));

		return convertView;
	}

	class ViewHolder {
		public ImageView cover_image;
		public ImageView child_imgchoose;
		public TextView title;
		public RelativeLayout cover_view_id;
	}

	class ItemListener implements View.OnClickListener {
		Comic comic;
		int position;

		public ItemListener(Comic comic, int position) {
			this.comic = comic;
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			// only the first clicked item's track id is saved as the cover
			if (NUM == 0) {
				FileStorageXML.saveXmlFile(context, "savecoverid",
						"savecoverid", comic.topcpid);
				System.out.println("轨迹ID = " + comic.topcpid);
				NUM++;
			}
			// Any type other than "0" is treated as chosen and toggled off.
			if (comic.type.equals("0")) {
				comicDao.insertChooseTimeLine(comic.chapterid + "");
				comiclist.get(position).type = "1";
			} else {
				comicDao.deleteChooseTimeLine(comic.chapterid + "");
				comiclist.get(position).type = "0";
			}
			// Redraws the list so the tick follows the new type.
			notifyDataSetChanged();
		}
	}

}
