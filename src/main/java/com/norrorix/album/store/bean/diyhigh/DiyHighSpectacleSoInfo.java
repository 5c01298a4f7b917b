/*
 * Describes one display entry of a scene as public fields: all are strings except the int times,
 * so numeric-looking values such as flag, hvflag and transtime are kept as text.
 */
package com.norrorix.album.store.bean.diyhigh;

/**
 * 现场so中对于场景中炫图表示的类
 *
 */
public class DiyHighSpectacleSoInfo {
    public String file;
    public String bg;
    public String style;
    public int times;
    public String transindex;//表示是那个场景转场动画
    public String transtime;//表示播放转场动画时间长度
    public String flag;//0表示正常  1表示不可加笔配文
    public String bgface;//表示背景面
    public String hvflag;//表示是横屏还是竖屏
    public String name;
}
