/*
 * Plain holder for one widget item; every field is initialised, ints to 0 and strings to empty, so
 * a fresh instance returns no null from its fields.
 */
package com.norrorix.album.store.bean.diyhigh;

public class WidgetInfo {
		    public int offsetx=0;
		    public int offsety=0;
		    public int id = 0;
		    public int price = 0;
		    public int stype = 0;
		    public int textheight = 0;//转场字体专有
	        public int type = 0;//转场字体专有
		    public int textwidth = 0;//转场字体专有
		    public String addtime = "";//转场字体专有
		    public String faceimage = "";//转场字体专有
		    public String path = "";//转场字体专有
		    public String preurl="";//转场字体专有
		    public String imgpath="";//转场字体专有 //用于存放看有没有下载下来的图片路径
		    public String zippath="";
}
