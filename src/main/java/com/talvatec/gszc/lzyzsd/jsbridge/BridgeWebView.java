package com.talvatec.gszc.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 网页通过 location = "yy://" + encodeURIComponent(json) 给应用发消息
public class BridgeWebView extends WebView {

	private static final String SCHEME = "yy://";

	private BridgeHandler defaultHandler;

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(SCHEME)) {
					// The text after the scheme is passed exactly as it appears in the URL, with
					// no decoding here.
					defaultHandler.handler(url.substring(SCHEME.length()), null);
					return true;
				}
				return false;
			}
		});
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}
}
