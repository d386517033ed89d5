package com.bravelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

/** What a user does and waits for: touches, and the main looper run until the app has answered. */
public class Ui {
	public static void tap(View view) {
		send(view, MotionEvent.ACTION_DOWN);
		send(view, MotionEvent.ACTION_UP);
	}

	/** Taps the middle of the view where it shows on its window: the window hands the touch on, as on a phone. */
	public static void tapWhereShown(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		send(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
		send(view.getRootView(), MotionEvent.ACTION_UP, x, y);
	}

	public static void send(View view, int action) {
		send(view, action, 1, 1);
	}

	static void send(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main looper, as animations need. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, as the app's threads post their answers. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
