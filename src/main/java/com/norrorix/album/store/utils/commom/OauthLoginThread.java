/*
 * Logs a user in through a QQ, WeChat or Weibo open id, or through account and password, by
 * calling the server login action chosen from mType. It then decides from the first record of the
 * returned data whether the account already has profile data. Known users are parsed through
 * UserInfoJson with the filter from setFilter and reported through oauthLoginSuccess. New WeChat
 * or Weibo users instead get their profile fetched from that platform and pushed to the filter,
 * the login dialog or the login activity, so setFilter, and setToken for Weibo, must be called
 * before start. Cancelling the wait dialog cancels every request tagged with TAG.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.UserLoginActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.myui.LoginDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.OauthLoginCustomFilter;
import com.norrorix.album.store.utils.customfilter.ReadyToUpdateUserFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录通过OPENID到服务器校验 确定用户是老用户再解析json
 */
public class OauthLoginThread  implements DialogInterface.OnCancelListener {

    private Context mContext;
    private String mOpenId;//第三方平台的 openid
    private int mType;//1代表qq, 2代表微信 3代表 新浪微博 4代表账号密码
    private WaitDialog mWaitDialog;//网络请求的对话框
    private ReadyToUpdateUserFilter mFilter;
    /**
     * Static, so the timestamp is taken once when the class loads and every instance shares this
     * tag; cancelTag(TAG) in onCancel therefore cancels requests from all instances still in
     * flight.
     */
    public static final String TAG = OauthLoginThread.class.getSimpleName()+System.currentTimeMillis();
    /**
     * Filled step by step: isOldUser sets uid, and the WeChat or Weibo profile callbacks add name,
     * sex, address and avatar before the object is handed on.
     */
    private UserInfo mUserInfo = new UserInfo();
    private OauthLoginCustomFilter mCustomFilter;//老用户登录成功的回调
    /**
     * Set only by the account-and-password constructor and sent only when mType is 4; they stay
     * null otherwise.
     */
    private String mSocialId, mUserPwd;

    //这是QQ、微信和新浪微博用的构造函数
    public OauthLoginThread(Context context, OauthLoginCustomFilter customFilter, String openid, int type){
        mContext = context;
        mCustomFilter = customFilter;
        mOpenId = openid;
        mType = type;
        mWaitDialog = new WaitDialog(mContext);
        mWaitDialog.setMessage(R.string.jm_login_dialog_str);
        mWaitDialog.setOnCancelListener(this);
        mWaitDialog.setCancelable(true);
    }

    //这是给 账号密码登录 用的
    public OauthLoginThread(Context context, OauthLoginCustomFilter customFilter, String socialId, String userPwd, int type, WaitDialog waitDialog){
        // Reuses the caller's dialog instead of building one, so its message stays as the caller
        // set it, but this class still takes over its cancel listener.
        mContext = context;
        mCustomFilter = customFilter;
        mSocialId = socialId;
        mUserPwd = userPwd;
        mType = type;
        mWaitDialog = waitDialog;
        mWaitDialog.setOnCancelListener(this);
        mWaitDialog.setCancelable(true);
    }


