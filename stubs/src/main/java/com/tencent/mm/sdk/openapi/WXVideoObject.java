package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's video object.
 */
public class WXVideoObject {
	public String videoUrl;
}
