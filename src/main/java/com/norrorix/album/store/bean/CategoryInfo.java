/*
 * Serializable record with the same public fields as CategoryDetailInfo, plus a list of
 * CategoryDetailInfo objects, so one object holds a category and its entries.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class CategoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String chaid;

	public int chid;

	public String chtitle;

	public String chimgurl;

	public String chcontent;

	public String keyword;

	public String chlistaid;

	public int chcount;

	public String fullchimg;

	/**
	 * Stays null until assigned; both ArrayList and CategoryDetailInfo are Serializable, so the
	 * whole tree serializes with its parent.
	 */
	public ArrayList<CategoryDetailInfo> categoryDetailList;

	public int cacheIndex;
}
