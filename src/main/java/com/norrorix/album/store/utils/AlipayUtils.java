/*
 * Parses a payment result string of ampersand-separated key=value pairs into an AlipayInfo bean
 * with quotes and surrounding whitespace removed from every value. One shared instance is handed
 * out by getInstan.
 */
package com.norrorix.album.store.utils;

import com.norrorix.album.store.bean.AlipayInfo;

import java.util.HashMap;
import java.util.Map;

public class AlipayUtils {
	/**
	 * Created on the first call to getInstan and reused after that.
	 */
	private static AlipayUtils instan;
	
	public static AlipayUtils getInstan(){
		if (instan == null) {
			instan = new AlipayUtils();
		}
		return instan;
	}
	
	/**
	 * Splits the input on '&' and then each pair on '='. The first part is the key and the second
	 * part is the value. A later pair with the same key overwrites an earlier one.
	 */
	public AlipayInfo getresultinfo(String resultInfo) {
		String[] arr = resultInfo.split("&");
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < arr.length; i++) {
			// Each pair must contain '=', otherwise reading brr[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] brr = arr[i].split("=");
			for (int j = 0; j < brr.length; j++) {
				data.put(brr[0], brr[1]);
			}
		}
		AlipayInfo alipayInfo = new AlipayInfo();
		// Stored values still carry their quotes, so a stored "\"1.00\"" becomes 1.00. All fifteen
		// keys must be present, because a missing key makes get return null and replace then
		// throws.
		alipayInfo._input_charset = data.get("_input_charset").replace("\"", "").trim();
		alipayInfo.body = data.get("body").replace("\"", "").trim();
		alipayInfo.it_b_pay = data.get("it_b_pay").replace("\"", "").trim();
		alipayInfo.notify_url = data.get("notify_url").replace("\"", "").trim();
		alipayInfo.partner = data.get("partner").replace("\"", "").trim();
		alipayInfo.payment_type = data.get("payment_type").replace("\"", "").trim();
		alipayInfo.return_url = data.get("return_url").replace("\"", "").trim();
		alipayInfo.seller_id = data.get("seller_id").replace("\"", "").trim();
		alipayInfo.service = data.get("service").replace("\"", "").trim();
		alipayInfo.sign = data.get("sign").replace("\"", "").trim();
		alipayInfo.sign_type = data.get("sign_type").replace("\"", "").trim();
		alipayInfo.subject = data.get("subject").replace("\"", "").trim();
		alipayInfo.success = data.get("success").replace("\"", "").trim();
		alipayInfo.total_fee = data.get("total_fee").replace("\"", "").trim();
		alipayInfo.out_trade_no = data.get("out_trade_no").replace("\"", "").trim();
		return alipayInfo;
	}
}
