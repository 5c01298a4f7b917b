/*
 * Callback interface handing one MusicInfo to implementers through getchangeresult.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.diy.MusicInfo;

public interface ChangeMusicCustomFilter {
    public void getchangeresult(MusicInfo newmusic);
}
