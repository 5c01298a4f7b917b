/*
 * Downloads one video file, whose record is loaded by chapter id, and resumes from the byte count
 * already stored in that record. The constructor prepares the export folder, loads the record,
 * looks up the download page fragment and posts a start notification. download() registers a
 * DLThread with the manager and starts it. The worker streams the HTTP body into the file, saves
 * progress and posts messages to mHandler. The handler turns those messages into notifications,
 * media entries, toasts and fragment refreshes, and unregisters the thread. The worker thread
 * writes the shared comic record and the handler reads it.
 */
package com.norrorix.album.store.utils.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.download.DownloadActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.db.download.Mp4Dao;
import com.norrorix.album.store.fragment.download.DownloadFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;

public class Downloader
{
	/**
	 * Message codes the worker posts to mHandler: a progress tick, the end of the read loop (arg1
	 * carries the thread's flag), or a failure.
	 */
	private final static int DOWNLOADING = 1;
    private final static int OTHER = 2;
    private final static int FAIL = 3;

    private Context mContext;
    private DownloadManager mDownloadManager;

    private NotificationManager m_NotificationManager;
    private Notification m_Notification;
    private Comic comic;
    /**
     * Export folder path, created in the constructor; it is also stripped from the file path to
     * build the media title.
     */
    private String EXPORTTO_FILE;

    /**
     * Stays null when DownloadActivity is not running or the lookup fails, so every use checks it
     * first.
     */
    public DownloadFragment mFragment = null;

    /**
     * Used as the tag and comic.chapterid as the id of every notification here, so each new one
     * replaces the last for the same download and cancel() removes it.
     */
    private final static  String TAG = "MP4_DOWNING";

    /**
     * Formats the percentage with at most one decimal, e.g. 12.34 becomes "12.3" and 42.0 becomes
     * "42".
     */
    private DecimalFormat df = new DecimalFormat("#.#");

    /**
     * Built with the constructing thread's looper, so the worker's messages are handled on that
     * thread, where the toasts, notifications and fragment calls run.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DOWNLOADING:
                    showDowningdNotification();
                    if (mFragment != null)
                    {
                        mFragment.changeProgress(comic, null);
                    }
                    break;
                case OTHER:
                    // 0 means the stream ended, 1 means paused and 2 means cancelled, as set
                    // through DLThread.setFlag.
                    int isFlag = msg.arg1;
                    // Drops the thread that download() registered under the same video URL,
                    // whatever the outcome.
                    if (mDownloadManager.isExist(comic.vediourl))
                    {
                        mDownloadManager.removeAndReturnThreadByKey(comic.vediourl);
                    }
                    if (isFlag == 0)// 下载完成
                    {
                        showDowndNotification();

                        // 通知 下载完成 文件
                        ContentValues values = new ContentValues();
                        // Title is the path with the export folder removed, e.g. folder "/x/dl/"
                        // and path "/x/dl/a.mp4" give "a.mp4".
                        values.put(MediaStore.Video.Media.TITLE, comic.filepath.replace(EXPORTTO_FILE, ""));
                        // MediaStore expects DATE_ADDED in seconds, hence the division of the
                        // millisecond clock.
                        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                        values.put(MediaStore.Video.Media.DATA, comic.filepath);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)// MediaStore refuses _data from Android 10 on; showDowndNotification's scanner broadcast announces the file
                            mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,values);

                    } else if (isFlag == 1)// 暂停
                    {
                        showPauseNotificaiton();

                    } else if (isFlag == 2)// 取消
                    {
                        // A cancelled download leaves no notification behind.
                        m_NotificationManager.cancel(TAG, comic.chapterid);
                    }

                    break;
                case FAIL:
                    // arg1 is 1 only for socket timeouts; every other failure is posted with arg1
                    // 0 and shows the file error text.
                    Toast.makeText(mContext, msg.arg1 == 1 ? "网络错误，请重试" : "文件有误，无法下载", Toast.LENGTH_SHORT).show();
                    m_NotificationManager.cancel(TAG, comic.chapterid);
                    if (mDownloadManager.isExist(comic.vediourl))
                    {
                        mDownloadManager.removeAndReturnThreadByKey(comic.vediourl);
                    }
                    if (mFragment != null)
                    {
                        // Passes the exception text to the fragment; the progress case passes null
                        // instead.
                        mFragment.changeProgress(comic, (String) msg.obj);
                    }

                    break;
            }
        }

    };
    /**
     * The start pair is used for the start and progress notifications; the done pair is used for
     * the finished and paused ones.
     */
    private final  String mStartId ="AppDown_StartId";
    private final  String mStartName = "AppDown_StartName";
    private final  String mIngId ="AppDown_IngId";
    private final  String mIngName = "AppDown_IngName";
    private final  String mDoneId ="AppDown_DoneId";
    private final  String mDoneName ="AppDown_DoneName";

