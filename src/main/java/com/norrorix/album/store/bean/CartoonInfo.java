/*
 * Plain holder for one cartoon entry: int id and type, path and time strings, and int text size
 * and offset values.
 */
package com.norrorix.album.store.bean;

@SuppressWarnings("serial")
public class CartoonInfo {
    public int id;
    public int type;
    public String preurl;
    public String zippath;
    public String imgpath;
    public String path;
    public String addtime;
    public String faceimage;
    public int textwidth;
    public int textheight;
    public int offsetx;
    public int offsety;
}
