/*
 * Downloads one app package described by an AppInfo record to local storage on a background
 * thread, resuming from the bytes already saved, and reports progress through status-bar
 * notifications. The constructor loads the record by id, makes sure the export directory exists
 * and posts the start notification. download() registers a DLThread with AppDownloadManager under
 * the download path and starts it. The thread writes the file, saves progress through AppDao and
 * posts DOWNLOADING, OTHER or FAIL messages to mHandler. The handler updates the notifications,
 * the download screen and the manager. The thread and the handler both read and write the shared
 * mApkInfo record.
 */
package com.norrorix.album.store.utils.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.download.DownloadActivity;
import com.norrorix.album.store.a.download.DownloadAppActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.db.download.AppDao;
import com.norrorix.album.store.utils.DiyData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * @Description 下载app的帮助类
 *
 */
public class AppDownloader {

    /**
     * Message codes posted by DLThread to mHandler; for OTHER, arg1 carries the thread's flag so
     * the handler can tell completion (0), pause (1) and stop (2) apart.
     */
    private static final int OTHER = 2;//下载结束、暂停或停止下载;
    private static final int FAIL = 3;//失败;
    private static final int DOWNLOADING = 1;

    private Context mContext;
    private AppDownloadManager mDownloadManager;
    private AppInfo mApkInfo = null;//当前的数据

    private Notification m_Notification;
    private NotificationManager m_NotificationManager;//上下文的通知

    private static final String TAG = "APP_DOWNING";

    /**
     * Channel ids and names used on Android 8.0 and later; the start and in-progress notifications
     * share the start channel, while the completion and pause notifications share the done
     * channel.
     */
    private final String mStartId = "AppDown_StartId";
    private final String mStartName = "AppDown_StartName";
    private final String mIngId = "AppDown_IngId";
    private final String mIngName = "AppDown_IngName";
    private final String mDoneId = "AppDown_DoneId";
    private final String mDoneName = "AppDown_DoneName";

    /**
     * Formats percentages with at most one decimal, e.g. 12.34 becomes "12.3" and 50.0 becomes
     * "50".
     */
    private DecimalFormat df = new DecimalFormat("#.#");//保留小数点后几位

    private String EXPORTTO_FILE;

    /**
     * The record is loaded before showDownloadNotification runs, because that notification reads
     * its name, sizes and id; mStorewareid is the key passed to AppDao's getAppInfoByChapterId.
     */
    public AppDownloader(Context context, int mStorewareid) {
        super();
        EXPORTTO_FILE = ConstansInfo.getEXPORTTO_FILE(context);
        File file = new File(EXPORTTO_FILE);
        if (!file.exists()) {
            file.mkdirs();
        }
        mDownloadManager = AppDownloadManager.getInstantce();
        mContext = context;
        mApkInfo = AppDao.getInstan(context).getAppInfoByChapterId(mStorewareid);
        m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showDownloadNotification();
    }


    /**
     * 新建下载线程，加入管理器并启动
     *
     */
    public void download() {
        // The thread is registered before it starts, so the handler's OTHER and FAIL branches can
        // find and remove the entry by the same download path; the manager receives both the
        // thread and this downloader.
        DLThread dlThread = new DLThread();
        mDownloadManager.addThread(mApkInfo.mDownLoadPath, dlThread, this);
        dlThread.start();
    }

    /**
     * 获取文件大小  成功:返回文件大小;返回码不是200:0
     *
     * @return
     * @throws IOException
     * @throws Exception
     */
    public long getFileSize() throws IOException, Exception {
        // Opens a separate probe connection only to read Content-Length, and identity encoding
        // keeps that length equal to the bytes written to disk. Any status other than 200 returns
        // 0, and getContentLength gives -1 when no length is sent, so only positive results are
        // meaningful. The connection is released in finally even when connect throws.
        HttpURLConnection mConnection = null;
        long lenght = 0;//文件大小
        URL mUrl = new URL(mApkInfo.mDownLoadPath);
        mConnection = (HttpURLConnection) mUrl.openConnection();//打开连接
        mConnection.setConnectTimeout(5 * 1000);//设置连接超时
        mConnection.setRequestMethod("GET");//设置请求方法
        // Make sure the Gzip compression is not used
        mConnection.setRequestProperty("Accept-Encoding", "identity");
        mConnection.setRequestProperty("Referer", mApkInfo.mDownLoadPath);
        mConnection.setRequestProperty("Charset", "UTF-8");
        mConnection.setRequestProperty("Connection", "Keep-Alive");
        try {
            mConnection.connect();//连接会话
            if (mConnection.getResponseCode() == 200) {//返回码判断
                lenght = mConnection.getContentLength();
            }
        } finally {
            mConnection.disconnect();
        }
        return lenght;
    }

