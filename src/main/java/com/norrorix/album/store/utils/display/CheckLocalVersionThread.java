/*
 * Runs a copy-preparation step off the UI thread behind a cancelable wait dialog. When that step
 * reports success, it hands the same dialog to a new GetVersionThread through a Handler.
 * Cancelling the dialog dismisses it and sets a flag, so the next message the Handler receives is
 * swallowed instead of starting the version check.
 */
package com.norrorix.album.store.utils.display;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.zip.BeforeCopyUtils;

public class CheckLocalVersionThread extends Thread implements DialogInterface.OnCancelListener {
    private Comic comic;
    private int type;
    private WaitDialog waitDialog;
    private Context context;
    private boolean flag = false;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this object, so
     * messages posted from run are handled there. While flag is set, one message is consumed and
     * flag is cleared.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (flag) {
                flag = false;
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            } else {
                switch (msg.what) {
                    case -20:
                        new GetVersionThread(context, comic, type, waitDialog).start();
                        break;
                }
            }
        }
    };

    public CheckLocalVersionThread(Context context, Comic comic, int type) {
        this.context = context;
        this.comic = comic;
        this.type = type;
        waitDialog = new WaitDialog(context);
        waitDialog.setMessage(R.string.jm_initing_data_dialog_str);
        waitDialog.setCancelable(true);
        waitDialog.setOnCancelListener(this);
    }

    @Override
    public void run() {
        // initCopy also receives mHandler, so it can post its own messages. Only a true result
        // queues -20.
        if (BeforeCopyUtils.getIntance().initCopy(context, mHandler)) {
            mHandler.sendEmptyMessage(-20);
        }
        super.run();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        // Checked and cleared by the next message the handler processes.
        flag = true;
    }
}
