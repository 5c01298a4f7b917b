/*
 * Asks the server, through RemoteManager and the caller's params, whether a file with the same
 * name already exists, then tells the Handler whether the upload may go on. A null reply sends
 * 206, and a reply with code 0 or one that fails to parse sends 207. Any other code sends 209 when
 * "exist" is 0 and 208 otherwise, with the upload's state packed in a map so the receiver can
 * carry on from where it stopped.
 */
package com.norrorix.album.store.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norrorix.album.store.myui.UploadDialog;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.HashMap;

import org.json.JSONObject;

public class JudgeAsyncTask extends AsyncTask<String, Integer, String> {
    private String filepath;
    private int allcount;
    private int chapterid;
    private int indexno;
    private Handler handler;
    private Context context;
    /**
     * Not used here; it is only passed through to the Handler in the message map.
     */
    private UploadDialog pd;

    public JudgeAsyncTask(String filepath, int allcount, int chapterid, int indexno, Handler handler,
                          Context context, UploadDialog pd) {
        super();
        this.filepath = filepath;
        this.allcount = allcount;
        this.chapterid = chapterid;
        this.indexno = indexno;
        this.handler = handler;
        this.context = context;
        this.pd = pd;
    }

    @Override
    protected String doInBackground(String... params) {
        RemoteManager remoteManager = new RemoteManager();
        // The caller's params are forwarded unchanged as the request arguments.
        String serverResponse = remoteManager.getRemoteData(RemoteManager.ISHAS_IMAGE, params);
        return serverResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            // 网络未连接或网络信号太差
            if (handler != null) {
                handler.sendEmptyMessage(206);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                // Returns early, so super.onPostExecute at the end is skipped for this case.
                if (code == 0) {
                    if (handler != null) {
                        handler.sendEmptyMessage(207);
                    }
                    return;
                }

                Message message = Message.obtain();
                // Keys are chapterid, indexno, allcount, filepath and pd; the int fields are boxed
                // to Integer.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("chapterid", chapterid);
                map.put("indexno", indexno);
                map.put("allcount", allcount);
                map.put("filepath", filepath);
                map.put("pd", pd);
                message.obj = map;
                // getInt throws when "exist" is missing; the catch below then sends 207 instead of
                // 208 or 209.
                int exist = jsonObject.getInt("exist");
                if (exist == 0) {
                    message.what = 209;
                } else {
                    // 有相同文件名字，不允许上传
                    message.what = 208;
                }
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                if (handler != null) {
                    handler.sendEmptyMessage(207);
                }
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        Toast.makeText(context, "上传取消", Toast.LENGTH_SHORT).show();
        super.onCancelled();
    }
}
