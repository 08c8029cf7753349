/*
 * Keeps the values of resultStatus, result and url from the payment SDK's result text; any of them
 * stays null when it is absent or malformed.
 */
package com.talvatec.gszc.util;

// 支付宝的结果：key={value}，以 ';' 连接
public class PayResult {

	private String resultStatus;
	private String result;
	private String url;

	public PayResult(String raw) {
		// A value holding ';' is cut apart: result={a;b} splits into result={a and b}, neither
		// passes the check below, and result stays null.
		for (String part : raw.split(";")) {
			int eq = part.indexOf("={");
			if (eq < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, eq);
			// eq + 2 skips the "={" and length - 1 drops the closing brace.
			String value = part.substring(eq + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			} else if (key.equals("url")) {
				url = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getUrl() {
		return url;
	}
}
