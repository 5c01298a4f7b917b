/*
 * Callback interface passing two Strings, result and pay content, to showpayresult.
 */
package com.norrorix.album.store.utils.customfilter;

public interface VipPayResultFilter {
    public void showpayresult(String result, String paycontent);
}
