/*
 * Callback interface passing a group position and an item position to praSuccess.
 */
package com.norrorix.album.store.utils.customfilter;

public interface PraCustomFilter {


    public void praSuccess(int groupPosition, int itemPosition);

}
