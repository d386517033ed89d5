package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's message request.
 */
public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
	}
}
