/*
 * Uploads a song file from the music folder as a multipart POST, with ycname, songname and fcname
 * from the stored music record and the file name as fields. An UploadDialog, when given, shows the
 * progress. Cancelling it stops every request under the shared class tag. When the call ends,
 * onAfter closes the dialog. A failure shows the exception text, a reply with code 0 shows its
 * msg, and any other code calls musicUploadSuccess.
 */
package com.norrorix.album.store.upload;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicUploadThread implements DialogInterface.OnCancelListener {
    /**
     * The time is read once, when the class is initialised, so every instance uses the same tag
     * and cancelling one upload cancels all of them.
     */
    public static final String TAG = MusicUploadThread.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;

    private DiyCustomFilter mCustomFilter;

    private String mSongFileName = "";

    private UploadDialog mUploadDialog;

    private String mMUSIC_FILE;

    private final int mMaxConnectTime = 60000;

    public MusicUploadThread(Context mContext, DiyCustomFilter mCustomFilter, String mSongFileName, UploadDialog mUploadDialog) {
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
        // The details sent with the file come from the local music record, not from the caller.
        MusicInfo mMusicInfo = MusicDao.getInstan(mContext).getMusicInfo();
        //设置post请求的参数
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("ycname", mMusicInfo.ycname);
        mParams.put("songname", mMusicInfo.songname);
        mParams.put("fcname", mMusicInfo.fcname);
        mParams.put("songfilename", mSongFileName);

        //上传文件
        File mUploadFile = new File(mMUSIC_FILE + mSongFileName);

        // Connect, read and write each have a 60-second limit.
        OkHttpUtils.post().url(mSucceedUrl).tag(TAG).params(mParams).addFile("upfile", mUploadFile.getName(), mUploadFile).build().connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime).execute(new StringCallback() {
            @Override
            public void onAfter() {
                // Closing and nulling the dialog here means callbacks that run later, and a later
                // cancel, find nothing to dismiss.
                if (mUploadDialog != null) {
                    mUploadDialog.dismiss();
                    mUploadDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // An error is shown only while the dialog is held, so a failure after the user
                // cancelled stays silent.
                if (mUploadDialog != null && mContext != null) {
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String mResponse) {
                try {
                    if (mContext != null) {
                        JSONObject mJsonObject = new JSONObject(mResponse);
                        int mResultCode = mJsonObject.getInt("code");
                        // Code 0 means failure and shows msg. Any other code calls
                        // musicUploadSuccess. A body that is not JSON is logged and shown, and the
                        // filter is not called.
                        if (mResultCode == 0) {
                            //发生异常
                            String mMsg = mJsonObject.getString("msg");
                            Util.toastMessage(mContext, mMsg);
                        } else {
                            //表示MP3上传成功
                            mCustomFilter.musicUploadSuccess();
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
                    // The fraction is scaled and truncated, so 0.999 shows 99 and only 1.0 shows
                    // 100.
                    mUploadDialog.setProgress((int) (mProgress * 100));
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog is closed and nulled before the tag is cancelled, so the cancelled call's
        // callbacks find no dialog.
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
