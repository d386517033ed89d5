package com.bravelix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendServer;

import com.bravelix.activity.MainActivity;
import com.bravelix.data.PropertyData;
import com.bravelix.data.TempData;
import com.bravelix.util.DatabaseAdapter;
import com.bravelix.util.Util;
import com.bravelix.view.MainRecommendView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.Predicate;

/**
 * A device with the backend stand-in running, on which StartActivity has done its part (the open
 * database, the screen size) and no screen has left state behind in the app's static fields.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected Application app;
	/** The user id stored on the device before a screen starts, or none. */
	protected String uid;

	@Before
	public void device() throws Exception {
		BackendServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-" + getClass().getSimpleName());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Util.da = new DatabaseAdapter(app);
		Util.da.open();
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		Util.ScreenWidth = metrics.widthPixels;
		Util.ScreenHight = metrics.heightPixels;
		TempData.bitmap = null;
		TempData.to_index = 0;
		TempData.home_page_bottom_menu_index = 1;
		TempData.now_scroll_view_image = 1;
		TempData.is_have_new_work_no = false;
		TempData.is_context_item_is_delete_works = false;
		TempData.is_now_refresh_works_list = false;
		TempData.is_from_homepage_to_picture = false;
		TempData.home_page_activity_data = null;
		MainActivity.imageview_make_progress = null;
		MainRecommendView.temp_son_category.clear();
	}

	/** Runs the steps while the app's server can't be reached, as with the network gone. */
	protected static void serverUnreachable(Runnable steps) {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	protected <T extends Activity> ActivityController<T> build(Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen);
		if (uid != null) {
			PropertyData.setUserId(controller.get(), uid);
		}
		return controller;
	}

	protected <T extends Activity> T launch(Class<T> screen) {
		return build(screen).setup().get();
	}

	/** The next screen the activity started, past requests to other apps. */
	public static Intent nextScreen(Activity activity) {
		Intent next;
		do {
			next = shadowOf(activity).getNextStartedActivity();
		} while (next != null && next.getComponent() == null);
		return next;
	}

	/** The first view of the type under root that fits. */
	public static <T extends View> T find(View root, Class<T> type, Predicate<T> fits) {
		if (type.isInstance(root) && fits.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, fits);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
