/*
 * Serializable pair of longitude and latitude doubles plus a city name; toString prints all three.
 */
package com.norrorix.album.store.bean.group;

import java.io.Serializable;

public class SItude implements Serializable {
	private static final long serialVersionUID = 1L;
	public double longitude;
	public double latitude;
	public String City;
	
	@Override
	public String toString() {
		return "SItude [longitude=" + longitude + ", latitude=" + latitude
				+ ", City=" + City + "]";
	}
}
