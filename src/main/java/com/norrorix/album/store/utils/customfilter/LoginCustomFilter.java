/*
 * Callback interface delivering a UserInfo object through its single loginSuccessful method.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.UserInfo;

public interface LoginCustomFilter {
    public void loginSuccessful(UserInfo info);
}
