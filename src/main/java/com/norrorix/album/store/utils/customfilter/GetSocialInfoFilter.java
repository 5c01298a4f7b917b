/*
 * Callback interface passing one org.json JSONObject to its getsocilainfo method.
 */
package com.norrorix.album.store.utils.customfilter;

import org.json.JSONObject;

public interface GetSocialInfoFilter {
    public void getsocilainfo(JSONObject jsonobject);
}
