/*
 * Drives the template and work detail screen from home, checking video download and playback, the
 * time labels, sharing, saving the video, and what happens when the server cannot be reached.
 * Tests reach the screen in one of two ways: templateFromHome taps a recommended template, and
 * openMyWork uploads a work for a per-name user and taps it in the works tab. Both hand the
 * started intent to started, which sets the clip duration between create and start. openMyWork
 * also sets the work field, so it must run before any check that reads work.
 */
package com.bravelix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ListView;

import com.bravelix.AppTest;
import com.bravelix.Backend;
import com.bravelix.R;
import com.bravelix.Ui;
import com.bravelix.adapter.RecommendTemplateListAdapter;
import com.bravelix.data.WorksInfoData;
import com.bravelix.util.Util;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.a.c;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

public class DetailTest extends AppTest {
	/**
	 * Share link prefix the tests expect; each link is this prefix followed by the work's
	 * work_order_id.
	 */
	static final String WAP = "http://www.films-app.example/cellphone/wap-wo?wid=";
	/**
	 * The work tapped by the last openMyWork call; it stays null until that call.
	 */
	WorksInfoData work;

	/** Uploads a finished work of this test's user, then opens it from the home works tab. */
	TemplateAndWorkDetailActivity openMyWork(String name, boolean noisy) throws Exception {
		// Each name gets its own user id from the hex of its hash code, so works uploaded under
		// different names land in different lists.
		uid = "detail-" + Integer.toHexString(name.hashCode());
		Backend.upload(uid, "3603", name, "台词", false, noisy, 0);
		MainActivity home = launch(MainActivity.class);
		Ui.tap(home.findViewById(R.id.imageView_bottom3));
		Ui.until(() -> home.mwv.my_works_list_adapter != null);
		work = home.mwv.works_info_list.get(0);
		// Both the saved and the cached video are deleted, so the screen has to fetch the video
		// again and the download test starts with no saved file.
		new File("/sdcard/moviebook/_" + work.work_order_id + ".mp4").delete();
		new File("/sdcard/moviebook/cache/_" + work.work_order_id + ".mp4").delete();
		// The work picture is stored in the app files under its path with each '/' replaced by
		// '_'; the wait lets it reach disk before the item is tapped.
		Ui.until(() -> app.getFileStreamPath(work.work_order_img.replace('/', '_')).exists());
		home.mwv.listview_works.performItemClick(null, 0, 0);
		TemplateAndWorkDetailActivity detail = start(shadowOf(home).getNextStartedActivity());
		Ui.until(() -> shadowOf(detail.videoview).getVideoURIString() != null);
		return detail;
	}

	/** Starts the detail screen, whose clip reports 10 s once it has been loaded. */
	static TemplateAndWorkDetailActivity start(Intent intent) {
		return started(intent).get();
	}

	static ActivityController<TemplateAndWorkDetailActivity> started(Intent intent) {
		// create runs first so that videoview exists, and the duration is set before start and
		// resume, so the first position update already sees a 10 s clip. The controller is
		// returned instead of the activity so a test can later drive pause, stop and destroy.
		ActivityController<TemplateAndWorkDetailActivity> controller = Robolectric.buildActivity(TemplateAndWorkDetailActivity.class, intent);
		shadowOf(controller.create().get().videoview).setDuration(10000);
		return controller.start().postCreate(null).resume().visible();
	}

	TemplateAndWorkDetailActivity openTemplate() {
		return start(templateFromHome());
	}

