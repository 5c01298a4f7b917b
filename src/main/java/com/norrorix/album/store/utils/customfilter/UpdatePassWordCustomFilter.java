/*
 * Callback interface with one no-argument method, updateSuccess, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface UpdatePassWordCustomFilter {
    public void updateSuccess();
}
