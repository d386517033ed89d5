/*
 * Checks the home screen: the recommended templates with their poster carousel, the category page,
 * the public works square, leaving with back, and the cache purge at start. Lists are found by the
 * type of their adapter under mrv.my_layout, with header wrappers removed first. showPage switches
 * pages only after the template list exists. Clicks are checked by the intent home starts next and
 * by the TempData fields it sets. The back test replaces the JVM security manager so that a
 * process exit surfaces as a catchable exception, and it puts the old manager back afterwards.
 */
package com.bravelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bravelix.AppTest;
import com.bravelix.Backend;
import com.bravelix.R;
import com.bravelix.Ui;
import com.bravelix.adapter.CategoryListAdapter;
import com.bravelix.adapter.RecommendTemplateListAdapter;
import com.bravelix.adapter.RecommendWorksListAdapter;
import com.bravelix.data.PropertyData;
import com.bravelix.data.TempData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.data.WorksInfoData;
import com.bravelix.util.UrlUtil;
import com.bravelix.util.Util;
import com.bravelix.view.ChildViewPager;
import com.bravelix.view.MainRecommendView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;

public class HomeTest extends AppTest {

	static ListAdapter unwrap(ListAdapter adapter) {
		// A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so
		// the inner adapter is returned and type checks see the one the screen set.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static ListView list(MainActivity home, Class<?> adapter) {
		// Returns the ListView under mrv.my_layout whose unwrapped adapter is an instance of the
		// given class. Callers wait until the result is not null, because lists only get their
		// adapters after loading.
		return find(home.mrv.my_layout, ListView.class, l -> l.getAdapter() != null && adapter.isInstance(unwrap(l.getAdapter())));
	}

	/**
	 * Swipes the home pager to a page once the recommended templates have loaded (the pages share one
	 * request slot), as the title taps do, and lets it settle.
	 */
	void showPage(MainActivity home, int page) {
		Ui.until(() -> list(home, RecommendTemplateListAdapter.class) != null);
		home.mrv.view_pager.setCurrentItem(page, false);
		// With smooth scrolling off no swipe takes place, so the idle state is reported directly
		// to run what home does once a page settles.
		home.mrv.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
	}

