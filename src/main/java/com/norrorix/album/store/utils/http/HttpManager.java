/*
 * Sends the given map as a UTF-8 url-encoded POST body to a URL and returns the UTF-8 response
 * text on status 200, or null on any other status or on an I/O, protocol or encoding error.
 */
package com.norrorix.album.store.utils.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class HttpManager {
	
	public String getRemoteData(HashMap<String, String> myparams,String myurl){
		String data = null;
		// Built outside the try, so a malformed url throws an unchecked exception instead of
		// returning null.
		HttpPost httpRequest = new HttpPost(myurl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			// A null or empty map still sends a request, just with an empty form; field order
			// follows the HashMap's iteration order.
			if(myparams != null && myparams.size() > 0){
				for(String key : myparams.keySet()){
					params.add(new BasicNameValuePair(key, myparams.get(key)));
				}
			}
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
			// Aborts on every exit, including the early null returns; on success the body is
			// already copied into data, so nothing is lost.
			if (!httpRequest.isAborted())
			{
			    httpRequest.abort();
			}
		}	
		return data;
	}

}
