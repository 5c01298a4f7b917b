/*
 * Downloads an APK over HTTP into a fixed local path with resume support, keeping progress in
 * ApkDao and showing it in one notification. The constructor posts the start notification and
 * seeds the database record; download() reloads that record, registers a DLThread in
 * ApkDownloadManager under the URL and starts it. The thread writes bytes from the saved offset
 * and saves progress about every 1.5 seconds. It posts messages to the Handler, which updates the
 * notification, or on completion or error unregisters the thread and stops ApkDownloadService.
 */
package com.norrorix.album.store.utils.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.download.ApkInfo;
import com.norrorix.album.store.db.download.ApkDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;

public class ApkDownloader {

    /**
     * Replaced by the constructor argument and again by the record loaded in download(); the
     * thread reads and advances completeSize on this object.
     */
    private ApkInfo mApkInfo = new ApkInfo();
    private ApkDownloadManager mDownloadManager;
    private NotificationManager m_NotificationManager;
    private Notification m_Notification;
    private Context context;

    private static final String TAG = "APK_DOWNING";
    /**
     * Message codes DLThread sends to the handler: progress, finished, and stopped on error.
     */
    private static final int DOWNING = 0;
    private static final int DOWND = 1;
    private static final int PAUSE_DOWNING = 2;

    /**
     * All stages use this tag and id, so each notify replaces the previous notification and cancel
     * removes it.
     */
    private static final int ID = 0;
    private final String mStartId="ApkDown_StartId";
    private final String mStartName="ApkDown_StartName";

    private final String mIngId="ApkDown_IngId";
    private final String mIngName="ApkDown_IngName";

    private final String mDoneId="ApkDown_DoneId";
    private final String mDoneName="ApkDown_DoneName";

    /**
     * APK_PATH is the local file path from ConstansInfo, not the URL held in mApkInfo.apkPath.
     */
    private String title, APK_PATH;

    private DecimalFormat df = new DecimalFormat("#.#");

    /**
     * Created without a looper argument, so messages run on the looper of the thread that
     * constructs the downloader, not on DLThread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNING:
                    showDowningdNotification();
                    break;
                case DOWND:
                    // Unregisters under the URL, the same key download() used.
                    if (mDownloadManager.isExist(mApkInfo.apkPath)) mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);

                    context.stopService(new Intent(context, ApkDownloadService.class));
                    // Deleting the record makes a later constructor call remove the file and
                    // insert fresh info, so the next start downloads from zero.
                    ApkDao.getInstan(context).deleteApkInfo();

                    showDowndNotification();

                    break;
                case PAUSE_DOWNING:
                    if (mDownloadManager.isExist(mApkInfo.apkPath)) mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);

                    // Keeps the database record and the partial file, so a restart resumes from
                    // the last saved completeSize.
                    m_NotificationManager.cancel(TAG, ID);
                    context.stopService(new Intent(context, ApkDownloadService.class));

                    break;
            }
        }
    };

    public ApkDownloader(Context context, ApkInfo mApkInfo) {
        m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mDownloadManager = ApkDownloadManager.getInstantce();
        this.context = context;
        this.mApkInfo = mApkInfo;
        this.APK_PATH = ConstansInfo.getAPK_PATH(context);
        this.title = context.getResources().getString(R.string.app_name);
        showDownloadNotification();

        File file = new File(APK_PATH);
        // A saved record with a non-empty file is kept for resuming; otherwise any partial file is
        // deleted and the given info becomes the record. On a first run there is no record, so
        // delete does nothing and the info from the service is inserted.
        if (!ApkDao.getInstan(context).isExistApkInfo() || file.length() == 0) {
            file.delete();
            ApkDao.getInstan(context).insertApkInfo(mApkInfo);
        }
    }

    void showDownloadNotification() {
        // With completeSize 5,242,880 of 10,485,760 bytes this gives 50.0, which df formats as
        // "50".
        float proValue = (float) (mApkInfo.completeSize * 100.0 / mApkInfo.apkSize);
        // Android 8.0 and later require a channel before posting; older versions use the builder
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel=new NotificationChannel(mStartId, mStartName, NotificationManager.IMPORTANCE_HIGH);
            m_NotificationManager.createNotificationChannel(notificationChannel);
            m_Notification = new Notification.Builder(context,mStartId).setContentTitle(title + "(下载开始)").setContentText("已下载 --   " + df.format(proValue) + "%").setSmallIcon(R.mipmap.ic_logo).build();

        } else {
            m_Notification = new Notification.Builder(context).setContentTitle(title + "(下载开始)").setContentText("已下载 --   " + df.format(proValue) + "%").setSmallIcon(R.mipmap.ic_logo).build();
        }

        m_NotificationManager.notify(TAG, ID, m_Notification);
    }

    void showDowningdNotification() {
        float proValue = (float) (mApkInfo.completeSize * 100.0 / mApkInfo.apkSize);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel=new NotificationChannel(mStartId, mStartName, NotificationManager.IMPORTANCE_LOW);
            m_NotificationManager.createNotificationChannel(notificationChannel);
            m_Notification = new Notification.Builder(context,mStartId).setContentTitle(title + "(正在下载中)").setContentText("已下载 --   " + df.format(proValue) + "%").setSmallIcon(R.mipmap.ic_logo).build();

        } else {
            m_Notification = new Notification.Builder(context).setContentTitle(title + "(正在下载中)").setContentText("已下载 --   " + df.format(proValue) + "%").setSmallIcon(R.mipmap.ic_logo).build();
        }

        m_NotificationManager.notify(TAG, ID, m_Notification);
    }

    void showDowndNotification() {

        // Tapping the finished notification broadcasts the local path and type 0 to
        // NotificationClickReceiver; request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and refreshes its extras.
        Intent canceButton = new Intent(context, NotificationClickReceiver.class);
        canceButton.setAction("NotificationClickReceiver");
        canceButton.putExtra("mApkPath", this.APK_PATH);
        canceButton.putExtra("type", 0);
        PendingIntent contentIntent=PendingIntent.getBroadcast(context, 0, canceButton, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel=new NotificationChannel(mDoneId, mDoneName, NotificationManager.IMPORTANCE_HIGH);
            m_NotificationManager.createNotificationChannel(notificationChannel);
            m_Notification = new Notification.Builder(context,mDoneId).setContentTitle(title + "( 下载完成 )").setContentText("点击安装").setSmallIcon(R.mipmap.ic_logo).setContentIntent(contentIntent).build();

        } else {
            m_Notification = new Notification.Builder(context).setContentTitle(title + "( 下载完成 )").setContentText("点击安装").setSmallIcon(R.mipmap.ic_logo).setContentIntent(contentIntent).build();
        }
        m_NotificationManager.notify(TAG, ID, m_Notification);

        // Also hands the local path to the main activity when an instance is alive.
        if(MainActivity.getIntance()!=null) MainActivity.getIntance().checkIsAndroidO(APK_PATH);
    }

    @SuppressWarnings("deprecation")
    private void loadApk() {
        // Opens a viewer for the local file with the APK MIME type; FLAG_ACTIVITY_NEW_TASK lets a
        // context that is not an activity start it.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(APK_PATH)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 開始下載
     */
    public void download() {
        // Reloads the saved record, so completeSize reflects earlier progress rather than the info
        // passed to the constructor.
        mApkInfo = ApkDao.getInstan(context).getApkInfo();
        DLThread thread = new DLThread();
        // Registered under the URL, which the handler and the catch blocks use to unregister.
        mDownloadManager.addThread(mApkInfo.apkPath, thread, this);

        thread.start();
    }

