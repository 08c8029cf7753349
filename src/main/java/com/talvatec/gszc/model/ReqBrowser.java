/*
 * Holds the url of a browser request, filled by RequstBase.fill from data.
 */
package com.talvatec.gszc.model;

public class ReqBrowser {

	private String url;

	public String getUrl() {
		return url;
	}
}
