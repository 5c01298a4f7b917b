/*
 * Shows photos as a square grid, three per row, and starts cropping for positions whose template
 * entry allows it. dataList is indexed in step with mlist: a matching entry with clipping 1 shows
 * the replace overlay and makes the cell clickable. On click, the photo at mSecondPath is loaded,
 * saved into the scenephoto folder of the file cache, and DiyImageCropActivity is opened with that
 * file and the original photo path.
 */
package com.norrorix.album.store.adapter.diy.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.DiyImageCropActivity;
import com.norrorix.album.store.a.diy.media.photo.PhotoPreviewAndClipActivity;
import com.norrorix.album.store.bean.TemplateDetialData;
import com.norrorix.album.store.bean.diy.ImageInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AllphotoGridViewAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<PhotoInfo> mlist;
	/**
	 * Stored by the constructor, but nothing in this adapter reads it.
	 */
	boolean needClip;
	ArrayList<TemplateDetialData> dataList = new ArrayList<TemplateDetialData>();
	/**
	 * Built once when the first row is inflated and then shared by every cell.
	 */
	AbsListView.LayoutParams la;
	
	
	public AllphotoGridViewAdapter(Context context, ArrayList<PhotoInfo> list,boolean needclip,ArrayList<TemplateDetialData> datalist){
		this.mContext = context;
		this.mlist = list;
		this.needClip = needclip;
		this.dataList = datalist;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.allphotogv_item, null);
			holder.rel_all = (RelativeLayout) convertView
					.findViewById(R.id.rel_all);
			holder.rel_replace = (RelativeLayout) convertView
					.findViewById(R.id.rel_replace);
			holder.img = (ImageView) convertView.findViewById(R.id.img_item);
			convertView.setTag(holder);
			
			setRelwH();
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//场景替换
		if(dataList.size() > position && dataList.get(position).getClipping() == 1){
			holder.rel_replace.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the overlay's space in the layout, unlike GONE.
			holder.rel_replace.setVisibility(View.INVISIBLE);
		}
		
		if(la != null){
			holder.rel_all.setLayoutParams(la);
		}
				
		//点击进入裁剪
		holder.rel_all.setOnClickListener(new ClipClicklistener(position));
		
		// Images skip the memory cache but use the disc cache; a fresh options object is built on
		// every bind.
		DisplayImageOptions options = new DisplayImageOptions.Builder() 
		    .cacheInMemory(false) //设置下载的图片是否缓存在内存中 
		    .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中 
		    .build(); 
		
		ImageLoader.getInstance().displayImage("file://" + mlist.get(position).mSecondPath, holder.img,options);
		
		
		return convertView;
	}
	
	private void setRelwH(){
		// Cell side is (screen width - 8dp) / 3; e.g. 1080 px wide and 24 px for 8dp gives (1080 -
		// 24) / 3 = 352 px.
		int width = Util.getScreenWidth(mContext);
		la = new  AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		la.width =(width - Util.dip2px(mContext, 8)) /3;
		la.height = (width - Util.dip2px(mContext, 8)) /3;
		
	}
	
	class ClipClicklistener implements View.OnClickListener {
		
		int mposition;
		
		public ClipClicklistener(int position){
			mposition = position;
		}
		
		@Override
		public void onClick(View v) {
			// Same check as the overlay, so a click does nothing unless the overlay shows.
			if(dataList.size() > mposition && dataList.get(mposition).getClipping() == 1){
				// The preview activity keeps this position; this throws if getInstance returns
				// null.
				PhotoPreviewAndClipActivity.getInstance().setPosition(mposition);
				DisplayImageOptions options = new DisplayImageOptions.Builder() 
				    .cacheInMemory(false) //设置下载的图片是否缓存在内存中 
				    .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中 
				    .build(); 
				// The load is synchronous, so the click waits until the bitmap is decoded before
				// saving it.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + mlist.get(mposition).mSecondPath, options); //同步加载
				// The saved file's name is passed on as "filename", and the folder itself as
				// "filepath".
				String filename = PhotoFileCopyUtils.getIntance().savePicInLocal(bitmap, FileCache.getIntance().getfilepath(mContext)
						+"scenephoto/", "", 1);
				String filepath = FileCache.getIntance().getfilepath(mContext)
						+"scenephoto/";
				
				ImageInfo img = new ImageInfo();
				// Tells the crop screen to clip with the template's clip type.
				img.mClipping = 1;
				img.mClippingType = dataList.get(mposition).getCliptype();
				Intent intent = new Intent(mContext,DiyImageCropActivity.class);
				intent.putExtra("filepath", filepath);
				intent.putExtra("filename", filename);
				// "yfilepath" carries the source photo path, separate from the saved copy.
				intent.putExtra("yfilepath", mlist.get(mposition).mPhotoPath);
				intent.putExtra("imageinfo", img);
				mContext.startActivity(intent);
				
				
			}
			
		}
	}
	
	
	class ViewHolder{
		RelativeLayout rel_all;
		RelativeLayout rel_replace;
		ImageView img;
		
	}

}
