/*
 * Posts a UTF-8 url-encoded form whose field names are chosen by an integer action code, taking
 * the URL and then the field values from a varargs array in a fixed per-code order. Returns the
 * UTF-8 response text on status 200, or null on any other status or on an I/O, protocol or
 * encoding error.
 */
package com.norrorix.album.store.utils.http;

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

/**
 * Http请求
 * 
 */
public class RemoteManager {
	
	/**
	 * Action codes for getRemoteData's switch; each case fixes which form field names are sent and
	 * which array slots fill them.
	 */
	public static final int MUSIC_RANK = 1;
	public static final int MUSIC_RANK_DETAIL = 2;
	public static final int GET_CARTOON = 3;
	public static final int DIYHIGH_SPECTACLE = 4;
	public static final int GET_ACTION_URL = 5;
	public static final int GET_DIYHIGH_INDEXNO = 6;
	
    /**
     * 网络请求
     */
	public String getRemoteData(int actionType, String... strings){
		String data = null;
		// strings[0] is always the URL, and each case reads the following slots, so
		// MUSIC_RANK_DETAIL needs five strings (URL, aid, start_row, query_word, login_uid); fewer
		// throws ArrayIndexOutOfBoundsException before any request is sent.
		String url = strings[0];
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// DIYHIGH_SPECTACLE and GET_DIYHIGH_INDEXNO build identical forms; any code without a case
		// falls to default and posts an empty form.
		switch (actionType) {
		case MUSIC_RANK:
			params.add(new BasicNameValuePair("aid", strings[1]));
			params.add(new BasicNameValuePair("start_row", strings[2]));
			params.add(new BasicNameValuePair("login_uid", strings[3]));
			break;
		case MUSIC_RANK_DETAIL:
			params.add(new BasicNameValuePair("aid", strings[1]));
			params.add(new BasicNameValuePair("start_row", strings[2]));
			params.add(new BasicNameValuePair("query_word", strings[3]));
			params.add(new BasicNameValuePair("login_uid", strings[4]));
			break;
		case GET_CARTOON:
			params.add(new BasicNameValuePair("aid", strings[1]));
			params.add(new BasicNameValuePair("start_row", strings[2]));
			params.add(new BasicNameValuePair("show_num", strings[3]));
			params.add(new BasicNameValuePair("query_id", strings[4]));
			break;
		case DIYHIGH_SPECTACLE:
			params.add(new BasicNameValuePair("aid", strings[1]));
			params.add(new BasicNameValuePair("login_uid", strings[2]));
			params.add(new BasicNameValuePair("query_id", strings[3]));
			break;
		case GET_DIYHIGH_INDEXNO:
			params.add(new BasicNameValuePair("aid", strings[1]));
			params.add(new BasicNameValuePair("login_uid", strings[2]));
			params.add(new BasicNameValuePair("query_id", strings[3]));
			break;
		default:
			break;
		}
		try {
			HttpEntity he = new UrlEncodedFormEntity(params,"utf-8");
			httpRequest.setEntity(he);
			
			HttpClient haHttpClient = HttpClientUtil.getHttpClient();
			HttpResponse httpResponse = haHttpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				data = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
			}else{
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		}finally{
			// Runs after every return path, so the request is aborted even on the early null
			// returns.
			if (!httpRequest.isAborted())
			{
			    httpRequest.abort();
			}
		}	
		return data;
	}

}
