package com.norrorix.album.store.myui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.download.ApkDownloadManager;
import com.norrorix.album.store.utils.download.ApkDownloadService;

/**
 * 升级提示弹框
 *
 */
public class ApkUpdateDialog {



    /**
     *
     * @param mContext 上下文对象
     * @param apkUrl 新apk的下载路径
     * @param apkMsg 下载apk新功能的描述 用 \n 号来换行
     * @param apkSize 下载apk包的大小
     * @param viersionName
     */
    public void update( final Context mContext,final String apkUrl,String apkMsg,final long apkSize,String viersionName){

        final NormalDialog dialog = new NormalDialog(mContext);
        dialog.setTitle(R.string.jm_setting_update_prompt_title_str);
        // apkMsg must not be null. Escaped "\n" sequences become line breaks, remaining backslashes
        // are removed, then the text is split on line breaks, so "a\\nb" yields "a" and "b".
        String[] msg = apkMsg.replace("\\n","\n").replace("\\","").trim().split("\n");
        StringBuffer sb = new StringBuffer();
        sb.append(mContext.getResources().getString(R.string.jm_current_update_version_str) + ":" + viersionName + "\n");
        // The version line comes first; every piece except the last ends with a line break, so the
        // text has no trailing newline.
        for (int i = 0; i < msg.length; i++) {
            if (i<msg.length-1){
                sb.append(msg[i]+"\n");
            }else if (i==msg.length-1){
                sb.append(msg[i]);
            }
        }
        dialog.setMessage(sb.toString());
        dialog.setPositiveButton("立即更新", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A count of 1 means a download is already running; the dialog stays open and a
                // toast is shown.
                if (ApkDownloadManager.getInstantce().getdownCount()==1){
                    Util.toastDialogMessage(mContext,"应用正在下载");
                    return;
                }
                dialog.dismiss();
                // URL and size are stored under "apkPath" and "apkSize" before the download
                // service starts.
                DiyData.getIntance().insertStringData(mContext,"apkPath",apkUrl);
                DiyData.getIntance().insertLongData(mContext,"apkSize",apkSize);
                Intent intent = new Intent(mContext,ApkDownloadService.class);
                mContext.startService(intent);
            }
        });
        dialog.setNegativeButton("暂不更新", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
