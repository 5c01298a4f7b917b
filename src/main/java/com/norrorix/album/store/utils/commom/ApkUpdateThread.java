/*
 * Asks the server whether a newer APK exists, saves the answer in DiyData and reports it to an
 * ApkCustomFilter. The constructor reads the installed version code and name. start() sends them,
 * with a fixed type value, in one GET request whose callbacks do all the work. A nonzero reply
 * code marks a usable answer: its server address and port can start the message service, and its
 * has_new_version flag decides between passing the download details to the filter and marking the
 * app as current. mType selects the mode, and only mode 2 owns a wait dialog and shows toasts.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norrorix.album.store.R;
import com.norrorix.album.store.msg.ServiceHelper;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ApkCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateThread implements DialogInterface.OnCancelListener {
    private WaitDialog mWaitDialog;
    private Context mContext;
    private ApkCustomFilter mCustomFilter;
    /**
     * A value of 1 starts the message service from the reply, and 2 creates the wait dialog and
     * toasts the outcome. Any other value does neither but still stores the result and calls the
     * filter.
     */
    private int mType;
    private String mVersionName = "";
    private int mVersionCode;

    public ApkUpdateThread(Context context, ApkCustomFilter customFilter, int type) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mType = type;// 1，启动消息服务 2，显示等待框并提示结果
        if (type == 2) {
            this.mWaitDialog = new WaitDialog(mContext);
            this.mWaitDialog.setMessage(R.string.jm_check_update_dialog_str);
            this.mWaitDialog.setCancelable(true);
            // Cancelling the dialog goes to onCancel, which aborts the request by its tag.
            this.mWaitDialog.setOnCancelListener(ApkUpdateThread.this);
        }

        PackageInfo pinfo;
        try {
            // If the package lookup fails, mVersionCode stays 0 and mVersionName stays empty, so
            // the server receives version_code 0.
            pinfo = context.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mVersionCode = pinfo.versionCode;
            mVersionName = pinfo.versionName == null ? "" : pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "31");
        params.put("version_code", String.valueOf(mVersionCode));
        params.put("version_name", mVersionName);
        OkHttpUtils
                .get()
                .url(Util.GetRightUrl("jmcomicv2/v20/apk/check_version.json", mContext))
                .params(params)
                .tag(TAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter() {
                        // Nulling the field lets onCancel and onError see that the dialog is
                        // already gone.
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Needs mode 2 and a live dialog, so after the user cancels (which nulls
                        // mWaitDialog) no network toast appears.
                        if (mType == 2 && mWaitDialog != null && mContext != null) {
                            Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (mContext != null) {
                                JSONObject jObject = new JSONObject(response);

                                int code = jObject.getInt("code");
                                // A nonzero code marks a usable reply. Code 0 carries only an
                                // error msg, which the else branch toasts in mode 2.
                                if (code != 0) {
                                    JSONObject pathsObject = jObject.getJSONObject("paths");
                                    String ip = pathsObject.getString("serverip");
                                    // One fixed server address is swapped for another fixed one
                                    // before it is used.
                                    if (ip.equals("203.0.113.10"))
                                        ip = "203.0.113.11";

                                    int port = pathsObject.getInt("serverport");
                                    // The service starts before has_new_version is read, so a
                                    // reply missing that key still starts it and then falls into
                                    // the JSONException handler.
                                    if (mType == 1) {
                                        ServiceHelper.getIntance().isServiceStart(mContext, ip, port + "");
                                    }
                                    boolean has_new_version = jObject.getBoolean("has_new_version");
                                    if (has_new_version) {// 有新的更新
                                        // updatestate is set to 1 here and to 2 in the else
                                        // branch. The APK URL and size are saved before apkUpdate
                                        // is called.
                                        DiyData.getIntance().insertIntegerData(mContext, "updatestate", 1);
                                        String apkUrl = jObject.getString("apk_url");
                                        String apk_msg = jObject.getString("apk_msg");
                                        String viersionName = jObject.getString("version_name");
                                        long apk_Size = jObject.getLong("apk_size");
                                        DiyData.getIntance().insertStringData(mContext, "apkPath", apkUrl);
                                        DiyData.getIntance().insertLongData(mContext, "apkSize", apk_Size);

                                        mCustomFilter.apkUpdate(apkUrl, apk_msg, apk_Size, viersionName);
                                    } else {// 没有更新
                                        DiyData.getIntance().insertIntegerData(mContext, "updatestate", 2);
                                        if (mType == 2) {
                                            Util.toastMessage(mContext, "已是最新");
                                        }
                                    }
                                } else {
                                    if (mType == 2)
                                        Util.toastMessage(mContext, jObject.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key or a malformed body lands here and skips every step
                            // after the failing read. Only mode 2 tells the user.
                            e.printStackTrace();
                            if (mType == 2 && mContext != null) {
                                Util.toastMessage(mContext, "检查更新失败");
                            }
                        }
                    }
                });
    }

    /**
     * Built once when the class loads, so every instance tags its requests with the same value.
     */
    public static final String TAG = ApkUpdateThread.class.getSimpleName() + System.currentTimeMillis();

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        // Uses the static TAG that all instances share.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
