/*
 * Uploads one audio file for a timeline as a multipart POST while a horizontal progress dialog
 * shows the percent sent, then turns the JSON reply into a Handler message. The flow matches the
 * chapter upload: the uid is read in the constructor, the dialog is built in onPreExecute, the
 * parts are built and posted in doInBackground, and onPostExecute dispatches on "code". The
 * constructor takes no index number, so the index field stays null and is guarded before parsing.
 * Cancelling closes the dialog without a toast.
 */
package com.norrorix.album.store.upload.time;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norrorix.album.store.upload.CustomMusicMultipartEntity;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.http.HttpClientUtil;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 上传音乐文件
 * 
 * 
 */
public class TimeHttpMusicMultipartPost extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private String filePath;
    private String chapterid;
    /**
     * The constructor never sets this, so it stays null unless something else assigns it.
     */
    private String indexno;
    private Handler handler;
    private ProgressDialog pd;
    private GetNormalInfo normalInfo;
    private String uid;
    private long totalSize;

    public TimeHttpMusicMultipartPost(Activity activity, String filePath, String chapterid,
            Handler handler) {
        super();

        this.activity = activity;
        this.filePath = filePath;
        this.chapterid = chapterid;
        this.handler = handler;

        normalInfo = new GetNormalInfo();
        uid = normalInfo.getUserUid(activity) + "";
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("音乐文件上传");
        pd.setCancelable(false);
        // Touches outside the dialog do not close it either, on top of the back key being blocked.
        pd.setCanceledOnTouchOutside(false);
        pd.show();

    }

    @Override
    protected String doInBackground(String... params) {
        String serverResponse = null;
        HttpClient httpClient = null;
        try {
            httpClient = HttpClientUtil.getHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(
                    "http://api.example:8080/jmcomicv2/v1/recorder/comfileupload.json");

            CustomMusicMultipartEntity multipartContent = new CustomMusicMultipartEntity(
                    new CustomMusicMultipartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                            // Runs on the upload thread; the float cast avoids integer division,
                            // e.g. 256000 of 1024000 bytes gives 0.25 * 100 = 25.
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });
            multipartContent.addPart("uid", new StringBody(uid));
            multipartContent.addPart("upfile", new FileBody(new File(filePath)));
            // The file length in bytes, sent as a decimal string; 0 if the file does not exist.
            multipartContent.addPart("upfilesize", new StringBody(new File(filePath).length() + ""));
            String[] paths = filePath.split("/");
            // The last "/" segment of the path, e.g. "/sdcard/music/b.mp3" gives "b.mp3".
            String upfiledestpath = paths[paths.length - 1];
            multipartContent.addPart("upfiledestpath", new StringBody(upfiledestpath));
            // Set after every part is added and before execute, so the listener divides by the
            // full body length.
            totalSize = multipartContent.getContentLength();

            // Send it
            httpPost.setEntity(multipartContent);

            HttpResponse response = httpClient.execute(httpPost, httpContext);
            // Any status other than 200 gives null, which onPostExecute reports as a network
            // failure.
            if (response.getStatusLine().getStatusCode() == 200) {
                serverResponse = EntityUtils.toString(response.getEntity());
            } else {
                serverResponse = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shuts the client's connection manager down after the request, whether it succeeded
            // or threw.
            httpClient.getConnectionManager().shutdown();
        }

        return serverResponse;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the 0–100 percent from the progress listener.
        pd.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        pd.dismiss();
        if (result == null) {
            // 网络未连接或网络信号太差

            Toast.makeText(activity, "网络未连接或网络信号差", Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getInt throws when "code" is missing; the catch below logs it and nothing is
                // sent.
                int code = jsonObject.getInt("code");

                switch (code) {
                    case 0:
                        if (handler != null) {
                            Message message = Message.obtain();
                            message.obj = jsonObject.toString().trim();
                            // Code 0 sends message 201 with the whole reply JSON as text in obj.
                            message.what = 201;
                            handler.sendMessage(message);
                        }
                        break;

                    // Code 1 sends message 202 with chapterid parsed into arg1; a non-numeric
                    // chapterid throws, is caught below, and nothing is sent.
                    case 1:
                        if (handler != null) {
                            Message message = Message.obtain();
                            message.arg1 = Integer.valueOf(chapterid);
                            // indexno is null unless set elsewhere; arg2 then keeps the 0 that
                            // Message.obtain gives it.
                            if (indexno != null) {
                                message.arg2 = Integer.valueOf(indexno);
                            }
                            message.what = 202;
                            handler.sendMessage(message);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Checked for null so cancelling never touches a dialog that was not created.
        if (pd != null) {
            pd.dismiss();
        }
        this.cancel(true);
    }
}
