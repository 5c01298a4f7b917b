package com.norrorix.album.store.bean.group;

import java.io.Serializable;

public class Grouptag implements Serializable{
	private static final long serialVersionUID = 1L;

	public String travel = "";
	public String pet = "";
	public String life = "";
	public String scenery = "";
	public String birthday = "";
	public String phtot = "";
	public String party = "";
	public String graduate = "";
	public String sport = "";
	public String star = "";
	@Override
	public String toString() {
		// Joins the ten fields with single spaces in declaration order; an unset field prints as
		// an empty string.
		return travel + " " + pet + " " + life + " "+ scenery + " " + birthday + " " + phtot + " " + party + " "+ graduate  + " "+ 
				sport + " " + star;
	}

}
