/*
 * Callback interface with one no-argument method, getSuccess, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface MoreCommentCustomFilter {
    public void getSuccess();

}
