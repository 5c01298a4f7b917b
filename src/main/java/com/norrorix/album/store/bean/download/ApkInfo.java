/*
 * Tracks one package download: local path, percent progress, and total versus completed byte
 * counts.
 */
package com.norrorix.album.store.bean.download;

public class ApkInfo {
	public String apkPath = "";// 本地安装包存储地址
	public int proValue;// 下载进度条百分比
	public long apkSize, completeSize;// apk大小和完成大小
}
