/*
 * Binds the praise, comment and follow buttons of a playback overlay to the comic found by the
 * stored "chapterid", and keeps that comic in step with results reported back by worker threads.
 * The constructor reads the comic and the logged-in uid from DiyData. init must run before any
 * click or praise callback, since it fills the buttons. Clicks start AddOrCancelConcernThread or
 * AddOrCancelPraThread, or open a comment dialog whose submit starts CommentChapterThread. Each
 * thread reports back through the filter methods here, which update the in-memory comic and the
 * local database tables.
 */
package com.norrorix.album.store.utils.display;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.CommentInfo;
import com.norrorix.album.store.db.CommentDao;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.CommentDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.album.store.utils.commom.AddOrCancelPraThread;
import com.norrorix.album.store.utils.commom.CommentChapterThread;
import com.norrorix.album.store.utils.customfilter.CommentCustomFilter;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.customfilter.PraCustomFilter;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DisplayHelper implements View.OnClickListener, PraCustomFilter, ConcernCustomFilter, CommentCustomFilter {
    private Cocos2dxActivity mActivity;
    private Button addpra_btn, addcomment_btn, addconcern_btn;
    private Comic comic;
    private int loginuid;
    private View view;

    public DisplayHelper(Cocos2dxActivity activity, View view) {
        mActivity = activity;
        this.view = view;
        // The chapter id falls back to 0 when none has been stored.
        comic = HomeComicDao.getInstan(activity).getSimpleComicInfoByChapterId(activity, DiyData.getIntance().getIntegerData(activity, "chapterid", 0));
        loginuid = DiyData.getIntance().getIntegerData(activity, "loginuid", 0);
    }

    public void init() {
        LinearLayout homewatch_view = (LinearLayout) view.findViewById(R.id.homewatch_view);
        homewatch_view.setVisibility(View.VISIBLE);
        addpra_btn = (Button) view.findViewById(R.id.addpra_btn);
        addcomment_btn = (Button) view.findViewById(R.id.addcomment_btn);
        addconcern_btn = (Button) view.findViewById(R.id.addconcern_btn);
        // The praise button shows the current support count as its text.
        addpra_btn.setText(String.valueOf(comic.supportcount));
        addpra_btn.setOnClickListener(this);
        addcomment_btn.setOnClickListener(this);
        addconcern_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped, and the soft keyboard is hidden before any action.
        if (FastClickUtil.isFastDoubleClick()) return;
        CommonHelper.getIntance().hideSoftInputView(mActivity);
        switch (v.getId()) {
            case R.id.addconcern_btn:
                // A nonzero concernstatus counts as already following and only shows a toast. A
                // request is sent only from status 0.
                if (comic.concernstatus != 0) {
                    Util.toastMessage(mActivity, "已关注过此人");
                } else {
                    new AddOrCancelConcernThread(mActivity, this, 0, 1, comic.uid).start();
                }

                break;
            case R.id.addpra_btn:
                // Likewise, any nonzero supportstatus blocks a second praise.
                if (comic.supportstatus != 0) {
                    Util.toastMessage(mActivity, "已经给此相册点过赞");
                } else {
                    new AddOrCancelPraThread(mActivity, this, comic, 0, 1).start();
                }
                break;
            case R.id.addcomment_btn:
                comment();
                break;
        }

    }

    @Override
    public void praSuccess(int type, int position) {
        comic.supportstatus = 1;
        // The count is bumped locally by one, for example 12 to 13. It is shown on the button and
        // written through HomeComicDao, so stored lists show the same number.
        comic.supportcount = comic.supportcount + 1;
        addpra_btn.setText(comic.supportcount + "");
        HomeComicDao.getInstan(mActivity).updatePraStatus(comic.chapterid, 1, comic.supportcount);
    }

    @Override
    public void concernSuccess(int type, int position) {
        comic.concernstatus = 1;
        HomeComicDao.getInstan(mActivity).updateConcernStatus(comic.uid, comic.concernstatus);
        // The type reported by the thread is passed straight to updateFollowCount for the
        // logged-in user.
        UserDao.getInstan(mActivity).updateFollowCount(type, loginuid);
    }

    @Override
    public void commentSuccess(CommentInfo commentInfo) {
        // The comment count is raised and saved, but no button text changes here.
        comic.commentcount = comic.commentcount + 1;
        CommentDao.getInstan(mActivity).insertTempCommentInfo(commentInfo);
        HomeComicDao.getInstan(mActivity).updateCommentCount(comic.chapterid, comic.commentcount);
    }

    /**
     * Empty text keeps the dialog open and shows a prompt. Otherwise the dialog closes before the
     * request starts, with two empty strings in the middle parameters.
     */
    private void comment() {
        final CommentDialog dialog = new CommentDialog(mActivity);
        dialog.setTitle(R.string.jm_enter_comment_str);
        dialog.setPositiveButton(R.string.jm_comment_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelper.getIntance().hideSoftInputView(mActivity);
                String content = dialog.getCommentText();
                if (content.length() == 0) {
                    Util.toastDialogMessage(mActivity, R.string.jm_enter_comment_str);
                } else {
                    dialog.dismiss();
                    new CommentChapterThread(mActivity, DisplayHelper.this, comic.chapterid, "", "", content).start();
                }
            }
        });
        dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
