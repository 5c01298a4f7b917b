/*
 * Edits the JSON .so files in place. Each method reads a file through FileHelper, changes "datas",
 * "videodatas" or top-level fields, and writes the whole object back. GetChildThread uses it to
 * duplicate father entries, pass on image replacements and record where the last image went. Other
 * methods replace texts, image paths and video file names. Most methods return early on an empty
 * file and ignore JSON errors or only toast them.
 */
package com.norrorix.album.store.utils.diy.textedit;

import android.content.Context;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.diy.ChildSoInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.diy.SightDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本编辑处理
 */

public class TextEditHelper {

    public static TextEditHelper intance;

    /**
     * Creates the shared instance on first use.
     */
    public static TextEditHelper getIntance() {
        if (intance == null) {
            intance = new TextEditHelper();
        }
        return intance;
    }

    /*
     * 增加父特效
     */
    public void addFatherSo(int fatherIndex, int soCount, File fatherFile) {

        // A missing or empty father file leaves it unchanged.
        String response = FileHelper.getIntance().readFile(fatherFile);
        if (response == null || response.length() == 0)
            return;

        try {

            JSONObject object = new JSONObject(response);

            JSONArray dataArray = object.getJSONArray("datas");

            if (dataArray.length() > 0) {
                // Copies the entry at fatherIndex to position soCount. With 3 entries and soCount
                // 3 it is appended as the fourth; org.json fills any gap with nulls.
                JSONObject dataObj = dataArray.getJSONObject(fatherIndex);
                dataArray.put(soCount, dataObj);
                FileHelper.getIntance().write(object.toString(), fatherFile);
            }

        } catch (JSONException e) {
        }
    }

    /*
     * 二次处理
     */
    public void chuliSecond(Context context, JSONArray dataArray, int index, String orginImgPath, String replaceImagePath, Integer[] IndexArrays) {
        // Scans from index onward. Each replaceable, unmarked entry that still has the original
        // image path gets "recorder/<uid>/" followed by the part of the replacement path from its
        // last separator, and is marked in IndexArrays.
        for (int i = index; i < dataArray.length(); i++) {
            try {
                JSONObject dataObj = dataArray.getJSONObject(i);
                if (dataObj.getInt("iscanreplace") == 1 && IndexArrays[i] == null) {
                    if (dataObj.getString("imagepath").equals(orginImgPath)) {
                        // uid comes from the "loginuid" preference and is 0 when unset.
                        int uid = DiyData.getIntance().getIntegerData(context, "loginuid", 0);
                        StringBuffer replaceImagePathbuffer = new StringBuffer();
                        replaceImagePathbuffer.append("recorder" + File.separator + uid + File.separator);
                        replaceImagePathbuffer.append(replaceImagePath.substring(replaceImagePath.lastIndexOf(File.separator)));
                        dataObj.put("imagepath", replaceImagePathbuffer.toString());

                        dataArray.put(i, dataObj);

                        IndexArrays[i] = 1;
                    }
                }
            } catch (JSONException e) {
                // A malformed entry only shows a toast; the scan goes on with the next entry.
                Util.toastMessage(context, e.getMessage());
            }
        }
    }

    /*
     * 改变子so的Image路径
     */
    public int updateImagePath(Context context, File childfile, int replaceindex, String[] imgArrs) {

        // Returns the image index reached after this file, so the caller can continue in the next
        // child; it returns 0 when the file or image list is empty.
        String responseStr = FileHelper.getIntance().readFile(childfile);

        if (responseStr == null || responseStr.length() == 0) {
            replaceindex = 0;
            return replaceindex;
        }

        if (imgArrs == null || imgArrs.length == 0) {
            replaceindex = 0;
            return replaceindex;
        }

        try {
            JSONObject object = new JSONObject(responseStr);

            JSONArray dataArray = object.getJSONArray("datas");

            if (dataArray.length() > 0) {

                Integer[] IndexArrays = new Integer[dataArray.length()];
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    // Paths under recorder/temp are replaced even when the entry is not marked
                    // replaceable; each matched entry uses one image.
                    if (dataObj.getString("imagepath").startsWith("recorder" + File.separator + "temp")
                            || (dataObj.getInt("iscanreplace") == 1 && IndexArrays[i] == null)) {
                        // Cyclic choice: with 2 images and replaceindex 3, image 1 is used.
                        String replaceImagePath = imgArrs[replaceindex % imgArrs.length];
                        String orginImgPath = dataObj.getString("imagepath");
                        // 前缀加recorder/uid路径
                        int uid = DiyData.getIntance().getIntegerData(context, "loginuid", 0);
                        StringBuffer replaceImagePathbuffer = new StringBuffer();
                        replaceImagePathbuffer.append("recorder" + File.separator + uid + File.separator);
                        replaceImagePathbuffer.append(replaceImagePath.substring(replaceImagePath.lastIndexOf(File.separator)));
                        dataObj.put("imagepath", replaceImagePathbuffer.toString());
                        IndexArrays[i] = 1;

                        chuliSecond(context, dataArray, i + 1, orginImgPath, replaceImagePath, IndexArrays);
                        // 每次替换后更新,因为下标还要拿来用
                        replaceindex++;
                    }
                }
                // The file is written only when datas is non-empty; after a JSON error, the index
                // reached so far is returned.
                FileHelper.getIntance().write(object.toString(), childfile);
            }

        } catch (JSONException e) {
        }

