/*
 * Asks the server to re-apply for export of one chapter on behalf of the stored login user, shows
 * the server's message, and closes the calling activity with a slide-out transition when the
 * returned code is non-zero. The wait dialog is created in onBefore and released in onResponse or
 * onError.
 */
package com.norrorix.album.store.utils.commom;

import android.app.Activity;
import android.content.Context;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ReexportApplyThread {

    /**
     * Cast to Activity in both callbacks, so the context passed in must be an Activity.
     */
    private Context mContext;
    private int mChapterId;
    private WaitDialog mWaitDialog;

    public ReexportApplyThread(Context context, int chapterId){
        this.mContext = context;
        this.mChapterId = chapterId;
    }

    public void start(){
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        // loginuid falls back to 0 when nothing is stored.
        mHashMap.put("loginuid", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)));
        mHashMap.put("chapterid", String.valueOf(mChapterId));

        OkHttpUtils.post().url(Util.GetRightUrl2("ChapterExportApplyAction_reApplyExport", mContext))
                .params(mHashMap)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request) {
                        // Built non-cancelable, so this request cannot be stopped from the dialog.
                        mWaitDialog = new WaitDialog(mContext);
                        mWaitDialog.setMessage(R.string.jm_tip_feedback_dialog_str);
                        mWaitDialog.setCancelable(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Nothing is touched once the activity is finishing, which keeps UI calls
                        // off a closing screen.
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        try {
                            if(mWaitDialog != null) {
                                mWaitDialog.dismiss();
                                mWaitDialog=null;
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            // The server message is shown for every code; only a non-zero code
                            // goes on to close the screen.
                            Util.toastMessage(mContext, jsonObject.getString("msg"));
                            if (jsonObject.getInt("code") != 0) {
                                ((Activity)mContext).finish();
                                ((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        } catch (JSONException e) {
                            // A parse failure shows the exception text and leaves the screen open.
                            Util.toastMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        if(mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog=null;
                        }

                        Util.toastMessage(mContext, e.toString());
                    }
                });
    }

}
