// Stand-in for the XG push service's settings: the token that XGPushManager.registerPush gave this install.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static String getToken(Context context) {
		return XGPushManager.prefs(context).getString("token", null);
	}
}
