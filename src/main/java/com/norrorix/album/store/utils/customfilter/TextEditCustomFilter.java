/*
 * Two-method callback: getTextEditSuccess receives a Comic, getTextEditFail receives nothing.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.Comic;

public interface TextEditCustomFilter {
    public void getTextEditSuccess(Comic comicinfo);

    public void getTextEditFail();
}
