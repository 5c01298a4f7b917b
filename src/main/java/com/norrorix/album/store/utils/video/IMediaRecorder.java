/*
 * Contract for a recorder that starts and stops part recording and receives audio samples and
 * audio errors.
 */
package com.norrorix.album.store.utils.video;

import com.yixia.weibo.sdk.model.MediaObject.MediaPart;

public interface IMediaRecorder {
	MediaPart startRecord(int width, int height, int orientation);
	void stopRecord();

	void receiveAudioData(byte[] data, int sampleRate);

	void onAudioError(int i, String message);
}
