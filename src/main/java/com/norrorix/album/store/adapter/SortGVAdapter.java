/*
 * Backs a draggable grid of image URLs labelled by scene number, with a delete badge on each cell.
 * getView sizes each new cell to a third of the screen width less 30dp, loads the image with Glide
 * and attaches a badge whose clicks report the cell's position to an OnAdapterItemClicklistener.
 * As a DragGridListener the adapter lets the DragGridView reorder the list in place through
 * reorderItems and hide one cell through setHideItem, and getList returns that same list so the
 * caller sees the new order. The scroll callbacks do nothing.
 */
package com.norrorix.album.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.view.BadgeView;
import com.norrorix.album.store.view.dragGridView.DragGridListener;
import com.norrorix.album.store.view.dragGridView.DragGridView;

import java.util.ArrayList;
import java.util.Collections;

public class SortGVAdapter extends BaseAdapter implements AbsListView.OnScrollListener, DragGridListener{
	
	ArrayList<String> list = new ArrayList<String>();
	Context context;
	DragGridView mGridView;
	private OnAdapterItemClicklistener clicklistener = null; 
	/**
	 * -1 matches no position, so every cell is visible until setHideItem names one.
	 */
	int mHidePosition = -1;
	ImageView img_item;
	TextView  text_scene;
	public SortGVAdapter(ArrayList<String> list, Context context, DragGridView gridView) {
		super();
		this.list = list;
		this.context = context;
		mGridView = gridView;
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
	/**
	 * Static, so the width computed by one adapter is shared by all; it stays 0 until setRelwH has
	 * run, and addBadgeView sizes badges from it.
	 */
	static int itemWidth;
	@Override
	public synchronized View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sortordelete_item, null);
			vh.img_item = (ImageView)convertView.findViewById(R.id.img_sort_item);
			vh.text_scene = (TextView)convertView.findViewById(R.id.scene_index_sort);
			vh.rel_sort = (RelativeLayout)convertView.findViewById(R.id.rl_sort);
			AbsListView.LayoutParams las = (AbsListView.LayoutParams)vh.rel_sort.getLayoutParams();
			// A view inflated with a null parent normally has no layout params, so new cells get
			// their fixed size here; a cell that already has params keeps them.
			if(las == null){
				setRelwH(vh.rel_sort);
			}
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		Glide.with(context).load(list.get(position)).into(vh.img_item);
		vh.img_item.setAlpha(0.8f);
		addBadgeView(vh.img_item, position);
		// Labels are 1-based: position 0 shows scene 1.
		vh.text_scene.setText("场景"+(position+1));
		vh.text_scene.setTextSize(15);
		// The hidden cell keeps its slot in the layout but is drawn invisible, and every other
		// bind resets visibility so a recycled view does not stay hidden.
		if(position == mHidePosition){
			convertView.setVisibility(View.INVISIBLE);
		}else{
			convertView.setVisibility(View.VISIBLE);
		}
		vh.rel_sort.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mGridView.setItemOnLongClickListener();
				// Returning false leaves the long click unconsumed after notifying the grid.
				return false;
			}
		});
		return convertView;
		
	}
	
	private void setRelwH(RelativeLayout rel){
		int width = Util.getScreenWidth(context);
		AbsListView.LayoutParams la = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// Three columns share the screen width less 30dp; e.g. a 1080px screen where 30dp is 90px
		// gives (1080 - 90) / 3 = 330px square cells.
		la.width = (width-Util.dip2px(context, 30))/3;
		la.height = (width-Util.dip2px(context, 30))/3;
		rel.setLayoutParams(la);
		itemWidth = la.width;
	}
	
	private class ViewHolder{
		RelativeLayout rel_sort;
		ImageView img_item;
		TextView text_scene;
	}
	
	private void addBadgeView(View view,final int position){
    	BadgeView badge = new BadgeView(context, view);
    	badge.setBackgroundResource(R.mipmap.deleteitem);
	    badge.setgravityTOPRIGHT();
	    badge.setBadgeMargin(0, 0);
	    // The badge side is an eighth of the cell width, so a 330px cell gets a 41px badge by
	    // integer division.
	    badge.setWH(itemWidth/8, itemWidth/8);
	    badge.toggle();
	    // The position is stored on the badge and read back on click, so the listener receives the
	    // position from the most recent bind.
	    badge.setTag(position);
	    badge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clicklistener!=null){
					clicklistener.onItemClicklistener(v, (Integer)v.getTag());
				}
			}
	    });
	}
	
	public void setOnItemclicklistener(OnAdapterItemClicklistener clicklistener){
		this.clicklistener = clicklistener;
	}
	public interface OnAdapterItemClicklistener{
		public void onItemClicklistener(View view,int position);
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Moving an item shifts those between old and new by one; e.g. [A,B,C,D] with 1 to 3 swaps
		// (1,2) then (2,3), giving [A,C,D,B], and the saved item is then written at newPosition.
		String newurl = list.get(oldPosition);
		if(oldPosition < newPosition){
			for(int i =oldPosition;i<newPosition;i++){
				Collections.swap(list, i, i+1);   //交换两个数据的位置
			}
		}else if(oldPosition > newPosition){
			for(int i =oldPosition;i>newPosition;i--){
				Collections.swap(list, i, i-1);
			}
		}
		list.set(newPosition, newurl);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		// Refreshing makes getView redraw every visible cell against the new hidden position.
		notifyDataSetChanged();
	}
	
	public ArrayList<String> getList() {
		return list;
	}

}
