/*
 * Binds a QQ, WeiXin or Sina Weibo account to the logged-in user. When the server's user record
 * has no usable avatar, it rebuilds the profile from that platform and uploads the picture.
 * start() sends the bind request. On success the filter is told and the reply is parsed into
 * mUserInfo; then either the flow ends or a platform-specific fetch fills in name, gender, address
 * and avatar URL. Each fetch path then loads the avatar through ImageLoaderImpl, which saves it to
 * a cache file and starts GetInterfaceThread. That thread's getInterFaceSuccess callback hands
 * mUserInfo, the file and the upload URL to UploadBindUserHeadThread. The wait dialog is passed
 * along this chain, and failures along the way toast a message and dismiss it.
 */
package com.norrorix.album.store.utils.commom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.SettingPasswordActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.BindCustomFilter;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定第三方账号。绑定成功后，如果头像丢失，从对应平台获取用户的头像和名称并上传
 */
public class BindThread implements DialogInterface.OnCancelListener, InterFaceCustomFilter {
    private WaitDialog mWaitDialog;
    /**
     * Starts empty and is replaced by the parsed bind reply. The platform fetches then overwrite
     * its name, gender, address and avatar fields.
     */
    private UserInfo mUserInfo = new UserInfo();
    private Context mContext;
    /**
     * Set by ImageLoaderImpl before GetInterfaceThread starts, so it is filled by the time
     * getInterFaceSuccess reads it.
     */
    private File mFile;
    private BindCustomFilter mCustomFilter;
    /**
     * mLoginUid is read from DiyData in the constructor and is 0 when nothing is stored.
     */
    private int mType, mLoginUid;
    /**
     * mOpenId is the platform account id sent with the bind request and reused as the WeiXin
     * openid. mWeiXinAccessToken is read only by the WeiXin fetch.
     */
    private String mOpenId, mWeiXinAccessToken;
    private Oauth2AccessToken mAccessToken;
    /**
     * Used only to build the Tencent user info client in getQQUserInfo, so it must be set for type
     * 1.
     */
    private QQToken mToken;
    private DisplayImageOptions mOptions;

