/*
 * Serializable record of one combo's id, time, name, coin and VIP amounts, with spendmoney held as
 * a double.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class ComboInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String addtime = "";
	public String name = "";
	public int extracoin;
	public int magiccoin;
	public int vipduration;
	public double spendmoney;
}
