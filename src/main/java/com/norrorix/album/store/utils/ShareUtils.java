/*
 * Builds share requests for the system chooser and for the WX client through IWXAPI. The WX
 * methods except shareInfo first check that the client is installed and supports the API, and
 * return with a toast if not. Each then picks a title and description and attaches a thumbnail,
 * taken from a passed Bitmap, from a cached file named MD5Util.encode(imagepath) in the SdCardUtil
 * directory, or from the app logo. It then sends a SendMessageToWX.Req to a chat session or the
 * timeline. The ismvortime value set at construction switches wording, and the synchronized
 * methods share the thumbBmp field.
 */
package com.norrorix.album.store.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;

public class ShareUtils {
	IWXAPI wxApi;
	/**
	 * Resolved once in the constructor; thumbnail paths are this string with the encoded image
	 * name appended directly, with no separator added.
	 */
	private String dir = "";
	/**
	 * Holds the thumbnail built by the latest call to shareWeixinFriends or shareWeixinFriends2;
	 * each call overwrites it.
	 */
	Bitmap thumbBmp = null;
	private Context context;
	private SdCardUtil sdCardUtil;
	/**
	 * 0 selects the sharecontent-based wording in shareWeixinFriends and shareWeixinFriends2;
	 * every other value selects the wording built from the username and work name.
	 */
	private int ismvortime;

	public ShareUtils(Context context,int ismvortime) {

		this.context = context;
		this.ismvortime = ismvortime;
		sdCardUtil = new SdCardUtil(context);
		dir = sdCardUtil.getfilePath();
	}

