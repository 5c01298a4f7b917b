/*
 * Shows PhotoInfo images in a list that reuses the scene item layout with the name hidden, so each
 * row is a thumbnail with a choose mark. Whether a photo is chosen is decided by ComicDao, keyed
 * by the row position, parentposition and 0, and not by the list. getView queries that record to
 * set the mark, and a tap toggles it by inserting or deleting the record.
 */
package com.norrorix.album.store.adapter.timeline;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.ComicDao;

import java.util.ArrayList;

public class ServerPhotoAdapter extends BaseAdapter {
	
	private ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
	private Activity context;
	private ImageLoader imageLoader;
	private ComicDao comicDao;
	/**
	 * Paired with each row position to form the key of the photo's choose record.
	 */
	private int parentposition;

	public ServerPhotoAdapter(Activity context,ArrayList<PhotoInfo> list,int parentposition) {
		this.context = context;
		this.list = list;
		this.parentposition = parentposition;
		imageLoader = new ImageLoader(context);
		comicDao = ComicDao.getInstan(context);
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
		PhotoInfo photoInfo = list.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_scene_show_item, null);
			vh.sceneimageView = (ImageView) convertView
					.findViewById(R.id.scene_cover_imageView);
			vh.scenenametv = (TextView) convertView
					.findViewById(R.id.scene_name_textView);
			vh.chooseimageView = (ImageView) convertView
					.findViewById(R.id.choose_imageView);
			vh.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();			
		}
		

		imageLoader.DisplayImage(photoInfo.path, context,vh.sceneimageView);
		// The database is queried on every bind, so the mark follows the stored record even after
		// the row view is recycled.
		if(!comicDao.hasDiyPhotoChooseInfo(position, parentposition, 0)){
			vh.chooseimageView.setVisibility(View.GONE);
		}else{
			vh.chooseimageView.setVisibility(View.VISIBLE);
		}
		vh.scenenametv.setVisibility(View.GONE);
		vh.layout.setOnClickListener(new ItemPictureListener(position,vh));
		return convertView;
	}
	
	class ItemPictureListener implements View.OnClickListener {

		private PhotoInfo photoInfo = new PhotoInfo();
		private int position;
		private ViewHolder vh;

		public ItemPictureListener(int position,ViewHolder vh) {
			this.position = position;
			this.vh = vh;
			// Replaces the field's initial empty PhotoInfo with the photo bound at this position.
			this.photoInfo = list.get(position);
		}

		@Override
		public void onClick(View arg0) {
			if(!comicDao.hasDiyPhotoChooseInfo(position, parentposition, 0)){
				vh.chooseimageView.setVisibility(View.VISIBLE);
				photoInfo.ischoose = 1;
				String path = photoInfo.path;
				// The last "/" segment is stored as the name: "a/b/c.jpg" gives "c.jpg", and a
				// path with no "/" is kept whole.
				String [] paths = path.split("/");
				comicDao.insertDiyPhotoChooseInfo(position, parentposition, path, paths[paths.length-1], 0);
			}else{
				vh.chooseimageView.setVisibility(View.GONE);
				// Removing the record unmarks the photo; the next bind reads the same state from
				// the database.
				comicDao.deleteDiyPhotoChooseInfo(position, parentposition, 0);
			}
		}
	}

	class ViewHolder {
		public ImageView sceneimageView;
		public ImageView chooseimageView;
		public TextView scenenametv;
		public RelativeLayout layout;
	}
}
