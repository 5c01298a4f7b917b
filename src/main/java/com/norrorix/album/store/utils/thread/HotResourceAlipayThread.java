/*
 * Prepares an Alipay recharge for one combo package. start sends the order fields to the server to
 * be signed, then builds the order string locally and passes it, together with the returned
 * signature and the coin total, to TwoStringOneIntFilter. The tag is static and computed once when
 * the class loads, so every instance shares it, and onCancel cancels pending requests from any
 * instance.
 */
package com.norrorix.album.store.utils.thread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.alipay.AlipyUtil;
import com.norrorix.album.store.bean.ComboInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.TwoStringOneIntFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HotResourceAlipayThread implements DialogInterface.OnCancelListener {
	public static final String mTAG = HotResourceAlipayThread.class
			.getSimpleName() + System.currentTimeMillis();

	private Context mContext;
	private TwoStringOneIntFilter mFilter;

	private ComboInfo mComboInfo;
	private int mChapterId;

	public HotResourceAlipayThread(Context context,
			TwoStringOneIntFilter filter, ComboInfo mComboInfo, int mChapterId) {
		super();
		mContext = context;
		mFilter = filter;
		this.mComboInfo = mComboInfo;
		this.mChapterId = mChapterId;
	}

	public void start() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Generated once and used both in the signed fields and in the locally built order string,
		// so the two describe the same trade.
		String outTradeNo = AlipyUtil.getIntance().getOutTradeNo(mContext);
		map.put("partner", "YOUR_ALIPAY_PARTNER_ID");
		map.put("seller_id", "seller@shop.example");
		map.put("out_trade_no", outTradeNo);
		map.put("subject", "魔币充值" + mComboInfo.spendmoney + "元");
		map.put("payment_type", "1");
		map.put("body", "魔币充值");
		// The chapter ID travels in extra_common_param, and the same ID is passed to getOrderInfo3
		// below.
		map.put("extra_common_param", String.valueOf(mChapterId));
		map.put("total_fee", String.valueOf(mComboInfo.spendmoney));
		map.put("notify_url",
				Util.GetRightUrl("jmcomicv2/alipayhotnotify.jsp", mContext));
		OkHttpUtils
				.get()
				.url(Util.GetRightUrl("jmcomicv2/alipayhotsign.jsp", mContext))
				.params(map)
				.tag(mTAG)
				.build()
				.execute(new StringCallback() {
					// 错误代码 无法网络
					@Override
					public void onError(Call call, Exception e) {
						if (mContext != null && !((Activity) mContext).isFinishing()) {
							Util.toastMessage(mContext, e.toString());
						}
					}

					// 成功的代码
					@Override
					public void onResponse(String response) {
						if (mContext != null && !((Activity) mContext).isFinishing()) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int isOk = jsonObject.getInt("code");
								// Code 0 shows the server's msginfo; any other code is treated as
								// a signature response.
								if (isOk == 0) {
									String error = jsonObject
											.getString("msginfo");
									Util.toastMessage(mContext, error);
								} else {
									// The subject, body, amount and notify URL repeat the values
									// sent for signing, so they must stay in step with the map
									// above.
									String orderInfo = AlipyUtil.getIntance()
											.getOrderInfo3(
													mChapterId,
													"魔币充值"
															+ mComboInfo.spendmoney
															+ "元",
													"魔币充值",
													mComboInfo.spendmoney + "",
													Util.GetRightUrl(
															"jmcomicv2/alipayhotnotify.jsp",
															mContext),
													outTradeNo, mContext);
									String sign = jsonObject.getString("sign");
									// The third value is the total coins, e.g. extracoin 20 plus
									// magiccoin 100 gives 120.
									mFilter.twoStringOneIntFilter(orderInfo,
											sign, mComboInfo.extracoin
													+ mComboInfo.magiccoin);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
