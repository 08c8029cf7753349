// Stand-in for ShareSDK's entry point (ShareSDK can't be had here): OnekeyShare needs no set-up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
