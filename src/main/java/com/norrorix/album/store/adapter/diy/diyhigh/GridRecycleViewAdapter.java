/*
 * Shows a list of ActionInfo names in a RecyclerView, one text row each. A tap on a row reports
 * that row's position and the tapped view to the InterfaceActionChoose passed in. The adapter
 * itself keeps no choice state.
 */
package com.norrorix.album.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diyhigh.ActionInfo;
import com.norrorix.album.store.utils.diy.diyhigh.InterfaceActionChoose;

import java.util.ArrayList;

public class GridRecycleViewAdapter extends RecyclerView.Adapter<GridRecycleViewAdapter.MyViewHolder> {

	private ArrayList<ActionInfo> mList = new ArrayList<>();
	private Activity activity;
	private InterfaceActionChoose mActionChoose;
	
	/**
	 * The list passed in is used as the backing data directly, and the callback receives every row
	 * tap.
	 */
	public GridRecycleViewAdapter(ArrayList<ActionInfo> list, Activity activity,InterfaceActionChoose mActionChoose) {
		mList = list;
		this.activity = activity;
		this.mActionChoose = mActionChoose;
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		ActionInfo mActionInfo = new ActionInfo();
		mActionInfo = mList.get(position);
		String text = mActionInfo.name;
		vh.tv.setText(text);

		// The listener is created on each bind, so it holds the position this holder was last
		// bound at.
		vh.tvLayout.setOnClickListener(new VTLayoutListener(position));

	}


	@Override
	public GridRecycleViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_text_item, null));
	}

	class VTLayoutListener implements View.OnClickListener {
		private int position;

		public VTLayoutListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only the position and the tapped view are passed on; finding the matching ActionInfo
			// is up to the callback.
			mActionChoose.ActionDismess(position,v);
		}
	}

	/**
	 * Looks up the text view and its layout once, when the holder is created, so onBindViewHolder
	 * only sets text and a listener.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView tv;
		public RelativeLayout tvLayout;

		public MyViewHolder(View itemView) {
			super(itemView);
			tv = (TextView) itemView.findViewById(R.id.action_text);
			tvLayout = (RelativeLayout) itemView.findViewById(R.id.action_text_layout);
		}
	}

}
