/*
 * Receives one message from the page; BridgeWebView always passes null as the reply function.
 */
package com.talvatec.gszc.lzyzsd.jsbridge;

public interface BridgeHandler {

	void handler(String data, CallBackFunction function);
}
