/*
 * Serializable city entry with a name and a selection flag; the one-argument constructor stores
 * its name as given, null included.
 */
package com.norrorix.album.store.bean.city;

import java.io.Serializable;

public class CityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	// 城市名字
	public String name = "";
	// 是否被选中
	public int ischoose;

	public CityInfo() {
	}

	public CityInfo(String name) {
		this.name = name;
	}
}
