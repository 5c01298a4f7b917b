/*
 * Prepares and starts the upload of a user's DIY album from the bottom button. The first tap picks
 * a template id from the stored hvflag and fetches the next scene index number from the server if
 * none is held. A worker thread then builds the upload folder, rewrites each style .so file,
 * renames the images, and adds the cover and the music descriptor before zipping them into
 * diy0.zip. The thread reports through mHandler with an empty string for success or an error
 * message, and success hands the photo, video and music data to UploadHelper. Once mIsPrepared is
 * set, later taps skip preparation and call UploadHelper directly.
 */
package com.norrorix.album.store.a.diy.media;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.album.store.R;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.upload.UploadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyHighUploadActivity extends MediaUploadActivity implements View.OnClickListener {

    //上传的信息
    private int mIndexNo = -1;//场景号指针

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_view) {
            // A stored success flag turns the bottom button into a back button.
            boolean isuploadsuccess = DiyData.getIntance().getBoolean(this, "isuploadsuccess", false);
            if (!isuploadsuccess) {
                // Preparation starts only when the base class's handleNextBtton returns true.
                if (handleNextBtton()) {
                    initData();
                }
            } else {
                onBackPressed();
            }
        } else {
            super.onClick(v);
        }
    }

    private void initData() {
        mWaitDialog = new WaitDialog(this);
        mWaitDialog.setMessage(R.string.jm_check_template_info_dialog_str);
        mWaitDialog.setCancelable(false);
        if (!mIsPrepared) {
            int hvflag = DiyData.getIntance().getIntegerData(this, "hvflag", 0);
            // The template id depends only on hvflag: 1 gives 14, and any other value gives 13.
            if (hvflag == 1) {
                mTemplateId = 14;
            } else {
                mTemplateId = 13;
            }
            if (mIndexNo != -1) {
                new UpLoadThread().start();
            } else {
                getIndexNo();
            }
        } else {
            // Already prepared: the upload starts at once with the lists built on the earlier
            // pass.
            new UploadHelper(mPhotoList, mVideoList, mNext_buttonF, mWaitDialog).getInterface(this, mMusicInfo, mMusicMd5, mLoginUid, mTemplateId, mIndexNo, mVideoType);
        }
    }

    /**
     * 请求场景号指针
     */
    private void getIndexNo() {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginuid", String.valueOf(mLoginUid));
        map.put("templateid", String.valueOf(mTemplateId));

        // Asks the server for the latest index number of this user and template; the upload thread
        // starts only from the success branch.
        OkHttpUtils
                .get()
                .url(Util.GetRightUrl2("TemplateAction_getTemplateIndexno", this))
                .tag(TAG)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (DiyHighUploadActivity.this == null || DiyHighUploadActivity.this.isFinishing()) {
                            return;
                        }
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                        Util.toastMessage(DiyHighUploadActivity.this, R.string.jm_net_is_not_connect_str);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            if (DiyHighUploadActivity.this == null || DiyHighUploadActivity.this.isFinishing()) {
                                return;
                            }
                            JSONObject object = new JSONObject(result);
                            JSONArray dataArray = object.getJSONArray("data");
                            // An empty data array means there is no scene yet, so numbering starts
                            // at 1; otherwise the next number is the first entry's indexno plus
                            // one, so 4 gives 5.
                            if (dataArray.length() == 0) {
                                mIndexNo = 1;
                            } else {
                                JSONObject resObject = dataArray.getJSONObject(0);
                                mIndexNo = resObject.getInt("indexno") + 1;
                            }
                            new UpLoadThread().start();
                        } catch (JSONException e) {
                            // A malformed reply ends the flow the same way as a network error: the
                            // dialog is dismissed and a toast is shown.
                            ThrowableExtension.printStackTrace(e);
                            if (mWaitDialog != null) {
                                mWaitDialog.dismiss();
                                mWaitDialog = null;
                            }
                            Util.toastMessage(DiyHighUploadActivity.this, R.string.jm_net_is_not_connect_str);
                        }
                    }
                });
    }

    private class UpLoadThread extends Thread {
        @Override
        public void run() {
            //生成上传文件夹和路径
            mServer_Path = DiyHelper.getIntance().createDir(RECORDER_FILE, mLoginUid, mTemplateId, mIndexNo);
            FileHelper.getIntance().deleteTemp(mServer_Path);//生成上传文件之前先删除该目录里的所有文件
            //初始化照片数据
            mPhotoList = PhotoDao.getInstan(DiyHighUploadActivity.this).getUploadPhotoList(DiyHighUploadActivity.this, mLoginUid, 2);
            handleVideo();
            // This runs on a worker thread, so the outcome is posted to mHandler instead of
            // touching views here.
            Message msg = new Message();
            msg.obj = initDatas();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    //异步处理返回
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    String bootean = (String) msg.obj;
                    // An empty string is the success signal from initDatas; any other text is an
                    // error message shown as a toast.
                    if (bootean.length() != 0) {
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                        Util.toastMessage(DiyHighUploadActivity.this, bootean);
                    } else {
                        new UploadHelper(mPhotoList, mVideoList, mNext_buttonF, mWaitDialog).getInterface(DiyHighUploadActivity.this, mMusicInfo, mMusicMd5, mLoginUid, mTemplateId, mIndexNo, mVideoType);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 装载数据
     */
    private String initDatas() {
        // Resets the music name and the zip list so that a retry after a failed pass starts clean.
        mMusicMd5 = "";//初始化音乐文件md5
        mZipList.clear();//压缩文件路径装载器清空
        if (mPhotoList.size() != 0) {
            ArrayList<String> soList;
            soList = new ArrayList<String>();
            soList = DiyHelper.getIntance().getlocialFile(mTEMP_STYLE_FILE);
            // Each style file is written into the upload folder with progresstimer set, and the
            // first failure stops the whole preparation.
            for (int i = 0; i < soList.size(); i++) {
                //修改so文件的progresstimer参数
                boolean isri = changprecess(mTEMP_STYLE_FILE + soList.get(i), mServer_Path + soList.get(i));
                if (!isri) {
                    return "progresstimer = 1 修改失败";
                }
                mZipList.add(mServer_Path + soList.get(i));
            }
            //将图片名称修改成md5名称
            boolean isLoadFile = DiyHelper.getIntance().replaceImageName(this, mServer_Path, mDIY_FILE, mLoginUid + "");
            if (!isLoadFile) {
                return "MD5路径生成失败";
            }

            //生成封面图片
            String coverName = DiyData.getIntance().getStringData(this, "diy_covername", "");
            // With no stored cover name the cover step is skipped; a copy that ends up empty stops
            // the preparation.
            if (coverName.length() != 0) {
                String des = mServer_Path + "comicimg_bh";
                FileHelper.getIntance().copyFile(coverName, des);
                File coverFile = new File(des);
                if (coverFile.length() == 0) {
                    return "封面图片生成失败";
                }
                mZipList.add(des);
            }

            //获取音乐信息
            mMusicInfo = MusicDao.getInstan(this).getMusicInfo();
            if (mMusicInfo.ishasmusic == 1) {//有音乐
                if (mMusicInfo.islocaloronline == 0) {//本地音乐
                    File mm = new File(mMusicInfo.secondpath);
                    if (mm.length() == 0) {
                        return "TEMP_MP3文件不存在";
                    }
                    mMusicMd5 = PhotoFileCopyUtils.getIntance().fileCopy(mMusicInfo.secondpath, mMUSIC_FILE, 4);//音乐文件保存后的md5名称
                } else if (mMusicInfo.islocaloronline == 1) {//官方音乐
                    // Official music already sits in the music directory, so its name is the
                    // stored path with that directory prefix removed.
                    mMusicMd5 = mMusicInfo.secondpath.replace(mMUSIC_FILE, "");
                }
                if (mMusicMd5 == null || mMusicMd5.length() == 0) {
                    return "musicmd5 IS NULL";
                }
                String musicSo = mServer_Path + "modifysoundarray.so";
                DiyHelper.getIntance().writeMusicSoFile(musicSo, "musicfiles/" + mMusicMd5);
                File musicSoFile = new File(musicSo);
                // The music descriptor is zipped only when it was written non-empty.
                if (musicSoFile.length() > 0 && mMusicMd5.length() > 0) {
                    mZipList.add(musicSo);
                }
            }
            ZipOutputStream outZip = null;
            try {
                // Every collected file is stored under its own name in diy0.zip inside the upload
                // folder; any exception closes the stream, and its text becomes the error message.
                outZip = new ZipOutputStream(new FileOutputStream(mServer_Path + "diy0.zip"));
                for (int i = 0; i < mZipList.size(); i++) {
                    Log.i(TAG, "initDatas: trh压缩文件");
                    File file1 = new File(mZipList.get(i));
                    DiyHelper.getIntance().ZipFiles(file1.getParent() + File.separator, file1.getName(), outZip);
                }
                outZip.finish();// 完成，关闭此流
                outZip.close();
            } catch (Exception e) {
                if (outZip != null) {
                    try {
                        outZip.close();
                    } catch (Exception ignored) {
                    }
                }
                return e.toString();
            }
        } else {
            return "上传图片未生成,请重试";
        }
        // Set only after every step succeeds, so a failed pass is rerun in full on the next tap.
        mIsPrepared = true;
        return "";
    }

    /**
     * 修改so文件参数
     */
    private boolean changprecess(String path, String savepath) {
        String so = FileStorageSD.readSDcardFile(path);
        try {
            // Returns false only when the text is not JSON with a datas array of objects; the
            // result is then not written.
            JSONObject jsb = new JSONObject(so);
            JSONArray mArray = jsb.getJSONArray("datas");
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject object = mArray.getJSONObject(i);
                String ac = "";
                try {
                    // An entry without an ac string keeps ac empty through the inner catch and is
                    // left unchanged.
                    ac = object.getString("ac");
                } catch (Exception e) {
                }
                if (ac.length() > 0) {
                    // progresstimer is stored as the string "1" or "0".
                    object.put("progresstimer", getprogresstimer(ac));
                }
            }
            so = jsb.toString();
        } catch (JSONException e) {
            return false;
        }
        FileStorageSD.saveFileString(savepath, so);
        return true;
    }

    public String getprogresstimer(String ac) {
        // Matches type 41 followed directly by a comma under three key spellings: bare,
        // double-quoted and single-quoted. For example {"type":41,"x":1} gives "1", while "type":
        // 41, with a space gives "0".
        int index = ac.indexOf("type:41,");
        int index1 = ac.indexOf("\"type\":41,");
        int i2 = ac.indexOf("'type':41,");
        if (index < 0 && index1 < 0 && i2 < 0) {
            return "0";
        } else {
            return "1";
        }
    }

}
