/*
 * Seeds the shared edit data with the comic's current title, intro and privacy flag. It then
 * builds an edit dialog whose submit button checks the edited title and intro and passes them to
 * an UpdateMVThread. The comic, the filter and the stored privacy flag go to that thread too. The
 * privacy value is read back through DiyHelper when submit is pressed rather than taken from the
 * comic.
 */
package com.norrorix.album.store.myui.diy;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.UpdateMVThread;
import com.norrorix.album.store.utils.customfilter.ChapterCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;

public class UpdateAlbumDialog {
    public void update(final Context mContext, final ChapterCustomFilter mCustomFilter, final Comic mComic) {
        final DiyEditDialog mDiyEditDialog;
        //设置标题
        DiyData.getIntance().insertStringData(mContext, "diy_title", mComic.title);
        //设置简介
        DiyData.getIntance().insertStringData(mContext, "diy_intro", mComic.sharecontent);
        //隐私设置
        if ((String.valueOf(mComic.cpublic)).contains("0")) {
            // The test is on the decimal text of cpublic, so any value containing the digit 0,
            // such as 0 or 10, stores isopen 0, while a value such as 1 stores 1.
            DiyData.getIntance().insertIntegerData(mContext, "isopen", 0);
        } else {
            DiyData.getIntance().insertIntegerData(mContext, "isopen", 1);
        }

        //修改标题
        mDiyEditDialog = new DiyEditDialog(mContext);
        mDiyEditDialog.setTitle(R.string.jm_update_chapter_str);
        //关闭编辑框（提交）
        mDiyEditDialog.setPostButton(R.string.jm_update_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped, so a double tap cannot start two update threads.
                if (!FastClickUtil.isFastDoubleClick()) {
                    //隐藏软键盘
                    CommonHelper.getIntance().hideSoftInputView((Activity) mContext);
                    //获得标题和简介
                    String mTitle = mDiyEditDialog.getTitle().toString();

                    String mUploadText = mDiyEditDialog.getShareContent().toString();

                    // The title is checked before the intro, so when both are empty only the title
                    // prompt shows, and the dialog stays open for another try.
                    if (mTitle.length() == 0) {
                        Util.toastDialogMessage(mContext, R.string.jm_enter_title_str);
                    } else if (mUploadText.length() == 0) {
                        Util.toastDialogMessage(mContext, R.string.jm_enter_intro_str);
                    } else {
                        // The dialog is closed before the thread starts, and the thread gets the
                        // title and intro exactly as typed.
                        mDiyEditDialog.dismiss();
                        new UpdateMVThread(mContext, mCustomFilter, mComic, mTitle, mUploadText, DiyHelper.getIntance().getIsOpen(mContext)).start();
                    }
                }
            }
        });
        //关闭编辑框（取消）
        mDiyEditDialog.setNaveButton(R.string.jm_cancel_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDiyEditDialog.dismiss();
            }
        });
    }
}
