/*
 * Callback interface passing a from position and a to position to imagechange.
 */
package com.norrorix.album.store.utils.customfilter;

public interface EditImageChangeFilter {
    public void imagechange(int frompostion, int toposition);
}