        return replaceindex;
    }

    /*
     * 改变子so的Text
     */
    public int updateChildText(Context context, File childfile, ArrayList<ChildSoInfo> otherSoInfos, int otherindex) {

        // Assigns the edited texts in order to the imagetext entries, starting at otherindex, and
        // mirrors each into SightDao by child name. It returns the next unused index, so
        // successive child files continue the sequence.
        int otherCount = otherSoInfos.size();

        String responseStr = FileHelper.getIntance().readFile(childfile);

        if (responseStr == null || responseStr.length() == 0) {
            otherindex = 0;
            return otherindex;
        }

        try {
            JSONObject object = new JSONObject(responseStr);

            JSONArray dataArray = object.getJSONArray("datas");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj = dataArray.getJSONObject(i);
                if (dataObj.getInt("imagetext") == 1) {
                    // Once the list runs out, the remaining text entries keep their text.
                    if (otherindex < otherCount) {
                        ChildSoInfo childsoinfo = otherSoInfos.get(otherindex);
                        dataObj.put("text", childsoinfo.childtext);
                        SightDao.getInstan(context).updateChildTextByChildName(childsoinfo.childname, childsoinfo.childtext);
                        otherindex++;
                    }
                }
            }

            FileHelper.getIntance().write(object.toString(), childfile);

        } catch (JSONException e) {
        }

        return otherindex;
    }

    /*
     * 用于重置父so字段
     */
    public void updateFatherSo(Context context, File fatherfile, int imagenums, int sceneindex, int lastindex) {
        // Sets top-level imagenums, sceneindex and lastindex; GetChildThread passes a one-based
        // scene number and a one-based entry position.
        String responseStr = FileHelper.getIntance().readFile(fatherfile);

        if (responseStr == null || responseStr.length() == 0)
            return;

        try {
            JSONObject object = new JSONObject(responseStr);

            // 刷新替换照片字段
            object.put("imagenums", imagenums);
            // 把这个子特效的索引和最后一张照片索引传到父里面去
            object.put("sceneindex", sceneindex);
            object.put("lastindex", lastindex);

            FileHelper.getIntance().write(object.toString(), fatherfile);
        } catch (JSONException e) {
            Util.toastMessage(context, e.getMessage());
        }
    }

    /*
     * 加载预览视频
     */
    public void initPreviewVideoFile(String path, String fliename) {
        // Only the first videodatas entry gets the new file name; an empty array leaves the file
        // untouched.
        File file = new File(path);
        String response = FileHelper.getIntance().readFile(file);
        if (response == null || response.length() == 0)
            return;

        try {
            JSONObject object = new JSONObject(response);
            JSONArray dataArray = object.getJSONArray("videodatas");

            if (dataArray.length() > 0) {
                JSONObject dataObj = dataArray.getJSONObject(0);
                dataObj.put("filename", fliename);
                FileHelper.getIntance().write(object.toString(), file);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
     * 更新视频跟换的视频名称
     */
    public boolean updateVideoFile(String path, VideoInfo mVideoInfo) {
        // Sets the file name on every entry whose videotype equals mSeatType. It returns true
        // whenever parsing succeeds, even with no match, and false for an empty file or a JSON
        // error.
        boolean isUpdateSuccess = false;
        File file = new File(path);
        String response = FileHelper.getIntance().readFile(file);
        if (response == null || response.length() == 0)
            return isUpdateSuccess;

        try {
            JSONObject object = new JSONObject(response);
            JSONArray dataArray = object.getJSONArray("videodatas");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj = dataArray.getJSONObject(i);
                if (mVideoInfo.mSeatType == dataObj.getInt("videotype")) {
                    dataObj.put("filename", mVideoInfo.mVideoFileName);
                }
                // The file is rewritten after each entry; the final write holds all the changes.
                FileHelper.getIntance().write(object.toString(), file);
            }

            isUpdateSuccess = true;
        } catch (JSONException e) {

        }
        return isUpdateSuccess;
    }

    /**
     * 替换视频底片，并按模板窗口比例缩放宽高
     */
    public boolean updateVideoFile(Comic comic, String mPath, String mVideoFileName, int mWidth, int mHeight) {
        // Fits the video inside the template window while keeping its aspect ratio, using the
        // smaller scale factor. Window 720x1280 with video 1920x1080 gives scalex 0.375 and scaley
        // about 1.185, so the result is 720x405.
        float width = mWidth * 1.0f, height = mHeight * 1.0f;
        float mWindowsWidth = comic.width, mWindowsHeight = comic.height;
        File file = new File(mPath);
        String response = FileHelper.getIntance().readFile(file);
        if (response == null || response.length() == 0)
            return false;

        boolean isUpdateSuccess = false;
        try {
            JSONObject object = new JSONObject(response);
            JSONArray dataArray = object.getJSONArray("videodatas");

            if (dataArray.length() > 0) {
                JSONObject dataObj = dataArray.getJSONObject(0);
                dataObj.put("filename", mVideoFileName);

                float scalex = mWindowsWidth / width;
                float scaley = mWindowsHeight / height;

                int destwidth = 0;
                int destheight = 0;

                if (scalex < scaley) {
                    destwidth = (int) (width * scalex);
                    destheight = (int) (height * scalex);
                } else {
                    destwidth = (int) (width * scaley);
                    destheight = (int) (height * scaley);
                }

                dataObj.put("width", destwidth);
                dataObj.put("height", destheight);

                FileHelper.getIntance().write(object.toString(), file);
            }
            // Reports success once parsing completes, even if videodatas is empty and nothing was
            // written.
            isUpdateSuccess = true;
        } catch (JSONException e) {

        }
        return isUpdateSuccess;
    }
}
