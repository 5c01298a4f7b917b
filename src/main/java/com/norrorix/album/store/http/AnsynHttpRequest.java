/*
 * Runs POST requests off the calling thread. Each requestByPost overload settles on a header
 * string. The resource overload reads it from the string resource whose id is type; the other
 * takes it as given. Both hand off to doAsynRequest, which may show dialog 1 and then queues a
 * MyRunnable holding every argument on ThreadPoolUtils.
 */
package com.norrorix.album.store.http;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class AnsynHttpRequest
{
	public static DefaultHttpClient mHttpClient;
	public static final int REQUEST_TIMEOUT = 30000;
	public static final int SO_TIMEOUT = 30000;
	static String tag = AnsynHttpRequest.class.getSimpleName();
	static final int POST = 1;

	/**
	 * The cast means IsShowDialog=true needs an Activity as context. The dialog is shown on the
	 * calling thread before the runnable is queued.
	 */
	private static void doAsynRequest(final int sendType , final Map<String, String> param,final Context context , final ObserverCallBack observer , final String Http_head ,final boolean IsCache ,final boolean IsShowDialog ,final int type)
	{
		if(IsShowDialog)
			((Activity) context).showDialog(1);
		final MyRunnable myRunnable = new MyRunnable(sendType, param, context, observer, Http_head, IsCache, IsShowDialog, type);
		ThreadPoolUtils.execute(myRunnable);		
	}
	
	/**
	 * type is used twice: as the string resource id for the header text, and forwarded unchanged
	 * as the request type.
	 */
	public static void requestByPost(Context context , final ObserverCallBack observer , final int type , final Map<String, String> param ,final boolean IsCache ,final boolean IsShowDialog)
	{  		
		StringBuffer headBuffer = new StringBuffer();
		headBuffer.append(context.getResources().getString(type));
		String Http_head = headBuffer.toString();
		doAsynRequest(POST, param, context , observer  , Http_head ,IsCache ,IsShowDialog ,type);	
	}	
	
	/**
	 * Same hand-off as the other overload, but the caller supplies the header, so no resource
	 * lookup happens.
	 */
	public static void requestByPost(Context context,String header, final ObserverCallBack observer , final int type , final Map<String, String> param ,final boolean IsCache ,final boolean IsShowDialog)
	{  		
		doAsynRequest(POST, param, context , observer  , header ,IsCache ,IsShowDialog ,type);		
	}
	
}
