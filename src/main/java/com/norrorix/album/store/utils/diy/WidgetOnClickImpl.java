/*
 * On click, describes the widget as a JSON label that combines the widget's path, text size and
 * offsets with fixed position, size and flags. The JSON is saved to an SD-card file named "label"
 * and passed to the Cocos2d-x side through local storage under a "widget" command, then callCocos
 * is invoked.
 */
package com.norrorix.album.store.utils.diy;

import android.view.View;

import com.norrorix.album.store.bean.diyhigh.WidgetInfo;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 边框标签View的onClick事件实现对象
 */
public class WidgetOnClickImpl implements View.OnClickListener {
	/**
	 * Source of the per-widget values; only the path, text size and offsets vary between widgets.
	 */
	private WidgetInfo cartoonInfo;

	public WidgetOnClickImpl(WidgetInfo cartoonInfo) {
		this.cartoonInfo = cartoonInfo;
	}

	@Override
	public void onClick(View v) {
		JSONObject object = new JSONObject();
		try {
			object.put("version", 2);
			object.put("mypath", cartoonInfo.path);
			object.put("imagetext", 1);
			object.put("twidth", cartoonInfo.textwidth);
			object.put("theight", cartoonInfo.textheight);
			// The remaining values are the same for every widget, such as a 500 by 500 size at
			// position 512, 341 with scale 0.89.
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
			object.put("text", "");
			object.put("gcolor", "");
			object.put("rcolor", "");
			object.put("bcolor", "");
			object.put("myadd", 1);
			object.put("myvisible", 1);
			object.put("actime", 0);
			object.put("dytime", 0);
		} catch (JSONException e) {
			// A failed put is logged, and the JSON built so far is still sent.
			e.printStackTrace();
		}
		String chlidLabel = object.toString();
		// The same JSON goes both to the SD-card file and into local storage.
		FileStorageSD.saveSDcardFileString("label", chlidLabel);
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("what", "widget");
		Cocos2dxLocalStorage.setItem("chlidLabel", chlidLabel);
		Cocos2dxHelper.callCocos();
	}
}
