/*
 * Serializable description of one video effect: its name, duration, gif file path and a vol flag.
 */
package com.norrorix.album.store.bean.video;

import java.io.Serializable;

/**
 * video 特效信息封装类
 */
public class EffectInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String name;
    public double dytime;
    public int vol; //透明度（1、表示隐藏，0表示显示）
    public String filename;//gif图片路径

}
