package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API (WeChat is another app, absent here).
 */
public interface IWXAPI {
	boolean registerApp(String app_id);

	boolean sendReq(SendMessageToWX.Req req);
}
