/*
 * Shows locally saved widgets as images and lets the user delete one by long-pressing it. Each
 * string in the list becomes an image path according to type: 3 is a folder under unit/mlabel, 1
 * and 2 go through WidgetClassifyHelper's local path, and 4 is already a full path. A long press
 * sets up a confirmation dialog whose positive button removes the widget's files or data for that
 * same type. The row is then removed from the list and the RecyclerView is notified.
 */
package com.norrorix.album.store.adapter.diy.diyhigh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.diy.diyhigh.WidgetClassifyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/* 本地保存的控件Adapter*/
@SuppressLint("InflateParams")
public class LoicalCartoonRecycleAdapter extends
		RecyclerView.Adapter<LoicalCartoonRecycleAdapter.MyViewHolder> {

	/**
	 * Replaced by the constructor's list, which this adapter then changes on delete, so the
	 * caller's list shrinks too.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private Context mContext;
	/**
	 * Selects the path scheme for both binding and deletion; values outside 1 to 4 bind an empty
	 * path and drop the row without touching any file.
	 */
	private int type;
	private String mCOMIC_FILE;
	private String mLABELDATA_SO;
	private String mTEXTLABELDATA_SO;
	private DisplayImageOptions options;

	public LoicalCartoonRecycleAdapter(ArrayList<String> list, Context mContext,
			int type) {
		this.list = list;
		this.mContext = mContext;
		this.type = type;
		this.mCOMIC_FILE = ConstansInfo.getCOMIC_FILE(mContext);
		this.mLABELDATA_SO = ConstansInfo.getLABELDATA_SO(mContext);
		this.mTEXTLABELDATA_SO = ConstansInfo.getTEXTLABELDATA_SO(mContext);

		// Built once and shared by every bind.
		options = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.jm_image_bg_default, true, true, false,
				ImageScaleType.IN_SAMPLE_INT,0);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		String path = "";
		if (type == 3) {
			// For example, the name abc gives mCOMIC_FILE + unit/mlabel/abc/m.
			path = mCOMIC_FILE + "unit/mlabel/"
					+ list.get(position) +"/m";
		} else if (type == 1 || type == 2) {
			path = mCOMIC_FILE
					+ WidgetClassifyHelper.getInstent().getLocialPath(
							list.get(position));
		}else if(type == 4){
			path = list.get(position);
		}

		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), holder.pic, options);
		System.out.println("flish item : " + position);
		// Keeps the holder rather than the position, so deletion uses the holder's current adapter
		// position after earlier removals.
		holder.pic.setOnLongClickListener(new WidgetLongClick(holder));
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(
				R.layout.layout_single_pic, null));
	}

	/* 删除当前位置的控件 */
	private void delWidget(MyViewHolder holder) {
		System.out.println("position = " + holder.getAdapterPosition());
		// Starts true, so types 3 and 4 always drop the row; only types 1 and 2 can keep it, when
		// delWidget reports failure.
		boolean isdel = true;
		if (type == 3) {
			FileHelper
					.getIntance()
					.deleteTemp(
							mCOMIC_FILE + "unit/mlabel/"
									+ list.get(holder.getAdapterPosition()));
		} else if (type == 2 || type == 1) {
			String name = WidgetClassifyHelper.getInstent().getLocialPath(
					list.get(holder.getAdapterPosition()));
			// Type 1 widgets are removed from the label data file, and type 2 widgets from the
			// text label data file.
			String s = type == 1 ? mLABELDATA_SO : mTEXTLABELDATA_SO;
			isdel = WidgetClassifyHelper.getInstent().delWidget(s, name);
		}else if(type == 4){
			FileHelper.getIntance().deleteTemp(list.get(holder.getAdapterPosition()));
			// Type 4 removes both the image file and a companion file named with .so appended.
			FileHelper.getIntance().deleteTemp(list.get(holder.getAdapterPosition())+".so");
		}
		if (isdel) {
			list.remove(holder.getAdapterPosition());
			notifyItemRemoved(holder.getAdapterPosition());
		}
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView pic;

		public MyViewHolder(View itemView) {
			super(itemView);
			pic = (ImageView) itemView.findViewById(R.id.pic);
		}
	}

	class WidgetLongClick implements View.OnLongClickListener {

		private MyViewHolder holder;

		public WidgetLongClick(MyViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public boolean onLongClick(View v) {
			final NormalDialog mDialog = new NormalDialog(
					(Activity) mContext);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setTitle(R.string.jm_prompt_tips_str);
			mDialog.setMessage("是否删除当前控件？");
			mDialog.setPositiveButton(R.string.jm_sure_str,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							delWidget(holder);
						}
					});
			mDialog.setNegativeButton(R.string.jm_cancel_str,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
			// Returning true consumes the long press, so no click is also delivered.
			return true;
		}

	}

}
