/*
 * Tests the crop screen PictureProcessActivityOther, with Album acting as the phone's media
 * provider. TempData.pictrue_from picks the source before launch: 1 asks the camera and 2 the
 * album. pick answers the album request with a URI from Album.add, and move and draw drive
 * PictureProgressView like touches and a frame. setUpAlbum resets the static fields, so one crop
 * screen's state never reaches the next.
 */
package com.bravelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.bravelix.Album;
import com.bravelix.AppTest;
import com.bravelix.R;
import com.bravelix.Ui;
import com.bravelix.data.TempData;
import com.bravelix.view.PictureProgressView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CropTest extends AppTest {

	/** The phone's album, and a crop screen that no earlier one has left state for. */
	@Before
	public void album() {
		setUpAlbum();
	}

	static void setUpAlbum() {
		PictureProcessActivityOther.is_in_over = false;
		PictureProcessActivityOther.bitmap_resutl = null;
		// Registers Album under the media authority, so content URIs from Album.add resolve to its
		// files.
		Robolectric.setupContentProvider(Album.class, Album.AUTHORITY);
	}

	PictureProcessActivityOther crop(int from) {
		TempData.pictrue_from = from;
		return launch(PictureProcessActivityOther.class);
	}

	/** Plays the album app: picks the picture for the crop screen's request. */
	static void pick(PictureProcessActivityOther crop, File picture) {
		// Consumes the screen's pending request, then answers it as the album app would, with
		// RESULT_OK and the picture's content URI.
		ShadowActivity.IntentForResult request = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		shadowOf(crop).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Album.add(picture)));
	}

	static void move(PictureProgressView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void albumPictureIsSampledTurnedAndCroppedTo640x480() throws Exception {
		PictureProcessActivityOther crop = crop(2);
		pick(crop, Album.jpeg("/sdcard/test/album-turned.jpg", 3000, 2000, ExifInterface.ORIENTATION_ROTATE_90));
		// A 3000x2000 picture sampled down to 750x500 and turned a quarter by its EXIF tag gives a
		// bitmap 500 wide and 750 high.
		Bitmap shown = crop.pictureprogressview.bitmap;
		assertEquals(500, shown.getWidth());
		assertEquals(750, shown.getHeight());
		assertTrue(TempData.is_picture_get_over);

		Ui.tap(crop.textview_finish);
		assertEquals(640, TempData.bitmap.getWidth());
		assertEquals(480, TempData.bitmap.getHeight());
		assertTrue(crop.isFinishing());
		// Any intents left must be for other apps; a started screen of this app would carry a
		// component.
		for (Intent started; (started = shadowOf(crop).getNextStartedActivity()) != null;) {
			assertNull(started.getComponent());
		}
	}

	@Test
	public void cameraPhotoShowsAndRetakeOpensTheCameraAgain() throws Exception {
		PictureProcessActivityOther crop = crop(1);
		ShadowActivity.IntentForResult request = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Album.jpeg("/sdcard/user_picture.jpg", 1200, 900, 0);
		// The camera writes /sdcard/user_picture.jpg itself, so the result carries no data and the
		// screen reads that file.
		shadowOf(crop).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(1200, crop.pictureprogressview.bitmap.getWidth());

		Ui.tap(crop.textview_recamera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(crop).getNextStartedActivityForResult().intent.getAction());
		// the earlier photo is gone; the platform leaves an empty file for the camera to write
		assertEquals(0, new File("/sdcard/user_picture.jpg").length());
	}

	@Test
	public void albumPicturesAreSampledByTheirLargerSideAndRefusedOver4000() throws Exception {
		// Each pair is the picture's width and the expected shown width, with the height three
		// quarters of the width: 800 stays 800, 1200 gives 600, 2000 gives 666 and 3000 gives 750.
		int[][] sizes = { { 800, 800 }, { 1200, 600 }, { 2000, 666 }, { 3000, 750 } };
		for (int[] size : sizes) {
			PictureProcessActivityOther.is_in_over = false;
			PictureProcessActivityOther crop = crop(2);
			pick(crop, Album.jpeg("/sdcard/test/album-" + size[0] + ".jpg", size[0], size[0] * 3 / 4, 0));
			assertEquals(size[1], crop.pictureprogressview.bitmap.getWidth());
		}
		PictureProcessActivityOther.is_in_over = false;
		PictureProcessActivityOther.bitmap_resutl = null;
		PictureProcessActivityOther crop = crop(2);
		// A 4100 px side is over the limit: the screen shows the too-big toast, holds no bitmap
		// and leaves is_picture_get_over false.
		pick(crop, Album.jpeg("/sdcard/test/album-4100.jpg", 4100, 3000, 0));
		assertEquals(crop.getString(R.string.picture_is_too_big), ShadowToast.getTextOfLatestToast());
		assertNull(crop.pictureprogressview.bitmap);
		assertFalse(TempData.is_picture_get_over);

		// a picture too big for the screen that shows one keeps the one shown
		Ui.tap(crop.textview_recamera);
		// An 800x600 picture is shown first; the 4100 px one that follows must neither recycle nor
		// replace it.
		pick(crop, Album.jpeg("/sdcard/test/album-shown.jpg", 800, 600, 0));
		Ui.tap(crop.textview_recamera);
		pick(crop, Album.jpeg("/sdcard/test/album-4100.jpg", 4100, 3000, 0));
		assertFalse(crop.pictureprogressview.bitmap.isRecycled());
		assertEquals(800, crop.pictureprogressview.bitmap.getWidth());
	}

	static void draw(PictureProgressView view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void pictureAFileManagerHandsOnAsAFileShowsUnturned() throws Exception {
		PictureProcessActivityOther crop = crop(2);
		ShadowActivity.IntentForResult request = shadowOf(crop).getNextStartedActivityForResult();
		File picture = Album.jpeg("/sdcard/test/file-manager.jpg", 800, 600, ExifInterface.ORIENTATION_ROTATE_90);
		// A file URI instead of a content URI: the picture shows unturned at its 800 px width even
		// though its EXIF tag says rotate 90.
		shadowOf(crop).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(800, crop.pictureprogressview.bitmap.getWidth());
		assertTrue(TempData.is_picture_get_over);
	}

	@Test
	public void leftWithBackTheScreenOpensAgainWithoutTheOldPicture() throws Exception {
		PictureProcessActivityOther crop = crop(2);
		pick(crop, Album.jpeg("/sdcard/test/album-left.jpg", 800, 600, 0));
		// A new crop screen opened after leaving with back must not hold the old bitmap; draw runs
		// the view once as the screen would.
		Ui.tap(crop.imageview_back);
		PictureProcessActivityOther again = crop(2);
		draw(again.pictureprogressview);
		assertNull(again.pictureprogressview.bitmap);
	}

	@Test
	public void dragThatWouldUncoverTheFrameIsRefused() throws Exception {
		PictureProcessActivityOther crop = crop(2);
		pick(crop, Album.jpeg("/sdcard/test/album-drag.jpg", 800, 600, 0));
		PictureProgressView view = crop.pictureprogressview;
		// the screen shows it
		draw(view);
		int placed_x = view.now_x;
		// the 800 px wide picture is centred on the frame, 260 px beyond it on each side
		assertEquals(view.left - (800 - (view.right - view.left)) / 2, placed_x);

		// DOWN at x 100 and MOVE to 400 ask for +300, which would move the left edge 40 px inside
		// the frame, so now_x stays. The MOVE to 500 is measured from 400, so it is +100, leaves
		// 160 px beyond the frame, and is applied.
		move(view, MotionEvent.ACTION_DOWN, 100, 200);
		move(view, MotionEvent.ACTION_MOVE, 400, 200);
		assertEquals(placed_x, view.now_x);
		move(view, MotionEvent.ACTION_MOVE, 500, 200);
		assertEquals(placed_x + 100, view.now_x);
		move(view, MotionEvent.ACTION_UP, 500, 200);
	}
}
