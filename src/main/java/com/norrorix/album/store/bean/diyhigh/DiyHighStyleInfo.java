/*
 * Serializable record for one role element; position, size, scale and colour values are strings,
 * while counts, layer order and choice flags are ints. Two visibility fields coexist: visible as a
 * string and myvisible as an int, both using 0 for hidden and 1 for shown.
 */
package com.norrorix.album.store.bean.diyhigh;

import java.io.Serializable;

/**
 * 角色数据信息封装类
 *
 */
public class DiyHighStyleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int index;
    public String indexy;
    public String img;
    public String x;
    public String y;
    public String width;
    public String height;
    public String scale;
    public int totalimages;
    public String mypath;
    public String prepath;
    public String x2;
    public String y2;
    public String text;
    public String type;
    public String rcolor;
    public String gcolor;
    public String bcolor;
    public int shownum;
    public int ischoose;
    public int ishighline=0;
    public String imagetext;
    public String offsetx;
    public String offsety;
    public int isgif;
    public String imagepath;
    public String isreplace;
    public String iscanreplace;
    public String visible;//visible:0表示隐藏   visible:1表示显示
    public int myvisible;//0表示隐藏   1表示显示
    public int myindex;//myindex 表示当前角色的层级关系
    /**
     * Defaults to 0, so an element counts as pre-existing unless a caller marks it with 1.
     */
    public int myadd = 0;//myadd=1:表示当前为新增的      myadd=0:表示 为之前有的
    public String direction;
    public double dytime;
    public double actime;
    public String ac;
    public String acname= "";//中间这个动作的名称  例如 滤镜   蒙版  染色     共二十多个，这些名字和磨皮    绕旋  主要用于修改当中
    public String twidth;
    public String theight;
    public String progresstimer;
    public String progresstimerType;//表示进度条开始结束时间
    /**
     * Starts empty rather than null, like acname, so an unset value reads as an empty string.
     */
    public String ext="";//对象 例如  {color:#00ff00}看我{color:#00ff00}脸色变了     表示他里面一段文字可混合一起，并包含颜色，字体，大小这些信息    对于type = 2  这些当作名字***** 眉毛   或表示动作标识符   mc_or_pic^sou_or_res@第几分之几@
}