    /**
     * Copies the response body into the target file until the stream ends or mFlag becomes
     * non-zero; mFlag is volatile, so a setFlag call from another thread is seen at the loop's
     * next check.
     */
    public class DLThread extends Thread {
        private volatile int mFlag = 0;//标示:0下载;其他值停止下载

        /**
         * 设置标识，0:下载   其他:暂停或停止下载
         *
         * @param flag
         */
        public void setFlag(int flag) {
            mFlag = flag;
        }

        public void run() {
            InputStream mInputStream = null;
            RandomAccessFile mRaf = null;
            HttpURLConnection mConnection = null;
            Message message;
            try {
                // A positive probe result replaces the stored size, while 0 or -1 keeps the saved
                // value, which the Range header and the percentages depend on.
                long lFileSize = getFileSize();
                if (lFileSize > 0) mApkInfo.mAppSize = lFileSize;
                URL mUrl = new URL(mApkInfo.mDownLoadPath);
                mConnection = (HttpURLConnection) mUrl.openConnection();
                mConnection.setConnectTimeout(30 * 1000);
                mConnection.setRequestMethod("GET");
                //设置起始位置  格式为"Range"："bytes=start-end"
                mConnection.setRequestProperty("Range", "bytes=" + mApkInfo.mCompleteSize + "-" + mApkInfo.mAppSize);
                // A 200 reply means the server ignored the range and is sending the whole file, so
                // writing restarts at offset 0; otherwise the file continues from the saved
                // offset.
                if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) mApkInfo.mCompleteSize = 0;//服务器返回完整内容时从头写入
                // Mode "rwd" writes each chunk's content synchronously to storage, keeping the
                // saved byte count in step with what is on disk.
                mRaf = new RandomAccessFile(mApkInfo.mFilePath, "rwd");//随机文件读取
                mRaf.seek(mApkInfo.mCompleteSize);//跳过已经完成的
                mInputStream = mConnection.getInputStream();//获取输入流
                byte[] mBuffer = new byte[1024 * 4];//缓冲区字节
                int mLength ;//轮循流中字节--每次读取字节长度
                long progress_freqence_time = System.currentTimeMillis();
                while ((mFlag == 0) && (mLength = mInputStream.read(mBuffer)) != -1) {
                    mRaf.write(mBuffer, 0, mLength);//读取流并写入到文件
                    mApkInfo.mCompleteSize += mLength;

                    // Progress is published at most once every 1500 ms, except when the byte count
                    // equals the expected size, so reaching the full size is reported without
                    // waiting.
                    if (System.currentTimeMillis() - progress_freqence_time < 1500 && mApkInfo.mCompleteSize != mApkInfo.mAppSize) {
                        continue;
                    }
                    progress_freqence_time = System.currentTimeMillis();
                    // Integer math on longs: 2500 of 10000 bytes gives 25. A zero mAppSize throws
                    // ArithmeticException here, which the catch turns into a FAIL message.
                    mApkInfo.mProValue = (int) (mApkInfo.mCompleteSize * 100 / mApkInfo.mAppSize);
                    AppDao.getInstan(mContext).updateProValue(mApkInfo);
                    mHandler.sendEmptyMessage(DOWNLOADING);
                }
                //向Handler通知文件下载完成或者还未下载完成，就退出了
                message = Message.obtain();
                // Flag 0 here means the stream ended normally; any other value is the pause or
                // stop code set through setFlag.
                message.what = OTHER;
                message.arg1 = mFlag;
                mHandler.sendMessage(message);
            } catch (Exception e) {//捕获异常
                System.out.println("AppDownloader.DLThread.run()" + e.toString());
                // Any failure, including connection errors and HTTP error statuses thrown by
                // getInputStream, reaches the handler as FAIL with the exception text in obj.
                Message fail = Message.obtain();
                fail.what = FAIL;
                fail.obj = e.toString();
                mHandler.sendMessage(fail);
            } finally {
                try {
                    // Closing runs on every path; a close error posts a further FAIL, which can
                    // follow an OTHER or FAIL message already sent.
                    if (mInputStream != null) mInputStream.close();
                    if (mRaf != null) mRaf.close();
                    if (mConnection != null) mConnection.disconnect();
                } catch (IOException e) {
                    System.out.println("AppDownloader.DLThread.run()" + e.toString());
                    Message fail = Message.obtain();
                    fail.what = FAIL;
                    fail.obj = e.toString();
                    mHandler.sendMessage(fail);
                }
            }
        }
    }

    /**
     * 当下载出现提示时，对应改变进度栏的信息
     */
    private Handler mHandler = new Handler() {
        // The Handler is built without a looper argument, so it runs on the looper of the thread
        // that created this AppDownloader; notification and activity updates therefore happen
        // there and never on DLThread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING://根据进度的变化-->通知栏变化和进度条变化
                    showDowningdNotification();
                    if (DownloadAppActivity.getIntance() != null) {
                        DownloadAppActivity.getIntance().changeProgress(mApkInfo, null);
                    }
                    break;
                case OTHER://下载完成、暂停或停止时更新通知
                    int isFlag = msg.arg1;
                    // The manager entry is dropped on every outcome, so the same path can be
                    // registered again.
                    if (mDownloadManager.isExist(mApkInfo.mDownLoadPath))//判断是否在任务队列中
                        mDownloadManager.removeAndReturnThreadByKey(mApkInfo.mDownLoadPath);
                    if (isFlag == 0) {
                        showDowndNotification();
                        ContentValues values = new ContentValues();
                        // The title is the path with the export directory text removed, e.g.
                        // "<dir>/app.apk" becomes "app.apk"; DATE_ADDED is stored in seconds.
                        String mApkName = mApkInfo.mFilePath.replace(EXPORTTO_FILE, "");
                        values.put(MediaStore.MediaColumns.TITLE, mApkName);
                        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                        values.put(MediaStore.MediaColumns.DATA, mApkInfo.mFilePath);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)//MediaStore refuses _data from Android 10 on
                            mContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);//插入系统音频数据
                    } else if (isFlag == 1) {
                        showPauseNotificaiton();
                    } else if (isFlag == 2) {
                        // Stop (flag 2) removes the notification by the same TAG and mAppId pair
                        // that every notify call here uses; any other non-zero flag leaves the
                        // notification as it is.
                        m_NotificationManager.cancel(TAG, mApkInfo.mAppId);
                    }
                    break;
                case FAIL:
                    // On failure the notification is removed and the error text goes to the
                    // download screen, which receives null as the second argument for normal
                    // progress updates.
                    m_NotificationManager.cancel(TAG, mApkInfo.mAppId);
                    if (mDownloadManager.isExist(mApkInfo.mDownLoadPath))
                        mDownloadManager.removeAndReturnThreadByKey(mApkInfo.mDownLoadPath);
                    if (DownloadAppActivity.getIntance() != null) {
                        String mFailStr = (String) msg.obj;
                        DownloadAppActivity.getIntance().changeProgress(mApkInfo, mFailStr);
                    }
                    break;
            }

        }
    };

    /**
     * 第一次开始下载时的notification
     */
    private void showDownloadNotification() {
        // Floating division, so 1234 of 10000 bytes shows "12.3"; a zero mAppSize gives NaN or
        // Infinity here rather than throwing.
        float proValue = (float) (mApkInfo.mCompleteSize * 100.0 / mApkInfo.mAppSize);
        if (Build.VERSION.SDK_INT >= 26) {
            //安卓8.0以上需要通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(mStartId, mStartName, NotificationManager.IMPORTANCE_HIGH);
            m_NotificationManager.createNotificationChannel(notificationChannel);
            m_Notification = new Notification.Builder(mContext, mStartId)
                    .setContentTitle(mApkInfo.mAppName + "(下载开始)").setContentText("已下载 --   " + df.format(proValue) + "%")
                    .setSmallIcon(R.mipmap.icon_download_tip)
                    .build();
        } else {
            m_Notification = new Notification.Builder(mContext)
                    .setContentTitle(mApkInfo.mAppName + "(下载开始)").setContentText("已下载 --   " + df.format(proValue) + "%")
                    .setSmallIcon(R.mipmap.icon_download_tip)
                    .build();
        }
        // TAG plus mAppId identifies one notification per app, so later notify calls replace this
        // one instead of adding new ones.
        m_NotificationManager.notify(TAG, mApkInfo.mAppId, m_Notification);
    }

    /**
     * 正在下载的notification
     */
    private void showDowningdNotification() {
        // Rebuilt on every DOWNLOADING message, which the thread sends at most every 1.5 s, and
        // requested with low importance on the start channel.
        float proValue = (float) (mApkInfo.mCompleteSize * 100.0 / mApkInfo.mAppSize);
        if (Build.VERSION.SDK_INT >= 26) {
            //安卓8.0以上需要通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(mStartId, mStartName, NotificationManager.IMPORTANCE_LOW);
            m_NotificationManager.createNotificationChannel(notificationChannel);

            m_Notification = new Notification.Builder(mContext, mStartId)
                    .setContentTitle(mApkInfo.mAppName + "(正在下载中)").setContentText("已下载 --   " + df.format(proValue) + "%")
                    .setSmallIcon(R.mipmap.icon_download_tip)
                    .build();
        } else {
            m_Notification = new Notification.Builder(mContext)
                    .setContentTitle(mApkInfo.mAppName + "(正在下载中)").setContentText("已下载 --   " + df.format(proValue) + "%")
                    .setSmallIcon(R.mipmap.icon_download_tip)
                    .build();
        }
        m_NotificationManager.notify(TAG, mApkInfo.mAppId, m_Notification);
    }

    /**
     * 下载完成的notification
     */
    private void showDowndNotification() {
        // Tapping the completion notification broadcasts to NotificationClickReceiver with the
        // file path and type 0.
        Intent intentitem = new Intent(mContext, NotificationClickReceiver.class);
        intentitem.setAction("NotificationClickReceiver");
        intentitem.putExtra("mApkPath", mApkInfo.mFilePath);
        intentitem.putExtra("type", 0);
        // Using mAppId as the request code keeps each app's PendingIntent distinct, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, mApkInfo.mAppId, intentitem, PendingIntent.FLAG_UPDATE_CURRENT);
        //初始化通知
        if (Build.VERSION.SDK_INT >= 26) {
            //安卓8.0以上需要通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(mDoneId, mDoneName, NotificationManager.IMPORTANCE_HIGH);
            m_NotificationManager.createNotificationChannel(notificationChannel);

            m_Notification = new Notification.Builder(mContext, mDoneId)
                    .setContentTitle(mApkInfo.mAppName + "( 下载完成 )").setContentText("点击安装")
                    .setSmallIcon(R.mipmap.icon_download_tip)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            m_Notification = new Notification.Builder(mContext)
                    .setContentTitle(mApkInfo.mAppName + "( 下载完成 )").setContentText("点击安装")
                    .setSmallIcon(R.mipmap.icon_download_tip)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        m_NotificationManager.notify(TAG, mApkInfo.mAppId, m_Notification);
        // After posting, the main screen, if alive, receives the file path, and the completion
        // time in milliseconds is stored with the app id as key.
        if (MainActivity.getIntance() != null) MainActivity.getIntance().checkIsAndroidO(mApkInfo.mFilePath);
        DiyData.getIntance().insertLongData(mContext, mApkInfo.mAppId + "", System.currentTimeMillis());
    }

    /**
     * 暂停或停止下载对应的notification
     */
    private void showPauseNotificaiton() {
        // Tapping opens the download list; request code 0 with the same intent means all paused
        // apps share one PendingIntent.
        Intent intent = new Intent(mContext, DownloadActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        m_Notification = null;
        if (m_Notification == null) {
            if (Build.VERSION.SDK_INT >= 26) {
                //安卓8.0以上需要通知渠道
                NotificationChannel notificationChannel = new NotificationChannel(mDoneId, mDoneName, NotificationManager.IMPORTANCE_HIGH);
                m_NotificationManager.createNotificationChannel(notificationChannel);

                m_Notification = new Notification.Builder(mContext, mDoneId)
                        .setContentTitle(mApkInfo.mAppName).setContentText(mContext.getResources().getString(R.string.jm_pause_str))
                        .setSmallIcon(R.mipmap.icon_download_tip)
                        .setContentIntent(pendingIntent)
                        .build();
            } else {
                m_Notification = new Notification.Builder(mContext)
                        .setContentTitle(mApkInfo.mAppName).setContentText(mContext.getResources().getString(R.string.jm_pause_str))
                        .setSmallIcon(R.mipmap.icon_download_tip)
                        .setContentIntent(pendingIntent)
                        .build();
            }
        }
        m_Notification.icon = R.mipmap.icon_download_tip;
        m_NotificationManager.notify(TAG, mApkInfo.mAppId, m_Notification);
    }
}
