/*
 * Callback interface with one no-argument method, commentsuccess, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface CommentSuccessFilter {
    public void commentsuccess();
}
