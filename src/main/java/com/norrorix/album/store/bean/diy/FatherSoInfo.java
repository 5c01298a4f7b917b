/*
 * Serializable record that offers getter and setter pairs over fields that are also public, so
 * callers may use either; the three strings start empty and flag starts at zero.
 */
package com.norrorix.album.store.bean.diy;

import java.io.Serializable;

public class FatherSoInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String fullbgface = "";
	
	public String bgface = "";
	
	public String childfile = "";
	
	public int flag;

	/**
	 * Exposes the class's serialization version constant, which is 1.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getFullbgface() {
		return fullbgface;
	}

	public void setFullbgface(String fullbgface) {
		this.fullbgface = fullbgface;
	}

	public String getBgface() {
		return bgface;
	}

	public void setBgface(String bgface) {
		this.bgface = bgface;
	}

	public String getChildfile() {
		return childfile;
	}

	public void setChildfile(String childfile) {
		this.childfile = childfile;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
