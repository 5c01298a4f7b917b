/*
 * Decides whether the bundled assets need unpacking again, through a lazily created shared
 * instance. initCopy compares the installed package version with the versionCode and versionName
 * that AssetFileCopyUtil saves only after a successful unpack, and checks that main3.o in the
 * comic directory is non-empty. On a mismatch it unpacks on the calling thread and deletes the
 * zip, then posts message -20 and returns false; otherwise it returns true.
 */
package com.norrorix.album.store.utils.zip;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.utils.DiyData;

import java.io.File;

public class BeforeCopyUtils {
    public static BeforeCopyUtils intance;
    private PackageInfo mPackageInfo;
    private int mVersionCode;
    private String mVersionName = "" ;

    public static BeforeCopyUtils getIntance(){
        if (intance == null) {
            intance = new BeforeCopyUtils();
        }
        return intance;
    }


    public boolean initCopy(Context mContext,Handler mHandler){
        boolean haveDo = false;
        try {
            mPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mVersionCode = mPackageInfo.versionCode;
            mVersionName = mPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        int yVersionCode = DiyData.getIntance().getIntegerData(mContext,"versionCode",0);
        String yVersionName = DiyData.getIntance().getStringData(mContext,"versionName","");
        File file = new File(ConstansInfo.getCOMIC_FILE(mContext)+ "main3.o");
        // File.length() is 0 when main3.o is missing, and the stored defaults 0 and empty string
        // mean no unpack has succeeded yet, so a first run copies.
        if (file.length() == 0 || yVersionCode != mVersionCode || !yVersionName.equals(mVersionName)||yVersionCode == 0||yVersionName.length()==0) {
            AssetFileCopyUtil afu=new AssetFileCopyUtil();
            afu.fileCopy(mContext,2,mVersionCode,mVersionName);
            mHandler.sendEmptyMessage(-20);
        }else{
            haveDo = true;
        }
        return haveDo;
    }
}
