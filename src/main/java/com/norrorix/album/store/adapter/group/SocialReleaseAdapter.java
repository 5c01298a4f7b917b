/*
 * Grid adapter that shows one fixed leading tile followed by one tile per photo, and lets the user
 * mark at most two photos while a counter label tracks the choice. getView binds each cell from
 * the PhotoInfo entries. A tap on a tile's choose icon goes to Imgchooselistener, which flips that
 * entry's mIsChoose flag, updates the static Num count and redraws the icon and overlay. setText
 * then writes the new count into the label. The mIsChoose flags in the list and Num are the shared
 * state and must stay in step.
 */
package com.norrorix.album.store.adapter.group;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.SocialReleaseClickFilter;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class SocialReleaseAdapter extends BaseAdapter{
    /**
     * Grid positions are shifted by one against this list, because cell 0 is the fixed first tile.
     */
    ArrayList<PhotoInfo> list = new ArrayList<>();
	Context context;
	/**
	 * Count of photos currently marked. It is static, so it is shared by every instance of this
	 * adapter and outlives any single one.
	 */
	static int Num = 0;
	TextView  tv_num;
	SocialReleaseClickFilter mFilter;
	public SocialReleaseAdapter(ArrayList<PhotoInfo> list, Context context,TextView textNum,SocialReleaseClickFilter filter) {
		this.list = list;
		this.context = context;
		this.tv_num = textNum;
		mFilter = filter;
	}

	@Override
	public int getCount() {
		// One extra cell for the fixed first tile: 3 photos give 4 cells, and an empty list still
		// shows the first tile.
		return list.size()+1;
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
		Viewholder holder;
		if (convertView == null) {
			holder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.socialrelease_item, null);
			holder.rl_manage = (RelativeLayout) convertView.findViewById(R.id.rl_manageGridView);
			holder.ll_firstitem = (LinearLayout) convertView.findViewById(R.id.ll_socialfirstitem);
			holder.img_item = (ImageView) convertView.findViewById(R.id.img_mana_item_social);
			holder.img_choose = (ImageView) convertView.findViewById(R.id.socialchooseimg);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// Runs on every bind, so recycled cells are sized too.
		setRelwH(holder.rl_manage); // 设置布局大小
		
		if (position == 0) {
			holder.img_item.setImageResource(R.mipmap.socialfirstitem);
			holder.ll_firstitem.setVisibility(View.VISIBLE);
		} else {
			// Cell 1 shows list.get(0), cell 2 shows list.get(1), and so on.
			PhotoInfo info = list.get(position-1);
			holder.ll_firstitem.setVisibility(View.GONE);
			// Clears whatever a recycled cell showed before.
			holder.img_item.setImageDrawable(null);
			// An mIsChoose value other than 0 or 1 leaves the icon and filter from the cell's
			// previous binding.
			if (info.mIsChoose == 0) {
				holder.img_choose.setImageResource(R.mipmap.ic_pictures_select_icon_unselected);
				holder.img_item.setColorFilter(null);
			} else if (info.mIsChoose == 1) {
				holder.img_choose.setImageResource( R.mipmap.ic_pictures_select_icon_selected);
				holder.img_item.setColorFilter(Color.parseColor("#77000000"));
			}
			synchronized (holder.img_item){
				new ImageViewAware(holder.img_item, false);
				holder.img_item.setBackgroundColor(context.getResources().getColor(R.color.color_normal_yellow));
			}

			// The listener gets the list index, not the grid position.
			holder.img_choose.setOnClickListener(new Imgchooselistener(position-1, holder));
		}
		return convertView;
	}
	class Viewholder {
		RelativeLayout rl_manage;
		LinearLayout ll_firstitem;// 第一个图片的ll
		ImageView img_item, img_choose;
	}
	private void setRelwH(RelativeLayout rel) {
		int width = Util.getScreenWidth(context);
		AbsListView.LayoutParams la = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// Three square cells per row with 42dp of total spacing. For example, if the screen is
		// 1080px and dip2px turns 42dp into 126px, each side is (1080-126)/3 = 318px.
		la.width = (width - Util.dip2px(context, 42)) / 3; // 设置图片自适应
		la.height = (width - Util.dip2px(context, 42)) / 3; // 设置图片自适应
		rel.setLayoutParams(la);
	}
	class Imgchooselistener implements View.OnClickListener {
		int position;
		Viewholder viewholder;
		public Imgchooselistener(int posi, Viewholder vh) {
			this.position = posi;
			this.viewholder = vh;
		}
		@Override
		public void onClick(View v) {
			 // When adding a photo, a third one is refused with a toast. The early return leaves
			 // the flag, Num and the label unchanged.
			 if(list.get(position).mIsChoose == 0){
				 if (Num == 2) {
					 Util.toastMessage(context, "两张图片不能再多啦");
					return;
				} 
				Num++;
				 list.get(position).mIsChoose = 1;
				viewholder.img_choose.setImageResource( R.mipmap.ic_pictures_select_icon_selected);
				viewholder.img_item.setColorFilter(Color.parseColor("#77000000"));
			 } else {
				 Num--;
				 list.get(position).mIsChoose = 0;
				viewholder.img_choose.setImageResource( R.mipmap.ic_pictures_select_icon_unselected);
				 viewholder.img_item.setColorFilter(null);
			}
			 // Refreshes the label after each accepted toggle.
			 setText();
		}
	}
	private void setText() {
		tv_num.setText("发布内容需添加2张主题照片("+ Num +")");
	}
}
