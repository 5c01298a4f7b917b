/*
 * Plain holder for a folder's image count, top image path, folder name and a degree value.
 */
package com.norrorix.album.store.bean;

public class ImageBean {
    public int imageCounts;

    public String topImagePath;

    public String folderName;

    public int degree;// 横的0纵的90
}
