/*
 * Callback interface passing a FriendInfo and an int type to addremooveFriend.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.FriendInfo;

public interface ChooseFriendCustomFilter {
    public void addremooveFriend(FriendInfo info, int addremooveType);
}