    /**
     * @param context
     * @param customFilter
     * @param type 1.绑定的QQ， 2.绑定的WeiXin 3.绑定的SinaWeiBo
     * @param openId
     * @param token 绑定QQ的时候使用
     * @param weixinAccessToken 绑定WeiXin的时候使用
     * @param accessToken
     */
    public BindThread(Context context, BindCustomFilter customFilter, int type, String openId, QQToken token,
                      String weixinAccessToken, Oauth2AccessToken accessToken) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mType = type;
        this.mOpenId = openId;
        this.mToken = token;
        this.mWeiXinAccessToken = weixinAccessToken;
        this.mAccessToken = accessToken;
        this.mLoginUid = DiyData.getIntance().getIntegerData(context, "loginuid", 0);
        this.mWaitDialog = new WaitDialog(mContext);
        this.mWaitDialog.setMessage(R.string.jm_bind_dialog_str);
        this.mWaitDialog.setCancelable(true);
        this.mWaitDialog.setOnCancelListener(BindThread.this);
        // One options object serves all three avatar loads in this class.
        this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true,
                false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    public void start() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginuid", String.valueOf(mLoginUid));
        // A type outside 1 to 3 leaves the URL empty and adds no platform id, so only loginuid is
        // sent.
        String url = "";
        if (mType == 1) {
            params.put("qqbindid", mOpenId);
            url = Util.GetRightUrl2("UserBindAction_bindQQ", mContext);
        } else if (mType == 2) {
            params.put("wxbindid", mOpenId);
            url = Util.GetRightUrl2("UserBindAction_bindWx", mContext);
        } else if (mType == 3) {
            params.put("sinabindid", mOpenId);
            url = Util.GetRightUrl2("UserBindAction_bindSina", mContext);
        }
        OkHttpUtils
                .get()
                .url(url)
                .tag(TAG)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (mContext != null) {
                                JSONObject jObject = new JSONObject(response);
                                int code = jObject.getInt("code");
                                // Code 0 is the failure reply: its msg is shown and the flow
                                // stops. Any other code counts as a successful bind.
                                if (code == 0) {
                                    Util.toastMessage(mContext, jObject.getString("msg"));
                                    dismissDialog();
                                } else {
                                    // The filter learns of the bind before the avatar check, so it
                                    // is notified even if the later profile repair fails.
                                    mCustomFilter.bindSuccess(mType);
                                    mUserInfo = UserInfoJson.getIntance().showJSON(mContext,
                                            jObject, 0);
                                    // An empty URL, or one ending in '/' such as a directory path
                                    // like img/avatar/ with no file name, counts as a lost avatar.
                                    if (mUserInfo.avatarimgurl.length() == 0
                                            || mUserInfo.avatarimgurl.endsWith("/")) {// 如果头像有丢失，重新获取
                                        // The dialog stays open here because the platform fetch
                                        // and the upload threads keep using it.
                                        if (mType == 1) {
                                            getQQUserInfo();
                                        } else if (mType == 2) {
                                            getWeiXinUserInfo();
                                        } else {
                                            // Any type other than 1 and 2 reaches the Weibo
                                            // branch, which refreshes the stored token and
                                            // receives the profile in mListenerImpl.
                                            AccessTokenKeeper.refreshToken("YOUR_WEIBO_APP_KEY", mContext, new mListenerImpl());
                                        }
                                    } else {
                                        Util.toastMessage(mContext, R.string.jm_bindsuccess_str);
                                        dismissDialog();

                                        // An empty userpwd sends the user to set a password. The
                                        // cast requires mContext to be an Activity.
                                        if (mUserInfo.userpwd.length() == 0) {
                                            mContext.startActivity(new Intent(mContext, SettingPasswordActivity.class));
                                            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Reached on a missing key or a malformed body, which can happen after
                            // bindSuccess has already been called.
                            Util.toastMessage(mContext, e.getMessage());
                            dismissDialog();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Skipped once the dialog has been dismissed or cancelled, so a cancelled
                        // bind shows no network toast.
                        if (mWaitDialog != null && mContext != null) {
                            Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                            dismissDialog();
                        }
                    }
                });
    }

    private void getQQUserInfo() {
        com.tencent.connect.UserInfo tUserInfo = new com.tencent.connect.UserInfo(mContext, mToken);
        tUserInfo.getUserInfo(new IUiListener() {

            @Override
            public void onError(UiError e) {
                Util.toastMessage(mContext, e.errorMessage);
                dismissDialog();
            }

            @Override
            public void onComplete(Object response) {
                // 这里获取用户的相关信息
                try {
                    JSONObject jObject = new JSONObject(response.toString());
                    mUserInfo.username = jObject.getString("nickname");
                    String sex = jObject.getString("gender");
                    String province = jObject.getString("province");
                    String city = jObject.getString("city");
                    // The address is province and city joined by one space, for example province A
                    // and city B give "A B".
                    mUserInfo.address = province + " " + city;
                    // The gender text maps to 1 for male, 2 for female and -1 for anything else,
                    // the same scheme as the Weibo branch.
                    mUserInfo.male = sex.equals("男") ? 1 : (sex.equals("女") ? 2 : -1);
                    mUserInfo.avatarimgurl = jObject.getString("figureurl_qq_2");
                    // Processing continues in ImageLoaderImpl, and the dialog stays open until
                    // that chain ends.
                    ImageLoader.getInstance().loadImage(mUserInfo.avatarimgurl, mOptions, new ImageLoaderImpl());
                } catch (JSONException e) {
                    Util.toastMessage(mContext, e.getMessage());
                    dismissDialog();
                }
            }

            @Override
            public void onCancel() {
                // 取消了授权
                Util.toastMessage(mContext, R.string.jm_cancel_bind_str);
                dismissDialog();
            }
        });
    }

