/*
 * Callback interface delivering a UserInfo object through its single getUserInfoSuccess method.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.UserInfo;

public interface GetUserInfoCustomFilter {
    public void getUserInfoSuccess(UserInfo info);
}
