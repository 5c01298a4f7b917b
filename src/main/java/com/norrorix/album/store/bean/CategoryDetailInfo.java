/*
 * Serializable record of one category entry's public fields. It carries the same fields as
 * CategoryInfo, without the nested detail list.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class CategoryDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String chaid;

    public int chid;

    public String chtitle;

    public String chimgurl;

    public String chcontent;

    public String keyword;

    public String chlistaid;

    public int chcount;

    public String fullchimg;

    public int cacheIndex;
}
