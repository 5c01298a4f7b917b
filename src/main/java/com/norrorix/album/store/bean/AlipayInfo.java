/*
 * Holds one String field per item of an Alipay payment result, each starting as "". Serializable,
 * so instances can go into a Bundle or Intent.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

/**
 * 支付宝支付结果(resultInfo)中的各项
 */
@SuppressWarnings("serial")
public class AlipayInfo implements Serializable {
	public String _input_charset = "";
	public String body = "";
	public String it_b_pay = "";
	public String notify_url = "";
	public String partner = "";
	public String payment_type = "";
	public String return_url = "";
	public String seller_id = "";
	public String service = "";
	public String sign = "";
	public String sign_type = "";
	public String subject = "";
	public String success = "";
	public String total_fee = "";
	public String out_trade_no = "";
}
