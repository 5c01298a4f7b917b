/*
 * Sets up process-wide services once at startup: onCreate turns on analytics debug mode, sets a
 * 60-second connect timeout on the shared OkHttp client, configures the image loader's thread pool
 * and disk cache, prepares directories through DiyHelper, and registers with the Weibo SDK. The
 * class also holds a UDP socket that other code stores and reads through the getter and setter,
 * and it supplies spacing values for photo grids. On termination it closes the database helper,
 * clears and destroys the image loader, and cancels OkHttp requests tagged with this application.
 */
package com.norrorix.album.store.a;

import android.app.Application;

import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.db.DBHelper;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.DatagramSocket;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class JMApplication extends Application {
    /**
     * Milliseconds. The same 60000 value serves as the OkHttp connect timeout and as both the
     * connect and read timeouts of the image downloader.
     */
    private final int mMaxConnectTime = 60000;

    public JMApplication() {
    }

    /**
     * Starts null, and this class never opens or closes the socket, so whoever calls setSocket
     * owns its lifecycle.
     */
    private DatagramSocket m_socket = null;

    public DatagramSocket getSocket() {
        return m_socket;
    }

    public void setSocket(DatagramSocket m_socket) {
        this.m_socket = m_socket;
    }

    /**
     * Photo grids show three columns; the spacing is 4dp in pixels.
     */
    public int getGrid_numcolumns1() {
        return 3;
    }

    public int getGrid_hspace1() {
        // Scaled by screen density. At density 3.0 the result is 4 * 3.0 = 12 pixels; the cast
        // truncates, so density 1.5 gives 6 and 1.33 gives 5.
        return (int) (4 * getResources().getDisplayMetrics().density);
    }

    public int getGrid_vspace1() {
        return (int) (4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobclickAgent.setDebugMode(true);
        initOkHttp();
        initImageLoader();
        initVCamera();
        initWeiBo();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (DBHelper.getInstance(this) != null) {
            DBHelper.getInstance(this).close();
        }
        // Clears cached bitmaps from memory before destroy shuts the loader down.
        if (ImageLoader.getInstance() != null) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().destroy();
        }
        // Cancels only pending calls that were tagged with this application object.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private void initOkHttp() {
        OkHttpUtils.getInstance().setConnectTimeout(mMaxConnectTime, TimeUnit.MILLISECONDS);
    }

    private void initImageLoader() {
        // At most four images load at once, on threads just below normal priority. LIFO serves the
        // most recently queued request first. Disk files are named by the MD5 of the image URI and
        // stored without a size limit in FileCache's directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(4)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCache(new UnlimitedDiscCache(new File(FileCache.getIntance().getfilepath(this))))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(this, mMaxConnectTime, mMaxConnectTime))
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initVCamera() {
        try {
            // Any exception from directory setup is discarded, so startup continues either way.
            DiyHelper.getIntance().initMkdir(this);
        } catch (Exception e) {
        }
    }

    private void initWeiBo() {
        // Hands the app key, redirect URL and the comma-separated permission scopes to
        // WbSdk.install.
        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        WbSdk.install(this, mAuthInfo);
    }
}
