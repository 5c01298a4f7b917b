/*
 * Callback interface with one no-argument method, ismax, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface PhotoChooseCustomFilter {
    public void ismax();
}
