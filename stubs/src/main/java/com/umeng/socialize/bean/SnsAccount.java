package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's signed-in account on one platform.
 */
public class SnsAccount {
	public final SHARE_MEDIA platform;
	public final String uid;

	public SnsAccount(SHARE_MEDIA platform, String uid) {
		this.platform = platform;
		this.uid = uid;
	}
}
