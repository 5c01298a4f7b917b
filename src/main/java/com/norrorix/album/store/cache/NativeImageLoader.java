/*
 * Each public load method wraps its decoding step in a Loader and passes it to load. load checks
 * the shared LruCache keyed by path or URL; on a miss it runs the Loader on a two-thread pool,
 * caches a non-null result and posts it back through a Handler. The callback fires for every miss,
 * with null when decoding fails or throws. The cache key ignores the requested size, so a later
 * request for the same path at another size receives whatever bitmap was cached first.
 */
package com.norrorix.album.store.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @说明 本地图片(照片, 视频缩略图)和网络图片的异步加载, 带内存缓存
 * 缓存命中时直接返回Bitmap, 否则返回null, 加载完成后在调用线程回调
 */
public class NativeImageLoader {
	/**
	 * Capacity and entry sizes are both in kilobytes; see sizeOf.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * At most two decodes run at once; further requests wait in the pool's queue.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private static NativeImageLoader mInstance = new NativeImageLoader();

	private NativeImageLoader() {
		// 使用最大可用内存的1/4作为缓存(KB)
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// For example, a 256 MB heap gives 262144 KB, so the cache holds up to 65536 KB of
		// bitmaps, each counted as rowBytes × height / 1024.
		mMemoryCache = new LruCache<String, Bitmap>(maxMemory / 4) {
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/** 按mPoint的大小加载本地图片 **/
	public Bitmap loadNativeImage(final String path, final Point mPoint, NativeImageCallBack mCallBack) {
		return load(path, mCallBack, new Loader() {
			public Bitmap load() {
				// A null mPoint passes 0×0, which makes decodeThumbBitmapForFile decode at full
				// size.
				return decodeThumbBitmapForFile(path, mPoint == null ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y);
			}
		});
	}

	/** 加载本地图片缩略图: type 1 边长不小于30dp, 2和3 不小于50dp **/
	public Bitmap loadNativeImage(final String path, Point mPoint, Context context, int type, NativeImageCallBack mCallBack) {
		float density = context.getResources().getDisplayMetrics().density;
		// The requested side is in pixels: at density 2.0, type 1 asks for 60 px and any other
		// type for 100 px.
		final int line = (int) ((type == 1 ? 30 : 50) * density);
		return load(path, mCallBack, new Loader() {
			public Bitmap load() {
				return decodeThumbBitmapForFile(path, line, line);
			}
		});
	}

	/** 加载视频缩略图 **/
	public Bitmap loadNativeImage(Context context, final String videoPath, final Point mPoint, NativeImageCallBack mCallBack) {
		return load(videoPath, mCallBack, new Loader() {
			public Bitmap load() {
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
				// The MINI_KIND frame is scaled and cropped to mPoint only when both sides are
				// positive, and that call recycles the original bitmap.
				if (bitmap != null && mPoint != null && mPoint.x > 0 && mPoint.y > 0) {
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, mPoint.x, mPoint.y, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				}
				return bitmap;
			}
		});
	}

	/** 加载网络图片(UIL同步加载, 放在线程池中) **/
	public Bitmap loadOnLineImage(final String url, final Point mPoint, final DisplayImageOptions options, NativeImageCallBack mCallBack) {
		return load(url, mCallBack, new Loader() {
			public Bitmap load() {
				// Without a positive size, UIL picks its default target size; loadImageSync
				// blocks, which is why it runs on the pool.
				ImageSize size = mPoint == null || mPoint.x <= 0 || mPoint.y <= 0 ? null : new ImageSize(mPoint.x, mPoint.y);
				return ImageLoader.getInstance().loadImageSync(url, size, options);
			}
		});
	}

	private interface Loader {
		Bitmap load();
	}

	/**
	 * Call only from a thread that has a Looper, such as the main thread; new Handler() throws
	 * otherwise.
	 */
	private Bitmap load(final String path, final NativeImageCallBack mCallBack, final Loader loader) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		if (bitmap == null) {
			// Handler绑定调用线程的Looper, 回调在调用线程执行
			final Handler mHander = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					mCallBack.onImageLoader((Bitmap) msg.obj, path);
				}
			};
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap mBitmap = null;
					try {
						mBitmap = loader.load();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The bitmap is cached before posting, so a request made after the callback
					// finds it. Two requests for one path during a decode both run, and only the
					// first result is cached.
					addBitmapToMemoryCache(path, mBitmap);
					Message msg = mHander.obtainMessage();
					msg.obj = mBitmap;
					mHander.sendMessage(msg);
				}
			});
		}
		return bitmap;
	}

	// 添加Bitmap到内存缓存
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap for a key and drops nulls, so a failed load is retried on the
		// next request.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	// 从缓存中获取图片
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void removeBitmapFromMemCache(String key) {
		mMemoryCache.remove(key);
	}

	// 清空缓存
	public void trimMemCache() {
		mMemoryCache.evictAll();
	}

	// 回调接口
	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}

	/** 按宽高计算缩放比例解码本地图片, 宽高为0时不缩放 **/
	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int be = 1;
		if (viewWidth > 0 && viewHeight > 0) {
			// Halves while both sides stay at least the view size, e.g. 4000×3000 for a 1000×1000
			// view: at be=2 it gives 1000×750, which fails on height, so inSampleSize is 2 and the
			// decode is 2000×1500.
			while (options.outWidth / (be * 2) >= viewWidth && options.outHeight / (be * 2) >= viewHeight) {
				be *= 2;
			}
		}
		options.inSampleSize = be;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
