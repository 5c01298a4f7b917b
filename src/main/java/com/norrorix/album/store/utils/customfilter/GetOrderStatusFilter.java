/*
 * Callback interface handing an org.json JSONObject to implementers through getstatusresult.
 */
package com.norrorix.album.store.utils.customfilter;

import org.json.JSONObject;

public interface GetOrderStatusFilter {
    public void getstatusresult(JSONObject jsonobject);
}
