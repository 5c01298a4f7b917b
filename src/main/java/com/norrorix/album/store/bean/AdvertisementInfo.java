/*
 * Holds one advertisement's display and click data as a serializable bean. Every field is public
 * and also has a getter and setter that only read or assign it. Strings start empty and numbers
 * start at zero. The two final int fields hold the 0 and 1 values documented for mAd_OpenType.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class AdvertisementInfo implements Serializable {

    /**
     * Fixed at 1, so objects serialized earlier still deserialize after fields are added. Field
     * initializers do not run on deserialization, so an added field that is absent from the stream
     * comes back null, zero or false rather than its declared default.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 图片路径
     */
    public String mAd_ImagePath = "";
    /**
     * 点击跳转的地址
     * mAd_OpenType = 0,为外链URL地址
     * mAd_OpenType = 1，为内连指令
     */
    public String mAd_ActionUrl = "";
    /**
     * 广告名称
     */
    public String mAd_Name = "";
    /**
     * 封面对应的图片宽
     */
    public int mAd_CoverImgWidth;
    /**
     * 封面对应的图片高
     */
    public int mAd_CoverImgHeight;
    /**
     * 广告显示在第几个位置
     */
    public int mAd_Position;
    /**
     * 打开类型  0 : 外链  1：内链
     */
    public int mAd_OpenType;
    /**
     * 为真实广告
     * 为true时表示真实广告
     * 为false时表示虚假广告
     */
    public boolean mAd_IsReal = false;


    /**
     * These are instance fields, not static ones. They are read through an object or the two
     * getters at the end of the class, and they are written into every serialized instance along
     * with the data.
     */
    public final int mAd_OpenType_OutSide = 0;
    public final int mAd_OpenType_InSide = 1;


    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getmAd_ImagePath() {
        return mAd_ImagePath;
    }

    /**
     * Setters store whatever they are given, including null, which replaces the empty-string
     * default.
     */
    public void setmAd_ImagePath(String mAd_ImagePath) {
        this.mAd_ImagePath = mAd_ImagePath;
    }

    public String getmAd_ActionUrl() {
        return mAd_ActionUrl;
    }

    public void setmAd_ActionUrl(String mAd_ActionUrl) {
        this.mAd_ActionUrl = mAd_ActionUrl;
    }

    public String getmAd_Name() {
        return mAd_Name;
    }

    public void setmAd_Name(String mAd_Name) {
        this.mAd_Name = mAd_Name;
    }

    public int getmAd_CoverImgWidth() {
        return mAd_CoverImgWidth;
    }

    public void setmAd_CoverImgWidth(int mAd_CoverImgWidth) {
        this.mAd_CoverImgWidth = mAd_CoverImgWidth;
    }

    public int getmAd_CoverImgHeight() {
        return mAd_CoverImgHeight;
    }

    public void setmAd_CoverImgHeight(int mAd_CoverImgHeight) {
        this.mAd_CoverImgHeight = mAd_CoverImgHeight;
    }

    public int getmAd_Position() {
        return mAd_Position;
    }

    public void setmAd_Position(int mAd_Position) {
        this.mAd_Position = mAd_Position;
    }

    public int getmAd_OpenType() {
        return mAd_OpenType;
    }

    /**
     * Any int is accepted; nothing here checks the value against mAd_OpenType_OutSide or
     * mAd_OpenType_InSide.
     */
    public void setmAd_OpenType(int mAd_OpenType) {
        this.mAd_OpenType = mAd_OpenType;
    }

    public boolean ismAd_IsReal() {
        return mAd_IsReal;
    }

    public void setmAd_IsReal(boolean mAd_IsReal) {
        this.mAd_IsReal = mAd_IsReal;
    }

    public int getmAd_OpenType_OutSide() {
        return mAd_OpenType_OutSide;
    }

    public int getmAd_OpenType_InSide() {
        return mAd_OpenType_InSide;
    }
}
