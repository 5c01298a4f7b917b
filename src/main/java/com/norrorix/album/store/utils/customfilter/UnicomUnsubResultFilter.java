/*
 * Callback interface handing one org.json JSONObject to implementers through showUnsubresult.
 */
package com.norrorix.album.store.utils.customfilter;

import org.json.JSONObject;

public interface UnicomUnsubResultFilter {
    public void showUnsubresult(JSONObject jsonobject);
}
