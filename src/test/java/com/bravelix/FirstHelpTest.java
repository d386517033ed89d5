/*
 * Checks the intro pager. It must have three pages and hide the enter text on the first page, and
 * tapping that text on the last page must open MainActivity and finish the intro.
 */
package com.bravelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bravelix.activity.FirstHelpActivity;
import com.bravelix.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstHelpTest extends AppTest {

	@Test
	public void lastPageButtonOpensHome() {
		FirstHelpActivity activity = Robolectric.buildActivity(FirstHelpActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());

		TextView first = (TextView) pager.getChildAt(0).findViewById(R.id.textView1);
		assertEquals(View.INVISIBLE, first.getVisibility());
		pager.setCurrentItem(2, false);
		// Idling lets the pager lay out after the jump; every child page is then searched for the
		// visible enter text rather than picking one by index.
		shadowOf(Looper.getMainLooper()).idle();
		TextView enter = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.textView1);
			if (text.getVisibility() == View.VISIBLE) {
				enter = text;
			}
		}
		Ui.tap(enter);

		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
