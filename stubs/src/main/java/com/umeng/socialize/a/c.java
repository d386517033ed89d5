package com.umeng.socialize.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the share SDK's statistics: it logs a share that went out.
 */
public class c {
	public static void a(Context context, String kind) {
		Log.i("share", "shared " + kind);
	}
}