    /**
     * 下載執行程序
     */
    public class DLThread extends Thread {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile radFile = null;
            InputStream is = null;
            try {
                URL url = new URL(mApkInfo.apkPath);

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setRequestMethod("GET");
                // Asks for bytes from the saved offset onward; with 1,000 of 5,000 bytes done the
                // header is bytes=1000-5000.
                conn.setRequestProperty("Range", "bytes=" + mApkInfo.completeSize + "-" + mApkInfo.apkSize);
                // A 206 partial reply leaves completeSize unchanged, so writing continues at the
                // saved offset.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) mApkInfo.completeSize = 0;// 服务器返回完整内容时从头写入

                // Mode rwd writes file content to storage synchronously; seek puts the first write
                // at the resume offset.
                radFile = new RandomAccessFile(APK_PATH, "rwd");
                radFile.seek(mApkInfo.completeSize);
                is = conn.getInputStream();

                byte[] buffer = new byte[1 << 12];
                int length = -1;
                long time = System.currentTimeMillis();
                while ((length = is.read(buffer)) != -1) {
                    radFile.write(buffer, 0, length);
                    mApkInfo.completeSize += length;
                    // Limits database writes and notification updates to once per 1.5 s, plus one
                    // at exact completion so 100 percent is saved.
                    if((System.currentTimeMillis() - time >= 1500) || mApkInfo.completeSize == mApkInfo.apkSize){
                        time = System.currentTimeMillis();
                        // Integer percent: 2,500 of 10,000 bytes gives 250,000 / 10,000 = 25.
                        int proValue = (int) (mApkInfo.completeSize * 100 / mApkInfo.apkSize);
                        ApkDao.getInstan(context).updateProValue(mApkInfo.completeSize, proValue);
                        handler.sendEmptyMessage(DOWNING);
                    }
                }

                // Only an exact byte match counts as finished; a stream that ends with fewer bytes
                // sends no message.
                if (mApkInfo.completeSize == mApkInfo.apkSize) handler.sendEmptyMessage(DOWND);
            } catch (MalformedURLException e) {
                // These errors go through PAUSE_DOWNING, which keeps the record for a later
                // resume.
                handler.sendEmptyMessage(PAUSE_DOWNING);
            } catch (ProtocolException e) {
                handler.sendEmptyMessage(PAUSE_DOWNING);
            } catch (FileNotFoundException e) {
                // a missing file or resource does not restart the download
                if (mDownloadManager.isExist(mApkInfo.apkPath)) mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);
                // Runs on the download thread, while the other cases go through the handler;
                // HttpURLConnection throws FileNotFoundException for a 404 reply.
                m_NotificationManager.cancel(TAG, ID);
                context.stopService(new Intent(context, ApkDownloadService.class));
            } catch (IOException e) {
                handler.sendEmptyMessage(PAUSE_DOWNING);
            } finally {
                // Each resource is closed only if it was opened, and close failures are ignored.
                try {
                    if (is != null) is.close();
                    if (radFile != null) radFile.close();
                    if (conn != null) conn.disconnect();
                } catch (IOException e) {
                }
            }
        }
    }
}
