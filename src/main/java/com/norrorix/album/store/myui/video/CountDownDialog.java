/*
 * Shows a dialog that counts down from 3, once per second, using a handler that posts a delayed
 * message back to itself. The back key and outside touches cannot close it. When the count reaches
 * 1, it resumes the Cocos2d-x scene on a background thread. At 0 it closes the dialog and calls
 * the listener's countDownEnd. The listener must therefore be set within three seconds of
 * construction.
 */
package com.norrorix.album.store.myui.video;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.album.store.R;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CountDownDialog {
    private AlertDialog mAlertDialog;

    private TextView mCountDown_Text;

    private final int mHANDLER_COUNT_STOP = 1;          //定时器消息（检查是否结束倒计时）

    private int mNormalCount = 3;                       //正常倒数次数（按秒），3表示倒数3秒

    private CountDownCustomFilter mCustomFilter;

    /**
     * Built with no looper argument, so it binds to the thread that creates the dialog, which must
     * have a looper, such as the main thread; every tick then runs there and can touch the views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case mHANDLER_COUNT_STOP:
                    // Trace: 3 is shown at first. After 1 s it shows 2. After 2 s it shows 1 and
                    // resumes the scene. After 3 s it reaches 0 and ends.
                    mNormalCount--;
                    if (mNormalCount == 0) {
                        //3.移除消息队列中的定时消息
                        removeMessages(mHANDLER_COUNT_STOP);
                        //4.关闭对话框
                        if (mAlertDialog != null && mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                            mAlertDialog = null;
                        }

                        //5.通知倒计时结束
                        mCustomFilter.countDownEnd();
                    } else {

                        if (mNormalCount == 1) {
                            // The scene is resumed off the handler's thread, one second before the
                            // dialog closes.
                            new Thread() {
                                public void run() {
                                    //1.恢复场景
                                    Cocos2dxHelper.resumeScene();
                                }
                            }.start();
                        }

                        mCountDown_Text.setText(String.valueOf(mNormalCount));

                        //2.1秒后发送一个空消息到消息队列
                        sendEmptyMessageDelayed(mHANDLER_COUNT_STOP, 1000);
                    }

                    break;
            }
        }
    };

    public CountDownDialog(Context mContext) {
        //1.创建一个对话框构造器
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        //2.显示对话框
        mAlertDialog.show();

        //3.得到 Window 对象
        Window window = mAlertDialog.getWindow();
        //4.把 xml 布局文件赋值给 Window
        window.setContentView(R.layout.activity_countdown_dialog);

        //5.初始化界面的数据
        mCountDown_Text = (TextView) window.findViewById(R.id.countdown_text);
        mCountDown_Text.setText(String.valueOf(mNormalCount));

        //6.开始定时器
        mHandler.sendEmptyMessageDelayed(mHANDLER_COUNT_STOP, 1000);
    }

    /**
     * 设置倒计时监听事件
     *
     * @param mCustomFilter
     */
    public void setOnCountDownListener(CountDownCustomFilter mCustomFilter) {
        this.mCustomFilter = mCustomFilter;
    }

    public interface CountDownCustomFilter {

        /**
         * 表示倒计时结束
         */
        void countDownEnd();
    }
}
