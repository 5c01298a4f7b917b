/*
 * Loads local image files as downsampled bitmaps and keeps them in one process-wide LRU memory
 * cache. On a cache hit, loadNativeImage returns the bitmap at once; on a miss it returns null and
 * decodes the file on a two-thread pool. The result goes through a Handler to the caller's
 * callback and is then cached. Decoding reads the image bounds first, halves the size while it
 * stays above a threshold chosen by type, and then decodes with that sample size, rotating the
 * result when asked.
 */
package com.norrorix.album.store.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.norrorix.album.store.a.user.PhotoDealHelper;
import com.norrorix.album.store.utils.exception.ExceptionOutPut;

import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @说明 本地图片加载类
 * 
 */
public class DiyNativeImageLoader {
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * At most two decodes run at once; further requests wait in the pool's queue.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private static DiyNativeImageLoader mInstance = new DiyNativeImageLoader();

	private DiyNativeImageLoader() {
		// Cache capacity is counted in kilobytes, a quarter of the heap limit; for example, a 256
		// MB limit gives 262144 KB and a 65536 KB cache.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			protected int sizeOf(String key, Bitmap bitmap) {
				// Reports each entry in kilobytes to match the capacity; for example, a 1000x800
				// ARGB_8888 bitmap has 4000 row bytes, so 4000*800/1024 = 3125 KB.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	// 通过此方法来获取DiyNativeImageLoader的实例
	public static DiyNativeImageLoader getInstance() {
		return mInstance;
	}

	public Bitmap loadNativeImage(final String path, final Point mPoint,
			final Context context, final int type, final int degree,
			final DiyNativeImageCallBack mCallBack) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		// A Handler built without a Looper argument binds to the calling thread's Looper, so this
		// method must be called on a thread with a Looper, and the callback runs on that thread.
		final Handler mHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mCallBack.onImageLoader((Bitmap) msg.obj, path);
			}
		};
		// On a hit the callback is never called and the caller uses the return value; on a miss
		// the caller gets null and receives the bitmap later through the callback.
		if (bitmap == null) {
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap mBitmap = decodeThumbBitmapForFile(path, mPoint == null ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y, context,type,degree);
					Message msg = mHander.obtainMessage();
					msg.obj = mBitmap;
					mHander.sendMessage(msg);
					// Caching happens after the message is sent, so a repeat request for the same
					// path made before this line runs starts a second decode. A null result is not
					// cached, so a failed path is decoded again on the next request.
					addBitmapToMemoryCache(path, mBitmap);
				}
			});
		}
		return bitmap;
	}

	// 添加Bitmap到内存缓存
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps an existing entry rather than replacing it, and never stores null.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	// 从缓存中获取图片
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	// 清空缓存
	public void trimMemCache() {
		mMemoryCache.evictAll();
	}
	
	public void removeBitmapFromMemCache(String path){
		mMemoryCache.remove(path);
	}


	// 回调接口
	public interface DiyNativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String alumPath);
	}

	/******************************************************************
	 * 此方法用于对本地图片进行优化加载
	 * 
	 * @param pathName
	 * @param desityWidth
	 *            密度，实际大小宽度
	 * @param desityHeight
	 *            密度，实际大小高度
	 */
	public Bitmap decodeThumbBitmapForFile(String pathName, int desityWidth,
			int desityHeight, Context mc, int type,int degree) {
		int be = 1;

		DisplayMetrics dm = mc.getResources().getDisplayMetrics();
		float density = dm.density;
		
		int desityLine = 0;
		// Sets the minimum side length in pixels: 30dp for type 1 and 50dp for types 2 and 3; for
		// example, type 1 at density 2.0 gives 60 px.
		switch (type) {
		case 1:
			desityLine =(int) ( 30 * density);
			break;
		case 2:
		case 3:
			desityLine =(int) ( 50 * density);
			break;
		default:
			break;
		}
		
		Bitmap bmp = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight without allocating pixels. Because
			// that read uses up the stream, a second stream is opened for the real decode.
			options.inJustDecodeBounds = true;
			FileInputStream boundsIn = new FileInputStream(pathName);
			BitmapFactory.decodeStream(boundsIn, null,
					options);
			boundsIn.close();
			
			int width_tmp = options.outWidth, height_tmp = options.outHeight;
			// Doubles the sample size while both halved sides stay at or above the threshold. For
			// example, 4000x3000 with a 100 px threshold goes 2000x1500, 1000x750, 500x375,
			// 250x187, then stops because 93 < 100, giving inSampleSize 16.
			while ((width_tmp / 2) >= desityLine
					&& (height_tmp / 2) >= desityLine) {
				width_tmp /= 2;
				height_tmp /= 2;
				be *= 2;
			}
			options.inSampleSize = be;
			options.inJustDecodeBounds = false;
			FileInputStream decodeIn = new FileInputStream(pathName);
			bmp = BitmapFactory.decodeStream(decodeIn,
					null, options);
			decodeIn.close();
			/**
			 * 加载本地图片旋转问题
			 */
			if(degree==0 || type == 3){
				
			}else{
				bmp = PhotoDealHelper.getIntance().rotaingImageView(degree, bmp);
			}
		} catch (Exception e) {
			ExceptionOutPut.getInstance().writeFile("处理图片模块："+ExceptionOutPut.getInstance().output(e));
			e.printStackTrace();
		}
		return bmp;
	}

}
