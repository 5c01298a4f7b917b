/*
 * Sends one form-encoded POST to the URL in params[0] and returns the response body as a string.
 * The request type picks which form field names are attached to params[1] onward, in a fixed order
 * per type; the integer constants are those type selectors. A shared HttpClient from
 * HttpClientUtil performs the call, and the request is aborted afterwards in every outcome.
 */
package com.norrorix.album.store.utils.time;

import com.norrorix.album.store.utils.http.HttpClientUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TimeRemoteManager {
    /**
     * Selectors for the switch in getRemoteData; each value maps to one fixed list of form fields.
     */
    public static final int TIMELINE_ADDORCANCEL_PRA = 0; // 线条点赞
    public static final int TIMELINE_COMMENT = 1; // 线条评论
    public static final int TIMELINEANDPOINT_PRA = 2;
    public static final int TIMELINE_COMMENT_DISPLAY = 5; // 播放评论
    public static final int TIMELINE_GETCOMMENT = 6; // 获取评论列表
    public static final int TIMELINE_OTHERUSER = 4;
    public static final int TIMELINE_CHAPTERID = 3; // 详情用的

    /**
     * Returns the body only for status 200; any other status, or an encoding, protocol or I/O
     * exception (printed, not rethrown), yields null. Callers must pass at least as many params as
     * the chosen case reads, for example three for TIMELINE_CHAPTERID, or an
     * ArrayIndexOutOfBoundsException escapes.
     */
    public String getRemoteData(int requestType, String... params) {
        String result = null;
        HttpPost httpRequest = new HttpPost(params[0]);
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        // A request type outside the constants adds no fields, so the POST goes out with an empty
        // form body.
        switch (requestType) {
            case TIMELINE_ADDORCANCEL_PRA:
                p.add(new BasicNameValuePair("loginuid", params[1]));
                p.add(new BasicNameValuePair("timelineid", params[2]));
                p.add(new BasicNameValuePair("type", params[3]));
                break;
            case TIMELINE_COMMENT:
                p.add(new BasicNameValuePair("loginuid", params[1]));
                p.add(new BasicNameValuePair("comcontent", params[2]));
                p.add(new BasicNameValuePair("timelineid", params[3]));
                p.add(new BasicNameValuePair("comtype", params[4]));
                p.add(new BasicNameValuePair("comtouid", params[5]));
                p.add(new BasicNameValuePair("type", params[6]));
                break;
            // This case and TIMELINE_OTHERUSER post the same four fields in different orders: here
            // aid, login_uid, query_id, start_row; there aid, start_row, query_id, login_uid, so
            // argument order must follow the case used.
            case TIMELINEANDPOINT_PRA:
                p.add(new BasicNameValuePair("aid", params[1]));
                p.add(new BasicNameValuePair("login_uid", params[2]));
                p.add(new BasicNameValuePair("query_id", params[3]));
                p.add(new BasicNameValuePair("start_row", params[4]));
                break;
            case TIMELINE_COMMENT_DISPLAY:
                p.add(new BasicNameValuePair("loginuid", params[1]));
                p.add(new BasicNameValuePair("comcontent", params[2]));
                p.add(new BasicNameValuePair("timepointid", params[3]));
                p.add(new BasicNameValuePair("comtype", params[4]));
                p.add(new BasicNameValuePair("comsceneindex", params[5]));
                p.add(new BasicNameValuePair("comoffsetline", params[6]));
                p.add(new BasicNameValuePair("type", params[7]));
                break;
            case TIMELINE_OTHERUSER:// params[0]为url地址
                p.add(new BasicNameValuePair("aid", params[1]));
                p.add(new BasicNameValuePair("start_row", params[2]));
                p.add(new BasicNameValuePair("query_id", params[3]));
                p.add(new BasicNameValuePair("login_uid", params[4]));
                break;
            // Example: getRemoteData(TIMELINE_CHAPTERID, url, "5", "42") posts
            // login_uid=5&query_id=42 to url.
            case TIMELINE_CHAPTERID:
                p.add(new BasicNameValuePair("login_uid", params[1]));
                p.add(new BasicNameValuePair("query_id", params[2]));
                break;
            case TIMELINE_GETCOMMENT:
                p.add(new BasicNameValuePair("aid", params[1]));
                p.add(new BasicNameValuePair("query_id", params[2]));
                p.add(new BasicNameValuePair("start_row", params[3]));
                break;
        }
        try {
            // 请求httpRequest,采用UTF-8编码,防止出现乱码
            HttpEntity httpentity = new UrlEncodedFormEntity(p, "utf-8");
            // Fields are encoded as UTF-8 so non-ASCII comment text such as Chinese is sent
            // intact.
            httpRequest.setEntity(httpentity);
            HttpClient httpClient = HttpClientUtil.getHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // EntityUtils reads the whole body here, before the finally block aborts the
                // request.
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Aborting ends the request's connection in every outcome, whether success, failure or
            // a non-200 status; any body has already been read by then.
            if (!httpRequest.isAborted()) {
                httpRequest.abort();
            }
        }
        return result;
    }
}
