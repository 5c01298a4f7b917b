/*
 * Callback interface delivering one CommentInfo to implementers via commentSuccess.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.CommentInfo;

public interface CommentCustomFilter {
    public void commentSuccess(CommentInfo info);
}
