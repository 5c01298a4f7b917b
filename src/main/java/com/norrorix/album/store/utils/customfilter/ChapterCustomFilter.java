/*
 * Two-method callback: deleteChapterSuccess takes a position, updateSuccess takes nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface ChapterCustomFilter {
    public void deleteChapterSuccess(int position);

    public void updateSuccess();
}
