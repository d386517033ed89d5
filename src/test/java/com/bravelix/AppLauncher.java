/*
 * Launches StartActivity under Robolectric and keeps idling the main looper, printing each screen,
 * dialog and toast it sees and building every activity that the current screen starts. The loop
 * ends once eight seconds pass without a new screen or dialog, or after three minutes in all.
 * After each switch only the newest screen's started intents are read.
 */
package com.bravelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravelix.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: on a device with the backend stand-in running, launches StartActivity
 * under Robolectric and follows the screens it opens, printing each screen, dialog and toast, until
 * the app has settled (at most three minutes).
 */
public class AppLauncher extends AppTest {

	@Test
	public void launch() throws Exception {
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		Dialog shown = null;
		String toast = null;
		long quiet_since = System.currentTimeMillis(), end = quiet_since + 180000;
		// Toasts do not reset quiet_since, so the app counts as settled even while toasts keep
		// changing.
		while (System.currentTimeMillis() - quiet_since < 8000 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != shown && dialog.isShowing()) {
				shown = dialog;
				TextView message = (TextView) dialog.findViewById(android.R.id.message);
				System.out.println("dialog: " + (message == null ? dialog : message.getText()));
				quiet_since = System.currentTimeMillis();
			}
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
				toast = ShadowToast.getTextOfLatestToast();
				System.out.println("toast: " + toast);
			}
			// Intents without a component go to other apps and are only printed; explicit ones are
			// built with their own intent, so the new screen gets its extras.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				System.out.println("screen: " + screen.getClass().getSimpleName());
				quiet_since = System.currentTimeMillis();
			} else if (next != null) {
				System.out.println("intent: " + next);
			}
		}
	}
}
