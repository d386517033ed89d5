package com.bravelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bravelix.activity.FirstHelpActivity;
import com.bravelix.activity.StartActivity;
import com.bravelix.data.PropertyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(AppTestRunner.class)
public class StartTest {

	private void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void offlineWithoutUserShowsNoNetworkDialogThatClosesTheApp() {
		goOffline();
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		assertTrue(new File("/sdcard/moviebook/cache/").isDirectory());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.no_net_message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineWithStoredUserOpensTheIntroOnFirstStart() throws Exception {
		goOffline();
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class);
		PropertyData.setUserId(controller.get(), "7");
		StartActivity activity = controller.setup().get();

		Thread.sleep(2500);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstHelpActivity.class.getName(), next.getComponent().getClassName());
	}
}
