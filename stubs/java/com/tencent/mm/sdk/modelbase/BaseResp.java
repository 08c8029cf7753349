// Stand-in for WeChat's answer to a request (the WeChat SDK can't be had here).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;
}
