/*
 * Callback interface passing a scroll state and an item count to getScroll.
 */
package com.norrorix.album.store.utils.customfilter;

public interface ScrollCustomFilter {
    public void getScroll(int scrollState, int itemcount);
}
