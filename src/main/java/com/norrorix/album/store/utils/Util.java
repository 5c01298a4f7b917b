/*
 * Static helpers shared across screens: building server addresses from fixed prefixes, toasts and
 * dialog messages, pixel and screen-size lookups, default names and capped counts, VIP expiry, app
 * install checks, bitmap-to-PNG bytes and footer visibility for paged lists. The only state is the
 * last toast, which is kept so that a new message replaces it.
 */
package com.norrorix.album.store.utils;

import java.io.ByteArrayOutputStream;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.myui.ToastDialog;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.http.InterFaces;

/**
 * 常用静态方法: 服务器地址拼接, 提示, 尺寸换算
 */
public class Util {

	/** 服务器根地址 **/
	private static final String ServerURL = "http://api.albumstore.example:8080/";

	private static Toast mToast;

	/** 服务器根地址 + path (jmcomicv2/v20/..., com_norrorix_Server/...) **/
	public static String GetRightUrl(String path, Context context) {
		// The path is appended to the prefix as it is, with no separator added.
		return ServerURL + path;
	}

	/** 图片服务器地址 + path **/
	public static String GetRightUrl1(String path, Context context) {
		return InterFaces.ImgPreUrl + path;
	}

	/** JMApi接口地址 + action **/
	public static String GetRightUrl2(String action, Context context) {
		return InterFaces.URL + action;
	}

	public static void toastMessage(Context context, String message) {
		// Cancelling the previous toast first means that quick successive calls show only the
		// latest message instead of queueing them.
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public static void toastMessage(Context context, int resId) {
		toastMessage(context, context.getString(resId));
	}

	public static void toastDialogMessage(Context context, String message) {
		new ToastDialog(context).showDialog(message);
	}

	public static void toastDialogMessage(Context context, int resId) {
		toastDialogMessage(context, context.getString(resId));
	}

	/** 释放保留的提示 **/
	public static void release() {
		// Call this when the screen goes away; otherwise the static field keeps the last Toast
		// reachable.
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 名称为空时使用默认名称 **/
	public static String bigToName(String name, String defaultName) {
		// org.json's optString returns the text "null" for a JSON null, so that text also falls
		// back to the default.
		if (name == null || name.length() == 0 || "null".equals(name)) {
			return defaultName;
		}
		return name;
	}

	/** 数量显示, 超过9999显示9999+ **/
	public static String bigToMax(int count) {
		// 10000 gives 9999+, while 9999 stays 9999.
		return count > 9999 ? "9999+" : String.valueOf(count);
	}

	/** VIP是否已过期(vipdeadline格式yyyy-MM-dd...) **/
	public static boolean isVipOver(String vipdeadline) {
		// An unparseable date makes getdaysBetween return -1, so it counts as expired. The
		// deadline day itself gives 0 and is not expired.
		return RelativeDateFormat.getdaysBetween(vipdeadline) < 0;
	}

	//判断当前应用程序是否安装
	public static boolean isAppInstalled(Context context, AppInfo appInfo) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(appInfo.mPackgeName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Any installed version counts. A missing package is logged and reported as false.
		return pi != null;
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored. The bitmap is recycled only after
		// compress has read it.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 最近一次加载的条数是20的整数倍时显示底部加载更多 **/
	public static void isShowFooterView(View footerView, int len, int footerHeight) {
		// Only a full page of 20 suggests more data. A count of 40 shows the footer, while 37 or 0
		// hides it and pulls it up by its height with negative top padding.
		if (len == 0 || len % 20 != 0) {
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerHeight, 0, 0);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
		}
	}
}
