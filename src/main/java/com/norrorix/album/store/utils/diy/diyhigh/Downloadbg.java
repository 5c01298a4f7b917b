/*
 * Downloads a scene package, then walks the entry list read from it, fetching each entry's
 * background file and afterwards each entry's bgface picture, one file at a time. Every download
 * runs on a new thread and posts a code to handler2: 1 after the package, 2 after a background
 * file and 10003 after a picture. handler2 uses the counters bgsonum, bgsonums and error to pick
 * the next step, and these counters change only on handler2's thread. The caller's handler
 * receives 10006 with the scene name when all pictures are done, or -10000 on a failure.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.album.store.utils.Util;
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

public class Downloadbg {
    private String name;
    private String url;
    private String src;
    private Context context;
    private String mDOWNLOAD_TEMP;
    private String mCOMIC_MODEL;
    private Handler handler;
    /**
     * Index of the next entry whose background file is fetched; it advances only after the file is
     * confirmed.
     */
    private int bgsonum = 0;
    /**
     * Index of the next entry whose bgface picture is fetched; it is reset to 0 after the last
     * one.
     */
    private int bgsonums = 0;
    /**
     * Counts background failures over the whole run and is never reset, so five failures in total
     * end the chain.
     */
    private int error = 0;

    public Downloadbg(String mCOMIC_MODEL, String mDOWNLOAD_TEMP, Handler mHandler, String file2url, String file2src, String name, Context context) {
        this.handler = mHandler;
        this.url = file2url;
        this.src = file2src;
        this.name = name;
        this.context = context;
        this.mCOMIC_MODEL = mCOMIC_MODEL;
        this.mDOWNLOAD_TEMP = mDOWNLOAD_TEMP;
    }

    public void start() {
        new Thread() {
            @Override
            public void run() {
                // Code 1 makes handler2 start the background phase once the package is saved.
                downloadScene(url, src, name, 1);
            }
        }.start();
    }
    /**
     * Same flow as the single-scene download: the copy target is file1src1 + file1name1, so
     * file1src1 must end with a separator.
     */
    private void downloadScene(String file1url1, String file1src1, String file1name1, int pic1) {
        InputStream is = null;
        FileOutputStream fos = null;
        createDes(mDOWNLOAD_TEMP);//创建文件夹目录
        File bgfile = new File(mDOWNLOAD_TEMP + file1name1);
        try {
            if (bgfile.exists()) {
                bgfile.delete();
            }
            bgfile.createNewFile();
            fos = new FileOutputStream(bgfile);
            URL url = new URL(file1url1);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            //读取服务器数据
            if (con.getResponseCode() == 200) {
                is = con.getInputStream();
                byte[] buffer = new byte[1024];
                int hasRead = 0;
                //循环读取
                while ((hasRead = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, hasRead);
                }
                try {
                    // The stream is closed before the copy so the file is complete when it is
                    // copied.
                    fos.flush();fos.close();//关闭输出流
                } catch (Exception mException){  }
                FileHelper.getIntance().copyFile(mDOWNLOAD_TEMP + file1name1, file1src1 + file1name1);
                Message m = new Message();
                m.what = pic1;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("path", file1url1);
                map.put("src", file1src1);
                map.put("name", file1name1);
                m.obj = map;
                // pic1 is 1, 2 or 10003 depending on the caller, and handler2 uses it to choose
                // the next step.
                handler2.sendMessage(m);
            } else {
                // Only the caller's handler hears about this failure; handler2 gets no code, so
                // the chain stops here.
                handler.sendEmptyMessage(-10000);
            }
        } catch (IOException e) {
            Message msg = new Message();
            msg.what = -10000;
            Map<String, Object> map = new HashMap<String, Object>();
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

    private void downloadbgpic(String picpath,String src,String name){
        new Thread() {
            @Override
            public void run() {
                // Each finished picture posts 10003, which makes handler2 start the next picture.
                downloadScene(picpath, src, name, 10003);
            }
        }.start();
    }

    private void downloadBGandStyleSO(int num) {
        ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
        // The list is read again from the saved package on every call rather than being kept.
        fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo(mCOMIC_MODEL + name);
        DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
        if(fatherList == null || fatherList.size() == 0){
            handler.sendEmptyMessage(-10000);
        }else {
            if (num < fatherList.size()){
                spectacleSoInfo = fatherList.get(num);
                // bg and file are joined with no separator, so bg must end in one; for example, bg
                // "b1/" and file "x.so" give a URL ending in moban/model/b1/x.so and the local
                // file mCOMIC_MODEL + "b1/x.so".
                final String bgurl = Util.GetRightUrl1("jmcomicv2/",context) + "moban/model/" + spectacleSoInfo.bg + spectacleSoInfo.file;
                final String bgsrc = mCOMIC_MODEL + spectacleSoInfo.bg;
                final String bgname = spectacleSoInfo.file;
                // Entry values that resolve outside the model folder or the temp folder, such as a
                // file name containing "../", stop the chain with -10000 before any download
                // starts.
                if (!isInside(mCOMIC_MODEL, bgsrc + bgname) || !isInside(mDOWNLOAD_TEMP, mDOWNLOAD_TEMP + bgname)) {
                    handler.sendEmptyMessage(-10000);
                    return;
                }
                // This method runs on the handler's thread, so the network I/O goes to a new
                // thread to keep it off that thread.
                new Thread() {
                    @Override
                    public void run() {
                        downloadScene(bgurl, bgsrc, bgname, 2);
                    }
                }.start();
            }else {
                // Once num passes the last entry, the background phase is over and the picture
                // phase starts at bgsonums.
                handler2.sendEmptyMessage(10003);
            }
        }

    }

    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // If the package is not found at src + name, nothing further is sent.
                case 1:
                    //准备下载场景数据包（先判断路径是否存在）
                    if(StartDiyHighActivityUtils.getInstant().isLocial(src+name)){
                        downloadBGandStyleSO(0);
                    }
                    break;
                case 2:

                    Map<String, Object> bgsoMap = new HashMap<String, Object>();
                    // obj is the map built in downloadScene, holding the src and name of the file
                    // just saved.
                    bgsoMap = (Map<String, Object>) msg.obj;
                    String bgsosrc = (String)bgsoMap.get("src");
                    String bgsoname = (String)bgsoMap.get("name");
                    // Success advances to the next entry. A failure requests the same index again,
                    // until the fifth failure, which sends -10000 and ends the chain.
                    if(StartDiyHighActivityUtils.getInstant().isLocial(bgsosrc+bgsoname)){
                        bgsonum ++;
                    }else {
                        error ++;
                        if(error == 5){
                            handler.sendEmptyMessage(-10000);
                            break;
                        }
                    }
                    // After a failure bgsonum is unchanged, so the same entry is requested again.
                    downloadBGandStyleSO(bgsonum);
                    break;
                case 10003:
                    ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
                    fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo(mCOMIC_MODEL + name);
                    DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
                    // For example, with three entries, the values 0, 1 and 2 of bgsonums start
                    // downloads, and the fourth 10003 takes the else branch.
                    if (bgsonums < fatherList.size()) {
                        spectacleSoInfo = fatherList.get(bgsonums);
                        final String bgpicpath = Util.GetRightUrl1("jmcomicv2/",context) + "moban/model/" + spectacleSoInfo.bgface;
                        final String locialpath = mCOMIC_MODEL + spectacleSoInfo.bgface;
                        // The local path is split into a folder ending in "/" and a file name,
                        // because downloadScene joins the two again.
                        final String src = getFilePath(locialpath) + "/";
                        final String name = getFileName(locialpath);
                        if (!isInside(mCOMIC_MODEL, locialpath) || !isInside(mDOWNLOAD_TEMP, mDOWNLOAD_TEMP + name)) {
                            handler.sendEmptyMessage(-10000);
                            break;
                        }
                        // The counter moves on before the download starts; a failed picture sends
                        // -10000 to the caller and posts nothing here, so the chain ends.
                        bgsonums ++;
                        downloadbgpic(bgpicpath, src, name);
                    } else {
                        Message backmsg = new Message();
                        backmsg.what = 10006;
                        // obj is the scene name given to the constructor, not a map.
                        backmsg.obj = name;
                        bgsonums = 0;
                        handler.sendMessage(backmsg);
                    }
                    break;
                case 10005:
                    // 10005 only resumes the picture phase at the current bgsonums.
                    handler2.sendEmptyMessage(10003);
                    break;
            }
        }
    };
    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
     * separator stops base /data/model from matching /data/model2, and a path equal to base counts
     * as inside. Any IOException gives false.
     */
    private boolean isInside(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(basePath) || target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Joins every segment except the last, each with a leading "/"; for example, "a/b/c.png" gives
     * "/a/b", and a path with no "/" gives "".
     */
    public String getFilePath(String name){
        String des = "";
        String [] names = name.split("/");
        if(names.length > 0){
            for(int i = 0; i < names.length-1; i++){
                des += "/"+names[i];
            }
        }
        return des;
    }
    /**
     * Returns the segment after the last "/", so "a/b/c.png" gives "c.png"; split drops trailing
     * empty segments, so "a/b/" gives "b".
     */
    public String getFileName(String name){
        String mname = "";
        String [] names = name.split("/");
        if(names.length > 0){
            mname = names[names.length-1];
        }
        return mname;
    }
    //创建文件夹
    public void createDes(String mDOWNLOAD){
        File file = new File(mDOWNLOAD);
        if(!file.exists()){
            file.mkdirs();
        }
    }
}