	/**
	 * Hands the content and URL to the system share chooser as plain text; if starting the chooser
	 * throws, a toast is shown instead of the exception propagating.
	 */
	public void shareResource(String sharecontent, String shareurl,
			String username) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(
				Intent.EXTRA_SUBJECT,
				context.getResources().getString(
						R.string.serial_page_share_subject_str));
		// Content and URL are joined by one space, so "Nice" and "u" give "Nice u".
		intent.putExtra(Intent.EXTRA_TEXT, sharecontent + " " + shareurl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent chooserIntent = Intent.createChooser(
				intent,
				context.getResources().getString(
						R.string.serial_page_share_str));
		if (chooserIntent != null && !"".equals(chooserIntent)) {
			try {
				context.startActivity(chooserIntent);
			} catch (Exception e) {
				Toast.makeText(context, "找不到相应的应用，暂时不能分享", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*
	 * 分享视频到微信好友或朋友圈
	 */
	public synchronized void shareWeixinFriends(String sharecontent,
			String shareurl, String getworkusername, Bitmap bitmap,
			IWXAPI wxApi, String imagepath, String getworkname, int flag) {
		// Computed before the install checks; it names the cached thumbnail file used below when
		// no bitmap is passed.
		String imageurl = MD5Util.encode(imagepath);
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "您还没有安装微信,暂不支持此功能!",
					Toast.LENGTH_SHORT).show();
			return;
		}// 判断是否支持当前API
		if (!wxApi.isWXAppSupportAPI()) {
			Toast.makeText(context, "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		WXVideoObject wxVideoMedia = new WXVideoObject();
		wxVideoMedia.videoUrl = shareurl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = wxVideoMedia;
		// With ismvortime 0 both username branches give the same text: flag 1 puts sharecontent in
		// the title with an empty description, any other flag uses the fixed title with
		// sharecontent as description. Otherwise the title is fixed and the description is empty
		// for an empty username, else it names the user and work.
		if (getworkusername.length() == 0) {
			if(ismvortime==0){
				if (flag == 1) {// 朋友圈分享
					msg.description = "";
					msg.title = sharecontent;
				} else {// 好友分享
					msg.title = "魔音MV分享";
					msg.description = sharecontent;
				}
			}else{
				msg.title = "魔音MV分享";
				msg.description = "";
			}
			
		} else {
			if(ismvortime==0){
				if (flag == 1) {// 朋友圈分享
					msg.description = "";
					msg.title = sharecontent;
				} else {// 好友分享
					msg.title = "魔音MV分享";
					msg.description = sharecontent;
				}
			}else{
				msg.title = "魔音MV分享";
				msg.description = getworkusername + "分享了一个" + getworkname + "的轨迹";
			}
			
		}
		// A passed bitmap is scaled to 100x100; otherwise the cached file is decoded and scaled,
		// and a missing or undecodable file leaves thumbBmp null, so no thumbData is attached.
		if (bitmap == null || "".equals(bitmap)) {
			File file = new File(dir + imageurl);
			if (file.exists()) {
				Bitmap decoded = BitmapFactory.decodeFile(dir + imageurl);
				thumbBmp = decoded == null ? null : Bitmap.createScaledBitmap(
						decoded, 100, 100,
						true);
			} else {
				thumbBmp = null;
			}

		} else {
			thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
		}
		if(thumbBmp != null){
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond timestamp serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Only flag 0 goes to a chat session; every other flag posts to the timeline, while the
		// text above uses the timeline layout only for flag 1, so flag 2 posts session-style text
		// to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		// A false result from sendReq is reported with a toast.
		boolean fl = wxApi.sendReq(req);
		if (!fl) {
			Toast.makeText(context, "发送数据到微信失败", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 分享网页到微信
	 */
	public void shareInfo(IWXAPI wxApi, int type, String url, String title,
			String content, String imagepath, Context context) {
		// Sends a web page link without the install and API checks and ignores the result of
		// sendReq; the cached thumbnail is decoded at full size, not scaled.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		msg.messageAction = "aaa";
		String imageurl = MD5Util.encode(imagepath);
		Bitmap bmp = BitmapFactory.decodeFile(dir + imageurl);
		msg.setThumbImage(bmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// type 0 sends to a chat session; any other value posts to the timeline.
		req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	// 分享给微信好友
	public synchronized void shareFriends(final Context context,
			String sharecontent, String shareurl, String getworkusername,
			Bitmap bitmap, IWXAPI wxApi, String imagepath, String getworkname,
			int uid) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "您还没有安装微信,暂不支持此功能!",
					Toast.LENGTH_SHORT).show();
			return;
		}// 判断是否支持当前API
		if (!wxApi.isWXAppSupportAPI()) {
			Toast.makeText(context, "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Falls back to the cached file only when no bitmap is passed; unlike shareWeixinFriends,
		// the image is not scaled to 100x100.
		String imageurl = MD5Util.encode(imagepath);
		if (bitmap == null || "".equals(bitmap)) {
			File file = new File(dir + imageurl);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(dir + imageurl);
			} else {
				bitmap = null;
			}

		}
		WXAppExtendObject wxMedia = new WXAppExtendObject();
		GetNormalInfo normalInfo = new GetNormalInfo();
		// The invite code from GetNormalInfo is read twice, once as extInfo of the app-extension
		// object and again for the description.
		wxMedia.extInfo = normalInfo.getInvitedCode(context);
		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(bitmap);
		msg.description = "一起参加百万现金派送邀请活动，邀请码："
				+ normalInfo.getInvitedCode(context);
		msg.title = "这个应用好赞，不玩你就OUT了";
		msg.mediaObject = wxMedia;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Always a chat session, and the result of sendReq is not checked.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	// 分享到朋友圈
	public synchronized void shareFriendCircle(final Context context,
			String getworkusername, IWXAPI wxApi, String imagepath,
			Bitmap bitmap) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "您还没有安装微信,暂不支持此功能!",
					Toast.LENGTH_SHORT).show();
			return;
		}// 判断是否支持当前API
		if (!wxApi.isWXAppSupportAPI()) {
			Toast.makeText(context, "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String imageurl = MD5Util.encode(imagepath);
		if (bitmap == null || "".equals(bitmap)) {
			File file = new File(dir + imageurl);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(dir + imageurl);
			} else {
				bitmap = null;
			}
		}
		// Shares a fixed store page link rather than a caller-supplied URL; the title carries the
		// invite code and the description the username.
		WXWebpageObject wxMedia = new WXWebpageObject();
		GetNormalInfo normalInfo = new GetNormalInfo();
		wxMedia.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.album.store";
		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(bitmap);
		msg.description = getworkusername + "给您分享了一个高清MV，赶快来下载观看吧!";
		msg.title = "看我MV参加百万现金派送，邀请码："
				+ normalInfo.getInvitedCode(context);
		msg.mediaObject = wxMedia;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		boolean fl = wxApi.sendReq(req);
		if (!fl) {
			Toast.makeText(context, "发送数据到微信失败", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 微信朋友圈分享
	 */
	public synchronized void shareWeixinFriends2(String sharecontent,
			String shareurl, IWXAPI wxApi, String imagepath, String title,
			String username) {

		String imageurl = MD5Util.encode(imagepath);
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "您还没有安装微信,暂不支持此功能!",
					Toast.LENGTH_SHORT).show();
			return;
		}// 判断是否支持当前API
		if (!wxApi.isWXAppSupportAPI()) {
			Toast.makeText(context, "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareurl;
		WXMediaMessage msg = new WXMediaMessage();

		// Falls back to the ic_logo drawable when the cached file is missing or cannot be decoded;
		// only a decoded cached image is scaled to 100x100.
		File file = new File(dir + imageurl);
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(dir + imageurl);
			if (bmp == null) {
				thumbBmp = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.ic_logo);
			} else {
				thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			}

		} else {
			thumbBmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_logo);
		}
		if (thumbBmp != null) {
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图
		}
		// title and sharecontent must not be null, since length() is called on them; empty values
		// are replaced with fixed defaults.
		if (title.length() == 0) {
			title = "魔音MV标题";
		}
		// The title argument becomes the description, and the message title comes from
		// sharecontent when ismvortime is 0, otherwise from username and title.
		msg.description = title;

		if (sharecontent.length() == 0) {
			sharecontent = "魔音MV制作心得";
		}
		if(ismvortime == 0){
			msg.title = sharecontent;
		}else{
			msg.title = username + "分享了一个" + title + "的轨迹";
		}
		
		msg.mediaObject = webpage;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		boolean fl = wxApi.sendReq(req);
		if (!fl) {
			Toast.makeText(context, "发送数据到微信失败", Toast.LENGTH_SHORT).show();
		}
	}
}
