/*
 * Downloads one scene file on a background thread, or skips the download when the file is already
 * present, and then drives the fetch of that scene's style files through the private handler2. The
 * worker thread writes the file to the temp directory, copies it to src + name and posts 10004 to
 * handler2. handler2 reads the style list from the saved file and passes itself as the callback to
 * downloadStyleOther, so later replies come back to its own switch. Results reach the caller's
 * handler only through handler2's 10006 and -10000 cases or through a failed download.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.album.store.utils.fileutil.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one scene file on a worker thread, then has handler2 fetch its style files. It reports
 * to handler with 10010 when type is 1102 and 10000 otherwise, or with -10000 when a download fails.
 */
public class DownloadSingleScene {
    private Handler handler;
    private Activity activity;
    private String name;
    private String url;
    private String src;
    private String mDOWNLOAD_TEMP;
    private int type;

    public DownloadSingleScene(Activity activity, Handler mHandler, String file2url, String file2src, String name,int type) {
        this.handler = mHandler;
        this.url = file2url;
        this.src = file2src;
        this.name = name;
        this.activity = activity;
        this.type =type;
        // The temp directory is looked up once here, so every download by this object uses the
        // same folder.
        this.mDOWNLOAD_TEMP =ConstansInfo.getDOWNLOAD_TEMP(activity);
    }

    public void start() {
        new Thread() {
            @Override
            public void run() {
                // When isLocial reports src + name, no network request is made and 10004 is posted
                // straight away, so the style step runs exactly as it would after a finished
                // download.
                if(StartDiyHighActivityUtils.getInstant().isLocial(src+name)){
                    handler2.sendEmptyMessage(10004);
                }else {
                    download(url, src, name, 10004);
                }
            }
        }.start();
    }


    /**
     * The file is written to the temp directory first and then copied to file1src1 + file1name1.
     * No separator is inserted between them, so file1src1 must end with one. Only a 200 response
     * posts pic1. Any other status sends -10000 to handler.
     */
    private void download(String file1url1, String file1src1, String file1name1, int pic1) {
        InputStream is = null;
        FileOutputStream fos = null;
        // The directory must exist before createNewFile below; otherwise that call throws an
        // IOException, which is reported as -10000.
        createDes(mDOWNLOAD_TEMP);//创建文件夹目录
        File bgfile = new File(mDOWNLOAD_TEMP + file1name1);
        try {
            // Deleting and recreating the temp file drops any bytes left from an earlier run
            // before new data is written.
            if (bgfile.exists()) {
                bgfile.delete();
            }
            bgfile.createNewFile();
            fos = new FileOutputStream(bgfile);
            URL url = new URL(file1url1);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // A connect or read that takes longer than 30 seconds throws an IOException and ends
            // in the catch block below.
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            //读取服务器数据
            if (con.getResponseCode() == 200) {
                is = con.getInputStream();
                // Bytes are copied 1024 at a time until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int hasRead = 0;
                //循环读取
                while ((hasRead = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, hasRead);
                }
                try {
                    // The stream is closed before the copy so every byte is on disk when the file
                    // is read back; the finally block closes it again.
                    fos.flush();fos.close();//关闭输出流
                } catch (Exception mException){  }
                FileHelper.getIntance().copyFile(mDOWNLOAD_TEMP + file1name1,file1src1+file1name1);
                Message m = new Message();
                m.what = pic1;
                Map<String, Object> map = new HashMap<String, Object>();
                // handler2's 10004 case reads src and name from the fields, not from this map.
                map.put("path", file1url1);
                map.put("src", file1src1);
                map.put("name", file1name1);
                m.obj = map;
                handler2.sendMessage(m);
            } else {
                handler.sendEmptyMessage(-10000);
            }
        } catch (IOException e) {
            Message msg = new Message();
            msg.what = -10000;
            Map<String, Object> map = new HashMap<String, Object>();
            // An empty map is attached so that a receiver which casts obj to a Map finds one
            // instead of null.
            msg.obj = map;
            handler.sendMessage(msg);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                    ;//关闭输入流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so the object
     * must be created on a thread that has one, such as the main thread.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10004:
                    StartDiyHighActivityUtils.getInstant().createDes(src);
                    ArrayList<DiyHighStyleInfo> stylelist2 = new ArrayList<DiyHighStyleInfo>();
                    // The second argument is passed through unchanged, and the returned list is
                    // what downloadStyleOther fetches.
                    stylelist2 = StartDiyHighActivityUtils.getInstant().getStyleSo(src+name,2);
                    StartDiyHighActivityUtils.getInstant().downloadStyleOther(activity,stylelist2,handler2,10004,src+name);
                    break;
                case 10006:
                    Message msg2 = new Message();
                    Map<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("src", src);
                    map2.put("name", name);
                    map2.put("type", type);
                    msg2.obj = map2;
                    // For example, type 1102 gives what 10010 and type 1101 gives 10000; both
                    // messages carry src, name and type in the map.
                    if (type == 1102) {
                        msg2.what = 10010;
                    }else {
                        msg2.what = 10000;
                    }
                    handler.sendMessage(msg2);
                    break;
                case -10000:
                    handler.sendEmptyMessage(-10000);
                    break;
            }
        }
    };
    /**
     * The result of mkdirs is ignored; if the folder cannot be made, the later createNewFile fails
     * instead.
     */
    public void createDes(String mDOWNLOAD) {
        File file = new File(mDOWNLOAD);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
