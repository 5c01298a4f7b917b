/*
 * Callback interface with five no-argument upload-success methods, zipUploadSuccess carrying a
 * Comic, and three check methods each taking an int code, two of them also taking video or image
 * details.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.video.VideoInfo;

public interface DiyCustomFilter {
    public void musicUploadSuccess();

    public void imageUploadSuccess();

    public void videoUploadSuccess();

    public void lrcUploadSuccess();

    public void checkMusicExist(int interface_code);

    public void checkVideoExist(int interface_code, VideoInfo mvideoInfo);

    public void checkImageExist(int interface_code, String idealid, boolean isDefault);

    public void zipUploadSuccess(Comic thiscomic);
    public void bgImageUplaodSuccesss();
}
