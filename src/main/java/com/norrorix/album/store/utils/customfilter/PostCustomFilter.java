/*
 * Callback interface with one no-argument method, postSuccess, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface PostCustomFilter {
    public void postSuccess();
}
