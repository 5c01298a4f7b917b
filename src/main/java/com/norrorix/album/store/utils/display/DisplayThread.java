/*
 * Prepares shared state for a playback screen off the UI thread and then opens the matching
 * activity. For type 4, the constructor records the lyric file name and deletes any old lyric
 * file. run stores the launch values in DiyData; for type 2 it also copies the song credits from
 * MusicDao into the comic, then posts a message. The Handler dismisses the wait dialog and, unless
 * the dialog was cancelled, starts PortraitActivity, DisplayActivity or DisplayPSActivity.
 */
package com.norrorix.album.store.utils.display;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.display.DisplayActivity;
import com.norrorix.album.store.display.DisplayPSActivity;
import com.norrorix.album.store.display.PortraitActivity;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileHelper;

import java.io.File;

public class DisplayThread extends Thread implements DialogInterface.OnCancelListener {
    private Comic comic;
    private Context mContext;
    private int type;
    private WaitDialog waitDialog;
    private boolean flag = false;
    /**
     * A no-argument Handler binds to the looper of the constructing thread. The dialog is
     * dismissed on any message. A cancel flag suppresses one launch and is then cleared.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
            if (!flag && mContext != null) {
                displayComicByPath();
            } else {
                flag = false;
            }
        }
    };

    public DisplayThread(Context context, Comic comic, int type, WaitDialog waitDialog) {
        mContext = context;
        this.comic = comic;
        this.type = type;
        this.waitDialog = waitDialog;
        if (this.waitDialog != null) {
            this.waitDialog.setCancelable(true);
            this.waitDialog.setOnCancelListener(this);
        }
        if (type == 4) {
            String sonfilename = comic.songfilename;
            // The base name is the text before the first dot, so "a.b.mp3" gives "a.lrc". That
            // name is saved as lrcName, and any file of that name in the music folder is deleted.
            if (sonfilename.length() > 0) {
                String[] songfilenames = sonfilename.split("\\.");
                DiyData.getIntance().insertStringData(context, "lrcName", songfilenames[0] + ".lrc");
                File file = new File(ConstansInfo.getMUSIC_FILE(context) + songfilenames[0] + ".lrc");
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void run() {
        // These values are written before the message is posted, so the launched activity can read
        // them. recorder_state starts at 0, and isfrompicedit is true only for type 3.
        DiyData.getIntance().insertIntegerData(mContext, "flag", type);
        DiyData.getIntance().insertIntegerData(mContext, "hvflag", comic.hvflag);
        DiyData.getIntance().insertIntegerData(mContext, "chapterid", comic.chapterid);
        DiyData.getIntance().insertIntegerData(mContext, "recorder_state", 0);
        DiyData.getIntance().insertBooleanData(mContext, "isfrompicedit", type == 3);
        if (type == 2) {
            MusicInfo musicInfo = MusicDao.getInstan(mContext).getMusicInfo();
            // When ishasmusic is 0, the temporary music-so folder is cleared.
            if (musicInfo.ishasmusic == 0) {
                FileHelper.getIntance().deleteTemp(ConstansInfo.getMUSICSO_FILE(mContext));
            }
            // The credits are copied before the message is posted, so the comic extra passed to
            // the activity already carries them.
            comic.songname = musicInfo.songname;
            comic.ycname = musicInfo.ycname;
            comic.fcname = musicInfo.fcname;
        }
        mHandler.sendEmptyMessage(1);
        super.run();
    }

    private void displayComicByPath() {
        Intent i = new Intent();
        // Type 3 sends individual photo fields to DisplayPSActivity. Every other type sends the
        // whole comic, choosing portrait playback when hvflag is 1 or the type is 4.
        if (type != 3) {
            i.putExtra("comic", comic);
            if (comic.hvflag == 1 || type == 4) {
                i.setClass(mContext, PortraitActivity.class);
            } else {
                i.setClass(mContext, DisplayActivity.class);
            }
        } else {
            i.putExtra("yphotopath", comic.photopath);
            i.putExtra("photopath", comic.secondpath);
            i.putExtra("filename", comic.filename);
            i.putExtra("message", comic.message);
            i.setClass(mContext, DisplayPSActivity.class);
        }
        // The following cast requires mContext to be an Activity.
        mContext.startActivity(i);
        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        // Read by the handler, which skips the launch once and resets the flag.
        flag = true;
    }

}
