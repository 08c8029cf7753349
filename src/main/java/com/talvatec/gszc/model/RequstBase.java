/*
 * Parses one request from the page and turns its data object into typed request beans. The
 * constructor catches every exception, so unparsable text or a missing cmdidx leaves isParse
 * false, and callers must check isParse before acting on getCmdidx. Each bean getter fills a fresh
 * object by reflection through fill, while the string getters read a single key.
 */
package com.talvatec.gszc.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

// 网页发来的请求：{"cmdidx": N, "data": {...}}
public class RequstBase {

	private int cmdidx;
	private JSONObject data = new JSONObject();
	private boolean parse = false;

	public RequstBase(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			cmdidx = obj.getInt("cmdidx");
			// A missing or non-object data keeps the empty object from the field initializer, so
			// every getter still works and yields defaults.
			if (obj.optJSONObject("data") != null) {
				data = obj.getJSONObject("data");
			}
			// Set last, so it is true only once cmdidx has been read.
			parse = true;
		} catch (Exception e) {
			// 不是请求
		}
	}

	public boolean isParse() {
		return parse;
	}

	public int getCmdidx() {
		return cmdidx;
	}

	public ReqBrowser getCmdBrowser() {
		return fill(new ReqBrowser());
	}

	/**
	 * Returns data.phone, or an empty string when the key is absent.
	 */
	public String getCmdPicPhoto() {
		return data.optString("phone");
	}

	public ReqAlipay getCmdAlipay() {
		return fill(new ReqAlipay());
	}

	public ReqWxPay getCmdWxpay() {
		return fill(new ReqWxPay());
	}

	public ReqTel getCmdTel() {
		return fill(new ReqTel());
	}

	public ReqUser getCmdSaveUser() {
		return fill(new ReqUser());
	}

	public ReqProgress getCmdProgress() {
		return fill(new ReqProgress());
	}

	public String getCmdMsgData() {
		return data.optString("msg");
	}

	public ReqShare getCmdShare() {
		return fill(new ReqShare());
	}

	// 按字段名从 data 取值
	private <T> T fill(T bean) {
		// getDeclaredFields covers only the bean's own class, not superclasses; static and
		// synthetic fields are skipped so only data fields are written.
		for (Field f : bean.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
				continue;
			}
			f.setAccessible(true);
			try {
				// Beans may hold only boolean and String fields, since any other type would reject
				// the String set below with an IllegalArgumentException that is not caught here.
				if (f.getType() == boolean.class) {
					// optBoolean gives false for a missing key and also accepts the strings true
					// and false.
					f.setBoolean(bean, data.optBoolean(f.getName()));
				} else {
					// optString gives an empty string for a missing key and turns numbers into
					// text, e.g. 10086 becomes "10086".
					f.set(bean, data.optString(f.getName()));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return bean;
	}
}
