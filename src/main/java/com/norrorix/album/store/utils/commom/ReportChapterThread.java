/*
 * Reports a chapter by sending the logged-in user id, the reported work's uid and chapterid, and
 * the reason text to the goperate endpoint. It then shows the server's message when the code is 0,
 * or a success toast otherwise. A cancelable wait dialog wraps the call, and cancelling it
 * dismisses the dialog and cancels the request by TAG.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报章节的线程
 */

public class ReportChapterThread implements DialogInterface.OnCancelListener{

    private Context mContext;
    private WaitDialog mWaitDialog;//网络对话框
    private Comic mComic = new Comic();//需要被举报的作品
    private String mData;//举报的理由
    /**
     * Static, so every instance shares one tag and onCancel cancels reports from all instances
     * still running.
     */
    public static final String TAG = ReportChapterThread.class.getSimpleName()+System.currentTimeMillis();

    public ReportChapterThread(Context context, Comic comic, String data){
        mContext = context;
        mComic = comic;
        mData = data;
        mWaitDialog = new WaitDialog(mContext);
        mWaitDialog.setMessage(R.string.jm_report_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(this);
    }

    public void start(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("domethod", "report");
        // ruid falls back to 0 when no login id is stored.
        hashMap.put("ruid", DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)+"");// 登录用户自己的ID
        hashMap.put("bruid", mComic.uid+"");// 被举报的作品的uid
        hashMap.put("brcid", mComic.chapterid+"");// 被举报的作品的chapterid
        hashMap.put("content", mData);// 举报的内容
        OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/goperate.json", mContext))
                .params(hashMap).tag(TAG).build().execute(new StringCallback() {
            // Clears the dialog once the request finishes and sets the field to null so later
            // checks see it gone.
            @Override
            public void onAfter() {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // No toast once onCancel has cleared the dialog, so a cancelled report stays
                // silent.
                if(mWaitDialog != null && mContext != null){
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }

            }

            @Override
            public void onResponse(String response) {
                try {
                    if(mContext == null) return;
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // 如果举报不成功
                        Util.toastMessage(mContext, jsonObject.getString("msg"));
                    } else {
                        // Any non-zero code counts as a successful report.
                        Util.toastMessage(mContext, "举报成功");
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }
        });



    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // 这是进度条取消的时会调用
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
