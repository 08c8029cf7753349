/*
 * Alipay request, filled by RequstBase.fill from the data keys payinfo and url.
 */
package com.talvatec.gszc.model;

public class ReqAlipay {

	private String payinfo;
	private String url;

	public String getPayinfo() {
		return payinfo;
	}

	public String getUrl() {
		return url;
	}
}
