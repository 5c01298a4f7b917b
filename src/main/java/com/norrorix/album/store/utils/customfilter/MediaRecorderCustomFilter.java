/*
 * Six-method callback: record start and stop, then encode start, percent progress, completion with
 * a frame total, and error.
 */
package com.norrorix.album.store.utils.customfilter;

public interface MediaRecorderCustomFilter {

    void startRecord();

    void stopRecord(int tag);

    void onEncodeStart();

    void onEncodeProgress(int percent);

    void onEncodeComplete(int tag, int totalFrame);

    void onEncodeError();


}
