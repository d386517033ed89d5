/*
 * Holds app-wide static state and small helpers: the shared DatabaseAdapter, the screen size in
 * pixels, at most one progress dialog, and helpers for window flags, connectivity, toasts,
 * bitmaps, SMS and external storage. The two delete methods compare the current time with a
 * timestamp from PropertyData. They clear cached rows through da only when that age exceeds a
 * delay from UrlUtil, so da must be open before they run.
 */
package com.bravelix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bravelix.data.PropertyData;

import java.io.ByteArrayOutputStream;

/**
 * Shared helpers and state of the app: the open database, the screen size, dialogs and toasts.
 */
public class Util {
	/** Opened by StartActivity and shared by every screen. */
	public static DatabaseAdapter da;
	/**
	 * Filled by getScreenSize from the default display's metrics; both stay 0 until it has run.
	 */
	public static int ScreenWidth;
	public static int ScreenHight;
	public static ProgressDialog progress_dialog;

	public static void getScreenSize(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		ScreenWidth = metric.widthPixels;
		ScreenHight = metric.heightPixels;
	}

	/**
	 * requestWindowFeature has to run before the activity sets its content view, or the platform
	 * throws.
	 */
	public static void setNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void setFullScreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void initAndShowProgressDialog(Activity activity, String message) {
		// Dismissing any earlier dialog first keeps progress_dialog as the only open dialog, so a
		// new one never leaves an old one showing with nothing left to close it.
		hideAndDestroyProgressDialog();
		progress_dialog = new ProgressDialog(activity);
		progress_dialog.setMessage(message);
		progress_dialog.show();
	}

	public static void hideAndDestroyProgressDialog() {
		if (progress_dialog != null) {
			progress_dialog.dismiss();
			progress_dialog = null;
		}
	}

	/**
	 * Skips null and already recycled bitmaps, so repeated calls on the same bitmap do nothing.
	 */
	public static void releaseBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Opens the SMS composer to number with body filled in. */
	public static void showContentSms(Context context, String number, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean need_recycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value; recycling waits until compress has
		// written the bytes to output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (need_recycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * Drops the cached square works and the recommended templates (with which the posters are
	 * fetched again) once the posters are older than UrlUtil.update_square_delay_time.
	 */
	public static void deleteAllRecommendWorksData(Activity activity) {
		// Example: with a delay of 1000 ms and posters stored 1500 ms ago, 1500 > 1000 and both
		// caches are cleared; at exactly 1000 ms nothing is dropped.
		if (System.currentTimeMillis() - PropertyData.getRecommendWorksUpdateTime(activity) > UrlUtil.update_square_delay_time) {
			da.deleteAllRecommendWorks();
			da.deleteAllRecommendTemplate(UrlUtil.template_type_id);
		}
	}

	/**
	 * Drops every cached template and category once the templates are older than
	 * UrlUtil.update_delay_time.
	 */
	public static void deleteAllTemplateData(Activity activity) {
		if (System.currentTimeMillis() - PropertyData.getUpdateTime(activity) > UrlUtil.update_delay_time) {
			da.deleteAllTemplateInfoData();
			da.deleteAllTemplateParentCategoryData();
			da.deleteAllTemplateSonCategoryData();
		}
	}
}
