/*
 * Robolectric tests of the home screen's works tab: the empty state, newest-first paging with a
 * retry after a failed page, a work still being rendered, returning from the picture screen, and
 * deleting a work by long press. Each test uses its own user id, so the works it seeds through
 * Backend.upload are listed only for that test. The backend keeps works newest first and, at a
 * list call, reports a work finished (state "0") once its render delay has passed. worksTab
 * launches home as the given user and opens the works tab; list state is then read through mwv's
 * fields.
 */
package com.bravelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravelix.AppTest;
import com.bravelix.Backend;
import com.bravelix.R;
import com.bravelix.Ui;
import com.bravelix.data.TempData;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class WorksTest extends AppTest {

	/** Uploads works for the user, oldest first, rendered after the given delay. */
	void worksOnServer(String user, int count, long render_delay) throws Exception {
		// Works are uploaded from 1 to count, so the work numbered count is the newest, and
		// because the backend puts each new work first, it heads the list.
		for (int i = 1; i <= count; i++) {
			Backend.upload(user, "3604", "作品" + i, "台词" + i, false, false, render_delay);
		}
	}

	/** Drags the works to the last row and a little back and forth there, as a finger does. */
	static void scrollToTheEnd(MainActivity home) {
		// Row 19 is the last row of a 20-row page; stepping to 18 and back reaches the end a
		// second time, and Ui.idle after each step lets the list react before the next.
		for (int row : new int[] { 19, 18, 19 }) {
			home.mwv.listview_works.setSelection(row);
			Ui.idle();
		}
	}

	MainActivity worksTab(String user) {
		uid = user;
		MainActivity home = launch(MainActivity.class);
		// The third bottom button switches home to the works tab.
		Ui.tap(home.findViewById(R.id.imageView_bottom3));
		return home;
	}

	@Test
	public void newUserSeesTheEmptyStateWhoseShortcutOpensTheCamera() {
		MainActivity home = worksTab("works-new");
		View empty = home.mwv.my_layout.findViewById(R.id.linearlayout_hide);
		// The empty layout shows only after the user's empty list has loaded.
		Ui.until(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.mwv.my_layout.findViewById(R.id.framelayout_hide).getVisibility());
		// Only the touch-down is sent: the shortcut reacts to it alone, and the picture popup must
		// then be showing.
		Ui.send(empty.findViewById(R.id.textView1), MotionEvent.ACTION_DOWN);
		assertTrue(home.picture_get_popupwindow.isShowing());
	}

	@Test
	public void worksAreListedNewestFirstTwentyAPage() throws Exception {
		// 21 works, one more than a page holds.
		worksOnServer("works-many", 21, 0);
		MainActivity home = worksTab("works-many");
		Ui.until(() -> home.mwv.my_works_list_adapter != null);
		assertEquals(20, home.mwv.my_works_list_adapter.getCount());
		// Newest first: the last work uploaded heads the list.
		assertEquals("作品21", home.mwv.works_info_list.get(0).work_order_name);

		// a page that fails to come is asked for again on the next scroll to the end
		serverUnreachable(() -> {
			// The second page fails while the server is unreachable; the scroll to the end below
			// retries it.
			scrollToTheEnd(home);
			Ui.until(() -> home.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		});
		scrollToTheEnd(home);
		Ui.until(() -> home.mwv.my_works_list_adapter.getCount() == 21);
		// Row 20 holds the single work of page 2, which is the oldest.
		assertEquals("作品1", home.mwv.works_info_list.get(20).work_order_name);
		// Reaching row 20 with no page 3 brings the end-of-list toast.
		home.mwv.listview_works.setSelection(20);
		Ui.until(() -> home.getString(R.string.already_read_last).equals(ShadowToast.getTextOfLatestToast()));

		home.mwv.listview_works.performItemClick(null, 0, 0);
		assertEquals(TemplateAndWorkDetailActivity.class.getName(), nextScreen(home).getComponent().getClassName());
		// A click on a work sets to_index to 2 along with storing the work itself.
		assertEquals(2, TempData.to_index);
		assertEquals("作品21", TempData.works_info_data_temp.work_order_name);
	}

	@Test
	public void workBeingMadeCountsUpToRefreshWhichReloadsItFinished() throws Exception {
		// A 10-second render delay keeps the work unfinished while the progress text counts up.
		worksOnServer("works-making", 1, 10000);
		MainActivity home = worksTab("works-making");
		Ui.until(() -> home.mwv.listview_works.getChildCount() == 1);
		View row = home.mwv.listview_works.getChildAt(0);
		TextView progress = (TextView) row.findViewById(R.id.textView_progress);
		Ui.until(() -> progress.getText().toString().equals("8%"));
		// Clicking an unfinished work only shows a toast saying it is being made.
		home.mwv.listview_works.performItemClick(row, 0, 0);
		assertEquals(home.getString(R.string.is_making_now), ShadowToast.getTextOfLatestToast());

		// Once the count-up ends, the row offers refresh instead of a percentage.
		Ui.until(() -> progress.getText().toString().equals(home.getString(R.string.refresh)));
		// while another request runs, refresh waits
		TempData.is_now_refresh_works_list = true;
		// The reset makes sure the assertion below sees a toast from this click, not the identical
		// earlier one.
		ShadowToast.reset();
		home.mwv.listview_works.performItemClick(row, 0, 0);
		assertEquals(home.getString(R.string.is_making_now), ShadowToast.getTextOfLatestToast());
		TempData.is_now_refresh_works_list = false;

		// With the flag cleared, the click reloads the list; the server reports the work finished
		// once its 10 seconds have passed.
		home.mwv.listview_works.performItemClick(row, 0, 0);
		Ui.until(() -> home.mwv.works_info_list.get(0).state.equals("0"));
		// getView with no recycled view builds a fresh row from the reloaded data, which must
		// carry the finished state's green drawable.
		assertEquals(R.drawable.green_d, shadowOf(((android.widget.ImageView) home.mwv.listview_works.getAdapter()
				.getView(0, null, home.mwv.listview_works).findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backFromThePictureScreenHomeIsBuiltAgain() {
		uid = "works-back";
		// Built through a controller so the test can pause and resume the same activity later.
		ActivityController<MainActivity> home_screen = build(MainActivity.class);
		MainActivity home = home_screen.setup().get();
		Ui.tap(home.findViewById(R.id.imageView_bottom3));
		Ui.tap(home.findViewById(R.id.imageView_bottom2));
		// From the second tab's local album, home starts the picture screen.
		Ui.tap(home.local_album);
		assertEquals(PictureProcessActivityOther.class.getName(), nextScreen(home).getComponent().getClassName());
		// Pausing and resuming plays the return from that screen; afterwards linearlayout_1 must
		// again hold mrv's layout first.
		home_screen.pause().resume();
		assertSame(home.mrv.my_layout, home.linearlayout_1.getChildAt(0));
	}

	/** Long-presses the row and picks delete in the menu that opens. */
	void delete(MainActivity home, int position) {
		View row = home.mwv.listview_works.getChildAt(position);
		// Opening the row's context menu sets the TempData flag that marks it as the works' delete
		// menu.
		home.mwv.listview_works.showContextMenuForChild(row);
		assertTrue(TempData.is_context_item_is_delete_works);
		// The override supplies the row and position that the activity reads from the menu info,
		// as a real long-press would.
		home.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, position, 0);
			}
		});
	}

	@Test
	public void longPressDeletesTheWorkOnTheServerAndFromTheList() throws Exception {
		worksOnServer("works-delete", 2, 0);
		MainActivity home = worksTab("works-delete");
		Ui.until(() -> home.mwv.listview_works.getChildCount() == 2);
		String deleted = home.mwv.works_info_list.get(0).work_order_id;
		delete(home, 0);
		// The work leaves the local list at once; the server delete follows later, so it is polled
		// below.
		assertEquals(home.getString(R.string.delete_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, home.mwv.works_info_list.size());
		Ui.until(() -> {
			try {
				// This user's first page of 20 on the server must stop naming the deleted id.
				return !Backend.get("my-workorder-list?uid=works-delete&pa=1&paSize=20").contains("\"work_order_id\":\"" + deleted + "\"");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// With no active network, the delete below must fail before anything is sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Ui.until(() -> home.mwv.listview_works.getChildCount() == 1);
		delete(home, 0);
		assertEquals(home.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, home.mwv.works_info_list.size());
		// The server still lists the remaining work, so no delete request got through.
		assertFalse(Backend.get("my-workorder-list?uid=works-delete&pa=1&paSize=20").contains("\"templet_list\":[]"));
	}
}
