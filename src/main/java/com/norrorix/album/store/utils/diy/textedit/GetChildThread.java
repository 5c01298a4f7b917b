/*
 * Builds the per-scene child .so JSON files for a template, one scene per step, and starts no
 * thread of its own: start() and chuliData() call each other until a stop condition holds. Each
 * step picks the father entry for mCurrentIndex, wrapping modulo the father count, and gets the
 * child JSON from a cached file, an earlier child file or a download. chuliData then records text
 * entries in SightDao, puts the user's images into replaceable entries, writes the child file and
 * advances the index. mComic, mReplaceIndex and mCurrentIndex carry over from step to step. When
 * the loop ends, the Comic is saved through TemplateDao and the filter's getTextEditSuccess is
 * called; failures call getTextEditFail instead.
 */
package com.norrorix.album.store.utils.diy.textedit;

import android.content.Context;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ChildSoInfo;
import com.norrorix.album.store.bean.diy.FatherSoInfo;
import com.norrorix.album.store.bean.video.EffectInfo;
import com.norrorix.album.store.db.diy.SightDao;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.db.video.EffectDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载子so的线程类
 */

public class GetChildThread {

    /**
     * Receives the outcome: getTextEditFail on network or JSON errors, getTextEditSuccess with the
     * finished Comic.
     */
    private TextEditCustomFilter mCustomFilter;
    private FatherSoInfo mFatherSoInfo;
    private Comic mComic = new Comic();
    private Context mContext;
    /**
     * mCurrentIndex is the zero-based scene being built, whose file is s(mCurrentIndex+1).so.
     * mReplaceIndex counts images used across all scenes so far. mVideoTime is the target length
     * in milliseconds that category-1 templates loop towards.
     */
    private int mCurrentIndex, mReplaceIndex, mVideoTime;
    private File mFatherFile, mChildFile;
    private int mFatherCount;
    private WaitDialog mWaitDialog;
    private String mTEMP_FILE;
    /**
     * Compared with mComic.templateid to decide whether child files already on disk can be reused.
     */
    private int mTemplateId = -1;
    private String mPrePath = "";
    /**
     * Starts empty, so with no stored image paths every length check in chuliData sees zero and no
     * image is replaced.
     */
    private String[] mImgArrs = {};

    /**
     * 60,000 ms, used for the connect, read and write timeouts.
     */
    private final int mMaxConnectTime = 1000 * 60;

    public GetChildThread(Context context, TextEditCustomFilter customfilter, Comic comic, String prepath, int templateid,
                          int currentindex, int replaceindex, int videotime, WaitDialog waitdialog) {
        mContext = context;
        mCustomFilter = customfilter;
        mTemplateId = templateid;
        mComic = comic;
        mPrePath = prepath;
        mCurrentIndex = currentindex;
        mReplaceIndex = replaceindex;
        mVideoTime = videotime;
        // Fixed at construction; start() divides by it, so fatherList must hold at least one entry
        // before start() is called.
        mFatherCount = mComic.fatherList.size();
        mWaitDialog = waitdialog;
        mTEMP_FILE = ConstansInfo.getTEMP_FILE(mContext);
        if (mWaitDialog != null)
            mWaitDialog.setCancelable(false);

        // The same prefix test later sets mSoType (1 for the temp directory, 2 otherwise), so the
        // image list and the stored type agree.
        String spflag = prepath.contains(mTEMP_FILE) ? "tempImages" : "recorderImages";
        String Imagepaths = DiyData.getIntance().getStringData(context, spflag, "");
        // The stored value is comma-separated, e.g. "a.jpg,b.jpg" gives two paths; an empty string
        // leaves mImgArrs empty.
        if (Imagepaths.length() > 0) {
            mImgArrs = Imagepaths.split(",");
        }
    }

