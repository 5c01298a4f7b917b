/*
 * Fills a grid with images that Glide loads from the given list of strings, each drawn through
 * GlideRoundTransform with 10 and a 1000 ms cross-fade. The type passed in picks the cell layout:
 * 1 uses gridviewcoo_item and any other value uses gridviewper_item. setRelwH sizes every cell to
 * half the screen width less a margin, at a 2:1 width-to-height ratio.
 */
package com.norrorix.album.store.adapter.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.view.GlideRoundTransform;

import java.util.ArrayList;

public class MediaGVAdapter extends BaseAdapter {
	private ArrayList<String> list = new ArrayList<String>();
	private int type = 0;

	private Context mcontext;

	public MediaGVAdapter(int type, Context context,ArrayList<String> list) {
		this.type = type;
		this.mcontext = context;
		this.list = list;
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
	public View getView(int position, View convertview, ViewGroup parent) {
		// A new cell is inflated on every call; convertview is not reused.
		View view;
		if (type == 1) {// 协调
			view = LayoutInflater.from(mcontext).inflate(
					R.layout.gridviewcoo_item, null);
			ConstansInfo.setContext(mcontext);
			ImageView img_coo = (ImageView) view
					.findViewById(R.id.img_gridview_coo);

			RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.rl_coo);

			setRelwH(rel);
			if (list != null){
				Glide.with(mcontext)
						.load(list.get(position))
						.transform(new GlideRoundTransform(mcontext, 10))
						.crossFade(1000)
						.into(img_coo);
			}

		} else {
			view = LayoutInflater.from(mcontext).inflate(
					R.layout.gridviewper_item, null);
			ImageView img_per = (ImageView) view
					.findViewById(R.id.img_gridview_per);

			RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.ll_per);

			 setRelwH(rel);
			if (list != null)
				Glide.with(mcontext)
						.load(list.get(position))
						.transform(new GlideRoundTransform(mcontext, 10))
						.crossFade(1000)
						.into(img_per);
		}
		return view;
	}

	private void setRelwH(RelativeLayout rel) {
		int with = Util.getScreenWidth(mcontext);
		AbsListView.LayoutParams la = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);

		// Width is half of the screen width less 30 dp, and height is half that width; on a 1080
		// px screen where 30 dp is 90 px, integer division gives a cell of 495 by 247 px.
		la.width = (with - Util.dip2px(mcontext, 30.0F)) / 2;
		la.height = la.width / 2;
		rel.setLayoutParams(la);
	}

}
