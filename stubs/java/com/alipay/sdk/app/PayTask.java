// Stand-in for Alipay's PayTask, a billing service not rebuilt here: every payment is left unpaid, as cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
