/*
 * Answers two questions about the saved login: whether a user id is stored, and whether that
 * user's local record has a name, a social id and a usable avatar URL. The last method opens the
 * login dialog. One shared instance is created on first use.
 */
package com.norrorix.album.store.myui.user;

import android.content.Context;

import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.LoginDialog;
import com.norrorix.album.store.utils.DiyData;

public class UpdateUserInfoDialog {
    public static UpdateUserInfoDialog intance;

    public static UpdateUserInfoDialog getIntance() {
        if (intance == null) {
            intance = new UpdateUserInfoDialog();
        }
        return intance;
    }

    /**
     * 检查用户信息是否完善
     */
    public boolean checkInfo(Context mContext) {
        boolean isCompleteInfo = true;
        // Uses the saved login id, with 0 when none is stored.
        int mUserId = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
        UserInfo mUserInfo = UserDao.getInstan(mContext).readUser(mUserId);
        String mUsername = mUserInfo.username;
        String avatarimgurl = mUserInfo.avatarimgurl;
        String socialid = mUserInfo.socialid;
        // Any one failing test marks the info as incomplete; an avatar URL that ends in a slash,
        // such as "avatars/", counts as having no image.
        if (mUsername.length() == 0 || socialid.length() == 0 || avatarimgurl.endsWith("/") || avatarimgurl.length() == 0) {
            isCompleteInfo = false;
        }
        return isCompleteInfo;
    }

    /**
     * 检查用户是否登录
     *
     * @param mContext
     */
    public boolean checkIsLogin(Context mContext) {
        int mUserId = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
        // Zero is the not-logged-in value; any other stored id, even a negative one, counts as
        // logged in.
        return mUserId != 0;
    }

    /**
     * 提示用户完善信息
     */
    public void takeToUpdateInfo(Context mContext) {
        new LoginDialog(mContext);
    }
}
