/*
 * Progress request filled by RequstBase.fill; start reads as a JSON boolean and is false when the
 * key is absent.
 */
package com.talvatec.gszc.model;

public class ReqProgress {

	private boolean start;
	private String title;
	private String txt;

	public boolean isStart() {
		return start;
	}

	public String getTitle() {
		return title;
	}

	public String getTxt() {
		return txt;
	}
}
