/*
 * Callback interface handing getlrcresult a single String parameter named haserror.
 */
package com.norrorix.album.store.utils.customfilter;

public interface GetLrcResultFilter {
    public void getlrcresult(String haserror);
}
