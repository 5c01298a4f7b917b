/*
 * One-method callback interface; addLrcSuccess takes no arguments and returns nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface AddLrcCustomFilter {
    public void addLrcSuccess();
}
