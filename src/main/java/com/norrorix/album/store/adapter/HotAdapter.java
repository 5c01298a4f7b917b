/*
 * Backs a list of comic posts, turning each Comic into a row with a cover image sized to half the
 * screen width, the poster's avatar and name, and a support count. getView reuses rows through
 * ViewHolder tags and skips reloading images whose URL is already on the view's tag. Tapping the
 * name, avatar or cover records the row in mCurrentPosition before opening another screen, so a
 * later notifySupportData call can swap that row's Comic and redraw. The constructor stores itself
 * in the static mIntance, so other code can reach the latest adapter through getIntance.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HotChapterDetailActivity;
import com.norrorix.album.store.a.UserListActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class HotAdapter extends BaseAdapter {
	private ArrayList<Comic> mComicList = new ArrayList<>();
	private Context mContext;
	public String mMladdress = "";
	
	private int mTYPE_F;
	private DisplayMetrics dm;
	/**
	 * Half the screen width in pixels; every cover gets this width, and cover heights are scaled
	 * from it.
	 */
	private int mYwidth;
	/**
	 * Holds the most recently constructed adapter; each new HotAdapter overwrites it.
	 */
	public static HotAdapter mIntance;

	/**
	 * Set by the name, avatar and cover taps, and reset to -1 once notifySupportData has used it.
	 */
	private int mCurrentPosition=-1;//当前操作点
	private DisplayImageOptions mCoverOptions;
	private DisplayImageOptions mUserOptions;
	
	/**
	 * The list is kept by reference, so the caller's later changes show up after
	 * notifyDataSetChanged; covers and avatars get separate display options that fall back to
	 * different placeholder images.
	 */
	public HotAdapter(Context context, ArrayList<Comic> comicList, String mladdress) {
		mIntance = this;
		this.mContext = context;
		this.mComicList = comicList;
		mMladdress = mladdress;
		mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 280);
		mUserOptions =  ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 280);
		// 获取屏幕宽高
		dm = context.getResources().getDisplayMetrics();
		mYwidth = dm.widthPixels / 2;
	}
	
	/**
	 * Returns null until the first adapter has been constructed.
	 */
	public static HotAdapter getIntance(){
		return mIntance;
	}
	
	/**
	 * Replaces the Comic at the last tapped row and redraws. It does nothing when no row is
	 * pending (-1), the list is empty or there is no context. Resetting to -1 keeps a second call
	 * from overwriting the same row again.
	 */
	public void notifySupportData(int imgflag,Comic comic)
	{
		if(mCurrentPosition!=-1&&mComicList.size()>0&&mContext!=null)
		{
			mComicList.set(mCurrentPosition, comic);
			mCurrentPosition=-1;
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return mComicList.size();
	}

	public Object getItem(int position) {
		return mComicList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every position reports mTYPE_F, so the type test in getView always passes and each row
	 * inflates infos_list.
	 */
	public int getItemViewType(int position) {
		return mTYPE_F;
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Comic comic = mComicList.get(position);

		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			int type = getItemViewType(position);
			if (type == mTYPE_F) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.infos_list, null);
				// 点赞
				vh.praLayout = (RelativeLayout) convertView.findViewById(R.id.pralayout);
				vh.praCountTextView = (TextView) convertView.findViewById(R.id.praCountTextView);

				// 评论
				vh.intanceLayout = (LinearLayout) convertView.findViewById(R.id.intancelayout);
				vh.intanceTextView = (TextView) convertView.findViewById(R.id.intanceTextView);
			}
			vh.coverImageView = ((ImageView) convertView.findViewById(R.id.coverImageView));
			vh.userImageView = ((CircleImageView) convertView.findViewById(R.id.userImageView));
			vh.usernameTextView = ((TextView) convertView.findViewById(R.id.usernameTextView));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The tag holds the URL currently shown, so a recycled row with the same URL keeps its
		// image and size without a reload; fullcoverimg must be non-null for this equals call.
		if (!comic.fullcoverimg.equals(vh.coverImageView.getTag())) {
			vh.coverImageView.setTag(comic.fullcoverimg);

			LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) vh.coverImageView.getLayoutParams();
			temp.width = mYwidth;
			// The height keeps the cover's aspect ratio: with mYwidth 540 and a 600x900 cover,
			// 540*900/600 = 810. A zero dimension falls back to 1.5 times the width (also 810
			// here) and avoids dividing by zero.
			if(comic.coverimgheight!=0&&comic.coverimgwidth!=0)
			{
				temp.height =mYwidth*comic.coverimgheight/comic.coverimgwidth;
			}else
			{
				temp.height = (int) (mYwidth*1.5);
			}
			vh.coverImageView.setLayoutParams(temp);
			
			// Clears any image left from the recycled row before the asynchronous load starts.
			vh.coverImageView.setImageResource(R.drawable.jm_image_bg_default);
			ImageLoader.getInstance().displayImage(comic.fullcoverimg, vh.coverImageView, mCoverOptions,new SimpleImageLoaderImpl());
		}

		if (!comic.avatarimgurl.equals(vh.userImageView.getTag())) {
			vh.userImageView.setTag(comic.avatarimgurl);
			// An empty URL, or one ending in a slash, gets the bundled circle image through the
			// loader's drawable scheme, still using the avatar options.
			if (comic.avatarimgurl.endsWith("/") || comic.avatarimgurl.length() <= 0) {
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), vh.userImageView,mUserOptions);
			} else {
				ImageLoader.getInstance().displayImage(comic.avatarimgurl, vh.userImageView,mUserOptions);
			}
		}
		vh.usernameTextView.setText(comic.username);
		vh.usernameTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FastClickUtil.isFastDoubleClick()) {
					return;
				}
				// Remembers the row so that a later notifySupportData call updates this entry.
				mCurrentPosition=position;
				// 跳转到用户的专辑页
				CommonHelper.getIntance().intentToHotUserActivity(mContext, comic.uid);
			}
		});
		vh.userImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FastClickUtil.isFastDoubleClick()) {
					return;
				}
				mCurrentPosition=position;
				// 跳转到用户的专辑页
				CommonHelper.getIntance().intentToHotUserActivity(mContext, comic.uid);
			}
		});
		vh.coverImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FastClickUtil.isFastDoubleClick()) {
					return;
				}
				mCurrentPosition=position;
				// 跳转到详情页
				Intent intent = new Intent(mContext, HotChapterDetailActivity.class);
				intent.putExtra("chapterid", comic.chapterid);
				intent.putExtra("title", comic.title);
				// The cast after this call requires mContext to be an Activity; any other Context
				// throws ClassCastException.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// 点赞层里显示的点赞数目
		vh.praCountTextView.setText(String.valueOf(comic.supportcount));
		// The comment block is always hidden for these rows.
		vh.intanceLayout.setVisibility(View.GONE);

		// Opens UserListActivity with type 3 plus the post's chapter id and title; unlike the
		// other taps, it neither checks for a fast double click nor sets mCurrentPosition.
		vh.praLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到点赞列表
				Intent intent = new Intent(mContext, UserListActivity.class);
				intent.putExtra("title", comic.title);
				intent.putExtra("type", 3);
				intent.putExtra("chapterid", comic.chapterid);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views in the convertView tag; only the fields looked up in getView are
	 * filled.
	 */
	public class ViewHolder {
		public ImageView coverImageView;
		public CircleImageView userImageView;
		public TextView usernameTextView;
		public RelativeLayout praLayout;
		public TextView praCountTextView;
		public RelativeLayout shareLayout;
		public TextView shareCountTextView;
		public LinearLayout intanceLayout;
		public TextView intanceTextView;
		public TextView watchCountTextView;

	}
	/**
	 * Once a cover arrives, resizes its view to the bitmap's real aspect ratio, capped at the full
	 * screen width.
	 */
	private class SimpleImageLoaderImpl extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			if (loadedImage != null) {
				//设置宽，高
				int bmpWidth = loadedImage.getWidth();
				int bmpHeight = loadedImage.getHeight();
				LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				temp.width = mYwidth;
				// Example: with mYwidth 540, a 400x1200 bitmap gives 540*1200/400 = 1620, which is
				// capped to 1080 on a screen 1080 pixels wide.
				int mheight =mYwidth*bmpHeight/bmpWidth;
				if(mheight>dm.widthPixels)
				{
					mheight = dm.widthPixels;
				}
				temp.height = mheight;
				imageView.setLayoutParams(temp);
			}
			// Still hands off to the base listener after resizing.
			super.onLoadingComplete(imageUri, view, loadedImage);
		}
	}

}
