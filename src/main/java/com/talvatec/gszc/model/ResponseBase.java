/*
 * Builds the JSON text answered to the page, reusing the cmdidx the object was created with. Each
 * public method lists its data keys and values as alternating arguments to toJson, which wraps
 * them with code and sid.
 */
package com.talvatec.gszc.model;

import org.json.JSONException;
import org.json.JSONObject;

// 给网页的应答：{"cmdidx": N, "code": code, "sid": sid, "data": {...}}
public class ResponseBase {

	private final int cmdidx;

	public ResponseBase(int cmdidx) {
		this.cmdidx = cmdidx;
	}

	public String getCmdAlipay(int code, String sid, int state, String url) {
		return toJson(code, sid, "state", state, "url", url);
	}

	public String getCmdWXpay(int code, String sid, int state, String url) {
		return toJson(code, sid, "state", state, "url", url);
	}

	public String getCmdPic(int code, String sid, String pic, String phone) {
		return toJson(code, sid, "pic", pic, "phone", phone);
	}

	public String getCmdLocaltion(int code, String sid, double longitude,
			double latitude) {
		// The doubles are boxed, and a NaN or infinite value makes put throw, which surfaces as
		// IllegalStateException.
		return toJson(code, sid, "longitude", longitude, "latitude", latitude);
	}

	public String getCmdNetInfo(int code, String sid, int type) {
		return toJson(code, sid, "type", type);
	}

	public String getCmdSaveUser(int code, String sid, String name, String token) {
		return toJson(code, sid, "name", name, "token", token);
	}

	public String getCmdUserInfo(int code, String sid, String name,
			String password) {
		return toJson(code, sid, "name", name, "password", password);
	}

	/**
	 * pairs must have even length with a String at each even index; an odd length throws
	 * ArrayIndexOutOfBoundsException and a non-String key ClassCastException. E.g. toJson(0, "s",
	 * "type", 1) gives code 0, sid "s" and data holding type 1.
	 */
	private String toJson(int code, String sid, Object... pairs) {
		try {
			JSONObject data = new JSONObject();
			for (int i = 0; i < pairs.length; i += 2) {
				// org.json drops a key whose value is null, so a null name, token or url is left
				// out of data instead of being sent as null.
				data.put((String) pairs[i], pairs[i + 1]);
			}
			return new JSONObject().put("cmdidx", cmdidx).put("code", code)
					.put("sid", sid).put("data", data).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
