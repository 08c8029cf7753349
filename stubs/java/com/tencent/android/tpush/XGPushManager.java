// Stand-in for the XG push service, not rebuilt here: registering gives this install a token, kept in its preferences.
package com.tencent.android.tpush;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushManager {

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("XGPush", Context.MODE_PRIVATE);
	}

	public static void registerPush(Context context) {
		SharedPreferences sp = prefs(context);
		if (!sp.contains("token")) {
			sp.edit().putString("token", UUID.randomUUID().toString()).commit();
		}
	}
}
