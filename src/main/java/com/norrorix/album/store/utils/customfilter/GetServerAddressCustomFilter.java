/*
 * Callback interface delivering one String address to implementers through getServerAddress.
 */
package com.norrorix.album.store.utils.customfilter;

public interface GetServerAddressCustomFilter {
    public void getServerAddress(String address);
}
