/*
 * Adds or removes a like on a comic chapter with one asynchronous GET request. mType 1 selects the
 * add endpoint and the add wait text; any other value selects delete. start sends the stored login
 * id and the chapter id read from the Comic. The callbacks dismiss the dialog and toast the server
 * message. On a non-zero code they pass type and position back through praSuccess, so the caller
 * can update the matching item. The dialog is not cancellable and the request has no tag.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.PraCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 添加或取消点赞
 */

public class AddOrCancelPraThread{
    private Context mContext;
    private WaitDialog mWaitDialog;
    private PraCustomFilter mCustomFilter;
    private int mPosition;
    private int mType;
    /**
     * Only its chapterid field is used, read when start runs, so a null Comic fails in start and
     * not in the constructor.
     */
    private Comic mComic;

    public AddOrCancelPraThread(Context context, PraCustomFilter customFilter, Comic comic, int position, int type) {
        mContext = context;
        mCustomFilter = customFilter;
        mComic = comic;
        mPosition = position;
        mType = type;
        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(type == 1 ? R.string.jm_add_pra_dialog_str : R.string.jm_cancel_pra_dialog_str);
        mWaitDialog.setCancelable(false);
    }

    public void start() {
        HashMap<String,String> paramsMap=new HashMap<>();
        // Chosen from mType on each call, e.g. 1 gives "SupportAddAction_addSupport" and 0 gives
        // "SupportDeleteAction_deleteSupport".
        String url = mType == 1 ? Util.GetRightUrl2("SupportAddAction_addSupport",mContext) : Util.GetRightUrl2("SupportDeleteAction_deleteSupport",mContext);
        // With no stored "loginuid" the request carries "0".
        paramsMap.put("loginuid",String.valueOf(DiyData.getIntance().getIntegerData(mContext,"loginuid",0)));
        paramsMap.put("chapterid",String.valueOf(mComic.chapterid));
        OkHttpUtils.get()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter() {
                        // Cleared here, so a later onError finds no dialog and does not toast.
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (mWaitDialog != null) {
                            if (mContext != null) {
                                Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (mContext != null) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The server's msg is shown whatever the code; a missing msg
                                    // throws JSONException before code is checked.
                                    Util.toastMessage(mContext, jsonObject.getString("msg"));
                                    int code = jsonObject.getInt("code");
                                    // A non-zero code counts as success, e.g. code 1 with mType 0
                                    // and mPosition 2 calls praSuccess(0, 2).
                                    if (code != 0) {
                                        mCustomFilter.praSuccess(mType, mPosition);
                                    }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }
}
