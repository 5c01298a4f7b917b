/*
 * Callback interface with one no-argument method, UploadSuccess, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface UploadSuccessfilter {
    public void UploadSuccess();
}