    private void getWeiXinUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // The WeiXin user info endpoint takes the access token and openid as query parameters.
        params.put("access_token", mWeiXinAccessToken);
        params.put("openid", mOpenId);
        OkHttpUtils
                .get()
                .url("https://api.weixin.qq.com/sns/userinfo")
                .tag(TAG)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            mUserInfo.username = jObject.getString("nickname");
                            // The numeric sex value is stored as it comes, without the string
                            // mapping used for QQ and Weibo.
                            mUserInfo.male = jObject.getInt("sex");
                            String province = jObject.getString("province");
                            String city = jObject.getString("city");
                            mUserInfo.address = province + " " + city;
                            mUserInfo.avatarimgurl = jObject.getString("headimgurl");
                            ImageLoader.getInstance().loadImage(mUserInfo.avatarimgurl, mOptions, new ImageLoaderImpl());
                        } catch (JSONException e) {
                            Util.toastMessage(mContext, e.getMessage());
                            dismissDialog();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Util.toastMessage(mContext, e.getMessage());
                        dismissDialog();
                    }
                });
    }

    /**
     * Static and built when the class loads, so the bind request and the WeiXin fetch carry the
     * same tag, and onCancel targets both.
     */
    public static final String TAG = BindThread.class.getSimpleName() + System.currentTimeMillis();

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing first nulls mWaitDialog, so callbacks that check it afterwards skip their
        // toasts.
        dismissDialog();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }


    // 获取用户头像后的回调
    private class ImageLoaderImpl extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            if (loadedImage != null) {
                try {
                    // The bitmap is written under the cache directory as headphoto_image.png.
                    // mFile is built by plain concatenation, so the cache path must end with a
                    // separator for both to name the same file.
                    String cacheImagePath = FileCache.getIntance().getfilepath(mContext);
                    PhotoFileCopyUtils.getIntance().savePicInLocal(loadedImage, cacheImagePath, "headphoto_image.png", 2);

                    mFile = new File(cacheImagePath + "headphoto_image.png");

                    // 向服务器请求上传的接口
                    new GetInterfaceThread(mContext, BindThread.this, mWaitDialog).start();

                } catch (Exception e) {
                    // A failure while saving or starting the request toasts its message and closes
                    // the dialog.
                    Util.toastMessage(mContext, e.getMessage());
                    dismissDialog();
                }
            } else {
                Util.toastMessage(mContext, "bitmap is null");
                dismissDialog();
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            Util.toastMessage(mContext, "load image failed");
            dismissDialog();
        }
    }

    /**
     * Called back by GetInterfaceThread with a set of server URLs. Only userurl is used, as the
     * upload target for the saved avatar together with mUserInfo.
     */
    @Override
    public void getInterFaceSuccess(String zipurl, String imgurl, String mp3url, String userurl, String checkimgurl,
                                    String checkmusicurl, String checkvideourl, String videourl) {
        UploadBindUserHeadThread aThread = new UploadBindUserHeadThread(mContext, mUserInfo, userurl, mFile,
                mWaitDialog);
        aThread.start();
    }

    /**
     * Receives the Weibo profile after the token refresh and reads location, screen name, gender
     * and large avatar from it.
     */
    private class mListenerImpl implements RequestListener {
        @Override
        public void onComplete(String response) {
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jObject = new JSONObject(response);
                    mUserInfo.address = jObject.getString("location");
                    mUserInfo.username = jObject.getString("screen_name");

                    String sex = jObject.getString("gender");
                    // "m" and "f" map to 1 and 2, and anything else maps to -1.
                    mUserInfo.male = sex.equals("m") ? 1 : (sex.equals("f") ? 2 : -1);
                    mUserInfo.avatarimgurl = jObject.getString("avatar_large");
                    ImageLoader.getInstance().loadImage(mUserInfo.avatarimgurl, mOptions, new ImageLoaderImpl());
                }
            } catch (JSONException e) {
                Util.toastMessage(mContext, e.getMessage());
                dismissDialog();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Util.toastMessage(mContext, e.getMessage());
            dismissDialog();
        }

    }

    /**
     * Nulls the field, so repeated calls from different failure paths do nothing more and later
     * null checks treat the dialog as gone.
     */
    private void dismissDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }
}
