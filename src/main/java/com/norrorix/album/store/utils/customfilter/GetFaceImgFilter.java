/*
 * Callback interface handing one String parameter, named haserror, to getFaceimg.
 */
package com.norrorix.album.store.utils.customfilter;

public interface GetFaceImgFilter {
    public void getFaceimg(String haserror);

}
