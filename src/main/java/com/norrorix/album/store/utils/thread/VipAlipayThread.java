/*
 * Builds the parameters of a VIP package order and sends them to the jmcomicv2/alipayvipsign.jsp
 * page for a signature. On a non-zero code it rebuilds the same order string locally with
 * AlipyUtil.getOrderInfo2 and passes it with the returned sign to the filter. The trade number is
 * generated once per start() and is shared by the signed parameters and the local order string. A
 * code of 0 stops with a toast, and errors or replies after the Activity finishes are dropped.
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

/**
 * VIP 阿里支付签名: asks the server to sign a VIP package order and passes the order string, the
 * signature and the package's coins to the filter. A code 0 reply only shows msginfo.
 */
public class VipAlipayThread implements DialogInterface.OnCancelListener {

    /**
     * Static, so the tag is fixed when the class loads and all instances share it; cancelling one
     * dialog cancels any pending sign request of this class.
     */
    public static final String mTAG = VipAlipayThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private TwoStringOneIntFilter mFilter;
    private ComboInfo mComboInfo;

    public VipAlipayThread(Context context, TwoStringOneIntFilter filter, ComboInfo comboInfo) {
        mContext = context;
        mFilter = filter;
        mComboInfo = comboInfo;
    }

    public void start() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Final so the callback can reuse this exact number; a second start() makes a new one.
        final String outtradeno = AlipyUtil.getIntance().getOutTradeNo(mContext);
        map.put("partner", "YOUR_ALIPAY_PARTNER_ID");
        map.put("seller_id", "seller@shop.example");
        map.put("out_trade_no", outtradeno);
        // Example: a package named 月卡 costing 30 gives the subject 月卡30元, and onResponse builds
        // the order string from the same text.
        map.put("subject", mComboInfo.name + mComboInfo.spendmoney + "元");
        map.put("payment_type", "1");
        map.put("body", "VIP充值");
        map.put("total_fee", String.valueOf(mComboInfo.spendmoney));
        map.put("notify_url", Util.GetRightUrl("jmcomicv2/alipayvipnotify.jsp", mContext));

        OkHttpUtils
                .get()
                .url(Util.GetRightUrl("jmcomicv2/alipayvipsign.jsp", mContext))
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (mContext != null && !((Activity) mContext).isFinishing())
                            Util.toastMessage(mContext, e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int isOk = jsonObject.getInt("code");
                                if (isOk == 0) {
                                    Util.toastMessage(mContext, jsonObject.getString("msginfo"));
                                } else {
                                    // Uses the same subject, body, fee text, notify URL and trade
                                    // number that were sent for signing.
                                    String neworder = AlipyUtil.getIntance().getOrderInfo2(mComboInfo.name + mComboInfo.spendmoney + "元", "VIP充值", mComboInfo.spendmoney + "", Util.GetRightUrl("jmcomicv2/alipayvipnotify.jsp", mContext), outtradeno, mContext);
                                    String sign = jsonObject.getString("sign");
                                    // The int argument is the sum extracoin + magiccoin, for
                                    // example 100 + 20 gives 120.
                                    mFilter.twoStringOneIntFilter(neworder, sign, mComboInfo.extracoin + mComboInfo.magiccoin);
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
