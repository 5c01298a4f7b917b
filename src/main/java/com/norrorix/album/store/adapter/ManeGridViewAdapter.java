/*
 * Feeds a grid whose first cell is a fixed leading tile and whose other cells show the list's
 * images, with the cell at position n labelled "场景" plus n. Every cell is square, one third of the
 * screen width less 60 pixels.
 */
package com.norrorix.album.store.adapter;

import android.content.Context;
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
import com.norrorix.album.store.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class ManeGridViewAdapter extends BaseAdapter {
	
	ArrayList<String> list;
	Context context;

	public ManeGridViewAdapter(ArrayList<String> list,Context context){
		
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		// One extra cell for the leading tile, so an empty list still shows a single cell.
		return list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no image; every other position maps to list index position - 1.
		return position == 0 ? null : list.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not used, so no state carries
		// over between cells.
		View view = LayoutInflater.from(context).inflate(R.layout.managridview_item, null);
		RelativeLayout rl_manage = (RelativeLayout) view.findViewById(R.id.rl_manageGridView);
		LinearLayout ll_firstitem = (LinearLayout)view.findViewById(R.id.ll_firstitem);
		ImageView img_item = (ImageView) view.findViewById(R.id.img_mana_item);
		TextView text_scene = (TextView)view.findViewById(R.id.scene_index);
		setRelwH(rl_manage);
		if(position == 0){
			rl_manage.setBackgroundResource(R.drawable.corner_manetemp);
			ll_firstitem.setVisibility(View.VISIBLE);
		}else{
			synchronized (img_item) {
				ImageAware imagea = new ImageViewAware(img_item, false);
				// Position 1 shows list element 0 and is labelled 场景1.
				ImageLoader.getInstance().displayImage(list.get(position-1), imagea);
				img_item.setAlpha(0.8f);
				text_scene.setText("场景"+position);
				text_scene.setTextSize(15);
			}
		}
		return view;
	}
/**
 * 设置item的宽度和高度
 * 
 * rel
 */
private void setRelwH(RelativeLayout rel){
    //1、先获取屏幕的宽度
	int width = Util.getScreenWidth(context);
    //2、创建一个布局参数
	AbsListView.LayoutParams la = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
    //3、算出每个条目的宽高为(屏幕宽度-60)的三分之一
	la.width  = (width-60)/3;
	// On a screen 1080 pixels wide each side is (1080 - 60) / 3 = 340 pixels.
	la.height = (width-60)/3;
    //4、让条目的布局参数等于创建的布局参数
	rel.setLayoutParams(la);
}
}
