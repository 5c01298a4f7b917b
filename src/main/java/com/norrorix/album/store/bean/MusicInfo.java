/*
 * Serializable record of one song: string names and paths plus int flags, all of which toString
 * prints.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MusicInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String musicname;

    public String ycname;

    public String resingername;

    public int issingslef;

    public int islocaloronline;

    public int ishasmusic;

    public String musicpath;

    public String localpath;

    public int isrecorder;

    /**
     * Concatenates every field as name=value in declaration order; a null string prints as null.
     */
    @Override
    public String toString() {
        return "MusicInfo [musicname=" + musicname + ", ycname=" + ycname + ", resingername=" + resingername + ", issingslef=" + issingslef + ", islocaloronline=" + islocaloronline
                + ", ishasmusic=" + ishasmusic + ", musicpath=" + musicpath + ", localpath=" + localpath + ", isrecorder=" + isrecorder + "]";
    }

}