    public Downloader(Context mContext, int chapterid)
    {
        // The folder must exist before the worker opens the target file for writing.
        EXPORTTO_FILE = ConstansInfo.getEXPORTTO_FILE(mContext);
        File file = new File(EXPORTTO_FILE);
        if(!file.exists())//不存在就创建相应的文件夹
        {
            file.mkdirs();
        }
        this.mDownloadManager = DownloadManager.getInstantce();
        this.mContext = mContext;

        // Every later method reads this record, so the chapter id must match a stored download.
        comic = Mp4Dao.getInstan(mContext).getMp4InfoByChapterId(chapterid);

        if (DownloadActivity.getIntance() != null)
        {
            try
            {
                // The fragment is picked by the record's fromType index; any failure, such as a
                // bad index or another type, leaves mFragment null.
                mFragment = (DownloadFragment)DownloadActivity.getIntance().mViewList.get(comic.fromType);
            } catch (Exception e)
            {
                mFragment = null;
            }
        }

        // 初始化通知
        m_NotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the stored completeSize, so a resumed download starts at its saved percentage.
        showDownloadNotification();
    }

    /**
     * The thread is registered before it starts, so the handler's isExist check can find it when
     * the first end or failure message arrives.
     */
    public void download()
    {
        Toast.makeText(mContext, "开始下载",Toast.LENGTH_SHORT).show();
        DLThread thread = new DLThread();
        mDownloadManager.addThread(comic.vediourl, thread, this);
        thread.start();
    }

    /**
     * 获取文件大小 返回值：文件大小
     *
     * @throws Exception
     */
    public long getFileSize() throws IOException,Exception
    {
        // Opens a separate GET only to read Content-Length. The result stays 0 unless the code is
        // 200, and it is -1 when the header is missing.
        long lenght = 0;
        URL mUrl = new URL(comic.vediourl);
        HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        // Asking for identity encoding makes the reported length the raw byte count rather than a
        // compressed size.
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setRequestProperty("Referer", comic.vediourl); // 传递来源地址
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Connection", "Keep-Alive");
        try
        {
            conn.connect();
            if (conn.getResponseCode() == 200)
            {
                lenght = conn.getContentLength();
            }
        } finally
        {
            conn.disconnect();
        }
        return lenght;
    }

    /**
     * 下载开始
     *
     */
    private void showDownloadNotification()
    {
        // Percentage from the stored counters, e.g. 25 of 200 bytes gives 12.5.
        float proValue = (float) (comic.completeSize * 100.0 / comic.vedioSize);

        if(Build.VERSION.SDK_INT>=26){//Android8.0需要通知管理器建立一个渠道
            NotificationChannel channel = new NotificationChannel(mStartId,mStartName, NotificationManager.IMPORTANCE_HIGH);
            m_NotificationManager.createNotificationChannel(channel);
            m_Notification = new Notification.Builder(mContext,mStartId)
                    .setContentTitle(comic.title + "(下载开始)")
                    .setContentText("已下载" + " --   " + df.format(proValue) + "%")
                    .setSmallIcon(R.mipmap.icon_download_tip)
                    .build();
        }else{
            m_Notification = new Notification.Builder(mContext)
                    .setContentTitle(comic.title + "(下载开始)")
                    .setContentText("已下载" + " --   " + df.format(proValue) + "%")
                    .setSmallIcon(R.mipmap.icon_download_tip)
                    .build();
        }
        // Posting with the same tag and id replaces any earlier notification for this chapter.
        m_NotificationManager.notify(TAG, comic.chapterid, m_Notification);
    }

