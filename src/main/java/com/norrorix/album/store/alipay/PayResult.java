/*
 * Splits the raw result on ";" and keeps only the resultStatus and result parts; other parts such
 * as memo are ignored. Both fields stay null for empty input or when a part is missing.
 */
package com.norrorix.album.store.alipay;

import android.text.TextUtils;

/**
 * 支付宝同步返回结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus=")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * Returns the text between "key={" and the final "}", e.g. "resultStatus={X}" gives "X"; a
	 * part not wrapped in braces gives null.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		if (!content.startsWith(prefix) || !content.endsWith("}"))
			return null;
		return content.substring(prefix.length(), content.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
