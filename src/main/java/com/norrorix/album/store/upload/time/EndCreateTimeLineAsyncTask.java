/*
 * Tells the server through RemoteManager that a timeline has been finished, then reports the
 * outcome to the Handler. A null reply or any parse error sends 206, and code 0 sends 207. Any
 * other code sends 203 with share data, but only when the stored "diy_currentImage" count plus one
 * equals the allcount given to the constructor. The share map joins the title and experience read
 * from XML storage with the shareurl and imagename taken from the reply.
 */
package com.norrorix.album.store.upload.time;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 时光轴创建完毕
 *
 */
public class EndCreateTimeLineAsyncTask extends AsyncTask<String, Integer, String> {
    private Handler handler;
    private int allcount;
    /**
     * Used to read the "diy_currentImage" counter kept in local storage.
     */
    private DiyData diyData;
    private Context context;

    public EndCreateTimeLineAsyncTask(Handler handler, int allcount, Context context) {
        this.handler = handler;
        diyData = new DiyData();
        this.allcount = allcount;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        RemoteManager remoteManager = new RemoteManager();
        String serverResponse = remoteManager.getRemoteData(RemoteManager.ENDCREATE_TIMELINE, params);
        return serverResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        // Prints the raw reply to standard output.
        System.out.println("MD5数据上传返回值 = " + result);
        if (result == null) {
            // 网络未连接或网络信号太差
            if (handler != null) {
                handler.sendEmptyMessage(206);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                switch (code) {
                    case 0:
                        if (handler != null) {
                            handler.sendEmptyMessage(207);
                        }
                        break;

                    default:
                        if (handler != null) {
                            // Defaults to 0 when nothing is stored.
                            int currentcount = diyData.getIntegerData(context,
                                    "diy_currentImage", 0);
                            // Sends only for the last item; e.g. with allcount 5, a stored 4 gives
                            // 4 + 1 == 5 and sends, while a stored 2 sends nothing.
                            if (currentcount + 1 == allcount) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                if (handler != null) {
                                    map.put("title", FileStorageXML.readXmlFile(context,
                                            "expirence", "title", ""));
                                    map.put("sharecontent", FileStorageXML.readXmlFile(context,
                                            "expirence", "experience", ""));
                                    // getString throws when "shareurl" or "imagename" is missing;
                                    // the catch below then sends 206.
                                    map.put("shareurl", jsonObject.getString("shareurl"));
                                    map.put("imagepath", jsonObject.getString("imagename"));
                                    Message message = Message.obtain();
                                    message.what = 203;
                                    message.obj = map;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                if (handler != null) {
                    handler.sendEmptyMessage(206);
                }
            }
        }
    }
}
