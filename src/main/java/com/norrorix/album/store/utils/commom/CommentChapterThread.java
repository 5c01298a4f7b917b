/*
 * Posts a comment or a reply on a chapter through CommentAddAction_addComment. When the server
 * returns the created record, it builds a CommentInfo and passes it to a CommentCustomFilter. The
 * constructor reads the login uid from DiyData and that user's record from UserDao, so both are
 * fixed when the object is made. It also sets up a cancelable wait dialog whose text depends on
 * whether a target uid was given. start sends the request tagged with TAG, and onAfter and
 * onCancel share the job of closing the dialog, each nulling it so the other does nothing.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.CommentInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.CommentCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 章节回复
public class CommentChapterThread implements DialogInterface.OnCancelListener {

    public static final String TAG = CommentChapterThread.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;
    private CommentCustomFilter mCustomFilter;
    /**
     * Replaced in the constructor by what UserDao returns for mLoginUid; its avatar and name later
     * fill the new comment.
     */
    private UserInfo mUserInfo = new UserInfo();
    private int mLoginUid;
    private int mChapterId;
    private String mToUid;
    private String mToUserName;
    private String mContent;
    private WaitDialog mWaitDialog;

    public CommentChapterThread(Context context, CommentCustomFilter commentCustomFilter, int chapterId, String toUid, String toUserName, String content) {
        mContext = context;
        mCustomFilter = commentCustomFilter;

        // Defaults to 0 when no loginuid is stored.
        mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
        mUserInfo = UserDao.getInstan(mContext).readUser(mLoginUid);

        mChapterId = chapterId;
        mToUid = toUid;
        mToUserName = toUserName;
        mContent = content;

        mWaitDialog = new WaitDialog(context);
        // toUid must be non-null. An empty toUid selects the comment message and any other value
        // the reply message; for example "" gives jm_comment_dialog_str and "42" gives
        // jm_reply_dialog_str.
        mWaitDialog.setMessage(mToUid.length() == 0 ? R.string.jm_comment_dialog_str : R.string.jm_reply_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(this);
    }

    public void start() {
        HashMap<String, String> par = new HashMap<String, String>();
        par.put("loginuid", String.valueOf(mLoginUid));
        // An empty toUid is sent as an empty touid value.
        par.put("touid", String.valueOf(mToUid));
        par.put("chapterid", String.valueOf(mChapterId));
        par.put("content", mContent);
        String requesturl = Util.GetRightUrl2("CommentAddAction_addComment", mContext);
        // Sent with post() rather than get().
        OkHttpUtils.post().url(requesturl).params(par).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onAfter() {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // When onCancel has already cleared the dialog, no network toast is shown.
                if (mWaitDialog != null && mContext != null) {
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        // The msg is toasted for every parsed response before the code is checked,
                        // so both success and failure show the server's text.
                        Util.toastMessage(mContext, jsonObject.getString("msg"));
                        //发布成功返回码
                        if (jsonObject.getInt("code") != 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                CommentInfo comment = new CommentInfo();
                                // Only the first element is used, and all five fields read here
                                // must be present, or a JSONException ends the parse with nothing
                                // passed to the filter.
                                JSONObject commentObject = jsonArray.getJSONObject(0);
                                comment.uid = commentObject.getInt("uid");
                                comment.touid = commentObject.getInt("touid");
                                comment.addtime = commentObject.getString("addtime");
                                comment.content = commentObject.getString("content");
                                comment.commentid = commentObject.getString("commentid");
                                // The avatar and name come from the local user record and the target
                                // name from the constructor argument, not from the response.
                                comment.avatarimgurl = mUserInfo.avatarimgurl;
                                comment.username = Util.bigToName(mUserInfo.username, "用户");
                                comment.tousername = Util.bigToName(mToUserName, "用户");
                                mCustomFilter.commentSuccess(comment);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
            // The request is cancelled only inside the null check, so a cancel that arrives after
            // the dialog is gone does not call cancelTag.
            OkHttpUtils.getInstance().cancelTag(TAG);
        }
    }

}