    /**
     * 正在下载……
     *
     */
    private void showDowningdNotification()
    {


        // Recomputed from the counters the worker thread has just updated.
        float proValue = (float) (comic.completeSize * 100.0 / comic.vedioSize);
        if(Build.VERSION.SDK_INT>=26){//Android8.0需要通知管理器建立一个渠道
            NotificationChannel channel = new NotificationChannel(mStartId,mStartName, NotificationManager.IMPORTANCE_HIGH);
            m_NotificationManager.createNotificationChannel(channel);
            m_Notification = new Notification.Builder(mContext,mStartId)
                    .setContentTitle(comic.title + "(正在下载中)")
                    .setContentText("已下载" + " --   " + df.format(proValue) + "%")
                    .setSmallIcon(R.mipmap.icon_download_tip)
                    .build();
        }else{
            m_Notification = new Notification.Builder(mContext)
                    .setContentTitle(comic.title + "(正在下载中)")
                    .setContentText("已下载" + " --   " + df.format(proValue) + "%")
                    .setSmallIcon(R.mipmap.icon_download_tip)
                    .build();
        }
        m_NotificationManager.notify(TAG, comic.chapterid, m_Notification);

    }

    /**
     * 下载结束
     *
     */
    private void showDowndNotification()
    {
        Intent intent = new Intent(mContext,DownloadActivity.class);
        // Tapping the finished notification opens DownloadActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // Clearing the field forces a fresh notification with the click intent rather than reusing
        // the progress one.
        m_Notification = null;
        if (m_Notification == null)
        {
        	if(Build.VERSION.SDK_INT>=26){//Android8.0需要通知管理器建立一个渠道
        		// The finished notification uses low importance.
        		NotificationChannel channel = new NotificationChannel(mDoneId,mDoneName, NotificationManager.IMPORTANCE_LOW);
        		m_NotificationManager.createNotificationChannel(channel);
        		m_Notification = new Notification.Builder(mContext,mDoneId)
        				.setContentTitle(comic.title)
        				.setContentText("下载完成")
        				.setSmallIcon(R.mipmap.icon_download_tip)
        				.setContentIntent(contentIntent)
        				.build();
        	}else{
        		m_Notification = new Notification.Builder(mContext)
        				.setContentTitle(comic.title)
        				.setContentText("下载完成")
        				.setSmallIcon(R.mipmap.icon_download_tip)
        				.setContentIntent(contentIntent)
        				.build();
        	}
        }
        m_Notification.icon = R.mipmap.icon_download_tip;
        m_NotificationManager.notify(TAG, comic.chapterid, m_Notification);
    
        // Asks the media scanner to index the new file so other apps can see it.
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        localIntent.setData(Uri.parse("file://" + comic.filepath));
        mContext.sendBroadcast(localIntent);
    }

