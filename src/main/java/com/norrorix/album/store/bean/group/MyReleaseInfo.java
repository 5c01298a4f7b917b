/*
 * Serializable holder for one release draft: the chosen image and text layout options, image
 * geometry, the paths of several cropped variants of the image, and the entered text.
 */
package com.norrorix.album.store.bean.group;

import java.io.Serializable;

public class MyReleaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int photoRGCheckId; // 用户选择的图片类型
    public int textRGCheckId; // 用户选择文字排版方式

    public String imgpath;//图片路径
    public int gravity;//位置（0、左，1、右）
    public int viewtype;
    public int imgwidth;
    public int imgheight;
    public String imgname;

    public String lrimgpath;//极速剪切的图片路径
    public String mosaicimgpath;//上传的图片路径
    public String firstimgpath;//第一种剪切的图片路径
    public String text;//用户输入的文字
    public String secondimgpath;//第二中剪切图片路径
    public String udimgpath;//不裁剪的图片路径

}
