/*
 * Callback interface passing link, description, long length and version to apkUpdate.
 */
package com.norrorix.album.store.utils.customfilter;

public interface ApkCustomFilter {
    public void apkUpdate(String link, String description, long length,
                          String version);
}