	static Intent next(MainActivity home) {
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void recommendedTemplatesWithPosterCarouselOpenTheirDetail() {
		uid = "home-user";
		MainActivity home = launch(MainActivity.class);
		Ui.until(() -> list(home, RecommendTemplateListAdapter.class) != null);
		ListView templates = list(home, RecommendTemplateListAdapter.class);
		RecommendTemplateListAdapter adapter = (RecommendTemplateListAdapter) unwrap(templates.getAdapter());
		// Five templates are loaded, and the same five are stored for type 360, page 1.
		assertEquals(5, adapter.getCount());
		assertEquals("英雄归来", adapter.template_info_list.get(0).template_name);
		assertEquals(5, Util.da.fetchAllTemplateData("360", 1).size());
		// The carousel is checked only after at least one poster bitmap has arrived.
		Ui.until(() -> adapter.bitmap.bitmap_array.stream().anyMatch(b -> b != null));

		ChildViewPager posters = find(templates, ChildViewPager.class, p -> true);
		// There are four posters, each with one dot. The carousel advances by itself to item 1,
		// after which dot 1 shows point_select and dot 0 shows point_no_select.
		assertEquals(4, posters.getAdapter().getCount());
		assertTrue("the carousel shows", posters.isShown() && posters.getHeight() > 0);
		LinearLayout dots = (LinearLayout) ((View) posters.getParent()).findViewById(R.id.linearlayout);
		assertEquals(4, dots.getChildCount());
		Ui.until(() -> posters.getCurrentItem() == 1);
		assertEquals(R.drawable.point_select, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.point_no_select, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// Position 1 opens the first template, 3601. to_index is 1 here, against 3 for a square
		// work.
		templates.performItemClick(null, 1, 0);
		assertEquals(TemplateAndWorkDetailActivity.class.getName(), next(home).getComponent().getClassName());
		assertEquals(1, TempData.to_index);
		assertEquals("3601", TempData.template_info_data_temp.template_id);
	}

	@Test
	public void categoriesOfferChildrenOrOpenTheirList() {
		uid = "home-user";
		MainActivity home = launch(MainActivity.class);
		showPage(home, 0);
		// The wait covers the rows too, because the clicks below pass a row view.
		Ui.until(() -> list(home, CategoryListAdapter.class) != null && list(home, CategoryListAdapter.class).getChildCount() > 0);
		ListView categories = list(home, CategoryListAdapter.class);
		assertEquals(4, categories.getAdapter().getCount());

		// 经典 has two children: they are offered in the menu, first visit included
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		// The two children are held in temp_son_category, and no screen starts until menu item 1
		// is picked, which opens the list for child 1102.
		assertEquals(2, MainRecommendView.temp_son_category.size());
		assertNull(next(home));
		home.onContextItemSelected(new RoboMenuItem(1));
		assertEquals(TemplateListActivity.class.getName(), next(home).getComponent().getClassName());
		assertEquals("1102", TempData.template_son_category_data_temp.template_type_id);

		// 动画 has none: it opens its template list
		categories.performItemClick(categories.getChildAt(2), 2, 0);
		assertEquals(TemplateListActivity.class.getName(), next(home).getComponent().getClassName());
		assertEquals("130", TempData.template_son_category_data_temp.template_type_id);
	}

	/** Scrolls past a dozen rows, which releases the pictures held, and back to the first. */
	static void rowScrolledBackToShowsItsPictureAgain(ListAdapter adapter, ListView list) {
		// Each row is built with a null convertView, and i runs from 1 to 11, so twelve rows are
		// built in all. Row 0 must still come back as the same view object, and its picture must
		// change from the mask_bg placeholder.
		View first = adapter.getView(0, null, list);
		for (int i = 1; i < 12; i++) {
			adapter.getView(i, null, list);
		}
		assertSame(first, adapter.getView(0, null, list));
		ImageView picture = (ImageView) first.findViewById(R.id.imageView1);
		Ui.until(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.mask_bg);
	}

	@Test
	public void squareListsPublicWorksThatOpenTheirDetail() throws Exception {
		// Eleven older works plus the public one make twelve public works, enough rows for the
		// scroll check. The private work is uploaded last.
		for (int i = 1; i <= 11; i++) {
			Backend.upload("square-user", "3603", "旧片" + i, "台词", false, false, 0);
		}
		Backend.upload("square-user", "3602", "公开片", "大家来看", false, false, 0);
		Backend.upload("square-user", "3602", "私密片", "只给自己", true, false, 0);
		uid = "home-user";
		MainActivity home = launch(MainActivity.class);
		showPage(home, 2);
		Ui.until(() -> list(home, RecommendWorksListAdapter.class) != null);
		ListView works = list(home, RecommendWorksListAdapter.class);
		ArrayList<WorksInfoData> shown = ((RecommendWorksListAdapter) works.getAdapter()).work_info_list;
		// The newest public work comes first, and the private one is never listed.
		assertEquals("公开片", shown.get(0).work_order_name);
		assertTrue(shown.stream().noneMatch(w -> w.work_order_name.equals("私密片")));
		rowScrolledBackToShowsItsPictureAgain(works.getAdapter(), works);

		works.performItemClick(null, 0, 0);
		assertEquals(TemplateAndWorkDetailActivity.class.getName(), next(home).getComponent().getClassName());
		assertEquals(3, TempData.to_index);
		assertEquals("公开片", TempData.works_info_data_temp.work_order_name);
	}

	/**
	 * Carries the status of a process exit out of checkExit as an exception, so the test can catch
	 * it instead of the JVM ending.
	 */
	static class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	@Test
	public void backWarnsOnceThenClosesTheDatabaseAndEndsTheProcess() {
		MainActivity home = launch(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(home.getString(R.string.exit_warnning), ShadowToast.getTextOfLatestToast());

		SecurityManager system = System.getSecurityManager();
		// checkPermission is left empty so every other check passes, including restoring the old
		// manager in finally; only exits throw.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			// The second back press within the test ends the process with status 0.
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the process goes on");
		} catch (Exit exit) {
			assertEquals(0, exit.status);
		} finally {
			System.setSecurityManager(system);
		}
		try {
			// With the database closed the fetch throws IllegalStateException; any result at all
			// fails the test.
			Util.da.fetchAllTemplateData("360", 1);
			fail("the database is still open");
		} catch (IllegalStateException closed) {
		}
	}

	@Test
	public void homeStartDropsCachesOlderThanTheirUpdateDelays() {
		// At age 0 both caches are kept; one minute past update_delay_time both are dropped.
		assertTrue(cacheKeptAtHomeStart(0));
		assertTrue(!cacheKeptAtHomeStart(UrlUtil.update_delay_time + 60000));
	}

	/** Caches a template and a square work of the given age, starts home and tells whether they stayed. */
	boolean cacheKeptAtHomeStart(long age) {
		TemplateInfoData template = new TemplateInfoData();
		template.template_id = "9991";
		template.template_type_id = "999";
		ArrayList<TemplateInfoData> templates = new ArrayList<TemplateInfoData>();
		templates.add(template);
		Util.da.insertTemplateInfoData(templates, 1);
		WorksInfoData work = new WorksInfoData();
		work.work_order_id = "9991";
		ArrayList<WorksInfoData> works = new ArrayList<WorksInfoData>();
		works.add(work);
		Util.da.insertWorksInfoData(works, 0, 1);
		ActivityController<MainActivity> controller = build(MainActivity.class);
		// Both update times are set before create, because home reads them while it is created;
		// with age A they read the current time less A.
		PropertyData.setUpdateTime(controller.get(), System.currentTimeMillis() - age);
		PropertyData.setRecommendWorksUpdateTime(controller.get(), System.currentTimeMillis() - age);
		controller.create();
		boolean templates_kept = Util.da.fetchAllTemplateData("999", 1).size() == 1;
		boolean works_kept = Util.da.fetchAllWorksData(0, 1).stream().anyMatch(w -> w.work_order_id.equals("9991"));
		// Templates and works must be kept or dropped together, so one boolean answers for both.
		assertEquals(templates_kept, works_kept);
		return templates_kept;
	}
}
