/*
 * Plain serializable record of one singer entry with public fields; every String except sgdes
 * starts as empty text, so sgdes alone is null until set.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class SingerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int sgid;
	public String sgname = "";
	public String sgvname = "";
	public String sgimgurl = "";
	public String songname = "";
	public String ycname = "";
	public String fcname = "";
	public int sghot;
	public String sgdes;
	public String addtime = "";
}
