/*
 * Builds the order string for an Alipay mobile payment, makes merchant order numbers, and signs
 * the order string with the merchant RSA key. A caller builds the order info with one of the
 * getOrderInfo variants and then signs it with sign; getSignType gives the sign_type fragment that
 * goes with the signature. The order number and notify URL inside the signed string must be the
 * ones the caller records. The singleton holds no state, so every method depends only on its
 * arguments and the constants.
 */
package com.norrorix.album.store.alipay;

import android.content.Context;
import android.util.Base64;

import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝订单信息、商户订单号与签名
 */
public class AlipyUtil {
	// 商户PID
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	// 商户收款账号
	public static final String SELLER = "seller@shop.example";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	private static AlipyUtil intance;

	public static AlipyUtil getIntance() {
		if (intance == null) {
			intance = new AlipyUtil();
		}
		return intance;
	}

	/**
	 * 创建订单信息，通知地址为魔币充值的通知页
	 */
	public String getOrderInfo(String subject, String body, String price, Context context) {
		// A fresh order number is generated here and is only embedded in the returned string, so
		// use getOrderInfo2 when the caller needs to keep the number.
		return getOrderInfo2(subject, body, price, Util.GetRightUrl("jmcomicv2/alipaynotify.jsp", context),
				getOutTradeNo(context), context);
	}

	/**
	 * 创建订单信息，商户订单号与通知地址由调用者给出（与送去签名的一致）
	 */
	public String getOrderInfo2(String subject, String body, String price, String notifyUrl, String outTradeNo,
			Context context) {
		return getOrderInfo(subject, body, price, notifyUrl, outTradeNo, null);
	}

	/**
	 * 创建订单信息，带回传参数（相册id）
	 */
	public String getOrderInfo3(int chapterId, String subject, String body, String price, String notifyUrl,
			String outTradeNo, Context context) {
		return getOrderInfo(subject, body, price, notifyUrl, outTradeNo, String.valueOf(chapterId));
	}

	/**
	 * Values are placed inside double quotes as given, in a fixed key order; extra_common_param
	 * appears only when it is not null, and only getOrderInfo3 supplies it.
	 */
	private String getOrderInfo(String subject, String body, String price, String notifyUrl, String outTradeNo,
			String extraCommonParam) {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		if (extraCommonParam != null) {
			orderInfo += "&extra_common_param=" + "\"" + extraCommonParam + "\"";
		}
		// The keys from here on are fixed for every order: the service name, payment_type 1, the
		// UTF-8 charset, it_b_pay 30m and the return URL.
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * 商户订单号：时间 + 用户id + 随机数
	 */
	public String getOutTradeNo(Context context) {
		// The result is the 12-digit yyMMddHHmmss time, then the saved login uid (0 when none),
		// then a random number 0–999 without padding. For example, uid 57 and random 8 append
		// "578", so the length varies with both.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
		int loginuid = DiyData.getIntance().getIntegerData(context, "loginuid", 0);
		return format.format(new Date()) + loginuid + new Random().nextInt(1000);
	}

	/**
	 * 用商户私钥对订单信息做RSA签名，失败时返回null
	 */
	public String sign(String content) {
		try {
			// The key is Base64-decoded into a PKCS#8 spec, the content's UTF-8 bytes are signed
			// with SHA1withRSA, and the result is returned as Base64 with no line breaks. Any
			// exception, such as a key that cannot be parsed, is printed and gives null, so
			// callers must check for null.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(priPKCS8);
			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the sign_type fragment in the same key="value" form as the order info.
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
