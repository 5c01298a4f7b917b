/*
 * Before asking how to pick music, deletes the stored song when one exists with a non-empty name
 * and its islocaloronline is 0. It then shows a prompt that can't be closed from outside. The free
 * online music choice calls showonlinemusic(false). The VIP choice calls showonlinemusic(true) and
 * opens VipMainActivity. A null filter is skipped, and the context must be an Activity.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.vip.VipMainActivity;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.utils.customfilter.ChooseOnlineMusicfilter;

public class LocalMusicDialogHelper {
    public void showBackDialog(final Context mContext,
                               final ChooseOnlineMusicfilter filter) {
        MusicInfo info = MusicDao.getInstan(mContext).getMusicInfo();

        // A stored record must have a non-null songname, since equals is called on it.
        if (info != null && !info.songname.equals("")) {
            if (info.islocaloronline == 0) {
                MusicDao.getInstan(mContext).deleteMusic();
            }
        }

        final NormalDialog dialog = new NormalDialog((Activity) mContext);

        dialog.setTitle(R.string.jm_prompt_tips_str);

        dialog.setMessage(R.string.jm_paychoose1_str);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setPositiveButton(R.string.jm_freeonlinemusic_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This choice starts no activity itself, so the transition only takes effect if
                // the filter callback starts one.
                dialog.dismiss();
                if (filter != null) {
                    filter.showonlinemusic(false);
                }
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        dialog.setNegativeButton(R.string.jm_openvipnow_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (filter != null) {
                    filter.showonlinemusic(true);
                }
                mContext.startActivity(new Intent(mContext,
                        VipMainActivity.class));
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
