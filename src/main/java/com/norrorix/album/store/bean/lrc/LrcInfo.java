/*
 * Serializable wrapper around a single lyric text string.
 */
package com.norrorix.album.store.bean.lrc;

import java.io.Serializable;

/**
 * 歌词信息封装类
 *
 */
public class LrcInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String lrccontent;
}
