/*
 * Parses a server user response into a UserInfo, stores it and, for QQ logins without an account
 * name and password, fills the profile from QQ's get_simple_userinfo service. showJSON reads the
 * first element of data, records the login uid and starts the message service when flage is 0. It
 * then either saves the user through UserDao or, when the isQQlogin flag is set and a context is
 * given, keeps the object in the static info and fetches the QQ profile asynchronously. The
 * response callback fills info, saves it and passes it to the static filter, so setFilter must be
 * called before such a login is parsed.
 */
package com.norrorix.album.store.utils.user;

import android.content.Context;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.msg.ServiceHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ReadyToUpdateUserFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoJson {
    public static UserInfoJson intance;
    /**
     * Holds the user waiting for its QQ profile between showJSON and the asynchronous response; a
     * second QQ parse before the first response arrives replaces it.
     */
    private static UserInfo info;

    public static UserInfoJson getIntance() {
        if (intance == null) {
            intance = new UserInfoJson();
        }
        return intance;
    }

    /**
     * Returns a new UserInfo on each call; fields are filled only when code is nonzero and data
     * has at least one element, otherwise they keep the values UserInfo starts with.
     */
    public UserInfo showJSON(Context context, JSONObject resObject, int flage) {
        String serverip = "";
        String serverport = "";
        UserInfo mUserInfo = new UserInfo();
        try {
            // A missing serverip, serverport or data throws JSONException, which skips the rest of
            // the method through the empty catch and returns the object without saving it.
            if (resObject.getInt("code") != 0) {
                serverip = resObject.getString("serverip");
                serverport = resObject.getString("serverport");
                JSONArray dataJA = resObject.getJSONArray("data");
                if (dataJA.length() > 0) {
                    JSONObject userJO = dataJA.getJSONObject(0);
                    try {
                        mUserInfo.uid = userJO.getInt("uid");
                    } catch (Exception e) {
                        mUserInfo.uid = 0;
                    }
                    // 密码
                    try {
                        mUserInfo.userpwd = userJO.getString("userpwd");
                    } catch (Exception e) {
                        mUserInfo.userpwd = "";
                    }
                    // 关注数
                    try {
                        mUserInfo.followscount = userJO.getInt("followscount");
                    } catch (Exception e) {
                        mUserInfo.followscount = 0;
                    }
                    // 作品数
                    try {
                        mUserInfo.chapterscount = userJO.getInt("chapterscount");
                    } catch (Exception e) {
                        mUserInfo.chapterscount = 0;
                    }
                    // 粉丝数
                    try {
                        mUserInfo.fanscount = userJO.getInt("fanscount");
                    } catch (Exception e) {
                        mUserInfo.fanscount = 0;
                    }
                    // QQ帐号
                    try {
                        mUserInfo.qqbindid = userJO.getString("qqbindid");
                    } catch (Exception e) {
                        mUserInfo.qqbindid = "";
                    }
                    // 微信帐号
                    try {
                        mUserInfo.wxbindid = userJO.getString("wxbindid");
                    } catch (Exception e) {
                        mUserInfo.wxbindid = "";
                    }
                    // 新浪微博帐号
                    try {
                        mUserInfo.sinawbbindid = userJO.getString("sinawbbindid");
                    } catch (Exception e) {
                        mUserInfo.sinawbbindid = "";
                    }
                    // 生日
                    try {
                        mUserInfo.birthday = userJO.getString("birthday");
                    } catch (Exception e) {
                        mUserInfo.birthday = "";
                    }
                    // 感情状况
                    try {
                        mUserInfo.emstatus = userJO.getString("emstatus");
                    } catch (Exception e) {
                        mUserInfo.emstatus = "";
                    }
                    // 性别
                    try {
                        mUserInfo.male = userJO.getInt("male");
                    } catch (Exception e) {
                        mUserInfo.male = -1;
                    }
                    // 头像地址
                    try {
                        // The avatar URL is fileprefix, uid, File.separator and the file name:
                        // prefix p/, uid 42 and a.jpg give p/42/a.jpg. uid is read earlier, so it
                        // is already set here.
                        mUserInfo.avatarimgurl = userJO.getString("fileprefix") + mUserInfo.uid + File.separator + userJO.getString("avatarimgurl");
                    } catch (Exception e) {
                        mUserInfo.avatarimgurl = "";
                    }
                    // 个性标签
                    try {
                        mUserInfo.usay = userJO.getString("usay");
                    } catch (Exception e) {
                        mUserInfo.usay = "";
                    }
                    // 社交帐号
                    try {
                        mUserInfo.socialid = userJO.getString("socialid");
                    } catch (Exception e) {
                        mUserInfo.socialid = "";
                    }
                    // 用户昵称
                    try {
                        mUserInfo.username = userJO.getString("username");
                    } catch (Exception e) {
                        mUserInfo.username = "";
                    }
                    // 用户地址
                    try {
                        mUserInfo.address = userJO.getString("address");
                        // A missing key and a blank or whitespace-only address both become 无地址.
                        if (mUserInfo.address != null) {
                            if (mUserInfo.address.trim().length() == 0) {
                                mUserInfo.address = "无地址";
                            }
                        }
                    } catch (Exception e) {
                        mUserInfo.address = "无地址";
                    }
                    // 账号邮箱
                    try {
                        mUserInfo.useremail = userJO.getString("useremail");
                    } catch (Exception e) {
                        mUserInfo.useremail = "";
                    }

                    // 金币
                    try {
                        mUserInfo.wealth = userJO.getInt("wealth");
                    } catch (Exception e) {
                        mUserInfo.wealth = 0;
                    }
                    // 被关注状态 0未关注 1被关注 2被关注并且关注了对方
                    try {
                        mUserInfo.fansstatus = userJO.getInt("fansstatus");
                    } catch (Exception e) {
                        mUserInfo.fansstatus = 0;
                    }
                    // 主动关注状态 0未关注 1关注
                    try {
                        mUserInfo.concernstatus = userJO.getInt("concernstatus");
                    } catch (Exception e) {
                        mUserInfo.concernstatus = 0;
                    }
                    JSONObject vipJB;// VIP会员
                    // A vip object sets vipid to 1; if any VIP key is missing, the catch resets
                    // every VIP field to 0 or empty, vipid included.
                    try {
                        vipJB = userJO.getJSONObject("vip");
                        mUserInfo.vipid = 1;
                        mUserInfo.vipdeadline = vipJB.getString("vipdeadline");
                        mUserInfo.viptotaltime = vipJB.getInt("viptotaltime");
                        mUserInfo.orderflag = vipJB.getInt("orderflag");
                        mUserInfo.ordertime = vipJB.getString("ordertime");
                        mUserInfo.cancletime = vipJB.getString("canceltime");
                        mUserInfo.mobile = vipJB.getString("mobile");
                    } catch (Exception e) {
                        mUserInfo.vipid = 0;
                        mUserInfo.vipdeadline = "";
                        mUserInfo.viptotaltime = 0;
                        mUserInfo.orderflag = 0;
                        mUserInfo.ordertime = "";
                        mUserInfo.cancletime = "";
                        mUserInfo.mobile = "";
                    }
                }
            }
            // Only a login parse (flage 0) with a nonzero uid records loginuid and starts the
            // service with the server address read above.
            if (flage == 0 && mUserInfo.uid != 0) {
                DiyData.getIntance().insertIntegerData(context, "loginuid", mUserInfo.uid);
                ServiceHelper.getIntance().isServiceStart(context, serverip, serverport);
            }
            // A user with an empty name and password is not saved here; only when isQQlogin is
            // true is it sent for QQ profile completion, and the flag is cleared as soon as that
            // request starts, so later parses do not repeat it.
            if (mUserInfo.username.equals("") && mUserInfo.userpwd.equals("")) {
                if (DiyData.getIntance().getBoolean(context, "isQQlogin", false)) {
                    if (context != null) {
                        info = mUserInfo;
                        getqqinfo(context);
                        DiyData.getIntance().insertBooleanData(context, "isQQlogin", false);
                    }
                }

            } else {
                // 把用户信息保存到数据库
                UserDao.getInstan(context).insertUser(context, mUserInfo);
            }
        } catch (JSONException e) {
        }
        return mUserInfo;
    }

    /**
     * gender sets male to 1 only for 男; any other value keeps the value parsed earlier.
     * filter.updateQQUser runs even when parsing fails, and then receives a partly updated info.
     */
    private void updateqquser(Context context, JSONObject jb) {
        try {
            info.avatarimgurl = jb.getString("figureurl_qq_2");
            info.username = jb.getString("nickname");
            if (jb.getString("gender").equals("男")) {
                info.male = 1;
            }
            info.address = jb.getString("province") + jb.getString("city");
            UserDao.getInstan(context).insertUser(context, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        filter.updateQQUser(info);
    }

    /**
     * Receives the completed QQ user. Being static, one listener serves every caller, and it must
     * be set before a QQ profile response arrives.
     */
    private static ReadyToUpdateUserFilter filter;

    public static void setFilter(ReadyToUpdateUserFilter mfilter) {
        filter = mfilter;
    }

    // 获取QQ信息
    private void getqqinfo(final Context context) {
        final Map<String, String> mapb = new HashMap<String, String>();
        mapb.put("access_token ", DiyData.getIntance().getStringData(context, "qqtoken", ""));
        mapb.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
        mapb.put("openid", DiyData.getIntance().getStringData(context, "qqOpenid", ""));
        // The token and openid are the values BindHelper saved after QQ login; empty strings are
        // sent when none were saved.
        String url = "https://graph.qq.com/user/get_simple_userinfo?";
        url += "access_token=" + DiyData.getIntance().getStringData(context, "qqtoken", "");
        url += "&oauth_consumer_key=YOUR_QQ_APP_ID";
        url += "&openid=" + DiyData.getIntance().getStringData(context, "qqOpenid", "");
        OkHttpUtils.get().params(null).url(url.toString()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network failure only shows a toast: info is not saved and filter is not
                // called.
                if (context != null) {
                    Util.toastMessage(context, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jb = new JSONObject(response);
                    // When ret is 0 the profile is applied to info; otherwise the service's msg is
                    // shown as a toast and info stays unsaved.
                    if (jb.getInt("ret") == 0) {
                        updateqquser(context, jb);
                    } else {
                        Util.toastMessage(context, jb.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
