/*
 * Submits edited lyrics for one chapter on a worker thread and hands the reply back through a
 * Handler. run builds the parameters, calls HttpManager.getRemoteData synchronously, and posts the
 * returned string to handler in a Message. handleMessage dismisses the wait dialog. It then toasts
 * a network error for a null reply, or the server msg for code 0, or calls addLrcSuccess
 * otherwise. onCancel sets mFlag so that the next reply is dropped and the flag reset, rather than
 * acted on.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.AddLrcCustomFilter;
import com.norrorix.album.store.utils.http.HttpManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 添加歌词
 */

public class AddLrcThread extends Thread implements DialogInterface.OnCancelListener {
    private Context mContext;
    private int mChapterId;
    private WaitDialog mWaitDialog;
    private AddLrcCustomFilter mCustomFilter;

    private String mLrc = "";
    /**
     * Set by onCancel; handleMessage consumes it once, skipping a single reply and resetting it to
     * false.
     */
    private boolean mFlag = false;

    public AddLrcThread(Context context, AddLrcCustomFilter customFilter, String lrc, int chapterId) {
        mContext = context;
        mCustomFilter = customFilter;
        mLrc = lrc;
        mChapterId = chapterId;
        mWaitDialog = new WaitDialog(mContext);
        mWaitDialog.setMessage(R.string.jm_add_lrc_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(AddLrcThread.this);
    }

    @Override
    public void run() {
        try {
            HashMap<String,String> paramsMap=new HashMap<>();
            paramsMap.put("domethod","editlrc");
            paramsMap.put("userid",String.valueOf(DiyData.getIntance().getIntegerData(mContext,"loginuid",0)));
            paramsMap.put("chapterid",String.valueOf(mChapterId));
            // Round-trips the text through UTF-8 bytes; using a named charset is what brings in
            // the checked UnsupportedEncodingException caught below.
            paramsMap.put("lrccontent",new String(mLrc.getBytes("utf-8"), "utf-8"));
            // getRemoteData blocks this worker thread until it returns; handleMessage treats a
            // null result as a network failure.
            String json = new HttpManager().getRemoteData(paramsMap,Util.GetRightUrl("jmcomicv2/v20/appclient/goperate.json", mContext));
            // Message.obtain takes a pooled Message; obj carries the raw reply string across
            // threads.
            Message message = Message.obtain();
            message.obj = json;
            handler.sendMessage(message);
        } catch (UnsupportedEncodingException e1) {
            Util.toastMessage(mContext, "歌词编码错误");
        }
        // No Runnable was passed to the constructor, so Thread.run here does nothing further.
        super.run();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * handleMessage runs there, not on the worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!mFlag) {
                if (mContext != null) {
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                        mWaitDialog = null;
                    }
                    String json = (String) msg.obj;
                    if (json != null) {
                        Log.e("909090",json);
                    }
                    if (json == null) {
                        Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            // Code 0 shows the server's msg; any other code calls addLrcSuccess
                            // without a toast. Parse failures are only printed.
                            if (code == 0) {
                                Util.toastMessage(mContext, jsonObject.getString("msg"));
                            } else {
                                mCustomFilter.addLrcSuccess();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else {
                mFlag = false;
            }
        }
    };

    /**
     * Cancelling does not stop the running request; it only marks the next reply to be ignored.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        mFlag = true;
    }
}
