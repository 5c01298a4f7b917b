/*
 * Callback interface passing a UserInfo and an int item position to updateSuccess.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.UserInfo;

public interface UpdateUserCustomFilter {
    public void updateSuccess(UserInfo info, int itemposition);
}
