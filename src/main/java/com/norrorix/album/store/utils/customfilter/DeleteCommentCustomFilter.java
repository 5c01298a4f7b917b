/*
 * Callback interface whose deleteSuccess method receives a single int type value.
 */
package com.norrorix.album.store.utils.customfilter;

public interface DeleteCommentCustomFilter {
    public void deleteSuccess(int type);

}