	/** Taps a template on home, its video not yet cached; returns the detail screen it starts. */
	Intent templateFromHome() {
		// Deleting the cached template video forces a download, which the template test sees as
		// the loading label reaching 100%.
		new File("/sdcard/moviebook/cache/_template_3601.mp4").delete();
		uid = "detail-user";
		MainActivity home = launch(MainActivity.class);
		Ui.until(() -> HomeTest.list(home, RecommendTemplateListAdapter.class) != null);
		// Position 1 opens template 3601, as HomeTest checks.
		HomeTest.list(home, RecommendTemplateListAdapter.class).performItemClick(null, 1, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	/** Leaves the screen and tells whether its play timer still ticks a second later. */
	static boolean ticksAfterLeaving(ActivityController<? extends Activity> screen, Handler play) throws Exception {
		screen.pause().stop().destroy();
		Ui.idle();
		// Real time passes so that a timer driven by delayed posts would already have queued its
		// next message.
		Thread.sleep(1500);
		// A pending message with code 1 on play_Handler means the timer is still running.
		return play.hasMessages(1);
	}

	@Test
	public void leftDetailPlaysNoMoreAndAVideoThatFailsToComeSaysSo() throws Exception {
		// This half checks that a screen whose video has loaded stops ticking once it is
		// destroyed.
		ActivityController<TemplateAndWorkDetailActivity> screen = started(templateFromHome());
		Ui.until(() -> shadowOf(screen.get().videoview).getVideoURIString() != null);
		assertFalse(ticksAfterLeaving(screen, screen.get().play_Handler));

		// The intent is built while the server is up, because the home list must load, so that
		// only the video load fails once the server becomes unreachable.
		Intent intent = templateFromHome();
		serverUnreachable(() -> {
			TemplateAndWorkDetailActivity detail = start(intent);
			Ui.until(() -> detail.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void templateDetailDownloadsAndPlaysItsVideoAndStartsMaking() {
		TemplateAndWorkDetailActivity detail = openTemplate();
		assertEquals("英雄归来", detail.textview_title.getText().toString());
		ShadowVideoView video = shadowOf(detail.videoview);
		Ui.until(() -> video.getVideoURIString() != null);
		assertEquals("/sdcard/moviebook/cache/_template_3601.mp4", video.getVideoURIString());
		assertEquals("100%", detail.textview_loading.getText().toString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// With a 10 s clip, the remaining label reads 00:09 once the position shows one second.
		Ui.until(() -> detail.textview_time_remain.getText().toString().equals("00:09"));
		assertEquals("00:01", detail.textview_time_now.getText().toString());

		// Each tap on the video toggles between pause and play.
		Ui.tap(detail.videoview);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		Ui.tap(detail.videoview);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		Ui.tap(detail.textview_i_make_too);
		assertEquals(MovieMakeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timesShowMinutesAndSecondsWithHoursOnlyWhenThereAreAny() {
		TemplateAndWorkDetailActivity detail = openTemplate();
		ShadowVideoView video = shadowOf(detail.videoview);
		Ui.until(() -> video.getVideoURIString() != null);
		// Remaining time is the duration less the one-second position: 3726 s less 1 is 3725 s,
		// shown as 01:02:05 because there is a full hour.
		video.setDuration(3726000);
		Ui.until(() -> detail.textview_time_remain.getText().toString().equals("01:02:05"));
		// 66 s less 1 is 65 s, shown as 01:05 with no hour field.
		video.setDuration(66000);
		Ui.until(() -> detail.textview_time_remain.getText().toString().equals("01:05"));
		// past its end the clip is rewound and a negative remainder shows as zero
		video.setDuration(500);
		Ui.until(() -> detail.textview_time_remain.getText().toString().equals("00:00"));
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
	}

	@Test
	public void workDetailPlaysItsVideoAndFillsProducerAndMovie() throws Exception {
		TemplateAndWorkDetailActivity detail = openMyWork("我的片", false);
		assertEquals("/sdcard/moviebook/cache/_" + work.work_order_id + ".mp4", shadowOf(detail.videoview).getVideoURIString());
		assertEquals("我的片", detail.textview_title.getText().toString());
		// The producer and movie labels fill after a later fetch, hence the wait, and the stored
		// work list gets the same producer.
		Ui.until(() -> detail.textview_make.getText().toString().equals("蓝海电影"));
		assertEquals("远航", detail.textview_clicked.getText().toString());
		assertEquals("蓝海电影", Util.da.fetchAllWorksData(1, 0).get(0).producer);
	}

	@Test
	public void sendGoesToWeChatSmsAndTheSharePlatforms() throws Exception {
		TemplateAndWorkDetailActivity detail = openMyWork("分享片", false);
		Ui.tap(detail.imageview_send);

		// Menu item 0 sends to WeChat, item 1 opens SMS and item 2 shares to a platform.
		detail.onContextItemSelected(new RoboMenuItem(0));
		SendMessageToWX.Req req = WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
		assertEquals(WAP + work.work_order_id, req.message.mediaObject.videoUrl);
		assertEquals("分享片", req.message.title);
		// The thumbnail must fit in 32 × 1024 = 32768 bytes, and it is 640 / 6 = 106 pixels wide
		// by integer division.
		assertTrue(req.message.thumbData.length <= 32 * 1024);
		assertEquals(640 / 6, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());

		detail.onContextItemSelected(new RoboMenuItem(1));
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith(WAP + work.work_order_id));

		// Without a sign-in, item 2 shows the authorisation-failure toast and adds nothing. The
		// count taken here proves that, and after signing in the same item adds exactly one entry,
		// at index posts.
		int posts = c.posts.size();
		detail.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("授权失败,请重试！", ShadowToast.getTextOfLatestToast());
		assertEquals(posts, c.posts.size());
		c.signed_in.put(SHARE_MEDIA.SINA, "sina-user");
		try {
			detail.onContextItemSelected(new RoboMenuItem(2));
		} finally {
			// The sign-in is cleared in finally so it does not carry into later tests, even if the
			// share throws.
			c.signed_in.clear();
		}
		c.Post post = c.posts.get(posts);
		assertEquals(SHARE_MEDIA.SINA, post.platform);
		assertTrue(post.text.endsWith(WAP + work.work_order_id));
		assertNotNull(post.image);
	}

	@Test
	public void weChatThumbnailOver32KbIsReplacedByTheLauncherIcon() throws Exception {
		// The noisy upload yields a picture whose thumbnail is over 32 KB, so a 72-pixel-wide icon
		// is sent instead, along with a too-big toast.
		TemplateAndWorkDetailActivity detail = openMyWork("大图片", true);
		detail.onContextItemSelected(new RoboMenuItem(0));
		SendMessageToWX.Req req = WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
		assertEquals(72, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
		assertEquals(detail.getString(R.string.share_picture_to_big), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadSavesTheVideoOnceIntoMoviebook() throws Exception {
		TemplateAndWorkDetailActivity detail = openMyWork("下载片", false);
		File saved = new File("/sdcard/moviebook/_" + work.work_order_id + ".mp4");
		// The first tap copies the cached video into /sdcard/moviebook/ at the same length. The
		// second tap finds the file there and only reports that it exists.
		Ui.tap(detail.imageview_down);
		assertTrue(saved.isFile());
		assertEquals(new File("/sdcard/moviebook/cache/_" + work.work_order_id + ".mp4").length(), saved.length());
		assertEquals(detail.getString(R.string.file_down_success) + "/sdcard/moviebook/", ShadowToast.getTextOfLatestToast());
		assertEquals(detail.getString(R.string.down_already), detail.textview_down.getText().toString());

		Ui.tap(detail.imageview_down);
		assertEquals(detail.getString(R.string.file_exit) + "/sdcard/moviebook/", ShadowToast.getTextOfLatestToast());
	}
}
