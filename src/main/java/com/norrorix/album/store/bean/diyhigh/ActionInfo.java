/*
 * Carries one character action as public mutable fields; the midpoint defaults to 0.5 on each axis
 * and reverseDirection to false.
 */
package com.norrorix.album.store.bean.diyhigh;

/**
 * 角色动作信息封装类
 *
 */
public class ActionInfo {
    public int direction;
    public String dytime;
    public String actime;
    public String ac;
    public double midpointx=0.5;
    public double midpointy=0.5;
    public int movedirection;
    public String name;
    public boolean reverseDirection=false;//是否翻转
    public int progresstimerType;//表示动作之前是否截取
}
