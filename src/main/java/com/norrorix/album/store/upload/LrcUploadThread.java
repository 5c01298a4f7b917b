/*
 * Uploads the lyric file that belongs to a song, with progress shown on an UploadDialog. The file
 * name is built from the song name and the saved login id. When no such file exists locally, it
 * reports success at once and sends no request. Cancelling the dialog stops the requests under the
 * class tag. When a request finishes, onAfter closes the dialog. An error shows the exception
 * text, code 0 shows msg, and any other code calls lrcUploadSuccess.
 */
package com.norrorix.album.store.upload;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LrcUploadThread implements DialogInterface.OnCancelListener {
    /**
     * The time is read once, when the class is initialised, so all instances share this tag and a
     * cancel stops every request under it.
     */
    public static final String TAG = MusicUploadThread.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;

    private DiyCustomFilter mCustomFilter;

    private String mSongFileName = "";

    private UploadDialog mUploadDialog;

    private String mMUSIC_FILE;

    private final int mMaxConnectTime = 60000;

    public LrcUploadThread(Context mContext, DiyCustomFilter mCustomFilter, String mSongFileName, UploadDialog mUploadDialog) {
        this.mCustomFilter = mCustomFilter;
        this.mContext = mContext;
        this.mSongFileName = mSongFileName;
        this.mUploadDialog = mUploadDialog;
        mMUSIC_FILE = ConstansInfo.getMUSIC_FILE(mContext);
        if (this.mUploadDialog != null) {
            this.mUploadDialog.setOnCancelListener(this);
        }
    }

    public void start(String mSucceedUrl) {
        //设置post请求的参数
        HashMap<String, String> mParams = new HashMap<String, String>();
        // Cuts the name at the first .mp3 and adds the login id: song.mp3 with id 7 becomes
        // song_7.lrc, while a name without .mp3, such as abc, becomes abc_7.lrc.
        String mNewSongFileName = (mSongFileName.contains(".mp3") ? mSongFileName.substring(0, mSongFileName.indexOf(".mp3")) : mSongFileName) + "_" + DiyData.getIntance().getIntegerData(mContext, "loginuid", 0) + ".lrc";
        mParams.put("songfilename", mNewSongFileName);

        //上传文件
        File mUploadFile = new File(mMUSIC_FILE + mNewSongFileName);
        // A missing lyric file is not an error: the chain goes on as if the upload succeeded, and
        // the dialog is left as it is.
        if (!mUploadFile.exists()) {
            mCustomFilter.lrcUploadSuccess();
        } else {
            Log.e("9090909", mNewSongFileName);
            OkHttpUtils.post().url(mSucceedUrl).tag(TAG).params(mParams).addFile("upfile", mUploadFile.getName(), mUploadFile).build().connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime).execute(new StringCallback() {
                @Override
                public void onAfter() {
                    // The dialog is closed here for either outcome and nulled, so any callback
                    // that runs after this finds no dialog.
                    if (mUploadDialog != null) {
                        mUploadDialog.dismiss();
                        mUploadDialog = null;
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // The error is shown only while the dialog is still held, so after a cancel
                    // has cleared it nothing is shown.
                    if (mUploadDialog != null && mContext != null) {
                        Util.toastMessage(mContext, e.toString());
                    }
                }

                @Override
                public void onResponse(String mResponse) {
                    Log.e("232323", mResponse);
                    try {
                        if (mContext != null) {
                            JSONObject mJsonObject = new JSONObject(mResponse);
                            int mResultCode = mJsonObject.getInt("code");
                            // Code 0 means failure and shows msg. Any other code is success. A
                            // body that is not JSON is logged and shown, and the filter is not called.
                            if (mResultCode == 0) {
                                //发生异常
                                String mMsg = mJsonObject.getString("msg");
                                Util.toastMessage(mContext, mMsg);
                            } else {
                                //表示歌词上传成功
                                mCustomFilter.lrcUploadSuccess();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mContext != null) {
                            Util.toastMessage(mContext, e.toString());
                        }
                    }
                }

                @Override
                public void inProgress(float mProgress) {
                    if (mUploadDialog != null) {
                        // A fraction of 0.456 becomes 45, because the cast truncates instead of
                        // rounding.
                        mUploadDialog.setProgress((int) (mProgress * 100));
                    }
                }
            });
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
        // The dialog is cleared before cancelling, so callbacks of the cancelled call see no
        // dialog.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
