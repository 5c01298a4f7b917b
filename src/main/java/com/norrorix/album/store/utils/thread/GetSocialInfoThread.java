/*
 * Requests one page of data items for a theme and passes the parsed JSON object to
 * GetSocialInfoFilter. start is overridden without calling super, so no thread body runs; the work
 * is the asynchronous OkHttpUtils request, with startRow and showNum choosing the page.
 */
package com.norrorix.album.store.utils.thread;

import android.content.Context;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.GetSocialInfoFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class GetSocialInfoThread extends Thread {

	private Context mContext;
	private GetSocialInfoFilter mFilter;

	private int themeID;
	private int showNum;
	private int startRow;

	public GetSocialInfoThread(Context context, int themeID, GetSocialInfoFilter mFilter, int showNum, int startRow) {
		super();
		mContext = context;
		this.themeID = themeID;
		this.mFilter = mFilter;
		this.showNum = showNum;
		this.startRow = startRow;
	}

	@Override
	public void start() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The aid is fixed, and query_id carries the theme ID given to the constructor.
		map.put("aid", "600711");
		map.put("start_row", startRow + "");
		map.put("show_num", showNum + "");
		map.put("query_id", themeID + "");
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json",
						mContext)).params(map).build()
				.execute(new StringCallback() {
					@Override
					public void onAfter() {
					}

					@Override
					public void onError(Call call, Exception e) {
						Util.toastMessage(mContext,
								R.string.jm_net_is_not_connect_str);
					}

					@Override
					public void onResponse(String result) {
						try {
							// With no context the response is dropped without a toast or a filter
							// call.
							if (mContext != null) {
								JSONObject resobj = new JSONObject(result);
								// Code 0 means busy and only shows a toast; any other code passes
								// the whole object to the filter, and a parse failure also shows
								// the busy toast.
								if (resobj.getInt("code") == 0) {
									Util.toastMessage(mContext,
											R.string.jm_server_busy_str);
								} else {
									mFilter.getsocilainfo(resobj);
								}
							}
						} catch (Exception e) {
							Util.toastMessage(mContext,
									R.string.jm_server_busy_str);
						}

					}
				});
	}
}
