/*
 * Callback interface passing one int index to implementers through intentSuccess.
 */
package com.norrorix.album.store.utils.customfilter;

public interface MainIntentCustomFilter {
    public void intentSuccess(int index);
}
