/*
 * Serializable row model for one entry in a group list, with public fields that callers set and
 * read directly. It also holds the group's icon as an in-memory bitmap.
 */
package com.norrorix.album.store.bean.group;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * @说明 显示在群组列表里面的一个item实体类
 * 
 */
public class GroupItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int id;
	public String address;
	public String name;
	public int roletype;
	
	public String coverimg;
	public String groupAddress;
	public String groupName;
	public String groupSlogan;
	public int memcount;
	public int newworkcount;
	public double groupRange;
	public String jointime;//加入时间
	public String createtime;
	public String description;
	public int distance;
	public String addressname;
	public String taglabel;
	public int groupNearNum;

	public Bitmap groupIcon;

	public int groupMemberNum;//群成员
	
	@Override
	public String toString() {
		// Prints only a subset of the fields; the group-prefixed fields, counts, distance, range
		// and icon are left out.
		return "GroupItem [id=" + id + ", roletype=" + roletype
				+ ", newworkcount=" + newworkcount + ", createtime="
				+ createtime + ", jointime=" + jointime + ", addressname="
				+ addressname + ", address=" + address + ", description="
				+ description + ", name=" + name + ", coverimg=" + coverimg
				+ ", taglabel=" + taglabel + "]";
	}

}
