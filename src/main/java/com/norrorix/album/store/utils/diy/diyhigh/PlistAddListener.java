/*
 * Turns a click into a request to the Cocos2d-x side to add an animated widget. onClick reads the
 * description file named after the given name from the folder resolved in the constructor. getJson
 * parses that file into a DiyHighStyleInfo, giving each missing field a default. onClick then
 * copies selected fields into a new JSON object, adding fixed flags. It stores the result in
 * Cocos2dxLocalStorage and calls Cocos2dxHelper.callCocos, so both items are in place before the
 * native side is signalled.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class PlistAddListener implements View.OnClickListener{
	private Activity activity;
	/**
	 * Folder prefix, resolved once per listener from the activity; onClick joins it directly to
	 * name and ".so" with no separator added.
	 */
	private String mPLIST_FILE;
	String name;
	public PlistAddListener(String name,Map<String, Object> map,Activity activity){
		this.name=name;
		this.map=map;
		this.activity=activity;
		mPLIST_FILE = ConstansInfo.getPLIST_FILE(this.activity);
	}
	Map<String, Object> map;
	@Override
	public void onClick(View arg0) {
		// With prefix P and name "heart", the file read is P + "heart.so".
		String msg = FileStorageSD.readSDcardFile(mPLIST_FILE + name + ".so");// 获取动画信息
		DiyHighStyleInfo cartoonPlayInfo = new DiyHighStyleInfo();
		cartoonPlayInfo = getJson(msg);
		// getJson returns null only when the text cannot be parsed as a JSON object, so a missing
		// file or bad content ends here with a long toast and nothing is sent.
		if (cartoonPlayInfo == null) {
			Toast.makeText(activity, "动画信息错误", Toast.LENGTH_LONG).show();
		}else{
			JSONObject object = new JSONObject();
			try {
				// version, scale (0.5), visible, myadd and myvisible are fixed values here; the
				// scale and flags read from the file are not used.
				object.put("version", 2);
				object.put("type",cartoonPlayInfo.type);
				object.put("mypath", cartoonPlayInfo.mypath);
				object.put("totalimages", cartoonPlayInfo.totalimages);
				object.put("imagepath", cartoonPlayInfo.imagepath);
				object.put("scale", 0.5);
				object.put("height", cartoonPlayInfo.height);// 模板高度
				object.put("width", cartoonPlayInfo.width);// 模板宽度
				object.put("x", cartoonPlayInfo.x);
				object.put("y", cartoonPlayInfo.y);
				object.put("x2", cartoonPlayInfo.x2);
				object.put("y2", cartoonPlayInfo.y2);
				object.put("visible", 1);
				object.put("imagetext", cartoonPlayInfo.imagetext);
				object.put("dytime", cartoonPlayInfo.dytime);
				object.put("actime", cartoonPlayInfo.actime);
				object.put("ac", cartoonPlayInfo.ac);
				object.put("myadd", 1);
				object.put("myvisible", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String chlidLabel = object.toString();
			// The table has to be initialised before setItem; both keys are written before
			// callCocos, so the native side can read "what" to learn the request kind and
			// "chlidLabel" for its payload.
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what", "widget");
			Cocos2dxLocalStorage.setItem("chlidLabel", chlidLabel);
			Cocos2dxHelper.callCocos();
		}
	}
	/**
	 * 解析动画信息，json 无法解析时返回 null
	 */
	private DiyHighStyleInfo getJson(String json) {
		// Stays null if the outer JSONObject constructor throws, which is the only way this method
		// returns null.
		DiyHighStyleInfo styleInfo = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			styleInfo = new DiyHighStyleInfo();
			// Each field has its own try so that a missing or mistyped key falls back to a default
			// and the rest are still read. String fields default to "", and most int fields to 0.
			try {
				styleInfo.ac = jsonObject.getString("ac");
			} catch (Exception e) {
				styleInfo.ac = "";
			}
			try {
				styleInfo.bcolor = jsonObject.getString("bcolor");
			} catch (Exception e) {
				styleInfo.bcolor = "";
			}
			try {
				styleInfo.direction = jsonObject.getString("direction");
			} catch (Exception e) {
				styleInfo.direction = "";
			}
			try {
				styleInfo.gcolor = jsonObject.getString("gcolor");
			} catch (Exception e) {
				styleInfo.gcolor = "";
			}
			try {
				styleInfo.imagepath = jsonObject.getString("imagepath");
			} catch (Exception e) {
				styleInfo.imagepath = "";
			}
			try {
				styleInfo.imagetext = jsonObject.getString("imagetext");
			} catch (Exception e) {
				styleInfo.imagetext = "";
			}
			try {
				styleInfo.iscanreplace = jsonObject.getString("iscanreplace");
			} catch (Exception e) {
				styleInfo.iscanreplace = "";
			}
			try {
				styleInfo.mypath = jsonObject.getString("mypath");
			} catch (Exception e) {
				styleInfo.mypath = "";
			}
			try {
				styleInfo.offsetx = jsonObject.getString("offsetx");
			} catch (Exception e) {
				styleInfo.offsetx = "";
			}
			try {
				styleInfo.offsety = jsonObject.getString("offsety");
			} catch (Exception e) {
				styleInfo.offsety = "";
			}
			try {
				styleInfo.progresstimer = jsonObject.getString("progresstimer");
			} catch (Exception e) {
				styleInfo.progresstimer = "";
			}
			try {
				styleInfo.progresstimerType = jsonObject.getString("progresstimerType");
			} catch (Exception e) {
				styleInfo.progresstimerType = "";
			}
			try {
				styleInfo.rcolor = jsonObject.getString("rcolor");
			} catch (Exception e) {
				styleInfo.rcolor = "";
			}
			try {
				styleInfo.scale = jsonObject.getString("scale");
			} catch (Exception e) {
				styleInfo.scale = "";
			}
			try {
				styleInfo.text = jsonObject.getString("text");
			} catch (Exception e) {
				styleInfo.text = "";
			}
			
			try {
				styleInfo.height = jsonObject.getString("height");
			} catch (Exception e) {
				styleInfo.height = "";
			}
			try {
				styleInfo.width = jsonObject.getString("width");
			} catch (Exception e) {
				styleInfo.width = "";
			}
			
			try {
				styleInfo.type = jsonObject.getString("type");
			} catch (Exception e) {
				styleInfo.type = "";
			}
			
			try {
				styleInfo.visible = jsonObject.getString("visible");
			} catch (Exception e) {
				styleInfo.visible = "";
			}
			
			try {
				styleInfo.x = jsonObject.getString("x");
			} catch (Exception e) {
				styleInfo.x = "";
			}
			try {
				styleInfo.y = jsonObject.getString("y");
			} catch (Exception e) {
				styleInfo.y = "";
			}
			try {
				styleInfo.isreplace = jsonObject.getString("isreplace");
			} catch (Exception e) {
				styleInfo.isreplace = "";
			}
			try {
				// Android's getInt also accepts numeric strings, so "isgif":"1" gives 1, while a
				// non-numeric value takes the catch and yields 0.
				styleInfo.isgif = jsonObject.getInt("isgif");
			} catch (Exception e) {
				styleInfo.isgif = 0;
			}
			try {
				styleInfo.totalimages = jsonObject.getInt("totalimages");
			} catch (Exception e) {
				styleInfo.totalimages = 0;
			}
			try {
				styleInfo.x2 =  jsonObject.getString("x2");
			} catch (Exception e) {
				styleInfo.x2 = "";
			}

			try{
				styleInfo.myadd =  jsonObject.getInt("myadd");
			}catch(Exception e){
				styleInfo.myadd = 0;
			}
			
			try{
				// index and myvisible default to -1 instead of 0, so an absent value is not
				// confused with index 0 or a real flag.
				styleInfo.index = jsonObject.getInt("index");
			}catch(Exception e){
				styleInfo.index = -1;
			}
			try{
				styleInfo.myvisible =  jsonObject.getInt("myvisible");
			}catch(Exception e){
				styleInfo.myvisible = -1;
			}
			try {
				styleInfo.y2 =  jsonObject.getString("y2");
			} catch (Exception e) {
				styleInfo.y2 = "";
			}
			try {
				styleInfo.actime =  jsonObject.getInt("actime");
			} catch (Exception e) {
				styleInfo.actime = 0;
			}
			try {
				styleInfo.dytime =  jsonObject.getInt("dytime");
			} catch (Exception e) {
				styleInfo.dytime = 0;
			}
			
			try {
				styleInfo.acname =  jsonObject.getString("acname");
			} catch (Exception e) {
				styleInfo.acname = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return styleInfo;
	}

}
