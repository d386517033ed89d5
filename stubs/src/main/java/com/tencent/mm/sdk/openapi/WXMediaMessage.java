package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's media message.
 */
public class WXMediaMessage {
	public WXVideoObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXVideoObject media_object) {
		mediaObject = media_object;
	}
}
