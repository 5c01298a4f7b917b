/*
 * Serializable pair of export counters, both zero until set.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class ExportInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public int spendnum;
	public int exportreadystatus;

}
