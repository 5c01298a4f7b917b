/*
 * Lists share targets as rows and carries out the chosen share for a single Comic. A row click in
 * MyOnClickListenerImpl matches the row's name against the labels in mArrs to choose the target.
 * QQ, QQ zone and plain-text shares go straight to ShareHelper. WeChat shares first load the cover
 * through ImageLoader, and ImageLoadingListenerImpl sends the share once a bitmap is ready. The
 * last label either closes the Cocos2dx display or opens MyMagicActivity, depending on mShareType.
 */
package com.norrorix.album.store.adapter.diy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.MyMagicActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.diy.ShareInfo;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.share.ShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShareAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<ShareInfo> mShareList = new ArrayList<>();
    /**
     * Click handling compares ShareInfo.name with these labels by exact text: index 0 QQ, 1 QQ
     * zone, 2 WeChat friend, 3 WeChat timeline, 4 generic share, 5 the user's own albums.
     */
    private String[] mArrs = {"QQ","QQ空间","微信好友","朋友圈","其它分享","我的相册"};
    /**
     * The dialog holding this list, dismissed and cleared only on the shareType 3 album path.
     */
    private AlertDialog mAlertDialog;
    private Tencent mTencent;
    private IWXAPI mWxApi;
    private DisplayImageOptions mOptions;
    /**
     * Created for WeChat shares and cleared by whichever ImageLoadingListenerImpl callback runs.
     */
    private WaitDialog mWaitDialog;
    private Comic mComic = new Comic();
    /**
     * mLoginUid is compared with mComic.uid to choose the share text; mShareType 3 marks the
     * caller as the Cocos2dx display.
     */
    private int mLoginUid,mShareType;

    public ShareAdapter(Context context,AlertDialog alertDialog,ArrayList<ShareInfo> shareList
            ,Comic comic,int shareType){
        mContext = context;
        mAlertDialog = alertDialog;
        mShareList = shareList;
        mComic = comic;
        mShareType = shareType;
        // The WeChat API and Tencent instance are created once per adapter and reused for every
        // share.
        mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        mWxApi.registerApp("YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        // With no stored login uid the default 0 applies, so a comic with uid 0 would count as the
        // user's own.
        mLoginUid = DiyData.getIntance().getIntegerData(mContext,"loginuid", 0);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, false, false, false, ImageScaleType.NONE, 0);
    }

    @Override
    public int getCount() {
        return mShareList.size();
    }

    @Override
    public Object getItem(int positon) {
        return mShareList.get(positon);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareInfo shareInfo = mShareList.get(position);
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_item, null);
            holder.shareImageView = (ImageView) convertView.findViewById(R.id.coverImage);
            holder.shareTextView = (TextView) convertView.findViewById(R.id.coverTextView);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Icon and label come straight from the ShareInfo; the label must match an mArrs entry for
        // a click to do anything.
        holder.shareImageView.setImageResource(shareInfo.imageid);
        holder.shareTextView.setText(shareInfo.name);
        holder.itemLayout.setOnClickListener(new MyOnClickListenerImpl(position));
        return convertView;
    }

    private class MyOnClickListenerImpl implements View.OnClickListener{
        private int position;
        public MyOnClickListenerImpl(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are ignored, so one tap starts one share.
            if(!FastClickUtil.isFastDoubleClick()){
                String strname = mShareList.get(position).name;
                if(strname.equals(mArrs[0])){
                    ShareHelper.getIntance().shareToQQ(mContext,mTencent,mComic.title,mComic.sharecontent,
                            mComic.shareurl,mComic.smallfullcoverimg,null);
                }else if(strname.equals(mArrs[1])){
                    // QQ zone passes an extra reward URL from GetRightUrl2 where the plain QQ
                    // share passes null.
                    ShareHelper.getIntance().shareToQQzone(mContext,mTencent,mComic.title,mComic.sharecontent,
                            mComic.shareurl,mComic.smallfullcoverimg,Util.GetRightUrl2("EarnCoinAction_ShareAlbumToQQZone",mContext));
                }else if(strname.equals(mArrs[2]) || strname.equals(mArrs[3])){
                    mWaitDialog = new WaitDialog(mContext);
                    mWaitDialog.setMessage(R.string.jm_parse_cover_dialog_str);
                    // WeChat needs a bitmap, so the cover is loaded first; the flag is 0 for the
                    // friend label and 1 for the timeline label.
                    ImageLoader.getInstance().loadImage(mComic.smallfullcoverimg, mOptions, new ImageLoadingListenerImpl(strname.equals(mArrs[2]) ? 0:1));
                }else if(strname.equals(mArrs[4])){
                    // The generic share sends one string: the share content, a space, then the
                    // share URL.
                    ShareHelper.getIntance().shareToother(mContext, mComic.sharecontent+" "+mComic.shareurl);
                }else if(strname.equals(mArrs[5])){
                    // For shareType 3 the dialog is closed, "closedisplay" is set to 1, activities
                    // are cleared and the Cocos2dx display is closed; other types open
                    // MyMagicActivity instead.
                    if(mShareType == 3){
                        if(mAlertDialog != null && mAlertDialog.isShowing()){
                            mAlertDialog.dismiss();
                            mAlertDialog = null;
                        }
                        DiyData.getIntance().insertIntegerData(mContext,"closedisplay",1);
                        new ClearSharedPreferences().cleanActivity();
                        Cocos2dxActivity.closeDisplay();
                    }else{
                        mContext.startActivity(new Intent(mContext, MyMagicActivity.class));
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        }
    }

    /**
     * Finishes a WeChat share after the cover loads; flag 0 targets a friend and 1 the timeline.
     */
    private class ImageLoadingListenerImpl implements ImageLoadingListener {
        private int flag;

        public ImageLoadingListenerImpl(int flag) {
            this.flag = flag;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // Each callback clears mWaitDialog before acting, so a late or repeated callback finds
            // it null.
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            Util.toastDialogMessage((Activity) mContext, "图片解析取消");
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            // With no bitmap the app logo is used, so the share still goes out; a loaded cover is
            // scaled and center-cropped to 100 by 100 pixels.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_logo);
            }else{
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
            }
            String shareContent = "";
            // One fixed message is used for the user's own work, another names mComic.username.
            if (mLoginUid == mComic.uid) {
                shareContent = "我在魔音秀发了新作品，欢迎围观。";
            } else {
                shareContent = "发现了"+mComic.username+"的新作品，不看会后悔的。";
            }
            // The second-to-last argument is the current time in milliseconds, with "-" and the
            // timeline reward URL appended when flag is 1.
            ShareHelper.getIntance().shareToWeiXin(mContext,mWxApi,bitmap, mComic.title, shareContent
                    , mComic.shareurl, flag == 0 ? System.currentTimeMillis()+""
                            :System.currentTimeMillis()+"-"+Util.GetRightUrl2("EarnCoinAction_ShareAlbumToWXTimeline",mContext), flag);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            // A failed load shows a toast and shares nothing.
            Util.toastDialogMessage((Activity) mContext, "图片解析失败");
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }

    public class ViewHolder{
        public RelativeLayout itemLayout;
        public ImageView shareImageView;
        public TextView shareTextView;
    }
}
