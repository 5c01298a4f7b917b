/*
 * Wraps the Baidu location client for two uses. With a LocationCustomFilter set through
 * initLocation, the first fix stops the client and goes to the filter, or null goes instead when
 * it is neither a GPS nor a network fix. Without a filter, each fix stores its coordinates in the
 * static station, reverse-geocodes them over HTTP in a background task, and posts the one-element
 * locationList to the handler as message 3. The client, station and list are static, so every
 * instance shares them.
 */
package com.norrorix.album.store.a.group;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norrorix.album.store.bean.group.SItude;
import com.norrorix.album.store.utils.location.LocationCustomFilter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 位置服务类
 */
public class LocationProvider
{
	private Context							context;
	/**
	 * Static and replaced on each startLocation. stopListener stops and clears it, so the next
	 * start creates a fresh client.
	 */
	private static LocationClient	mLocationClient	= null;
	/**
	 * One shared record: each fix overwrites its coordinates and City instead of adding a new
	 * entry.
	 */
	private static SItude station = new SItude();
	private static ArrayList<SItude>	locationList	= new ArrayList<SItude>();
	private MyBDListener listener = new MyBDListener();
	private Handler handler;
	/**
	 * Created lazily by getIntance with the no-argument constructor, so it has no handler;
	 * initLocation supplies its context.
	 */
	private static LocationProvider mIntance;
	private LocationCustomFilter mCustomFilter;
	public LocationProvider(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	public LocationProvider(){
	}
	public static LocationProvider getIntance(){
		if (mIntance == null)
		{
			mIntance = new LocationProvider();
		}
		return mIntance;
	}
	/**
	 * 定位一次，把结果交给customFilter（定位失败时为null）
	 */
	public void initLocation(Context context, LocationCustomFilter customFilter){
		// The context and filter are set before startLocation, which needs the context to build
		// the client and whose listener checks the filter.
		this.context = context;
		this.mCustomFilter = customFilter;
		startLocation();
	}
	/**
	 * 停止定位
	 */
	public void stop(){
		stopListener();
	}
	public void startLocation(){
		// 初始化百度服务
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		// The options ask for GPS and bd09ll coordinates before the listener is registered and the
		// client is started.
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("demo"); // 设置产品线名称
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(listener); // 注册监听函数
		mLocationClient.start();
	}
	/**
	 * 停止位置监听
	 */
	public void stopListener()
	{
		// Only a started client is stopped. Clearing the reference makes updateListener do nothing
		// until the next startLocation.
		if (mLocationClient != null && mLocationClient.isStarted())
		{
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
	/**
	 * 更新位置设置
	 */
	public void updateListener()
	{
		if (mLocationClient != null && mLocationClient.isStarted())
		{
			// Requests a fresh fix from the running client; the result arrives through
			// MyBDListener.
			mLocationClient.requestLocation();
			Log.i("qwe", "update the location");
		}
	}
	/**
	 * 根据经纬度获取街道信息
	 * 
	 * @param latValue
	 * @param longValue
	 * @return
	 */
	public String getAddress(String latValue, String longValue)
	{
		String location = null;
		// 从http://api.map.baidu.com获取json字符串
		String address = getJsonLocation(latValue, longValue);
		// getJsonLocation returns an empty string rather than null after a failure. makeResults
		// then gives null, and getLocation returns the 地理位置不详 placeholder pair.
		if (address != null)
		{
			// 获取具体的地理位置
			location = getLocation(makeResults(address));
		}
		else
		{
			Toast.makeText(context, "获取定位信息失败，请检查您的网络!", Toast.LENGTH_LONG)
					.show();
			location = null;
			
		}
		return location;
	}
	/**
	 * 根据经纬度从上 http://api.map.baidu.com获取json字符串
	 * 
	 * @param latValue
	 * @param longValue
	 * @return
	 */
	private static String getJsonLocation(String latValue, String longValue)
	{
		// 定义返回字符串
		String responseData = "";
		String urlStr = "http://api.map.baidu.com/geocoder?location="
					+ latValue + "," + longValue
					+ "&output=json&key=YOUR_BAIDU_MAP_KEY";
		// 初始化连接对象
		HttpClient client = new DefaultHttpClient();
		try
		{
			// 建立请求
			HttpGet get = new HttpGet(urlStr);
			// 得到反馈
			HttpResponse response = client.execute(get);
			// 得到返回后的entity
			HttpEntity entity = response.getEntity();
			BufferedReader reader = new java.io.BufferedReader(
						new InputStreamReader(entity.getContent()));
			// Lines are joined with no separator; an exception leaves whatever was read so far,
			// which may be empty.
			String result = reader.readLine();
			while (result != null)
			{
				responseData += result;
				result = reader.readLine();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// 释放连接
			client.getConnectionManager().shutdown();
		}
		return responseData;
	}
	/**
	 * 对百度返回的json字符串处理
	 * 
	 * @param result
	 * @return
	 */
	private static String makeResults(String result)
	{
		// 返回经过处理的字符串
		String dealResult = null;
		// 数据不为空和长度不为0下，进行处理
		if (result != null && result.length() != 0)
		{
			// 把result的内容包装成数组
			dealResult = result.substring(0,
					result.indexOf("result") + 8)
					+ "["
					+ result.substring(result.indexOf("result") + 8,
							result.length() - 1) + "]}";
		}
		// Wraps the result value in an array: the cut at "result" plus 8 skips result":, so
		// {"result":{"a":1}} becomes {"result":[{"a":1}]}. Null or empty input returns null.
		return dealResult;
	}
	/**
	 * 获取json字符串中的详细地址和和商圈、
	 * 
	 * @param json
	 * @return
	 */
	private static String getLocation(String json)
	{
		// Stays empty if the JSON cannot be parsed; a null input instead gives the fixed
		// unknown-location pair.
		String location = "";
		if (json == null)
		{
			location = "地理位置不详:地理位置不详";
		}
		else
		{
			try
			{
				// 创建json对象
				JSONObject jsonObj = new JSONObject(json);
				// Reads the first entry of the array that makeResults built, and joins
				// formatted_address and business with a colon.
				JSONObject jsonObj2 = jsonObj.getJSONArray("result")
						.getJSONObject(0);
				// 获取详细地址
				String address = jsonObj2.getString("formatted_address");
				// 获取商圈
				String bussiness = jsonObj2.getString("business");
				// 返回
				location = address + ":" + bussiness;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return location;
	}
	public static ArrayList<SItude> getLocationList()
	{
		// Returns the shared static list itself, the same object that message 3 carries.
		return locationList;
	}
	
	class MylocationAsyncTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// Runs getAddress, including its HTTP request, off the main thread.
			String result = getAddress(params[0], params[1]);
			return result;
		}
		@Override
		protected void onPostExecute(String result)
		{
			// 设置城市
			station.City = result;
			//清空
			locationList.clear();
			//城市列表
			locationList.add(station);
			//发送消息
			Message message=Message.obtain();
			// Message 3 carries the shared list, which was just cleared and refilled so that it
			// holds only station.
			message.what = 3;
			message.obj = locationList;
			handler.sendMessage(message);
			super.onPostExecute(result);
		}
	}
	class MyBDListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (mCustomFilter != null)
			{
				// The client stops before the filter is called, so filter mode gives one fix per
				// initLocation.
				stopListener();
				// Only the GPS and network fix types count as located; any other type reaches the
				// filter as null.
				boolean located = location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation;
				mCustomFilter.getLocationInfo(located ? location : null);
				return;
			}
			// 设置经纬度
			station.latitude = location.getLatitude();
			station.longitude = location.getLongitude();
			//服务器获取你真正的地址
			MylocationAsyncTask mTask = new MylocationAsyncTask();
			// The coordinates go as strings in latitude, longitude order, matching getAddress's
			// parameters.
			mTask.execute(station.latitude+"",station.longitude+"");
		}
	}
}
