/*
 * Both fields start as empty strings, so an unset ad reads as "" rather than null.
 */
package com.norrorix.album.store.bean;

/**
 * 广告: 图片地址和点击打开的链接
 */
public class AdInfo {
	public String adImage = "";
	public String adUrl = "";
}