    public void start() {

        // Scenes past the father count reuse fathers cyclically: with 3 fathers, index 4 uses
        // father 1.
        if (mCurrentIndex < mFatherCount) {
            mFatherSoInfo = mComic.fatherList.get(mCurrentIndex);
        } else {
            mFatherSoInfo = mComic.fatherList.get(mCurrentIndex % mFatherCount);
        }

        // s0.so holds the father index; child files are numbered from s1.so, one above the
        // zero-based scene index.
        mFatherFile = new File(mPrePath + "s0.so");

        mChildFile = new File(mPrePath + "s" + (mCurrentIndex + 1) + ".so");

        if (mCurrentIndex < mFatherCount) // 如果子Index小于父数量,满足数量就重新下载
        {

            // A cached child file is used only when the template id still matches and the file is
            // non-empty.
            if (mTemplateId == mComic.templateid && mChildFile.length() > 0) {
                String responeStr = FileHelper.getIntance().readFile(mChildFile);
                chuliData(responeStr);
            } else {
                // Drops any old child file before fetching the father's childfile URL; chuliData
                // writes the new content to the same path.
                mChildFile.delete();

                OkHttpUtils.get().url(mFatherSoInfo.childfile).build().connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime)
                        .writeTimeOut(mMaxConnectTime).execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // When the context is null, both callbacks do nothing, so neither success
                        // nor failure is reported.
                        if (mContext != null) {
                            mCustomFilter.getTextEditFail();
                            Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext != null)
                            chuliData(response);
                    }
                });
            }
        } else {

            if (mTemplateId == mComic.templateid && mChildFile.length() > 0) // 如果子Index的数量大于父数量时，判断已存在的文件，版本号一样就用
            // 本地的
            {
                String responeStr = FileHelper.getIntance().readFile(mChildFile);
                chuliData(responeStr);
            } else {
                // One-based number of the earlier child file that serves as the template for this
                // repeated scene: with 3 fathers and mCurrentIndex 4, tempindex is 2, so s2.so is
                // copied into s5.so.
                int tempindex = mCurrentIndex % mFatherCount + 1;

                // With 3 fathers, mCurrentIndex 5 gives tempindex 3. If no image has been placed
                // yet, the run ends here without writing s6.so, and the Comic is saved as a
                // success.
                if (tempindex == mFatherCount && mReplaceIndex == 0) {
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                        mWaitDialog = null;
                    }

                    mComic.templateid = mTemplateId;
                    mComic.mSoType = mPrePath.contains(mTEMP_FILE) ? 1 : 2;

                    TemplateDao.getInstan(mContext).updateTemlate(mComic);

                    mCustomFilter.getTextEditSuccess(mComic);

                } else {
                    // The earlier child's content goes through chuliData, which writes it with
                    // fresh replacements to mChildFile.
                    File childfile = new File(mPrePath + "s" + tempindex + ".so");
                    String responeStr = FileHelper.getIntance().readFile(childfile);
                    chuliData(responeStr);
                }

            }
        }
    }

    /**
     * Handles one scene's JSON, then either calls start() for the next scene or finishes the run.
     * Any JSONException reports failure with the exception text.
     */
    private void chuliData(String response) {

        try {

            // An empty or missing response is reported the same way as a network error.
            if (response == null || response.length() == 0) {
                mCustomFilter.getTextEditFail();
                Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                return;
            }

            JSONObject object = new JSONObject(response);
            if (mCurrentIndex == 0) {// 第一次写特效,第一次如果有制作视频的数据就读制作视频的数据

                // Effects and video geometry are optional; a missing array throws JSONException,
                // which is caught and ignored.
                try {
                    JSONArray EffectArr = object.getJSONArray("effectdatas");
                    for (int j = 0; j < EffectArr.length(); j++) {
                        JSONObject effectObj = EffectArr.getJSONObject(j);
                        EffectInfo effecTinfo = new EffectInfo();
                        effecTinfo.name = effectObj.getString("name");
                        effecTinfo.filename = effectObj.getString("filename");
                        effecTinfo.dytime = effectObj.getDouble("dytime");
                        // vol falls back to 40 when the key is missing or not an integer.
                        try {
                            effecTinfo.vol = effectObj.getInt("vol");
                        } catch (Exception ex) {
                            effecTinfo.vol = 40;
                        }
                        EffectDao.getInstan(mContext).insertEffect(effecTinfo);
                    }

                } catch (JSONException ex) {

                }

                try {
                    JSONArray VideoReploArr = object.getJSONArray("videodatas");
                    // Only the first videodatas entry is read; it sets the Comic's window size and
                    // offset.
                    if (VideoReploArr != null && VideoReploArr.length() > 0) {
                        JSONObject videoreplaceObj = VideoReploArr.getJSONObject(0);
                        mComic.width = videoreplaceObj.getInt("width");
                        mComic.height = videoreplaceObj.getInt("height");
                        mComic.scrollx = videoreplaceObj.getInt("x");
                        mComic.scrolly = videoreplaceObj.getInt("y");
                    }

                } catch (JSONException ex) {
                }

            }

            JSONArray dataArray = object.getJSONArray("datas"); // 子so数据

            // Marks entries already given an image (value 1); null means untouched. chuliSecond
            // fills in the same array.
            Integer[] IndexArrays = new Integer[dataArray.length()]; // 替换过拍摄的下标为1 不能再替换了

            // Counts text entries within this scene, so scene index 1 gets names "2-1", "2-2" and
            // so on.
            int othetextid = 0;

            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject dataObj = dataArray.getJSONObject(i);

                ChildSoInfo childsoinfo = new ChildSoInfo();
                // Text entries are stored in SightDao under their scene-based name, with the
                // father's background.
                if (dataObj.getInt("imagetext") == 1) {
                    childsoinfo.childname = (mCurrentIndex + 1) + "-" + (othetextid + 1);
                    childsoinfo.bgface = mFatherSoInfo.bgface;
                    childsoinfo.fullbgface = mFatherSoInfo.fullbgface;
                    childsoinfo.childtext = dataObj.getString("text");
                    SightDao.getInstan(mContext).insertSightInfo(childsoinfo);
                    othetextid++;
                }

                // 可替换的
                if (dataObj.getInt("iscanreplace") == 1 && IndexArrays[i] == null) {
                    if (mImgArrs != null && mImgArrs.length > 0) {
                        IndexArrays[i] = 1;
                        // Images are used cyclically: with 3 images and mReplaceIndex 4, image 1
                        // is chosen.
                        String replaceImagePath = mImgArrs[mReplaceIndex % mImgArrs.length];
                        String orginImgPath = dataObj.getString("imagepath");
                        dataObj.put("imagepath", replaceImagePath);
                        // Later entries in this scene that used the same original image get the
                        // replacement too. They are marked, so they use up no further images.
                        TextEditHelper.getIntance().chuliSecond(mContext, dataArray, i + 1, orginImgPath, replaceImagePath, IndexArrays);
                        mReplaceIndex++;
                        // When the last image has just been used, the father file records the
                        // image count, the one-based scene number and the one-based entry
                        // position.
                        if (mReplaceIndex == mImgArrs.length) {
                            TextEditHelper.getIntance().updateFatherSo(mContext, mFatherFile, mImgArrs.length, mCurrentIndex + 1, i + 1);
                        }
                    }
                }

            }

            // The edits made through dataObj are part of object, because getJSONObject returns the
            // stored element, so this write saves them.
            FileHelper.getIntance().write(object.toString(), mChildFile);
            // For repeated scenes, a copy of the father entry is appended to s0.so and that
            // father's duration is added. Example: templateTimesArrs "2000,3000,4000," with 3
            // fathers and mCurrentIndex 4 adds 3000 and appends "3000,". Entries are added at the
            // end, so the original indices stay valid.
            if (mCurrentIndex >= mFatherCount)
            {
                TextEditHelper.getIntance().addFatherSo(mCurrentIndex % mFatherCount, mComic.soCount, mFatherFile);
                mComic.soCount++;
                mComic.templateTimes += Integer.valueOf(mComic.templateTimesArrs.split(",")[mCurrentIndex % mFatherCount]);
                mComic.templateTimesArrs += Integer.valueOf(mComic.templateTimesArrs.split(",")[mCurrentIndex % mFatherCount]) + ",";
            }
            mCurrentIndex++;

            // The loop goes on while images are still unused, or for category 0 while father
            // scenes remain, or for category 1 while the total duration is below mVideoTime.
            // Example: 9000 ms of a 300000 ms target means more scenes.
            if (mReplaceIndex < mImgArrs.length || (mCurrentIndex < mFatherCount && mComic.templateCategory == 0)
                    || (mComic.templateCategory == 1 && mVideoTime > mComic.templateTimes)) {
                start();

                return;
            }

            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }

            // Records the template id and the storage type before saving, which lets later runs
            // reuse the cached files.
            mComic.templateid = mTemplateId;
            mComic.mSoType = mPrePath.contains(mTEMP_FILE) ? 1 : 2;

            TemplateDao.getInstan(mContext).updateTemlate(mComic);
            mCustomFilter.getTextEditSuccess(mComic);

        } catch (JSONException e) {
            mCustomFilter.getTextEditFail();
            Util.toastMessage(mContext, e.toString());
        }
    }

}
