/*
 * Carries a reply string back to the page; BridgeWebView never supplies one.
 */
package com.talvatec.gszc.lzyzsd.jsbridge;

public interface CallBackFunction {

	void onCallBack(String data);
}
