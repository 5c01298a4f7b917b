/*
 * Callback interface passing a group position and an item position to concernSuccess.
 */
package com.norrorix.album.store.utils.customfilter;

public interface ConcernCustomFilter {

    public void concernSuccess(int groupPosition, int itemPosition);

}
