/*
 * Data for one friend row in an invite list: icon bitmap, name, an invite flag, a type code and a
 * url. All state is private behind getters and setters, and unlike the other beans in this package
 * the class does not implement Serializable.
 */
package com.norrorix.album.store.bean.group;

import android.graphics.Bitmap;

/**
 * @说明 邀请好友的item数据实体
 * 
 */
public class InviteItem {
	private Bitmap firendIcon;
	private String firendName;
	private boolean firendInvite;
	private int types;
	private String url;
	
	public Bitmap getFirendIcon() {
		return firendIcon;
	}
	public void setFirendIcon(Bitmap firendIcon) {
		this.firendIcon = firendIcon;
	}
	public String getFirendName() {
		return firendName;
	}
	public void setFirendName(String firendName) {
		this.firendName = firendName;
	}
	public boolean isFirendInvite() {
		return firendInvite;
	}
	public void setFirendInvite(boolean firendInvite) {
		this.firendInvite = firendInvite;
	}
	public int getTypes() {
		return types;
	}
	public void setTypes(int types) {
		this.types = types;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Assigns all five fields in a single call.
	 */
	public InviteItem(Bitmap firendIcon, String firendName,
			boolean firendInvite, int types, String url) {
		super();
		this.firendIcon = firendIcon;
		this.firendName = firendName;
		this.firendInvite = firendInvite;
		this.types = types;
		this.url = url;
	}
	/**
	 * Leaves the icon, name and url null, the invite flag false and types at 0 until the setters
	 * are called.
	 */
	public InviteItem() {
		super();
	}
	
	
}
