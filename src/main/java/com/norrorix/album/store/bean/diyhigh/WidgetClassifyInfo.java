/*
 * Holds one classification entry; type and miantype start at -1 and name at an empty string.
 */
package com.norrorix.album.store.bean.diyhigh;

/**
 * 转场和字体分类信息封装类
 *
 */
public class WidgetClassifyInfo {
   public int type=-1;
   public String name="";
   public int miantype=-1;//0表示出现代表  1表示出现在换一批面板上……
}
