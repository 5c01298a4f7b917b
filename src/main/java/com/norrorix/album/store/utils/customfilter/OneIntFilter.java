/*
 * Callback interface passing one int to implementers through a method named oneString.
 */
package com.norrorix.album.store.utils.customfilter;

public interface OneIntFilter {
    public void oneString(int item);
}
