package com.norrorix.album.store.utils.diy.diyhigh;

/**
 * Reports which property changed and by how many pixels, with the sign giving the direction.
 */
public interface ViewChangeListener {

	public void Viewchange(String str, int num);
	/*
	 * 返回值，
	 * @param str  改变的是什么值
	 * @param num  改变的程度 例如向右  80px   ，则改变的时候变量就是80，反方向的时候变量就是-80
	 * */
}
