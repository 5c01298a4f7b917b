/*
 * Builds Universal Image Loader display options and supplies two load listeners that resize an
 * ImageView once its bitmap arrives. Both set the view width to a fixed value, derive the height
 * from the bitmap's aspect ratio, and double a threshold when the height falls under it; the
 * detail listener also caps the height and narrows the width to match.
 */
package com.norrorix.album.store.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoadUtil {
	public static ImageLoadUtil intance;

	public static ImageLoadUtil getIntance() {
		if (intance == null) {
			intance = new ImageLoadUtil();
		}
		return intance;
	}

	/**
	 * One drawable serves as loading, failure and empty-URI placeholder. By the code, isCache
	 * drives memory caching and memoryCache drives disk caching; RGB_565 decodes without alpha.
	 */
	public DisplayImageOptions initImgOptinos(int drawable,boolean isCache,boolean memoryCache,boolean isEx,ImageScaleType scaleType,int showtime){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(drawable) // 设置图片在下载期间显示的图片
        .showImageOnFail(drawable) // 设置图片加载或解码出错时显示的图片
        .cacheInMemory(isCache) // 设置下载的图片是否缓存在内存中
        .cacheOnDisk(memoryCache) // 设置下载的图片是否缓存在SD卡中
        .decodingOptions(new BitmapFactory.Options())
        .considerExifParams(isEx) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
        .imageScaleType(scaleType) // 设置图片以如何的编码方式显示
        .showImageForEmptyUri(drawable)
        .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build();
		return options;
	}

	//按固定宽度和原图比例设置图片高度
	public static class ImageOnLoadImpl implements ImageLoadingListener {
		/**
		 * ywidth is the width forced on the view; cirwidth is the minimum height.
		 */
		private int ywidth,cirwidth;//欲设置图片width与critical_width临界值比较

		public ImageOnLoadImpl(int ywidth,int cirwidth){
			this.ywidth = ywidth;
			this.cirwidth = cirwidth;
		}
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
		}

		//当图片加载并显示后
		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			// Expects an ImageView whose layout params are RelativeLayout.LayoutParams; any other
			// type throws ClassCastException on these casts.
			ImageView imageView = (ImageView) view;
			//获取加载好图片的正常width,height
			int w = loadedImage.getWidth();
			int h = loadedImage.getHeight();
			//自定义设置图片的width = ywidth
			//根据图片原大小设置其对应的height,设置imageView的width,heigth,LayoutParams
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = ywidth;
			//加载的图片太小需要放大到临界值进行显示
			int newheight = h*ywidth/w;
			if(newheight<cirwidth){
				newheight = 2*cirwidth;
			}
			params.height = newheight;
			imageView.setLayoutParams(params);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	/**
	 * 详情页面专用卡通形象加载
	 *
	 * 1. 加载图片的高度太小
	 * 2. 加载图片的高度太大
	 */
	public static class DetailImageOnLoadImpl extends SimpleImageLoadingListener {
		private int ywidth,cirwidth,maxheight;

		/**
		 * Width fills the screen, the threshold is 40dp and the cap is screen height minus 202dp;
		 * at density 2 on a 720x1280 screen that is width 720, threshold 80 and cap 876.
		 */
		public DetailImageOnLoadImpl(DisplayMetrics dm){
			ywidth = dm.widthPixels;
			cirwidth = (int) (40*dm.density);//临界值
			maxheight = dm.heightPixels-(int) (202*dm.density);//最大高度为屏幕高度减去202dp
		}

		/**
		 * 当图片加载并显示后，设置其Image的width,height
		 * @param imageUri
		 * @param view
		 * @param loadedImage
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			ImageView imageView = (ImageView) view;
			//获取加载好图片的正常width,height
			int w = loadedImage.getWidth();
			int h = loadedImage.getHeight();
			//自定义设置图片的width = ywidth
			//根据图片原大小设置其对应的height,设置imageView的width,heigth,LayoutParams
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = ywidth;
			//加载的图片太小需要放大到临界值进行显示，太高则限制为最大高度
			int newheight = h*ywidth/w;
			if(newheight<cirwidth){
				newheight = 2*cirwidth;
			}
			// The cap is checked after the small-image bump and shrinks width by the same ratio to
			// keep the aspect: a computed height of 1200 with cap 876 and width 720 becomes
			// 525x876.
			if(newheight>maxheight){
				params.width = maxheight*ywidth/newheight;
				newheight = maxheight;
			}
			params.height = newheight;
			imageView.setLayoutParams(params);
		}
	}

}
