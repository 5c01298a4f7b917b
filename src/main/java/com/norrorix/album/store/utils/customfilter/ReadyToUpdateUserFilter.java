/*
 * Callback interface handing one UserInfo object to implementers through updateQQUser.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.UserInfo;

public interface ReadyToUpdateUserFilter {
    public void updateQQUser(UserInfo info);
}
