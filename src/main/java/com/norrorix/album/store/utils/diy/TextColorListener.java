/*
 * Sends a text color to the Cocos2d-x side on touch: the hex color string is split into red, green
 * and blue values, which are written to Cocos2d-x local storage under a "setcolor" command before
 * callCocos is invoked.
 */
package com.norrorix.album.store.utils.diy;

import android.view.MotionEvent;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * 修改文字颜色监听器
 */
public class TextColorListener implements View.OnTouchListener {

	/**
	 * Expected as "#RRGGBB"; onTouch reads the six characters after the first.
	 */
	String mycolor;
	
	public TextColorListener(String mycolor){
		this.mycolor=mycolor;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// For example, "#FF8000" gives "FF8000", which parses to 255, 128 and 0.
		String mycolors=mycolor.substring(1, 7);
		
		int[] colors= stringtocolor(mycolors);
		int colorR=colors[0];
		int colorG=colors[1];
		int colorB=colors[2];
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("what", "setcolor");
		Cocos2dxLocalStorage.setItem("colorR", ""+colorR);
		Cocos2dxLocalStorage.setItem("colorG", ""+colorG);
		Cocos2dxLocalStorage.setItem("colorB", ""+colorB);
		Cocos2dxHelper.callCocos();
		Cocos2dxLocalStorage.destory();
		// Returning false leaves the event unconsumed.
		return false;
	}

	// 将十六进制颜色串按每两位解析为数值
	private int[] stringtocolor(String color){
		// Two hex digits make one value; an odd trailing character is dropped.
		int len = color.length() / 2;
	        int[] b = new int[len];
	        for(int i=0; i<len; i++){
	            String s = color.substring(i*2, i*2+2);
	            b[i] = Integer.parseInt(s, 16);
	        }
	        return b;
	} 
}
