/*
 * Serializable holder of four public string fields; the image count and interval are kept as text,
 * not numbers.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class CartoonPlayInfo implements Serializable{
    public String name;
    public String ext;
    public String totalimages;
    public String interval;
}
