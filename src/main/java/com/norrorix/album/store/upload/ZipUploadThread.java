/*
 * Uploads a locally built album zip together with metadata gathered from several local stores,
 * then turns the server's reply into a Comic for the DiyCustomFilter listener. The constructor
 * creates a cancelable UploadDialog and resolves the recorder base directory. start() gathers the
 * form fields, locates diy0.zip in the per-user, per-chapter, per-index directory and posts it.
 * The callbacks update progress, toast errors and close the dialog. Cancelling the dialog closes
 * it and aborts every request tagged with TAG.
 */
package com.norrorix.album.store.upload;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.db.diy.SavelabelDao;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZipUploadThread implements DialogInterface.OnCancelListener {

    /**
     * Static and computed at class load, so every instance uses this one tag value and onCancel
     * cancels all of their requests together.
     */
    public static final String TAG = MusicUploadThread.class.getSimpleName()+ System.currentTimeMillis();

    private Context mContext;
    private int mMaxConnectTime = 60*1000;
    private DiyCustomFilter mCustomFilter;
    private int mLoginUid;
    private int mChapterId;
    private int mIndexNo;
    private String mSongFileName = "";
    private int mHasVideo;
    private UploadDialog mUploadDialog;
    /**
     * Base directory from ConstansInfo, combined in start() with uid, chapter and index to find
     * the zip.
     */
    private String RECORDER_FILE;

    public ZipUploadThread(Context context, DiyCustomFilter customFilter, int loginuid, int chapterid, int indexno, String songfileName, int hasVideo){
    	this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mLoginUid = loginuid;
        this.mChapterId = chapterid;
        this.mIndexNo = indexno;
        this.mSongFileName = songfileName;
        this.mHasVideo = hasVideo;
        this.mUploadDialog = new UploadDialog(context);
        mUploadDialog.setMessage(R.string.jm_create_album_dialog_str);
        mUploadDialog.setCancelable(true);
        // Registering this object lets a user cancel close the dialog and abort the upload.
        mUploadDialog.setOnCancelListener(this);
        this.RECORDER_FILE = ConstansInfo.getRECORDER_FILE(context);
    }

    /**
     * The title and intro come from DiyData with an empty-string default, while the visibility
     * flag, tag labels and song metadata are read from DiyHelper, SavelabelDao and MusicDao at the
     * moment of the call.
     */
    public void start(String albumup){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(mLoginUid));
        params.put("chapterid", String.valueOf(mChapterId));
        params.put("indexno", String.valueOf(mIndexNo));
        params.put("cpublic", String.valueOf(DiyHelper.getIntance().getIsOpen(mContext)));
        params.put("taglabel", SavelabelDao.getInstan(mContext).getSaveLabelNameInfos());

        // Its fields are read directly, so MusicDao must return a non-null MusicInfo here.
        MusicInfo musicInfo = MusicDao.getInstan(mContext).getMusicInfo();
        params.put("songname", musicInfo.songname);
        params.put("fcname", musicInfo.fcname);
        params.put("ycname", musicInfo.ycname);
        params.put("songfilename", mSongFileName);
        params.put("title", DiyData.getIntance().getStringData(mContext, "diy_title", ""));
        params.put("sharecontent", DiyData.getIntance().getStringData(mContext, "diy_intro", ""));
        params.put("hasvideo", String.valueOf(mHasVideo));
        // The file name is appended with no separator, so the returned directory path must already
        // end with one.
        String mServer_Path = DiyHelper.getIntance().createDir(RECORDER_FILE, mLoginUid, mChapterId, mIndexNo);
        File zipfile = new File(mServer_Path + "diy0.zip");
        OkHttpUtils.post().url(albumup).params(params)
                .tag(TAG).addFile("upfile", zipfile.getName(), zipfile).build()
                .connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime)
                .execute(new StringCallback() {
                    @Override
                    public void onAfter() {
                        // Going through dismissDialog keeps this harmless when onResponse or
                        // onCancel has already closed the dialog.
                        dismissDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Logs and toasts the error only while the dialog still exists, which
                        // skips the toast after a cancel.
                        if(mUploadDialog != null && mContext != null) {
                            System.out.println("ZipUploadThread.start(...).new StringCallback() {...}.onError()"+e.toString());
                            Util.toastMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        // The Comic is created before parsing, so zipUploadSuccess always receives
                        // an object. When data is empty it arrives empty. The listener is skipped
                        // when the context is null, the code is 0, or the response cannot be read.
                        Comic comic = new Comic();
                        try {
                            // With no context there is nothing to toast or look up, so the
                            // response is dropped.
                            if(mContext == null) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getInt("code") == 0) {
                                dismissDialog();
                                Util.toastMessage(mContext, jsonObject.getString("msg"));
                                return;
                            }else {
                                // Only the first element of "data" is used, and any further
                                // entries are ignored.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if(jsonArray.length() > 0) {
                                    JSONObject resObject = jsonArray.getJSONObject(0);
                                    comic.chapterid = resObject.getInt("chapterid");
                                    // The share URL is the prefix with the chapter id appended,
                                    // e.g. prefix "p/" and chapterid 42 give "p/42".
                                    comic.shareurl = resObject.getString("shareprefix") + comic.chapterid;
                                    comic.title = Util.bigToName(resObject.getString("title"), "标题");
                                    comic.sharecontent = Util.bigToName(resObject.getString("sharecontent"), "心得");
                                    comic.uid = resObject.getInt("uid");
                                    // The name comes from the local user record for the logged-in
                                    // uid, not from the uid in the response.
                                    comic.username = UserDao.getInstan(mContext).readUser(mLoginUid).username;
                                    comic.username = Util.bigToName(comic.username, "用户");
                                    
                                    // Builds prefix, uid, templateid, indexno, image name joined
                                    // by separators, e.g. "f/" with uid 7, template 3, index 2 and
                                    // "c.jpg" gives "f/7/3/2/c.jpg".
                                    comic.smallfullcoverimg = resObject.getString("fileprefix") + comic.uid + File.separator + resObject.getInt("templateid") + File.separator
                                            + resObject.getInt("indexno") + File.separator + resObject.getString("smallfullcoverimg");
                                }
                            }
                        } catch (Exception e) {
                            // This catches any exception, not only JSON errors, such as a failed
                            // user lookup, and it does not close the dialog here.
                            Util.toastMessage(mContext, e.toString());
                            return;
                        }
                        mCustomFilter.zipUploadSuccess(comic);
                    }

                    @Override
                    public void inProgress(float progress) {
                        // Progress is scaled to a truncated percentage, e.g. 0.5 gives 50, for
                        // every upload with no type check.
                        if(mUploadDialog != null) {
                            mUploadDialog.setProgress((int)(100*progress));
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing first nulls the dialog, so the error callback stays silent for the cancelled
        // request.
        dismissDialog();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    private void dismissDialog() {
        // Nulling the field makes repeated dismissals no-ops.
        if(mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
    }
}
