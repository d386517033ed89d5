/*
 * Tests StartActivity at launch. With no network and no user, a dialog closes the app; with a
 * stored user or an unreachable server, the intro opens; after a first start, the device is
 * registered and MainActivity opens. An older version triggers a forced update that downloads a
 * package and opens the installer. UrlUtil.version is changed by one test and restored after every
 * test.
 */
package com.bravelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bravelix.activity.FirstHelpActivity;
import com.bravelix.activity.MainActivity;
import com.bravelix.activity.StartActivity;
import com.bravelix.data.PropertyData;
import com.bravelix.util.UrlUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class StartTest extends AppTest {
	/**
	 * Captured as each test instance is built, before any test changes it, so restoreVersion
	 * always puts back the starting value.
	 */
	final String version = UrlUtil.version;

	@After
	public void restoreVersion() {
		UrlUtil.version = version;
	}

	private void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static String nextScreen(StartActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Takes the intent off the queue, so a second call returns the next started screen or
		// null; the unreachable-server test relies on this.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void offlineWithoutUserShowsNoNetworkDialogThatClosesTheApp() {
		goOffline();
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		// The cache directory exists even when startup stops at the no-network dialog.
		assertTrue(new File("/sdcard/moviebook/cache/").isDirectory());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.no_net_message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineWithStoredUserOpensTheIntroOnFirstStart() throws Exception {
		goOffline();
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class);
		PropertyData.setUserId(controller.get(), "7");
		StartActivity activity = controller.setup().get();

		// Sleeps 2.5 seconds of real time so the intro has been started before the check.
		Thread.sleep(2500);
		assertEquals(FirstHelpActivity.class.getName(), nextScreen(activity));
	}

	@Test
	public void registersTheDeviceAndGoesHomeAfterTheFirstStart() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class);
		PropertyData.setFirstStart(controller.get());
		StartActivity activity = controller.setup().get();

		// The user id arrives from a background answer, so the looper is idled until it is stored;
		// it is read before the home screen check.
		Ui.until(() -> !PropertyData.getUserId(activity).isEmpty());
		String uid = PropertyData.getUserId(activity);
		Ui.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextScreen(activity));
		assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());

		// the same device keeps its user id
		PropertyData.setUserId(activity, "");
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		Ui.until(() -> !PropertyData.getUserId(again).isEmpty());
		assertEquals(uid, PropertyData.getUserId(again));
	}

	@Test
	public void withTheServerUnreachableTheAppIsEnteredOnce() throws Exception {
		StartActivity[] started = new StartActivity[1];
		// Startup runs with the proxy port set to 1, so requests fail; the wait for the first
		// started screen stays inside that block.
		serverUnreachable(() -> {
			started[0] = Robolectric.buildActivity(StartActivity.class).setup().get();
			Ui.until(() -> shadowOf(started[0]).peekNextStartedActivity() != null);
		});
		StartActivity activity = started[0];
		Thread.sleep(2500);
		assertEquals(FirstHelpActivity.class.getName(), nextScreen(activity));
		// A second poll returning null proves the intro was started only once.
		assertEquals(null, nextScreen(activity));
	}

	@Test
	public void forcedUpdateDownloadsThePackageAndOpensTheInstaller() {
		// Version 3.9 makes startup show the update dialog checked below; the old package file is
		// deleted first, so the length check measures this download.
		UrlUtil.version = "3.9";
		new File("/sdcard/moviebook/moviebook-4.4.apk").delete();
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		Ui.until(() -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.version_update_message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Ui.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file at the versioned path holds all 64 * 1024 bytes, so the download finished
		// before the installer was opened.
		assertEquals(64 * 1024, new File("/sdcard/moviebook/moviebook-4.4.apk").length());
	}
}
