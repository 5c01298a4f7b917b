/*
 * Loads the advertisement list for the start screen or the home screen and passes it to
 * OneAdvertisementInfoFilter as AdvertisementInfo objects. The constructor picks the URL from the
 * type. start requests it, maps each entry of "datas", and calls the filter once, after the last
 * entry. Network errors are ignored silently.
 */
package com.norrorix.album.store.utils.thread;

import android.content.Context;

import com.norrorix.album.store.bean.AdvertisementInfo;
import com.norrorix.album.store.utils.customfilter.OneAdvertisementInfoFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 获取启动页/首页广告
public class GetStartActivityImgThread extends Thread {
	public final static int mType_StartActivity = 0;
	public final static int mType_HomeActivity = 1;
	private Context mContext;
	private OneAdvertisementInfoFilter mFilter;
	/**
	 * Kept as a field and never cleared, so calling start again on the same instance appends to
	 * the earlier results.
	 */
	private ArrayList<AdvertisementInfo> mAdvertisementInfos = new ArrayList<AdvertisementInfo>();
	private String mUrl = "";

	public GetStartActivityImgThread(Context context, OneAdvertisementInfoFilter filter, int mType) {
		super();
		mContext = context;
		mFilter = filter;
		// Any type other than these two leaves mUrl empty.
		switch (mType) {
			case mType_StartActivity:
				mUrl = "http://v.appserver.example:8080/jmcomicv2/v20/appclient/data_infos.json?aid=900009";
				break;
			case mType_HomeActivity:
				mUrl = "http://v.appserver.example:8080/jmcomicv2/v20/appclient/data_infos.json?aid=900010";
				break;
			default:
				break;
		}

	}

	@Override
	public synchronized void start() {
		Map<String, String> map = new HashMap<String, String>();
		OkHttpUtils.get().url(mUrl).params(map).build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						JSONObject jObject;
						try {
							jObject = new JSONObject(response);
							int code = jObject.getInt("code");
							// Only code 1 is processed; with an empty datas array the loop never
							// runs and the filter is never called.
							if (code == 1) {
								JSONArray jsonArray = jObject.optJSONArray("datas");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = (JSONObject) (jsonArray.get(i));
									AdvertisementInfo mAdvertisementInfo = new AdvertisementInfo();
									mAdvertisementInfo.mAd_IsReal = true;
									mAdvertisementInfo.mAd_ImagePath = jsonObject.optString("fileprefix")
											+ jsonObject.optString("ad_image");
									mAdvertisementInfo.mAd_ActionUrl = jsonObject.optString("ad_url");
									mAdvertisementInfo.mAd_Name = jsonObject.optString("ad_name");
									float position = 0.0f;
									try {
										// The position arrives as text and may be fractional;
										// "2.7" becomes 2.7f and then 2 after the int cast, and
										// unparseable text keeps 0.
										position = Float.valueOf(jsonObject.optString("position", "0.0"));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									mAdvertisementInfo.mAd_Position = (int) position;
									mAdvertisementInfo.mAd_CoverImgHeight = jsonObject.optInt("ad_coverimgheight", 0);
									mAdvertisementInfo.mAd_CoverImgWidth = jsonObject.optInt("ad_coverimgwidth", 0);
									mAdvertisementInfo.mAd_OpenType = jsonObject.optInt("ad_opentype", 0);
									mAdvertisementInfos.add(mAdvertisementInfo);
									// Calling the filter only at the last index hands it the
									// complete list in a single call.
									if (i == jsonArray.length() - 1) {
										mFilter.oneAdvertisementInfo(mAdvertisementInfos);
									}
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onError(Call call, Exception e) {

					}
				});
	}

}
