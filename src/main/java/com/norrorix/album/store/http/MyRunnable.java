package com.norrorix.album.store.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Posts the params as a form to Http_head and hands the body (null unless HTTP 200) to
 * observer.back(body, type) on the main thread, closing dialog 1 when it was shown. sendType
 * is always AnsynHttpRequest.POST, and no caller asks for a cache, so IsCache keeps nothing.
 * Values go out in UTF-8, those a caller has already turned into ISO-8859-1 chars as their bytes
 * (a value is taken as such only when those bytes are valid UTF-8).
 */
public class MyRunnable implements Runnable
{
	private Map<String, String> param;
	private Context context;
	private ObserverCallBack observer;
	private String Http_head;
	private boolean IsShowDialog;
	private int type;

	public MyRunnable(int sendType, Map<String, String> param, Context context, ObserverCallBack observer, String Http_head, boolean IsCache, boolean IsShowDialog, int type)
	{
		this.param = param;
		this.context = context;
		this.observer = observer;
		this.Http_head = Http_head;
		this.IsShowDialog = IsShowDialog;
		this.type = type;
	}

	@Override
	public void run()
	{
		final String result = doPost();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (IsShowDialog)
					((Activity) context).dismissDialog(1);
				if (observer != null)
					observer.back(result, type);
			}
		});
	}

	private String doPost()
	{
		HttpPost httpPost = new HttpPost(Http_head);
		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (param != null)
			{
				for (Map.Entry<String, String> entry : param.entrySet())
				{
					String value = entry.getValue();
					// Callers that convert text first (MyInformationActivity) hand on its UTF-8 bytes as ISO-8859-1 chars.
					// Only chars that form valid UTF-8 are read back; other text (such as "Zoë café") stays as it is.
					if (value != null && Charset.forName("ISO-8859-1").newEncoder().canEncode(value))
						try
						{
							value = Charset.forName("utf-8").newDecoder().decode(ByteBuffer.wrap(value.getBytes("ISO-8859-1"))).toString();
						}
						catch (CharacterCodingException e)
						{
						}
					params.add(new BasicNameValuePair(entry.getKey(), value));
				}
			}
			httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = getHttpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200)
				return EntityUtils.toString(response.getEntity(), "utf-8");
			EntityUtils.consume(response.getEntity());
		}
		catch (Exception e)
		{
			httpPost.abort();
		}
		return null;
	}

	private static synchronized DefaultHttpClient getHttpClient()
	{
		if (AnsynHttpRequest.mHttpClient == null)
		{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, AnsynHttpRequest.REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, AnsynHttpRequest.SO_TIMEOUT);
			AnsynHttpRequest.mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(), httpParams);
		}
		return AnsynHttpRequest.mHttpClient;
	}
}
