/*
 * Deletes one chapter comment for the logged-in user and tells a DeleteCommentCustomFilter which
 * list position succeeded. The constructor stores the position and comment id and prepares a
 * cancelable wait dialog. start() sends one GET, and its callbacks close the dialog, toast the
 * server message and, on a nonzero code, call deleteSuccess. Cancelling the dialog removes it and
 * cancels requests tagged with the shared static TAG.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.DeleteCommentCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterCommentDeleteThread implements DialogInterface.OnCancelListener {
    private WaitDialog mWaitDialog;
    private Context mContext;
    private DeleteCommentCustomFilter mCustomFilter;
    /**
     * Not sent to the server. It is only handed back to the filter when the delete succeeds.
     */
    private int mPosition;
    /**
     * Private and fixed when the class loads, so all instances of this class share it.
     */
    private static final String TAG = ChapterCommentDeleteThread.class.getSimpleName() + System.currentTimeMillis();
    private String mCommentId;

    public ChapterCommentDeleteThread(Context context, DeleteCommentCustomFilter customFilter, int position, String commentId) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mPosition = position;
        this.mCommentId = commentId;
        this.mWaitDialog = new WaitDialog(mContext);
        this.mWaitDialog.setMessage(R.string.jm_delete_dialog_str);
        this.mWaitDialog.setCancelable(true);
        this.mWaitDialog.setOnCancelListener(ChapterCommentDeleteThread.this);
    }

    public void start() {
        Map<String, String> params = new HashMap<String, String>();
        // loginuid is 0 when nothing is stored in DiyData.
        params.put("loginuid", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)));
        params.put("commentid", mCommentId);
        OkHttpUtils
                .get()
                .url(Util.GetRightUrl2("CommentDeleteAction_deleteComment", mContext))
                .params(params)
                .tag(TAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter() {
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // If onCancel has already removed the dialog, no network toast is shown.
                        if (mWaitDialog != null && mContext != null) {
                            Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext != null) {
                            try {
                                JSONObject jObject = new JSONObject(response);
                                // msg is read before code, so a reply without msg throws before
                                // deleteSuccess can run.
                                Util.toastMessage(mContext, jObject.getString("msg"));
                                int code = jObject.getInt("code");
                                // A nonzero code means the comment was deleted. Code 0 leaves only
                                // the toast.
                                if (code != 0) {// 可以删除
                                    mCustomFilter.deleteSuccess(mPosition);
                                }
                            } catch (JSONException e) {
                                // Parse errors are only logged, and the filter is not called.
                                e.printStackTrace();
                            }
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
        // Runs even when the dialog is already gone, unlike the purchase flow, which cancels only
        // while its dialog exists.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
