/*
 * Turns a JSON array of downloadable apps into AppInfo objects, appends each to the caller's list,
 * inserts it through AppDao and returns how many were read. Each field is read in its own try, so
 * a missing or mistyped key falls back to a default instead of dropping the app. Besides the
 * server fields, it derives a local file path, the bytes already on disk and a percentage from the
 * file under EXPORTTO_FILE.
 */
package com.norrorix.album.store.utils.user;

import android.content.Context;

import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.db.download.AppDao;
import com.norrorix.album.store.utils.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAppInfoJson {
    public static DownloadAppInfoJson intance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static DownloadAppInfoJson getIntance() {
        if (intance == null) {
            intance = new DownloadAppInfoJson();
        }
        return intance;
    }

    // 解析应用列表，加入列表并存入数据库，返回条数
    public int showJSON(Context context, String EXPORTTO_FILE, JSONArray resArr, ArrayList<AppInfo> mListAppinfo) {
        try {
            for (int i = 0; i < resArr.length(); i++) {
                JSONObject R1JSON = resArr.getJSONObject(i);
                AppInfo appInfo = new AppInfo();
                // 应用id
                try {
                    appInfo.mAppId = R1JSON.getInt("fd_id");
                } catch (Exception e) {
                    appInfo.mAppId = -1;
                }
                // 应用名称
                try {
                    appInfo.mAppName = Util.bigToName(R1JSON.getString("fd_name"), "APP");
                } catch (Exception e) {
                    appInfo.mAppName = "error";
                }
                // 应用介绍
                try {
                    appInfo.mContent = Util.bigToName(R1JSON.getString("fd_content"), "Content");
                } catch (Exception e) {
                    appInfo.mContent = "error";
                }
                // 完成后获得米币
                try {
                    appInfo.mMBCount = R1JSON.getInt("fd_addcoin");
                } catch (Exception e) {
                    appInfo.mMBCount = 0;
                }
                // 下载路径
                try {
                    appInfo.mDownLoadPath = R1JSON.getString("fd_downloadpath");
                } catch (Exception e) {
                    appInfo.mDownLoadPath = "";
                }

                try {
                    appInfo.mImgprefix = R1JSON.getString("fd_avatarimgprefix");
                } catch (Exception e) {
                    appInfo.mImgprefix = "";
                }
                try {
                    appInfo.mImgName = R1JSON.getString("fd_avatarimgname");
                } catch (Exception e) {
                    appInfo.mImgName = "";
                }
                try {
                    appInfo.mPackgeName = R1JSON.getString("fd_packagename");
                } catch (Exception e) {
                    appInfo.mPackgeName = "";
                }
                try {
                    appInfo.mAppTip = R1JSON.getString("fd_tip");
                } catch (Exception e) {
                    appInfo.mAppTip = "";
                }
                try {
                    appInfo.mAppSize = R1JSON.getLong("fd_apksize");
                } catch (Exception e) {
                    appInfo.mAppSize = 0L;
                }
                try {
                    // Status becomes 1 for a positive fd_earncoin, and 0 for zero, negative or
                    // missing values.
                    appInfo.mStatus = R1JSON.getInt("fd_earncoin") > 0 ? 1 : 0;
                } catch (Exception e) {
                    appInfo.mStatus = 0;
                }
                // The local name is the last segment of the download path: a/b/game.apk gives
                // EXPORTTO_FILE + "game.apk", so EXPORTTO_FILE needs its own trailing separator.
                String[] strArr = appInfo.mDownLoadPath.split("/");
                appInfo.mFilePath = EXPORTTO_FILE + strArr[strArr.length - 1];
                File existentFlie = new File(appInfo.mFilePath);
                // File.length() is 0 for a file that does not exist, so an app not yet downloaded
                // starts with mCompleteSize 0.
                appInfo.mCompleteSize = existentFlie.length();
                try {
                    // Multiplying before dividing keeps whole percents: 512 bytes of a 2048-byte
                    // app gives 51200 / 2048 = 25. An mAppSize of 0 throws ArithmeticException,
                    // and the catch sets progress to 0.
                    appInfo.mProValue = (int) ((existentFlie.length() * 100L) / appInfo.mAppSize);
                } catch (Exception e) {
                    appInfo.mProValue = 0;
                }
                // The prefix and the image name are joined directly, with no separator added
                // between them.
                appInfo.mCoverImg = appInfo.mImgprefix + appInfo.mImgName;
                mListAppinfo.add(appInfo);
                AppDao.getInstan(context).insertAppInfo(appInfo);
            }
        } catch (JSONException e) {
            Util.toastMessage(context, e.toString());
            return 0;
        }
        return resArr.length();
    }
}
