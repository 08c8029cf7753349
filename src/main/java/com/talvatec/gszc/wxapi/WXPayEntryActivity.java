/*
 * Receives WeChat's payment answer when started, routes it through handleIntent to onResp, and
 * broadcasts its errCode under the extra wxpay before finishing.
 */
package com.talvatec.gszc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

// 微信支付结果，转发给 MainActivity 的 MsgReceiver
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(
				getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("com.talvatec.gszc.wxpay.RECEIVER");
		intent.putExtra("wxpay", resp.errCode);
		sendBroadcast(intent);
		// Finishing at once keeps this activity, which sets no content view, from staying on top
		// of the app.
		finish();
	}
}
