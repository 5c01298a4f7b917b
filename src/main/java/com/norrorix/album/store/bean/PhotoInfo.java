/*
 * Serializable record of one photo: a path and a second path, an md5 file name, choose and cover
 * flags, a degree, two int positions and a leftangle string.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;

    public int ischoose;

    public int iscover;

    public String md5filename;

    public int islocaloronline;

    public String secondpath;

    public int degree;

    public int parentposition;

    public int photoposition;
    
    public String leftangle;

}
