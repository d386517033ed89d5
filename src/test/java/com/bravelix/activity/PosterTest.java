/*
 * Robolectric tests of the home screen's poster carousel and the screens its posters open:
 * per-poster template lists, a paged category list and the wheel screen. tapPoster launches home
 * as a test user, waits for the recommend list, turns its carousel to a chosen page, taps it and
 * hands back the intent that tap started; the tests then build that screen from the intent.
 * Screens read their input from static TempData fields, so a test fills those before launching.
 * The backend builds each poster's url with a cid, movie or producer filter, and its template-list
 * call applies that filter, which gives the counts asserted here.
 */
package com.bravelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelix.AppTest;
import com.bravelix.R;
import com.bravelix.Ui;
import com.bravelix.adapter.RecommendTemplateListAdapter;
import com.bravelix.data.HomePageActivityData;
import com.bravelix.data.TempData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.data.TemplateSonCategoryData;
import com.bravelix.util.Util;
import com.bravelix.view.ChildViewPager;
import com.bravelix.view.MainRecommendView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

public class PosterTest extends AppTest {

	/**
	 * The adapter stays null until the screen's first page arrives, so callers poll it with
	 * Ui.until before reading counts.
	 */
	static RecommendTemplateListAdapter templates(TemplateListActivity screen) {
		return screen.recommend_template_list_adapter;
	}

	/** Opens home and taps the poster at index where its carousel shows; returns the screen it starts. */
	Intent tapPoster(int index) {
		// Set before launch so the home screen starts as this user.
		uid = "poster-user";
		MainActivity home = launch(MainActivity.class);
		// The recommend list is filled after an asynchronous load, so looking for its pager any
		// earlier would find nothing.
		Ui.until(() -> HomeTest.list(home, RecommendTemplateListAdapter.class) != null);
		// The predicate accepts any pager, so the first ChildViewPager in the list is the one
		// taken.
		ChildViewPager posters = find(HomeTest.list(home, RecommendTemplateListAdapter.class), ChildViewPager.class, p -> true);
		// A tap reads the static carousel, which the home screen that got its posters last has set: home
		// screens of earlier tests still answer on this looper, so point it back at this one's, as on a
		// phone with one home. Nothing runs the looper (or the carousel's own moves) until the tap is done.
		MainRecommendView.view_pager_activity = posters;
		// Without smooth scrolling the page changes at once, with no animation left waiting on the
		// looper.
		posters.setCurrentItem(index, false);
		Ui.tapWhereShown(posters);
		// Null if the tap started nothing, in which case callers fail on getComponent.
		return shadowOf(home).getNextStartedActivity();
	}

	/** The poster's list shows just its templates, fetched once and then from the cache. */
	void assertPosterList(int poster, Predicate<TemplateInfoData> own, int count) {
		Intent intent = tapPoster(poster);
		assertEquals(TemplateListActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen starts its fetch here.
		TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class, intent).setup().get();
		Ui.until(() -> templates(list) != null);
		assertEquals(count, templates(list).getCount());
		// Every row must pass the poster's filter, so a list holding extra templates fails here
		// even when its count is right.
		assertTrue(templates(list).template_info_list.stream().allMatch(own));

		// A second screen is built from the same intent and checked with no wait: its adapter must
		// already be set once setup returns, which only a cached answer gives.
		TemplateListActivity again = Robolectric.buildActivity(TemplateListActivity.class, intent).setup().get();
		assertNotNull(templates(again));
		assertEquals(count, templates(again).getCount());
	}

	@Test
	public void postersOpenTheWheelOrTheirOwnTemplateLists() {
		// Poster 0 opens the wheel rather than a list.
		assertEquals(RoundCircleTemplateActivity.class.getName(), tapPoster(0).getComponent().getClassName());
		// Posters 1 to 3 cover the three filters the backend can put in a poster's url: type id,
		// movie and producer.
		assertPosterList(1, t -> t.template_type_id.equals("140"), 2);
		assertPosterList(2, t -> t.movie.equals("星际"), 1);
		assertPosterList(3, t -> t.producer.equals("江湖影业"), 3);
	}

	@Test
	public void cachedTemplateLookupWithNoKeyFindsNone() {
		// With all three keys null, the lookup must return an empty list rather than every cached
		// template.
		assertTrue(Util.da.fetchAllTemplateDataByMovieNameOrTemplateID(null, null, null).isEmpty());
	}

