/*
 * Serializable record of five public string fields for one online song, with its add time kept as
 * text.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class OnlineMusicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String songname;
    public String ycname;
    public String songfilename;
    public String fcname;
    public String addtime;
}
