/*
 * Reports one chapter view to the server by sending the login uid and chapter id as GET
 * parameters. It tells the SocialBrowseFilter through browsesuccess(1) only when the reply's code
 * is 1. Network errors, other codes and unreadable JSON are all dropped without notice.
 */
package com.norrorix.album.store.utils.thread;

import android.content.Context;

import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.SocialBrowseFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加文章播放次数
 */
public class AddBrowseCountThread extends Thread {

    private int chapterId;
    private Context mContext;
    private int loginUid;
    private SocialBrowseFilter mFilter;

    public AddBrowseCountThread(Context context, int loginuid, int chapter, SocialBrowseFilter filter) {

        loginUid = loginuid;
        chapterId = chapter;
        mContext = context;
        mFilter = filter;
    }


    /**
     * Overrides Thread.start, so calling it spawns no new thread and run is not used. start itself
     * hands the request to OkHttpUtils, whose callback does the rest.
     */
    @Override
    public synchronized void start() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("loginuid", String.valueOf(loginUid));
        map.put("chapterid", String.valueOf(chapterId));
        OkHttpUtils
                .get()
                .url(Util.GetRightUrl("com_norrorix_Server/JMApi/SupportAddAction_addArticlePlayNums", mContext))
                .params(map)
                .build()
                .execute(new StringCallback() {
                    // Failures are ignored: there is no toast and no call to the filter.
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing code key throws a JSONException, which is caught below, so
                            // the filter is skipped.
                            int code = object.getInt("code");
                            if (code == 1) {
                                mFilter.browsesuccess(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
