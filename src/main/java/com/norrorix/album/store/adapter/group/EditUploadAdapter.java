/*
 * Shows the entries of a release list that have viewtype 0 as square thumbnails, and tracks one
 * chosen photo through each PhotoInfo's mIsChoose flag (1 means chosen). The static
 * currentPosition holds the index of the last choice. Each change is reported to the
 * GetFaceImgFilter with the chosen file name, or with an empty string when the choice is cleared.
 * The constructor chooses the first photo, and clicks rebind the grid through
 * notifyDataSetChanged.
 */
package com.norrorix.album.store.adapter.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.bean.group.MyReleaseInfo;
import com.norrorix.album.store.utils.BitmapDecodeUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.GetFaceImgFilter;

import java.util.ArrayList;

public class EditUploadAdapter extends BaseAdapter {

	private ArrayList<PhotoInfo> mList;
	private Context mContext;

	/**
	 * Static, so every instance shares one index. The constructor resets it to 0 to match its
	 * choice of the first photo.
	 */
	static int currentPosition = 0;

	GetFaceImgFilter mFilter;

	public EditUploadAdapter(Context context,
			ArrayList<MyReleaseInfo> albumList, GetFaceImgFilter customFilter) {
		mList = new ArrayList<PhotoInfo>();
		mContext = context;

		currentPosition = 0;

		mFilter = customFilter;

		int imgwidth = Util.getScreenWidth(mContext);
		// Each cell is a third of the screen width after 40dp is taken off. For example, on a
		// 1080px screen where 40dp converts to 120px, the cell is (1080 - 120) / 3 = 320px.
		this.imgwidth = (imgwidth - Util.dip2px(mContext, 40)) / 3;

		for (int i = 0; i < albumList.size(); i++) {
			if (albumList.get(i).viewtype == 0) {
				PhotoInfo info = new PhotoInfo();
				info.mPhotoPath = albumList.get(i).imgpath;
				info.mIsChoose = 0;
				info.mFileName = albumList.get(i).imgname;
				mList.add(info);
			}

		}

		// 第一次进来的时候选择第一张图片
		mList.get(0).mIsChoose = 1;
		mFilter.getFaceimg(mList.get(0).mFileName);

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int imgwidth = 0;

	AbsListView.LayoutParams layoutParams;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.editupload_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img_item);
			holder.img_red = (ImageView) convertView
					.findViewById(R.id.imgselected);

			holder.rel_back = (RelativeLayout) convertView
					.findViewById(R.id.rel_edititem);

			convertView.setTag(holder);

			// A single LayoutParams built from imgwidth is shared by every inflated cell.
			if (layoutParams == null) {
				layoutParams = new AbsListView.LayoutParams(imgwidth, imgwidth);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (layoutParams != null) {
			holder.rel_back.setLayoutParams(layoutParams);
		}

		// Each bind decodes the picture again at the cell size, on the calling thread.
		Bitmap bitmap = BitmapDecodeUtil.getScaledPicture(mContext,
				mList.get(position).mPhotoPath, imgwidth, imgwidth);

		holder.img.setImageBitmap(bitmap);
		holder.img.setOnClickListener(new PhotoClickListener(position, holder));

		// A chosen photo gets a translucent dark overlay and the visible marker. The else branch
		// clears both, because a recycled view may still carry them.
		if (mList.get(position).mIsChoose == 1) {
			holder.img.setColorFilter(Color.parseColor("#77000000"));
			holder.img_red.setVisibility(View.VISIBLE);
		} else {
			holder.img.setColorFilter(null);
			holder.img_red.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class PhotoClickListener implements android.view.View.OnClickListener {
		int mposition;
		ViewHolder holder;

		public PhotoClickListener(int position, ViewHolder d) {
			mposition = position;
			holder = d;
		}

		@Override
		public void onClick(View v) {
			v.requestFocus();
			// Choosing an unchosen photo clears the flag at currentPosition first. Tapping the
			// chosen photo only clears it and reports an empty name, and currentPosition keeps the
			// old index.
			if (mList.get(mposition).mIsChoose == 0) {
				mList.get(currentPosition).mIsChoose = 0;
				mList.get(mposition).mIsChoose = 1;
				currentPosition = mposition;
				mFilter.getFaceimg(mList.get(mposition).mFileName);
			} else {
				mList.get(mposition).mIsChoose = 0;
				mFilter.getFaceimg("");
			}

			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView img, img_red;

		RelativeLayout rel_back;

	}

}
