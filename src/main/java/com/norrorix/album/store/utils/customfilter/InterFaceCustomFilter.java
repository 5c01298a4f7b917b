/*
 * Callback interface; getInterFaceSuccess receives eight positional Strings, so implementers must
 * match the declared order.
 */
package com.norrorix.album.store.utils.customfilter;

public interface InterFaceCustomFilter {
    public void getInterFaceSuccess(String qiniu, String qiniuimg, String cartoon, String image, String musicImg, String mlrc,
                                    String advertisementimg, String advertisementlink);
}
