/*
 * Callback interface with one no-argument method, lrcCanEdit, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface LrcEditCustomFilter {
    public void lrcCanEdit();
}
