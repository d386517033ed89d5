/*
 * Builds controller c per share and starts its sign-in-then-share.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.a.c;

/**
 * Stand-in for the share SDK's entry point.
 */
public class UMServiceFactory {
	public static void shareTo(Activity activity, SHARE_MEDIA platform, String text, byte[] image) {
		new c(platform, text, image).shareTo(activity);
	}
}
