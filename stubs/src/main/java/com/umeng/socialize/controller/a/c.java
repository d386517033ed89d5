package com.umeng.socialize.controller.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the share SDK's sign-in and share controller, a service that can't be had here. The
 * platform sign-in answers through the listener ac with the uid of an account that a test's own
 * call put into {@link #signed_in}, and with none otherwise; a signed-in share goes on through the
 * account task ad and is kept in {@link #posts}.
 */
public class c {
	public static final Map<SHARE_MEDIA, String> signed_in = new HashMap<SHARE_MEDIA, String>();
	public static final List<Post> posts = new ArrayList<Post>();

	public static class Post {
		public final SHARE_MEDIA platform;
		public final String text;
		public final byte[] image;

		Post(SHARE_MEDIA platform, String text, byte[] image) {
			this.platform = platform;
			this.text = text;
			this.image = image;
		}
	}

	final SHARE_MEDIA platform;
	final String text;
	final byte[] image;

	public c(SHARE_MEDIA platform, String text, byte[] image) {
		this.platform = platform;
		this.text = text;
		this.image = image;
	}

	/** Signs in on the platform, then shares. */
	public void shareTo(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("uid", signed_in.get(platform));
		new ac(this, context, null).onComplete(bundle, platform);
	}

	static void access$800(c controller, Context context, SHARE_MEDIA platform,
			SocializeListeners.SocializeClientListener listener) {
		new ad(controller, listener, context, new SnsAccount(platform, signed_in.get(platform))).execute();
	}

	static void access$900(c controller, Context context, Integer status) {
		Log.w("share", "share to " + controller.platform + " failed: " + status);
	}

	/** Posts the share as the account; 200 when it went out. */
	Integer a(Context context, SnsAccount account) {
		if (account.uid == null) {
			return 401;
		}
		posts.add(new Post(account.platform, text, image));
		return 200;
	}
}
