/*
 * Non-serializable record of a recording: numeric id and size, name and file fields, chapter
 * details, upload flags kept as strings, and three string lists left null until assigned.
 */
package com.norrorix.album.store.bean.diy;

import java.util.List;

public class RecorderInfo {

	public int rid;
	public int filesize;
	public String name;
	public String filename;
	public String process;
	public String filenamekey;
	public String chapterid;
	public String chapterurl;
	public String chapterimage;
	public String isonline;
	public String allupload;
	public String isupload;
	public String headtitle;

	public List<String> path;
	public List<String> skyname;
	public List<String> upload;
}
