/*
 * Builds and sends share requests through the system chooser, the WeChat SDK and the Tencent QQ
 * SDK, each from a title, text, link and image that the caller supplies. Callers reach it through
 * a shared instance that is created lazily. The QQ and Qzone calls attach a private listener only
 * when a reward key is given. When a share completes, that listener starts a wealth-adding thread
 * with this helper as its callback, and that callback's success hook does nothing; cancel and
 * error only show a toast. Every QQ path casts the context to an Activity, so callers must pass
 * one.
 */
package com.norrorix.album.store.utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.AddWealthThread;
import com.norrorix.album.store.utils.commom.CommonAddWealthThread;
import com.norrorix.album.store.utils.customfilter.WealthCustomFilter;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareHelper implements WealthCustomFilter {

    /**
     * Shared instance, set on the first getIntance call. The field is public, so it can also be
     * read or replaced directly.
     */
    public static ShareHelper intance;

    public ShareHelper() {

    }

    public static ShareHelper getIntance() {

        // Creates the instance only when none exists yet, so later calls return the same object.
        if (intance == null) {
            intance = new ShareHelper();
        }
        return intance;
    }

    /**
     * 其他应用分享
     *
     * @param mContext 上下文
     */
    public synchronized void shareToother(Context mContext, String extra_text) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.jm_serial_page_share_subject_str));
        intent.putExtra(Intent.EXTRA_TEXT, extra_text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //创建分享的Dialog
        Intent chooserIntent = Intent.createChooser(intent, mContext.getResources().getString(R.string.jm_serial_page_share_str));

        if (chooserIntent != null && !"".equals(chooserIntent)) {
            try{
                // An exception from starting the chooser, such as when no activity can handle it,
                // is caught and shown as a toast saying no app was found, so it does not reach the
                // caller.
                mContext.startActivity(chooserIntent);
            }catch (Exception e) {
                Util.toastDialogMessage(mContext, "找不到相应的应用，暂时不能分享。");
            }
        }
    }

    /**
     * 分享到微信
     */
    public synchronized void shareToWeiXin(Context mContext, IWXAPI wechatshare, Bitmap wxbitmap, String sharetitle, String sharecontent,
                                           String shareurl, String shareCode, int wx_share_type) {
        WXWebpageObject webpage;

        // The install check runs before the API-support check, so a phone without WeChat gets only
        // the install prompt. In both failure cases nothing is sent.
        if (!wechatshare.isWXAppInstalled()) {
            Util.toastDialogMessage(mContext, "请先安装微信");
        } else if (!wechatshare.isWXAppSupportAPI()) {
            Util.toastDialogMessage(mContext, "当前微信版本不支持分享");
        } else {
            webpage = new WXWebpageObject();
            webpage.webpageUrl = shareurl;
            WXMediaMessage msg = new WXMediaMessage();
            msg.thumbData = Util.bmpToByteArray(wxbitmap, true); // " 设置缩略图

            //朋友圈 标题显示是content 好友 是title 其他都是限制
            msg.title = wx_share_type == 0 ? sharetitle : sharecontent;
            // With wx_share_type 0 the title is sharetitle and the description is sharecontent.
            // Any other value swaps them, which matches the timeline scene chosen below.
            msg.description = wx_share_type == 0 ? sharecontent : sharetitle;
            msg.mediaObject = webpage;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // Only 0 means a chat session; every other value, not just 1, posts to the timeline.
            req.scene = wx_share_type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // The caller's shareCode becomes the transaction id, which the WeChat SDK hands back
            // in its response so the result can be matched to this request.
            req.transaction = shareCode;
            boolean sendresult = wechatshare.sendReq(req);
            // A false return shows a failure toast. A true return says nothing about whether the
            // user completes the share.
            if (!sendresult) {
                Util.toastDialogMessage(mContext, "分享失败");
            }
        }
    }

    
    /**
     * Callback for the QQ and Qzone shares that carry a url; when the share completes, that url is
     * passed on to AddWealthThread.
     */
    private class BaseUiListener implements IUiListener {
		
		private String url;
		private Context mContext;
		
		public BaseUiListener(Context context, String url) {
			
			mContext = context;
			this.url = url;
		}

        @Override
        public void onCancel() {
        	Util.toastDialogMessage(mContext, "分享取消" );
        }

        @Override
        public void onComplete(Object response) {
            // ShareHelper.this is handed over as the WealthCustomFilter, so the thread reports to
            // addWealthSuccess, which is empty here.
            new AddWealthThread(mContext, ShareHelper.this, url).start();
        }

        @Override
        public void onError(UiError e) {
        	// The UiError's string form is shown directly to the user.
        	Util.toastDialogMessage(mContext, e.toString());
        }
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQQzone(Context context, Tencent tencent, String shareTitle,
                              String sharecontent, String shareurl, String shareimagepath, String url) {
        final Bundle params = new Bundle();
        // Both Qzone methods and shareToQQ send the same req_type value of 1 to the Tencent SDK.
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);// 标题
        params.putString("summary", sharecontent);// 摘要
        params.putString("targetUrl", shareurl);// 内容地址
        params.putString("appName", context.getResources().getString(R.string.app_name));// 应用名称
        ArrayList<String> imageurls = new ArrayList<String>();
        imageurls.add(shareimagepath);
        params.putStringArrayList("imageUrl", imageurls);//网络图片地址
        // The cast requires an Activity context. A null url means no listener is attached, so no
        // toast and no reward thread follow the share.
        tencent.shareToQzone((Activity) context, params, url == null ? null : new BaseUiListener(context, url));
    }

    /**
     * 分享到qq空间
     */
    public void normalshareToQQzone(Context context, Tencent tencent, String shareTitle,
                                    String sharecontent, String shareurl, String shareimagepath, int magicBookId) {

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);// 标题
        params.putString("summary", sharecontent);// 摘要
        params.putString("targetUrl", "http://" + shareurl);// 内容地址
        ArrayList<String> imageurls = new ArrayList<String>();
        imageurls.add(shareimagepath);
        params.putStringArrayList("imageUrl", imageurls);//网络图片地址
        // A magicBookId of 0 means no listener is attached; any other id is passed to
        // BaseUiListener1 for the reward request. Unlike the other QQ calls, this path sends no
        // appName.
        tencent.shareToQzone((Activity) context, params, magicBookId == 0 ? null : new BaseUiListener1(context, magicBookId));
    }

    /**
     * 分享到qq
     */
    public void shareToQQ(Context context, Tencent tencent, String shareTitle,
                          String sharecontent, String shareurl, String shareimagepath, String url) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);// 标题
        params.putString("summary", sharecontent);// 摘要
        params.putString("targetUrl", shareurl);// 内容地址
        // Unlike the Qzone calls, QQ takes a single image URL string rather than a list.
        params.putString("imageUrl", shareimagepath);// 图片地址
        params.putString("appName", context.getResources().getString(R.string.app_name));// 应用名称
        tencent.shareToQQ((Activity) context, params, url == null ? null : new BaseUiListener(context, url));
    }


    /**
     * Works like BaseUiListener, except that completion starts CommonAddWealthThread keyed by a
     * book id instead of a url.
     */
    private class BaseUiListener1 implements IUiListener {

        private Context mContext;
        private int mMid;

        public BaseUiListener1(Context context, int mid) {
            mContext = context;
            mMid = mid;
        }

        @Override
        public void onCancel() {
            Util.toastDialogMessage(mContext, "分享取消");
        }

        @Override
        public void onComplete(Object response) {

            new CommonAddWealthThread(mContext, ShareHelper.this, mMid).start();
        }

        @Override
        public void onError(UiError e) {
            Util.toastDialogMessage(mContext, e.toString());
        }

    }

    /**
     * Required by WealthCustomFilter and left empty, so a successful wealth update from either
     * listener has no further effect here.
     */
    @Override
    public void addWealthSuccess() {

    }


}
