/*
 * Loads the father index JSON (s0.so) for the template stored in TemplateDao, from disk if present
 * or else from mComic.indexsofile. It rebuilds the Comic's father list, scene count and durations
 * from the "datas" array. It then caches the response, clears the stored effects and texts, and
 * hands off to GetChildThread at scene 0 with no images replaced. Failures call the filter's
 * getTextEditFail and show a toast.
 */
package com.norrorix.album.store.utils.diy.textedit;

import android.content.Context;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.diy.FatherSoInfo;
import com.norrorix.album.store.db.diy.SightDao;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.db.video.EffectDao;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载父so的线程
 */

public class GetParentThread {

    private static boolean isScenePlay = false;
    private static int SceneIndex = 0;

    private TextEditCustomFilter mCustomFilter;
    private Comic mComic = new Comic();
    private Context mContext;
    /**
     * 60,000 ms, used for all three request timeouts.
     */
    private int mMaxConnetTime = 1000 * 60;
    /**
     * 300,000 ms target, passed to GetChildThread, which adds scenes to category-1 templates until
     * this length is reached.
     */
    private int mVideoTime = 5 * 60 * 1000;
    private int mTemplateId = -1;
    private String mPrePath = "";
    private WaitDialog mWaitDialog;
    private File mFatherFile = null;

    public GetParentThread(Context context, TextEditCustomFilter customfilter, String prevPath, WaitDialog waitDialog) {
        mContext = context;
        mCustomFilter = customfilter;
        // Guarantees a trailing separator so file names can be appended directly.
        mPrePath = prevPath.endsWith("/") ? prevPath : prevPath + File.separator;
        mComic = TemplateDao.getInstan(context).getTemplate();
        // Falls back to -1 when no template id has been stored.
        mTemplateId = DiyData.getIntance().getIntegerData(mContext, "templateid", -1);
        mWaitDialog = waitDialog;
        if (mWaitDialog != null)
            mWaitDialog.setCancelable(false);

        mFatherFile = new File(mPrePath + "s" + 0 + ".so");
    }

    public void start() {
        // Any non-empty s0.so already on disk is used, whatever the template id.
        if (mFatherFile.exists() && mFatherFile.length() > 0) {
            String filecache = FileHelper.getIntance().readFile(mFatherFile);
            chuliData(filecache);
            return;
        }

        if (mComic.templateid == mTemplateId && mFatherFile.length() > 0) {
            String filecache = FileHelper.getIntance().readFile(mFatherFile);
            chuliData(filecache);
            return;
        }

        // Before downloading, clears the VideoDao records and the numbered .so files in the
        // directory.
        deleteTemp();

        OkHttpUtils.get().url(mComic.indexsofile).build().connTimeOut(mMaxConnetTime).readTimeOut(mMaxConnetTime).writeTimeOut(mMaxConnetTime)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        if (mContext != null) {
                            mCustomFilter.getTextEditFail();
                            Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        chuliData(response);
                    }
                });
    }

    private void chuliData(String response) {
        try {
            // With a null context, processing stops silently.
            if (mContext == null)
                return;

            if (response == null || response.length() == 0) {
                mCustomFilter.getTextEditFail();
                Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                return;
            }

            JSONObject indexSoObj = new JSONObject(response);

            JSONArray dataArray = indexSoObj.getJSONArray("datas");

            // Resets the totals so that repeated runs do not count scenes twice.
            mComic.soCount = 0;
            mComic.templateTimes = 0;
            mComic.templateTimesArrs = "";
            mComic.fatherList.clear();

            for (int i = 0; i < dataArray.length(); i++) {
                FatherSoInfo fathersoinfo = new FatherSoInfo();

                JSONObject dataObj = dataArray.getJSONObject(i);
                // Child URL is downloadurl, then the entry's "style", then the top-level "file"
                // name.
                fathersoinfo.childfile = mComic.downloadurl + dataObj.getString("style") + indexSoObj.getString("file");

                // bgface is optional; when it is missing, both background fields keep their
                // defaults.
                try {
                    fathersoinfo.bgface = dataObj.getString("bgface");
                    fathersoinfo.fullbgface = mComic.downloadurl + fathersoinfo.bgface;
                } catch (Exception ex) {

                }
                // 读取flag标记，缺失时为0
                try {
                    fathersoinfo.flag = dataObj.getInt("flag");
                } catch (Exception ex) {
                    fathersoinfo.flag = 0;
                }

                // Only version-4 templates set the category. tplclass 2 or 4 forces category 0
                // (fixed scene count); otherwise flag 0 gives category 1 (duration-driven). Each
                // entry overwrites the value, so the last entry decides.
                if (mComic.version == 4) {
                    // 根据模板分类和flag标记模板类别
                    if (mComic.tplclass == 2 || mComic.tplclass == 4) {
                        mComic.templateCategory = 0;
                    } else {
                        mComic.templateCategory = fathersoinfo.flag == 0 ? 1 : 0;
                    }
                }

                mComic.soCount++;
                // "times" is in seconds: 2.5 becomes 2500 ms and adds "2500," to
                // templateTimesArrs, which GetChildThread indexes by father position.
                int time = (int) (dataObj.getDouble("times") * 1000);
                mComic.templateTimes += time;
                mComic.templateTimesArrs += time + ",";
                mComic.fatherList.add(fathersoinfo);
            }

            // The file is cached only after the whole array has parsed.
            FileHelper.getIntance().write(response, mFatherFile);

            // GetChildThread inserts effects and texts again from scene 0, so the old rows are
            // removed first.
            EffectDao.getInstan(mContext).deleteEffects();
            SightDao.getInstan(mContext).deleteSinghtInfos();

            GetChildThread getChildThread = new GetChildThread(mContext, mCustomFilter, mComic, mPrePath, mTemplateId, 0, 0, mVideoTime, mWaitDialog);
            getChildThread.start();

        } catch (JSONException e) {
            mCustomFilter.getTextEditFail();
            Util.toastMessage(mContext, e.toString());
        }
    }

    public void setisScenePlay(boolean isscene) {
        isScenePlay = isscene;
    }

    public void setSceneindex(int index) {
        SceneIndex = index;
    }

    private void deleteTemp() {
        VideoDao.getInstan(mContext).deletVideos();
        // list() returns bare names; the File built from each is used only for getName. The
        // pattern matches s0.so to s999.so with no leading zeros, e.g. s7.so or s42.so but not
        // s07.so.
        String[] fileNameArrs = new File(mPrePath).list();
        if (fileNameArrs != null) {
            for (int i = 0; i < fileNameArrs.length; i++) {
                File file = new File(fileNameArrs[i]);
                Pattern p = Pattern.compile("^(s[0-9]|s[1-9][0-9]|s[1-9][0-9][0-9])\\.so$");
                Matcher m = p.matcher(file.getName());
                if (m.find()) {
                    FileHelper.getIntance().deleteTemp(mPrePath + fileNameArrs[i]);
                }
            }
        }

    }

}
