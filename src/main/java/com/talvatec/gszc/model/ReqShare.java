/*
 * Share request whose fields RequstBase.fill sets by reflection from the data keys title, txt, img
 * and url, which must match these field names exactly; a missing key becomes an empty string.
 */
package com.talvatec.gszc.model;

public class ReqShare {

	private String title;
	private String txt;
	private String img;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
