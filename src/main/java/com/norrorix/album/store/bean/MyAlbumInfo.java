/*
 * Serializable record of one album entry: a user id, two int ids or indexes, a title and a cover
 * path.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MyAlbumInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int uid;

    public int topcpid;

    public int indexno;

    public String title;

    public String coverpath;

    /**
     * Prints all five fields as name=value; a null title or cover path shows as null.
     */
    @Override
    public String toString() {
        return "MyAlbumInfo [uid=" + uid + ", topcpid=" + topcpid + ", indexno=" + indexno + ", title=" + title + ", coverpath=" + coverpath + "]";
    }

}
