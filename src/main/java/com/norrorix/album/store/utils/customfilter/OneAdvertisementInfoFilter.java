/*
 * Callback interface handing an ArrayList of AdvertisementInfo entries to oneAdvertisementInfo in
 * one call.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.AdvertisementInfo;

import java.util.ArrayList;

public interface OneAdvertisementInfoFilter {
    public void oneAdvertisementInfo(
            ArrayList<AdvertisementInfo> infoarraylist);
}
