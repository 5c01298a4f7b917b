/*
 * Downloads a zip with OkHttp, tagged so it can be cancelled, and then starts DisplayThread with
 * the shared wait dialog. On a successful response, a non-empty update file is unzipped into the
 * comic folder and its version is recorded under "versionso". Cancelling the dialog dismisses it
 * and cancels every request carrying TAG.
 */
package com.norrorix.album.store.utils.display;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.FileCallBack;
import com.norrorix.album.store.utils.zip.UnZipper;

import java.io.File;

import okhttp3.Call;

public class DisplayDownLoader implements DialogInterface.OnCancelListener {
    private Comic mComic;
    private WaitDialog mWaitDialog;
    private Context mContext;
    private int mType;
    private String mVersion;
    private String mUPDATE_FILE;
    private String mCOMIC_FILE;
    /**
     * 1 * 60 * 1000 = 60000 ms, used alike for the connect, read and write timeouts.
     */
    private final int mMaxConnectTime = 1 * 60 * 1000;
    /**
     * This is static, so the millisecond suffix is fixed once when the class loads, and every
     * instance shares the tag. cancelTag therefore cancels any download started by this class.
     */
    public static final String TAG = DisplayDownLoader.class.getSimpleName() + System.currentTimeMillis();

    public DisplayDownLoader(Context context, Comic comic, int type, String version, WaitDialog waitDialog) {
        mContext = context;
        mComic = comic;
        mType = type;
        mVersion = version;
        mWaitDialog = waitDialog;
        mUPDATE_FILE = ConstansInfo.getUPDATE_FILE(context);
        mCOMIC_FILE = ConstansInfo.getCOMIC_FILE(context);
        if (mWaitDialog != null) {
            mWaitDialog.setCancelable(true);
            mWaitDialog.setOnCancelListener(this);
        }
    }

    public void start() {
        OkHttpUtils.get().url("http://downloads.example:8080/app/comics/moban/update2.zip")
                .tag(TAG)
                .build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
                .execute(new FileCallBack(mCOMIC_FILE, "update2.zip") {
                    @Override
                    public void inProgress(float progress) {

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed download plays with the files already there, as an empty one
                        // does. A cancel has cleared the dialog and plays nothing.
                        if (mContext == null || mWaitDialog == null) return;
                        new DisplayThread(mContext, mComic, mType, mWaitDialog).start();
                    }

                    @Override
                    public void onResponse(File response) {
                        // Only a non-empty update file is unpacked, and only then is the version
                        // stored. Otherwise playback goes ahead with the files already in place.
                        if (new File(mUPDATE_FILE).length() > 0) {
                            new UnZipper().unZip(mUPDATE_FILE, mCOMIC_FILE, 2);
                            DiyData.getIntance().insertStringData(mContext, "versionso", mVersion);
                        }
                        new DisplayThread(mContext, mComic, mType, mWaitDialog).start();
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        // A cancel clears mWaitDialog, which makes onError return without starting playback.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