	@Test
	public void categoryListPagesOnScrollingToTheEnd() {
		// The list screen reads its category from this static field, so it is set before launch;
		// the type name becomes the title checked below.
		TemplateSonCategoryData category = new TemplateSonCategoryData();
		category.template_type_id = "130";
		category.type_name = "动画";
		TempData.template_son_category_data_temp = category;
		TemplateListActivity screen = launch(TemplateListActivity.class);
		assertEquals("动画", ((TextView) screen.findViewById(R.id.textView6)).getText().toString());
		Ui.until(() -> templates(screen) != null);
		// The first page holds 20 rows, although the category has more.
		assertEquals(20, templates(screen).getCount());

		ListView list = (ListView) screen.findViewById(R.id.listView1);
		HomeTest.rowScrolledBackToShowsItsPictureAgain(templates(screen), list);
		// a page that fails to come is asked for again on the next scroll to the end
		serverUnreachable(() -> {
			// Row 19 is the last row of the first page, so selecting it asks for page 2, which
			// fails while the server is unreachable.
			list.setSelection(19);
			Ui.until(() -> screen.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		});
		// Leaving row 19 and coming back reaches the end anew, and that retries the failed page.
		list.setSelection(0);
		Ui.idle();
		list.setSelection(19);
		// 22 rows: the 20 of page 1 plus the 2 that make up page 2.
		Ui.until(() -> templates(screen).getCount() == 22);
		// Row 21 is now the last row and there is no page 3, so the screen reports that the list
		// has been read to the end.
		list.setSelection(21);
		Ui.until(() -> screen.getString(R.string.already_read_last).equals(ShadowToast.getTextOfLatestToast()));

		// Clicking row 21 stores its template in TempData and opens the detail screen; the backend
		// names series templates with their number appended, so the 22nd one ends in 22.
		list.performItemClick(null, 21, 0);
		assertEquals(TemplateAndWorkDetailActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("动画短片22", TempData.template_info_data_temp.template_name);
	}

	@Test
	public void wheelWithoutItsPosterOrWithABadListStaysEmptyAndSaysSo() {
		// With only a category set, the wheel shows no header text.
		TempData.template_son_category_data_temp = new TemplateSonCategoryData();
		TempData.template_son_category_data_temp.type_name = "幸运之星";
		RoundCircleTemplateActivity without = launch(RoundCircleTemplateActivity.class);
		assertEquals(View.GONE, without.textview1.getVisibility());

		// The url names the update package, which the backend serves as placeholder bytes rather
		// than JSON, so the wheel cannot read a list from it.
		HomePageActivityData poster = new HomePageActivityData();
		poster.template_type_id = "998";
		poster.url = "/download/moviebook-4.4.apk";
		TempData.home_page_activity_data = poster;
		RoundCircleTemplateActivity wheel = launch(RoundCircleTemplateActivity.class);
		Ui.until(() -> wheel.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		// The failed load must also close and clear the shared progress dialog.
		assertEquals(null, Util.progress_dialog);
		assertEquals(View.GONE, wheel.textview1.getVisibility());
	}

	@Test
	public void wheelSpinsToOneOfItsSixTemplatesAndOffersIt() {
		Intent intent = tapPoster(0);
		RoundCircleTemplateActivity wheel = Robolectric.buildActivity(RoundCircleTemplateActivity.class, intent).setup().get();
		// The header becomes visible once the wheel's templates have loaded.
		Ui.until(() -> wheel.textview1.getVisibility() == View.VISIBLE);
		// Seven templates are loaded, yet the index checked below stays under 6: the spin lands
		// only on the first six.
		assertEquals(7, wheel.template_info_list.size());
		assertEquals(View.VISIBLE, wheel.textview6.getVisibility());
		assertEquals("幸运之星\n好运", wheel.textview1.getText().toString());

		// Tapping the round image starts the spin; seven seconds of main-looper time let it stop
		// and show its dialog.
		Ui.tap(wheel.imageview_round);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TemplateInfoData won = wheel.template_info_list.get(wheel.now_index);
		assertTrue(wheel.now_index < 6);
		assertTrue(shadowOf(dialog).getMessage().toString().contains(won.template_name));
		// The negative button takes the offered template: it opens the detail screen with the won
		// template stored in TempData.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Ui.idle();
		assertEquals(TemplateAndWorkDetailActivity.class.getName(),
				shadowOf(wheel).getNextStartedActivity().getComponent().getClassName());
		assertEquals(won.template_id, TempData.template_info_data_temp.template_id);
	}
}
