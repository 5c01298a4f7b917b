/*
 * Serializable feedback record whose four fields are all set at once by its one constructor.
 */
package com.norrorix.album.store.bean.msg;

import java.io.Serializable;

/**
 * 反馈信息封装类
 *
 */
public class BackInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String md5;
    public int id;
    public int stype;//0:没有小红点   1:有小红点
    public int lasttime;
    

    public BackInfo(String md5,int id,int stype,int lasttime){
    	this.md5 = md5;
    	this.id = id;
    	this.stype = stype;
    	this.lasttime=lasttime;
    }

}
