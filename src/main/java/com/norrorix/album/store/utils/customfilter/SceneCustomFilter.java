/*
 * Callback interface passing one int pay type to implementers through paySuccess.
 */
package com.norrorix.album.store.utils.customfilter;

public interface SceneCustomFilter {
    public void paySuccess(int payType);
}
