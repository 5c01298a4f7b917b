/*
 * When clicked, builds a widget JSON from the WidgetInfo's path, text size and offsets, with a
 * fixed 500x500 size, scale and position. It passes the JSON to Cocos2dx the same way
 * CartoonAddListener does: saved as the "label" SD file, written under "chlidLabel" with "what"
 * set to "widget", then callCocos. The local storage is closed right after callCocos returns and
 * is initialised again on the next click.
 */
package com.norrorix.album.store.utils.diy;

import android.view.View;

import com.norrorix.album.store.bean.diyhigh.WidgetInfo;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonOnClickImpl implements View.OnClickListener {
    private WidgetInfo cartoonInfo;

    /**
     * The WidgetInfo is read at click time, so later changes to its fields show up in the JSON.
     */
    public EmoticonOnClickImpl(WidgetInfo cartoonInfo) {
        this.cartoonInfo = cartoonInfo;
    }

    @Override
    public void onClick(View v) {
        JSONObject object = new JSONObject();
        try {
            object.put("version", 2);
            object.put("mypath", cartoonInfo.path);
            object.put("imagetext", 2);
            object.put("twidth", cartoonInfo.textwidth);
            object.put("theight", cartoonInfo.textheight);
            object.put("width", 500);
            object.put("height", 500);
            object.put("type", 8);
            object.put("scale", 0.89);
            object.put("iscanreplace", 0);
            object.put("x", 512);
            object.put("y", 341);
            object.put("offsetx", cartoonInfo.offsetx);
            object.put("offsety", cartoonInfo.offsety);
            object.put("visible", 1);
            object.put("myadd", 1);
            object.put("myvisible", 1);
            object.put("actime", 0);
            object.put("dytime", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String chlidLabel = object.toString();
        FileStorageSD.saveSDcardFileString("label", chlidLabel);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("what", "widget");
        Cocos2dxLocalStorage.setItem("chlidLabel", chlidLabel);
        Cocos2dxHelper.callCocos();
        Cocos2dxLocalStorage.destory();
    }
}
