/*
 * Describes one template layer: its default text or image, size, position, colour values, font,
 * clipping and timing, kept in private fields behind get/set pairs. Per the comments, some field
 * groups serve one layer kind each: offsets and t-size for ts layers, x, y, scale and times for dt
 * layers, and timing and an action name for dh layers. Setters store what they are given, so the
 * type codes and clipping values are kept only by callers. Every String field, fontname and
 * fontsize included, starts as null until its setter runs.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class TemplateDetialData implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private int index;
	private String text; // Default Text
	private String imagepath; // Default Image Path
	/**
	 * Stored apart from imagepath, so setting one leaves the other as it was.
	 */
	private String mypath;
	/**
	 * An int, not a boolean; any value is stored as given.
	 */
	private int visible;
	private int width;
	private int height;
	// ts图层属性
	private int offsetx;
	private int offsety;
	private int twidth;
	private int theight;
	// dt图层属性
	private int x;
	private int y;
	/**
	 * scale and times are doubles, unlike the int position and size fields.
	 */
	private double scale;
	private double times;
	private int iscanreplace;
	// dt，ts图层共有属性
	private int type; // 0:图片, 1:一行单字, 2:多行单字, 3:静态图片, 4:多行多字, 5:一行多字,
						// 6:喜讯版多行滚动文字
						// 8:头像 单线cirle
						// 9:头像 双线cirle
						// 10:头像 方形

	// 静态图片属性
	private int x2;
	private int y2;

	private int clipping;// 0:不裁图，1：裁图,-1,图片和图片之间的推镜头
	private int cliptype; // 0 裁取图片左上角 1 居中取图片 2 裁取图片右下角

	// 字
	private int gcolor;
	private int bcolor;

	// ts类型文字
	private int rcolor;
	private int texttitle;
	private String fontname;// 默认为empty字符串，有字体则赋字体名字
	/**
	 * Held as text, not a number, so whoever renders the layer has to parse it.
	 */
	private String fontsize;// 默认为empty字符串，有字体则赋字体大小参数
	private int imagetext;
	private int cycleflag;
	private int linemargin;
	private int align;
	private int vertline;// 是否是竖排
	/**
	 * Stored as an int, so whole time steps only.
	 */
	private int worddelaytime;// 文字顺序显示的时间间隔参数 0：一起出现

	// dh图层属性
	private double dytime;
	private double actime;
	/**
	 * Holds a name as text; nothing here checks that it names anything.
	 */
	private String ac;// 调用action函数名字
	/**
	 * Each accessor below is a bare pass-through: none copies, clamps or checks its argument, and
	 * the String setters accept null.
	 */
	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}
	public String getImagepath() {
		return imagepath;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setImagetext(int imagetext) {
		this.imagetext = imagetext;
	}
	public int getImagetext() {
		return imagetext;
	}
	public void setTexttitle(int texttitle) {
		this.texttitle = texttitle;
	}
	public int getTexttitle() {
		return texttitle;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	public void setMypath(String mypath) {
		this.mypath = mypath;
	}
	public String getMypath() {
		return mypath;
	}
	public void setOffsetx(int offsetx) {
		this.offsetx = offsetx;
	}
	public int getOffsetx() {
		return offsetx;
	}
	public void setOffsety(int offsety) {
		this.offsety = offsety;
	}
	public int getOffsety() {
		return offsety;
	}
	public void setTwidth(int twidth) {
		this.twidth = twidth;
	}
	public int getTwidth() {
		return twidth;
	}
	public void setTheight(int theight) {
		this.theight = theight;
	}
	public int getTheight() {
		return theight;
	}
	public void setRcolor(int rcolor) {
		this.rcolor = rcolor;
	}
	public int getRcolor() {
		return rcolor;
	}
	public void setGcolor(int gcolor) {
		this.gcolor = gcolor;
	}
	public int getGcolor() {
		return gcolor;
	}
	public void setBcolor(int bcolor) {
		this.bcolor = bcolor;
	}
	public int getBcolor() {
		return bcolor;
	}
	public void setAlign(int align) {
		this.align = align;
	}
	public int getAlign() {
		return align;
	}
	public void setVertline(int vertline) {
		this.vertline = vertline;
	}
	public int getVertline() {
		return vertline;
	}
	public void setLinemargin(int linemargin) {
		this.linemargin = linemargin;
	}
	public int getLinemargin() {
		return linemargin;
	}
	public void setCycleflag(int cycleflag) {
		this.cycleflag = cycleflag;
	}
	public int getCycleflag() {
		return cycleflag;
	}
	public void setFontname(String fontname) {
		this.fontname = fontname;
	}
	public String getFontname() {
		return fontname;
	}
	public void setFontsize(String fontsize) {
		this.fontsize = fontsize;
	}
	public String getFontsize() {
		return fontsize;
	}
	public void setWorddelaytime(int worddelaytime) {
		this.worddelaytime = worddelaytime;
	}
	public int getWorddelaytime() {
		return worddelaytime;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public void setScale(double scale) {
		this.scale = scale;
	}
	public double getScale() {
		return scale;
	}
	public void setTimes(double times) {
		this.times = times;
	}
	public double getTimes() {
		return times;
	}
	public void setIscanreplace(int iscanreplace) {
		this.iscanreplace = iscanreplace;
	}
	public int getIscanreplace() {
		return iscanreplace;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getX() {
		return x;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getY() {
		return y;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getIndex() {
		return index;
	}
	public void setActime(double actime) {
		this.actime = actime;
	}
	public double getActime() {
		return actime;
	}
	public void setDytime(double dytime) {
		this.dytime = dytime;
	}
	public double getDytime() {
		return dytime;
	}

	public void setX2(int x2) {
		this.x2 = x2;
	}
	public int getX2() {
		return x2;
	}
	public void setY2(int y2) {
		this.y2 = y2;
	}
	public int getY2() {
		return y2;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getWidth() {
		return width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getHeight() {
		return height;
	}
	public void setVisible(int visible) {
		this.visible = visible;
	}
	public int getVisible() {
		return visible;
	}
	public void setAc(String ac) {
		this.ac = ac;
	}
	public String getAc() {
		return ac;
	}
	public int getClipping() {
		return clipping;
	}
	/**
	 * No range check, so a value outside the three listed in the field comment is stored as is.
	 */
	public void setClipping(int clipping) {
		this.clipping = clipping;
	}
	public int getCliptype() {
		return cliptype;
	}
	/**
	 * Stores any int; only 0, 1 and 2 have a listed meaning.
	 */
	public void setCliptype(int cliptype) {
		this.cliptype = cliptype;
	}
	
	
	

}
