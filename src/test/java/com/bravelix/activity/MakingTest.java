/*
 * Walks the making flow: from the camera button or a template detail, through album pick, crop,
 * template choice and demo, to the name and line page, then upload and the home banner for a new
 * work. Each screen is built from the intent the previous one started. State passes between
 * screens through TempData (the cropped bitmap, to_index, the chosen template) and through the
 * new-works flag in PropertyData. The album is prepared before every test, and the test that
 * zeroes BackendServer.render_delay restores it in finally. The last test posts a file with
 * HttpMultipartPost, first to the proxy port and then to a port that refuses.
 */
package com.bravelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.bravelix.Album;
import com.bravelix.AppTest;
import com.bravelix.Backend;
import com.bravelix.R;
import com.bravelix.Ui;
import com.bravelix.adapter.RecommendTemplateListAdapter;
import com.bravelix.data.PropertyData;
import com.bravelix.data.TempData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.util.HttpMultipartPost;
import com.bravelix.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class MakingTest extends AppTest {

	@Before
	public void album() {
		// Runs before every test so that the crop screen has an album to pick from.
		CropTest.setUpAlbum();
	}

	MainActivity homeWithTemplates(ActivityController<MainActivity> controller) {
		// setup runs create through resume, and the wait keeps later taps from running before home
		// has its templates.
		MainActivity home = controller.setup().get();
		Ui.until(() -> HomeTest.list(home, RecommendTemplateListAdapter.class) != null);
		return home;
	}

	/** Picks an album picture on the crop screen and finishes the crop. */
	PictureProcessActivityOther cropAlbumPicture(android.content.Intent to_crop) throws Exception {
		PictureProcessActivityOther crop = Robolectric.buildActivity(PictureProcessActivityOther.class, to_crop).setup().get();
		CropTest.pick(crop, Album.jpeg("/sdcard/test/making.jpg", 800, 600, 0));
		Ui.tap(crop.textview_finish);
		return crop;
	}

	@Test
	public void cameraButtonLeadsThroughCropTemplatesAndDemoToTheNamePage() throws Exception {
		uid = "maker-j13";
		MainActivity home = homeWithTemplates(build(MainActivity.class));
		Ui.tap(home.imageview_camera);
		// The camera button shows the picture sources; choosing the album closes them and starts
		// the crop screen.
		assertTrue(home.picture_get_popupwindow.isShowing());
		Ui.tap(home.local_album);
		assertTrue(!home.picture_get_popupwindow.isShowing());
		PictureProcessActivityOther crop = cropAlbumPicture(nextScreen(home));

		HomePageCameraToActivity chooser = Robolectric.buildActivity(HomePageCameraToActivity.class, nextScreen(crop)).setup().get();
		// The chooser shows the same bitmap object that the crop stored in TempData.
		assertSame(TempData.bitmap, ((BitmapDrawable) chooser.imageview_show_picture.getDrawable()).getBitmap());
		assertEquals(5, chooser.listview_template.getAdapter().getCount());
		chooser.listview_template.performItemClick(null, 0, 0);

		// Deleting the cached template video makes the demo download it again before playing.
		new File("/sdcard/moviebook/cache/_template_3601.mp4").delete();
		ActivityController<VideoPlayActivity> demo_screen = Robolectric.buildActivity(VideoPlayActivity.class, nextScreen(chooser));
		// the demo reports 10 s once it has been loaded
		shadowOf(demo_screen.create().get().videoview).setDuration(10000);
		VideoPlayActivity demo = demo_screen.start().postCreate(null).resume().visible().get();
		Ui.until(() -> shadowOf(demo.videoview).getVideoURIString() != null);
		assertEquals("/sdcard/moviebook/cache/_template_3601.mp4", shadowOf(demo.videoview).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(demo.videoview).getCurrentVideoState());
		Ui.tap(demo.textview_select);
		assertTrue(demo.isFinishing());
		// Selecting finishes the demo, and once it is destroyed its play timer must not tick.
		assertFalse(DetailTest.ticksAfterLeaving(demo_screen, demo.play_Handler));

		MovieMakeActivity make = Robolectric.buildActivity(MovieMakeActivity.class, nextScreen(demo)).setup().get();
		// to_index is 4 on this path, against 1 from a template detail.
		assertEquals(4, TempData.to_index);
		assertSame(make.linearlayout_input_word, make.linearlayout_2.getChildAt(0));
		assertEquals(View.VISIBLE, make.framelayout_small.getVisibility());
	}

	@Test
	public void makingUploadsPictureNameAndLineThenHomeShowsAndRefreshesTheWork() throws Exception {
		uid = "maker-j14";
		long delay = BackendServer.render_delay;
		// render_delay is zeroed for this test only and restored in finally, so other tests keep
		// their value.
		BackendServer.render_delay = 0;
		try {
			ActivityController<MainActivity> home_screen = build(MainActivity.class);
			MainActivity home = homeWithTemplates(home_screen);
			HomeTest.list(home, RecommendTemplateListAdapter.class).performItemClick(null, 1, 0);
			TemplateAndWorkDetailActivity detail = DetailTest.start(nextScreen(home));
			Ui.tap(detail.textview_i_make_too);
			ActivityController<MovieMakeActivity> make_screen = Robolectric.buildActivity(MovieMakeActivity.class, nextScreen(detail));
			MovieMakeActivity make = make_screen.setup().get();

			// the picture step opens the picture sources once it has slid in
			Ui.idleFor(500);
			assertTrue(make.picture_get_popupwindow.isShowing());
			Ui.tap(make.local_album);
			cropAlbumPicture(nextScreen(make));
			// Pausing and resuming makes the make screen pick up the new TempData bitmap, just as
			// coming back from the crop screen would.
			make_screen.pause().resume();
			assertSame(TempData.bitmap, ((BitmapDrawable) make.imageview_show_picture.getDrawable()).getBitmap());
			Ui.tap(make.textview_next_step);
			Ui.idleFor(500);

			make.edittext_name.setText("英雄");
			make.edittext_word.setText("我回来了");
			Ui.until(() -> make.textview_1_count_length.getText().toString().equals("2"));
			assertEquals("12", make.textview_2_count_length.getText().toString());
			// Finishing uploads the work and closes the make screen; the progress view is left at
			// 90%.
			Ui.tap(make.textview_finish);
			Ui.idleFor(500);
			Ui.until(make::isFinishing);
			assertEquals("90%", make.upload_picture_view.string_process);
			// the loading image is drawn where it is placed, not in the corner
			Bitmap drawn = Bitmap.createBitmap(make.upload_picture_view.getWidth(), make.upload_picture_view.getHeight(), Bitmap.Config.ARGB_8888);
			make.upload_picture_view.draw(new Canvas(drawn));
			Bitmap loading = BitmapFactory.decodeResource(make.getResources(), R.drawable.loading_tt);
			assertEquals(Color.WHITE, drawn.getPixel(loading.getWidth() / 2, loading.getHeight() / 2));
			// Making also closes the detail screen it came from and sets the new-works flag that
			// home reads.
			assertTrue(detail.isFinishing());
			assertTrue(PropertyData.getHaveNewWorks(home));

			// The work must reach the user's list with its name, line and template 3601, and it
			// must also reach the public square.
			String mine = Backend.get("my-workorder-list?uid=maker-j14&pa=1&paSize=20");
			assertTrue(mine.contains("\"work_order_name\":\"英雄\"") && mine.contains("\"work_order_title\":\"我回来了\""));
			assertTrue(mine.contains("\"template_id\":\"3601\""));
			assertTrue(Backend.get("square-recommend-wo?pa=1&paSize=20").contains("\"work_order_name\":\"英雄\""));

			// With this state set before the resume, home shows the new-work banner at once, and
			// the stored work list gains the work later.
			home.refresh_works_state = 500;
			home_screen.pause().resume();
			assertEquals("英雄", ((TextView) home.linearlayout_move.findViewById(R.id.textView1)).getText().toString());
			Ui.until(() -> Util.da.fetchAllWorksData(1, 0).stream().anyMatch(w -> "英雄".equals(w.work_order_name)));
		} finally {
			BackendServer.render_delay = delay;
		}
	}

	/** A work just uploaded, as the making screen leaves it for home. */
	void newWork(Activity context, String name) {
		// Fills what home reads on create or resume: a 640 by 480 bitmap, the new-work marker, the
		// name and the saved flag.
		TempData.bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		TempData.is_have_new_work_no = true;
		TempData.submit_work_name = name;
		PropertyData.setHaveNewWorks(context, true);
	}

	@Test
	public void homeShowsANewWorkOnStartAndAgainForTheNext() {
		uid = "maker-again";
		ActivityController<MainActivity> home_screen = build(MainActivity.class);
		// newWork runs before create because home fills the banner while it is created; after two
		// idle seconds the banner has no children left.
		newWork(home_screen.get(), "第一部");
		MainActivity home = home_screen.create().get();
		assertEquals("第一部", ((TextView) home.linearlayout_move.findViewById(R.id.textView1)).getText().toString());
		home_screen.start().resume().visible();
		Ui.idleFor(2000);
		assertEquals(0, home.linearlayout_move.getChildCount());

		// A second work, arriving while home is alive, is picked up on resume instead of create.
		newWork(home, "第二部");
		home_screen.pause().resume();
		assertEquals(View.VISIBLE, home.linearlayout_move.getVisibility());
		assertEquals("第二部", ((TextView) home.linearlayout_move.findViewById(R.id.textView1)).getText().toString());
		Ui.idleFor(2000);
		assertEquals(0, home.linearlayout_move.getChildCount());
	}

	@Test
	public void aHomeMadeAgainShowsTheMakingProgressOnItsOwnScreen() {
		// A first home is created and destroyed, so the static progress image must then belong to
		// the second home.
		build(MainActivity.class).setup().pause().stop().destroy();
		MainActivity again = launch(MainActivity.class);
		assertSame(again, MainActivity.imageview_make_progress.getContext());
	}

	@Test
	public void nameAndLineMustFitTheTemplatesLimits() {
		TemplateInfoData template = new TemplateInfoData();
		template.template_id = "3602";
		template.template_name = "时空旅人";
		// Limits arrive as strings: a name of at most 6 characters and a line of at most 20.
		template.name_length = "6";
		template.title_length = "20";
		TempData.template_info_data_temp = template;
		TempData.to_index = 1;
		MovieMakeActivity make = launch(MovieMakeActivity.class);
		Ui.idleFor(500);
		// Finishing with no bitmap is refused with the picture error.
		Ui.tap(make.textview_finish);
		assertEquals(make.getString(R.string.works_upload_picture_error), ShadowToast.getTextOfLatestToast());

		TempData.bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Ui.tap(make.textview_next_step);
		String[][] refused = { { "", "台词" }, { "七个字的片名啊", "台词" }, { "片名", "" },
				{ "片名", "二十一个字的台词二十一个字的台词二十一个字" } };
		// 七个字的片名啊 has 7 characters, over 6, so the name error is expected, as for an empty name.
		// The 21-character line is over 20, so the line error is expected, as for an empty line.
		// Either way the screen stays on page 2.
		for (String[] pair : refused) {
			make.edittext_name.setText(pair[0]);
			make.edittext_word.setText(pair[1]);
			Ui.tap(make.textview_finish);
			assertEquals(make.getString(pair[0].length() == 0 || pair[0].length() > 6 ? R.string.works_upload_name_error
					: R.string.works_upload_wold_error), ShadowToast.getTextOfLatestToast());
			assertEquals(2, make.now_view_index);
		}
		Ui.until(() -> make.textview_2_count_length.getText().toString().equals("-5"));
		assertEquals("2", make.textview_1_count_length.getText().toString());
	}

	@Test
	public void multipartPostSendsTheFileWithProgressThenClosesTheFlow() throws Exception {
		File file = new File("/sdcard/test/upload.bin");
		file.getParentFile().mkdirs();
		// try-with-resources closes the stream so the file is complete before the post reads it.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("moviebook picture bytes".getBytes(StandardCharsets.UTF_8));
		}
		TemplateInfoData template = new TemplateInfoData();
		template.template_name = "英雄归来";
		TempData.template_info_data_temp = template;
		TempData.to_index = 1;
		MovieMakeActivity make = launch(MovieMakeActivity.class);
		// The proxy port property reaches the local BackendServer, which keeps each upload body
		// under its path.
		String url = "http://127.0.0.1:" + Integer.getInteger("http.proxyPort") + "/upload/multipart";
		new HttpMultipartPost(make, url, file.getPath()).execute();
		Ui.until(make::isFinishing);
		assertTrue(PropertyData.getHaveNewWorks(make));
		String received = new String(BackendServer.start().uploads.get("/upload/multipart"), StandardCharsets.UTF_8);
		// The body must carry a form part named file, with the file's own name and its bytes.
		assertTrue(received.contains("name=\"file\"; filename=\"upload.bin\""));
		assertTrue(received.contains("moviebook picture bytes"));

		// a post that fails says so and leaves no new work
		new HttpMultipartPost(make, "http://127.0.0.1:1/upload/multipart", file.getPath()).execute();
		Ui.until(() -> make.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(PropertyData.getHaveNewWorks(make));
	}
}
