/*
 * Asks the server, through the AudioQueryAction_audioOfFileName action, whether lyrics for a song
 * file name can be edited, and calls lrcCanEdit on the filter when they can. The constructor
 * builds its own cancelable wait dialog with this object as its cancel listener, and start sends
 * the GET request tagged with TAG. onAfter and onCancel both dismiss and null the dialog, and
 * their null checks stop a second dismiss.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.LrcEditCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 检查服务器歌词是否可以编辑
public class CheckLrcEditThread implements DialogInterface.OnCancelListener {

    /**
     * An instance field, so each object normally gets its own timestamped tag; two made in the
     * same millisecond would share one.
     */
    private final String TAG = CheckLrcEditThread.class.getSimpleName() + System.currentTimeMillis();
    private String mSongFileName = "";
    private WaitDialog mWaitDialog;// 加载进度条
    private Context mContext;
    private LrcEditCustomFilter mCustomFilter;

    public CheckLrcEditThread(Context context, LrcEditCustomFilter customFilter, String songfilename) {
        mContext = context;
        this.mCustomFilter = customFilter;
        mSongFileName = songfilename;

        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(R.string.jm_check_lrc_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(this);
    }

    public void start() {
        HashMap<String, String> par = new HashMap<String, String>();// 要传递的参数
        par.put("songfilename", mSongFileName);
        String requesturl = Util.GetRightUrl2("AudioQueryAction_audioOfFileName", mContext);
        OkHttpUtils.get().url(requesturl).params(par).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onAfter() {
                // Nulling after dismiss lets onCancel and onError see the dialog as gone.
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // When onCancel has already cleared the dialog, no network toast is shown.
                if (mWaitDialog != null && mContext != null) {
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    //返回码
                    if (jsonObject.getInt("code") == 0) {
                        Util.toastMessage(mContext, jsonObject.getString("msg"));
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() == 0) {
                            Util.toastMessage(mContext, R.string.jm_server_busy_str);
                        } else {//可以编辑
                            mCustomFilter.lrcCanEdit();
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged, and no toast is shown for them.
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        // Cancels by this instance's TAG after the dialog is closed.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

}
