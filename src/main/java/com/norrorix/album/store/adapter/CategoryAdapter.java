/*
 * Shows category tiles, each with a cover image and a title strip, and routes a tap by the item's
 * chlistaid. Items with a chlistaid open MusicRankActivity with a type extra. Items without one
 * first call deleteByMarkId(4) on HomeComicDao, then open CategoryDetailActivity. Both routes pass
 * the item itself as the detailInfo extra.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.CategoryDetailActivity;
import com.norrorix.album.store.a.MusicRankActivity;
import com.norrorix.album.store.bean.CategoryDetailInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.HomeComicDao;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

	private ArrayList<CategoryDetailInfo> categoryList = new ArrayList<CategoryDetailInfo>();
	private Context context;
	private HomeComicDao comicDao;
	ImageLoader imageLoader;
	DisplayMetrics dm;

	public CategoryAdapter(Context context,
			ArrayList<CategoryDetailInfo> detailInfoList) {
		this.context = context;
		categoryList = detailInfoList;
		imageLoader = new ImageLoader(context);
		dm=context.getResources().getDisplayMetrics();
        comicDao = HomeComicDao.getInstan(context);
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The listener is rebuilt on each bind with the current position, since a recycled row would
	 * otherwise open the item it showed earlier. The context must be an Activity, because it is
	 * cast to one for DisplayImage.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 取出该行的对象
		CategoryDetailInfo categoryInfo = categoryList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.publics_hometab_rightitem, null);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
			holder.cover_view_id = (RelativeLayout) convertView
					.findViewById(R.id.cover_view_id);
			holder.hengtiao = (TextView) convertView.findViewById(R.id.hengtiao);
			convertView.setTag(holder);
		} else {
			// 取出组件
			holder = (ViewHolder) convertView.getTag();
		}
		// 给组件赋值
		imageLoader.DisplayImage(categoryInfo.fullchimg, (Activity) context,holder.coverImage);
		// 0xAA666666 is ARGB: alpha 0xAA (170 of 255, about two-thirds opaque) over the gray
		// 0x666666.
		holder.hengtiao.setBackgroundColor(0xAA666666);	
		holder.hengtiao.setText(categoryInfo.chtitle);// 标题
		holder.cover_view_id.setOnClickListener(new ItemLayoutOnClickImpl(
				position, categoryList));
		return convertView;
	}

	class ViewHolder {
		public TextView tv;
		public ImageView coverImage;
		public RelativeLayout cover_view_id;
		public TextView hengtiao;
	}

	class ItemLayoutOnClickImpl implements OnClickListener {
		private int position;
		private ArrayList<CategoryDetailInfo> categoryDetailInfos;

		public ItemLayoutOnClickImpl(
				int position,
				ArrayList<CategoryDetailInfo> categoryDetailInfos) {
			this.position = position;
			this.categoryDetailInfos = categoryDetailInfos;
		}

		/**
		 * The item is read from the list at tap time, not at bind time, so if the list changes in
		 * place the tap uses whatever item now sits at that position.
		 */
		@Override
		public void onClick(View v) {
			CategoryDetailInfo detailInfo = categoryDetailInfos.get(position);
			String chlistaid = detailInfo.chlistaid;
			
			// An empty chlistaid selects the detail route; a null one would throw here.
			if (chlistaid.length() != 0) {
				Intent intent = new Intent();
				intent.setClass(CategoryAdapter.this.context, MusicRankActivity.class);
				// type is 1 only when the title equals "歌手" exactly; every other title, blanks
				// included, gets 2.
				if (detailInfo.chtitle.equals("歌手")) {
					intent.putExtra("type", 1);
				}else {
					intent.putExtra("type", 2);
				}
				intent.putExtra("curActivityName","首页");
				intent.putExtra("detailInfo", detailInfo);
				CategoryAdapter.this.context.startActivity(intent);
			} else {
				comicDao.deleteByMarkId(4);		//首先从数据库删除4
				Intent intent = new Intent();
				intent.putExtra("name", detailInfo.chtitle);
				intent.setClass(CategoryAdapter.this.context, CategoryDetailActivity.class);
				intent.putExtra("detailInfo", detailInfo);
				CategoryAdapter.this.context.startActivity(intent);
			}
		}

	}
}