    private void showPauseNotificaiton()
    {
        Intent intent = new Intent(mContext,DownloadActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        m_Notification = null;
        if(m_Notification == null)
        {
        	if(Build.VERSION.SDK_INT>=26){//Android8.0需要通知管理器建立一个渠道
        		// Shares the done channel id with the finished notification, but requests high
        		// importance.
        		NotificationChannel channel = new NotificationChannel(mDoneId,mDoneName, NotificationManager.IMPORTANCE_HIGH);
        		m_NotificationManager.createNotificationChannel(channel);
        		m_Notification = new Notification.Builder(mContext,mDoneId)
        				.setContentTitle(comic.title)
        				.setContentText(mContext.getResources().getString(R.string.jm_pause_str))
        				.setSmallIcon(R.mipmap.icon_download_tip)
        				.setContentIntent(contentIntent)
        				.build();
        	}else{
        		m_Notification = new Notification.Builder(mContext)
        				.setContentTitle(comic.title)
        				.setContentText(mContext.getResources().getString(R.string.jm_pause_str))
        				.setSmallIcon(R.mipmap.icon_download_tip)
        				.setContentIntent(contentIntent)
        				.build();
        	}
        }

        m_Notification.icon = R.mipmap.icon_download_tip;
        m_NotificationManager.notify(TAG, comic.chapterid, m_Notification);

    }

    public class DLThread extends Thread
    {
        /**
         * Volatile so a value set from another thread is seen by the read loop; 0 keeps reading
         * and any other value stops it.
         */
        private volatile int mFlag = 0;

        public void setFlag(int e)
        {
            mFlag = e;
        }

        @Override
        public void run()
        {
            HttpURLConnection conn = null;
            RandomAccessFile randOut = null;
            InputStream inStream = null;
            Message message;
            try
            {
                long fileLength = 0;
                try
                {
                    // A timeout while probing the size counts as a network failure; other
                    // exceptions fall through to the outer catch blocks.
                    fileLength = getFileSize();
                } catch (SocketTimeoutException e1) {
                    mHandler.sendMessage(mHandler.obtainMessage(FAIL, 1, 0, e1.toString()));
                    return;
                }
                // Only a positive length replaces the stored size; 0 or -1 keeps the stored value.
                if (fileLength > 0)
                {
                    comic.vedioSize = fileLength;
                }
                URL url = new URL(comic.vediourl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setRequestMethod("GET");
                // Asks only for the missing bytes, e.g. completeSize 1000 sends "bytes=1000-"
                // followed by the stored size.
                conn.setRequestProperty("Range", "bytes=" + comic.completeSize + "-" + comic.vedioSize);
                // A 200 means the server ignored the range and is sending the whole body, so
                // writing restarts at byte 0; a 206 keeps the offset.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) comic.completeSize = 0;// 服务器返回完整内容时从头写入
                // In "rwd" mode each write reaches storage synchronously, so the saved
                // completeSize does not run ahead of the file.
                randOut = new RandomAccessFile(comic.filepath, "rwd");
                // Writing starts where the saved count ends, which appends the ranged body.
                randOut.seek(comic.completeSize);
                inStream = conn.getInputStream();
                int length = -1;
                byte[] buffer = new byte[4096];
                long nowTime = System.currentTimeMillis();
                // 标志为 0 时继续下载，否则为暂停或取消
                while (mFlag == 0 && ((length = inStream.read(buffer)) != -1))
                {
                    randOut.write(buffer, 0, length);
                    comic.completeSize += length;
                    // Saves progress and notifies at most every 1.5 seconds, plus once when the
                    // count reaches the stored size.
                    if(System.currentTimeMillis() - nowTime >= 1500 || comic.completeSize == comic.vedioSize)
                    {
                        nowTime = System.currentTimeMillis();
                        // The multiplication runs on a long before the division, e.g. 512 * 100 /
                        // 2048 gives 25.
                        comic.proValue = (int) (comic.completeSize *100 / comic.vedioSize);
                        Mp4Dao.getInstan(mContext).updateProValue(comic);
                        mHandler.sendEmptyMessage(DOWNLOADING);
                    }
                }
                // Reached both at end of stream (flag 0) and after a pause or cancel; the handler
                // decides what to do from arg1.
                message = Message.obtain();
                message.what = OTHER;
                message.arg1 = mFlag;
                mHandler.sendMessage(message);
                // The finally block still closes the stream, file and connection after this
                // return.
                return;

            }
            catch (SocketTimeoutException e)
            {
                // arg1 1 makes the handler show the network error toast.
                mHandler.sendMessage(mHandler.obtainMessage(FAIL, 1, 0, e.toString()));
            }
            catch (Exception e)
            {
                // No arg1 is set, so it stays 0 and the handler shows the file error text.
                message = Message.obtain();
                message.what = FAIL;
                message.obj = e.toString();
                mHandler.sendMessage(message);
            }
            finally
            {
                try
                {
                    if (inStream != null)
                        inStream.close();
                    if (randOut != null)
                        randOut.close();
                    if (conn != null)
                        conn.disconnect();
                } catch (IOException e)
                {
                    // An error while closing is also reported as FAIL with arg1 0.
                    message = Message.obtain();
                    message.what = FAIL;
                    message.obj = e.toString();
                    mHandler.sendMessage(message);
                }
            }
        }
    }
}
