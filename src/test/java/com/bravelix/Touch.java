package com.bravelix;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Sends a finger's down and up to a view, as the app's touch listeners expect. */
public class Touch {
	public static void tap(View view) {
		send(view, MotionEvent.ACTION_DOWN);
		send(view, MotionEvent.ACTION_UP);
	}

	public static void send(View view, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
