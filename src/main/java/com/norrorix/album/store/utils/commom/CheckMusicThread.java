/*
 * Checks with the server whether a song file already exists, sending it together with the
 * songname, ycname and fcname of the stored MusicInfo, and passes the server's exist value to a
 * DiyCustomFilter. The caller supplies the request URL and an upload dialog. Cancelling that
 * dialog runs onCancel, which closes it and cancels the request tagged with TAG. Both error paths
 * close the dialog and toast the exception text, while a non-zero code leaves the dialog open for
 * the filter.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

// 后台音频判断
public class CheckMusicThread implements DialogInterface.OnCancelListener {

    /**
     * Static, so all instances share one tag fixed at class load.
     */
    public static final String TAG = CheckMusicThread.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;
    private DiyCustomFilter mCustomFilter;
    private String mSongFileName;
    private String mURL;

    private UploadDialog mUploadDialog;// 更新进度条

    public CheckMusicThread(Context context, DiyCustomFilter customFilter, String songfilename, String url, UploadDialog uploadDialog) {
        mContext = context;
        mCustomFilter = customFilter;
        mSongFileName = songfilename;
        mURL = url;

        mUploadDialog = uploadDialog;
        // Called without a null check, so uploadDialog must be non-null.
        mUploadDialog.setOnCancelListener(this);

    }

    public void start() {
        HashMap<String, String> par = new HashMap<String, String>();
        // MusicInfo is read when start runs, so it reflects what MusicDao holds then; it must be
        // non-null, since its fields are read directly.
        MusicInfo musicInfo = MusicDao.getInstan(mContext).getMusicInfo();
        par.put("songname", musicInfo.songname);
        par.put("ycname", musicInfo.ycname);
        par.put("fcname", musicInfo.fcname);
        par.put("songfilename", mSongFileName);

        OkHttpUtils.get().url(mURL).params(par).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // An error toast shows only while the dialog is still set, so none follows a user
                // cancel.
                if (mUploadDialog != null) {
                    dismissDialog();
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        int resultCode = jsonObject.getInt("code");// 返回码
                        // Code 0 means the server answered with a msg to show instead; any other
                        // code forwards exist to the filter.
                        if (resultCode == 0) {
                            dismissDialog();
                            Util.toastMessage(mContext, jsonObject.getString("msg"));
                        } else {
                            mCustomFilter.checkMusicExist(jsonObject.getInt("exist"));
                        }
                    }
                } catch (JSONException e) {
                    dismissDialog();
                    Util.toastMessage(mContext, e.toString());
                }
            }
        });
    }

    private void dismissDialog() {
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissDialog();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

}
