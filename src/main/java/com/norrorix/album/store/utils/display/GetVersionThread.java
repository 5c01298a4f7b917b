/*
 * Fetches a version string from a fixed HTTP endpoint and compares it with the version stored
 * locally under "versionso". On a mismatch it hands off to DisplayDownLoader, passing the fetched
 * value; on a match it goes to DisplayThread. Both receive the same context, comic, type and wait
 * dialog. If a dialog is given it becomes cancelable, and cancelling it dismisses it and cancels
 * the request by TAG.
 */
package com.norrorix.album.store.utils.display;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import okhttp3.Call;

public class GetVersionThread implements DialogInterface.OnCancelListener {
    /**
     * The tag is static, so its timestamp is fixed once when the class is initialised. Every
     * instance shares it, and onCancel on any instance cancels every request still in flight under
     * this tag.
     */
    public static final String TAG = GetVersionThread.class.getSimpleName() + System.currentTimeMillis();
    private WaitDialog waitDialog;
    private Context context;
    private int type;
    private Comic comic;

    public GetVersionThread(Context context, Comic comic, int type, WaitDialog waitDialog) {
        this.context = context;
        this.comic = comic;
        this.type = type;
        this.waitDialog = waitDialog;
        // The dialog is optional. Without one there is no cancel path, and onError does nothing.
        if (this.waitDialog != null) {
            this.waitDialog.setCancelable(true);
            this.waitDialog.setOnCancelListener(this);
        }
    }

    public void start() {
        OkHttpUtils.get()
                .url("http://v.comicstore.example:8080/jmcomicv2/comics/moban/version2.so")
                .tag(TAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed request is treated like an empty response, which becomes "0"
                        // below, but only while a dialog and context exist. Because this reads the
                        // outer field, a dialog already cancelled through onCancel, which nulls
                        // the field, stops the fallback.
                        if (waitDialog != null && context != null) {
                            onResponse(null);
                        }
                    }

                    @Override
                    public void onResponse(String result) {
                        if (context != null) {
                            // Null or empty becomes "0". With no stored version, "0" differs from
                            // the default "1", so the downloader runs.
                            if (result == null || result.length() == 0) {
                                result = "0";
                            }
                            String version = DiyData.getIntance().getStringData(context, "versionso", "1");
                            // This is a plain string comparison. Any difference, for example "3"
                            // against "2", starts a download, with the fetched string passed
                            // along.
                            if (!result.equals(version)) {
                                new DisplayDownLoader(context, comic, type, result, waitDialog).start();
                            } else {
                                new DisplayThread(context, comic, type, waitDialog).start();
                            }
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        // Runs even when there was no dialog, so the HTTP call is always cancelled.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