    /**
     * Builds the parameters and action for mType; for example mType 2 sends wxbindid set to the
     * open id to UserLoginAction_loginByWxBindId, and the callback then routes by the response
     * code and by isOldUser.
     */
    public void start(){
        HashMap<String, String> mHashMap = new HashMap<String, String>();        String strMethod = null;
        if(mType == 1){
            mHashMap.put("qqbindid", mOpenId);
            strMethod = Util.GetRightUrl2("UserLoginAction_loginByQQBindId", mContext);
            // The QQ flag is stored before the request is made, so it is set even if the login
            // later fails.
            DiyData.getIntance().insertBooleanData(mContext, "isQQlogin", true);
        }
        else if(mType == 2){
            mHashMap.put("wxbindid", mOpenId);
            strMethod = Util.GetRightUrl2("UserLoginAction_loginByWxBindId", mContext);

        }
        else if(mType == 3){
            mHashMap.put("sinawbbindid", mOpenId);
            strMethod = Util.GetRightUrl2("UserLoginAction_loginBySinaBindId", mContext);
        }else if(mType == 4){
            mHashMap.put("socialid", mSocialId);
            mHashMap.put("upwd", mUserPwd);
            strMethod = Util.GetRightUrl2("UserLoginAction_loginBySocialidAndUpwd", mContext);
        }
        StringCallback callback = new StringCallback() {


            @Override
            public void onResponse(String response) {
                try {
                    // A null context means the caller is gone, so nothing is shown and no callback
                    // fires.
                    if(mContext == null) return;
                    JSONObject jsonObject = new JSONObject(response);

                    int code = jsonObject.getInt("code");
                    // Code 0 is the failure answer here: the server's msg is shown and no filter
                    // or callback is called.
                    if (code == 0) {
                        Util.toastMessage(mContext, jsonObject.getString("msg"));
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Only the first element of data is checked; an empty array throws
                        // JSONException, which is caught below and only logged.
                        JSONObject jsonb = jsonArray.getJSONObject(0);
                        // 根据Json判断用户是否是老用户
                        if (!isOldUser(jsonb)) {
                            // 新用户　获取从qq/wx返回的用户信息
                            if (mType == 2) {
                                getWeiXinUserInfo();
                            } else if (mType == 3) {
                                // The Weibo profile is fetched only if setToken supplied a token;
                                // with none, a new Weibo user gets no further callback.
                                if(token != null){
                                    AccessTokenKeeper.refreshToken("YOUR_WEIBO_APP_KEY", mContext, new mListenerImpl());
                                }
                            }else{
                                // QQ and account logins fall through to here: the server record is
                                // parsed with the filter set, but oauthLoginSuccess is not called
                                // for a new user.
                                UserInfoJson.setFilter(mFilter);
                                UserInfoJson.getIntance().showJSON(mContext, jsonObject, 0);
                            }
                        } else {// 如果是老用户 把user的信息传回去
                            UserInfoJson.setFilter(mFilter);
                            UserInfoJson.getIntance().showJSON(mContext, jsonObject, 0);
                            // Only this branch signals a successful login to the caller.
                            mCustomFilter.oauthLoginSuccess();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Call call, Exception e) {
                // Clearing the dialog here makes onAfter skip it; the toast is shown only while
                // the dialog still exists, so a request already cancelled through onCancel stays
                // silent.
                if (mWaitDialog != null && mContext != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onAfter() {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

        };
        // Account login (type 4) goes through post() and the open-id logins through get(); both
        // tag the call with TAG so onCancel can stop it.
        if (mType == 4) {
            OkHttpUtils.post().url(strMethod).params(mHashMap).tag(TAG).build().execute(callback);
        } else {
            OkHttpUtils.get().url(strMethod).params(mHashMap).tag(TAG).build().execute(callback);
        }


    }

    /**
     * Must be set before start for QQ, account and known users to reach the update filter; the
     * WeChat and Weibo profile paths fall back to LoginDialog or UserLoginActivity when it is
     * null.
     */
    public void setFilter(ReadyToUpdateUserFilter mfilter) {
        this.mFilter = mfilter;
    }

    /**
     * Runs when the user backs out of the wait dialog: closes it, clears the field so the
     * callbacks skip it, and cancels every request carrying TAG, including the WeChat profile
     * request.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // 这是进度条取消的时会调用
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        OkHttpUtils.getInstance().cancelTag(TAG);

    }


    /**
     * Copies uid, username and socialid to local storage first, for new users as well, then treats
     * the account as new only when socialid, username and userpwd are all empty and the avatar URL
     * is empty or ends in a slash. For example all three empty with an avatar ending in "/" gives
     * false, while a non-empty username alone gives true. A missing key throws JSONException,
     * which is logged and yields false, so the user is handled as new.
     */
    private boolean isOldUser(JSONObject jsonb) {
        boolean isOldUser = false;
        try {
            mUserInfo.uid = Integer.valueOf(jsonb.getString("uid"));
            String pwd = jsonb.getString("userpwd");
            String imgurl = jsonb.getString("avatarimgurl");
            String socialid = jsonb.getString("socialid");
            String username = jsonb.getString("username");
            GetNormalInfo.getIntance().setUidAndUsernameAndscolidToLocal(mContext, jsonb.getString("uid"), username, socialid);
            if (socialid.equals("") && username.equals("")
                    && (imgurl.equals("") || imgurl.endsWith("/"))
                    && pwd.equals("")) {
                isOldUser = false;
            } else {
                isOldUser = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("2222222222222222", "isOldUserisOldUserisOldUserisOldUserisOldUser"+e.toString());
        }
        return isOldUser;
    }

    /*****************
     * 获取微信的信息
     **********************/

    private void getWeiXinUserInfo() {
        // Reads the WeChat access token stored earlier under wxAccess_Token; if none was stored,
        // an empty string is sent.
        String mWeiXinAccessToken = DiyData.getIntance().getStringData(
                mContext, "wxAccess_Token", "");
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("access_token", mWeiXinAccessToken);
        mHashMap.put("openid", mOpenId);
        // Asks the WeChat userinfo endpoint for the profile of mOpenId, tagged with TAG so
        // cancelling the dialog also stops this call.
        OkHttpUtils.get().url("https://api.weixin.qq.com/sns/userinfo").tag(TAG).params(mHashMap).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Util.toastMessage(mContext, e.getMessage());
            }


            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mUserInfo.username = jsonObject.getString("nickname");
                    mUserInfo.male = jsonObject.getInt("sex");
                    String province = jsonObject.getString("province");
                    String city = jsonObject.getString("city");
                    // Province and city are joined with one space, so a province A and city B
                    // become "A B".
                    mUserInfo.address = province + " " + city;
                    mUserInfo.avatarimgurl = jsonObject.getString("headimgurl");
                    // 更新到报名或者登录界面
                    if (mFilter != null) {
                        mFilter.updateQQUser(mUserInfo);
                    } else {
                        if (LoginDialog.mIntance != null) {
                            LoginDialog.mIntance.updateQQUser(mUserInfo);
                        } else if (UserLoginActivity.getIntance() != null) {
                            UserLoginActivity.getIntance().updateQQUser(
                                    mUserInfo);
                        }
                    }

                } catch (JSONException e) {
                    Util.toastMessage(mContext, e.getMessage());
                }
            }
        });

    }


    /**
     * Set through setToken and read only to decide whether the Weibo profile is fetched for a new
     * user.
     */
    private Oauth2AccessToken token ;

    public void setToken(Oauth2AccessToken accesstoken){
        this.token = accesstoken ;
    }
    /**************
                接口回调
     ***************/

    private class mListenerImpl implements RequestListener{

        @Override
        public void onComplete(String response) {
            // An empty response is ignored with no message and no callback.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String location = obj.optString("location");
                    mUserInfo.address = location;
                    // 昵称
                    String name = obj.optString("screen_name");
                    mUserInfo.username = name;
                    // 性别
                    String gender = obj.optString("gender");
                    // Maps gender "m" to 1, "f" to 2 and anything else, including a missing key,
                    // to -1.
                    mUserInfo.male = gender.equals("m") ? 1 : (gender
                            .equals("f") ? 2 : -1);
                    // 头像url
                    String profile_image_url = obj.optString("avatar_large");
                    mUserInfo.avatarimgurl = profile_image_url;

                    // 更新到报名或者登录界面
                    if (mFilter != null) {
                        mFilter.updateQQUser(mUserInfo);
                    } else {
                        if (LoginDialog.mIntance != null) {
                            LoginDialog.mIntance.updateQQUser(mUserInfo);
                        } else if (UserLoginActivity.getIntance() != null) {
                            UserLoginActivity.getIntance().updateQQUser(
                                    mUserInfo);
                        }
                    }

                } catch (JSONException e) {
                    Util.toastMessage(mContext, e.getMessage());
                }

            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Only a toast is shown; no login callback is made when the Weibo call fails.
            Util.toastMessage(mContext, e.getMessage());

        }
    }
}
