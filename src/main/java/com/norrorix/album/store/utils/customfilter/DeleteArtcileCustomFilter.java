/*
 * Callback interface passing group and item positions to deleteSuccess, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface DeleteArtcileCustomFilter {

    public void deleteSuccess(int groupPosition, int itemPosition);
}
