/*
 * Callback interface passing one int, named goodid, to implementers through browsesuccess.
 */
package com.norrorix.album.store.utils.customfilter;

public interface SocialBrowseFilter {
    public void browsesuccess(int goodid);
}
