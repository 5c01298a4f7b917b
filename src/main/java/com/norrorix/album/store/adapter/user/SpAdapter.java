/*
 * Serves as the option list of a dialog that stands in for a spinner: each row shows one string
 * from the array. The row whose text equals the target TextView's current text shows a visible
 * check image. Tapping a row writes its string into that TextView, refreshes the marks and
 * dismisses the dialog.
 */
package com.norrorix.album.store.adapter.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;

/**
 * 模拟弹窗
 */
public class SpAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mArrs;
	private TextView mSp_Text;
	private AlertDialog mAlertDialog;
	
	public SpAdapter(Context context,TextView sp_text,AlertDialog alertDialog,String[] arrs) {
		this.mContext = context;
		this.mSp_Text = sp_text;
		this.mAlertDialog = alertDialog;
		this.mArrs = arrs;
	}
	
	@Override
	public int getCount() {
		return mArrs.length;
	}

	@Override
	public Object getItem(int position) {
		return mArrs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The check mark is found by comparing text, so two equal strings in the array would both be
	 * marked.
	 */
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String text = mArrs[position];
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_spinner_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(mArrs[position]);
		viewHolder.layout.setOnClickListener(new OnLayoutClickImpl(position));
		// INVISIBLE, not GONE, keeps the image's space, so the row text does not shift when the
		// mark moves.
		if(text.equals(mSp_Text.getText().toString())) {
			viewHolder.image.setVisibility(View.VISIBLE);
		}else {
			viewHolder.image.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * 布局的点击监听
	 */
	private class OnLayoutClickImpl implements android.view.View.OnClickListener{

		private int position;

		public OnLayoutClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The chosen string is written into the TextView first, so that a rebind compares
			// against the new value.
			mSp_Text.setText(mArrs[position]);
			notifyDataSetChanged();
			// The dialog reference is cleared after the first dismiss, so later taps only update
			// the text and marks.
			if(mAlertDialog!=null) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
		}		
	}

	class ViewHolder {
		public TextView title;
		public ImageView image;
		public RelativeLayout layout;
	}	
	
}
