/*
 * Callback interface passing one String to implementers through its oneString method.
 */
package com.norrorix.album.store.utils.customfilter;

public interface OneStringFilter {
    public void oneString(String item);
}
