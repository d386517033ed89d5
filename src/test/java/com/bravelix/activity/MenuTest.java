/*
 * Covers the screens behind home's options menu: feedback, version update and about. menu opens an
 * item on a fresh home for one user and returns the intent it starts, which each test builds into
 * its screen. submit resets the recorded toast before tapping, so a null result means no toast was
 * shown. Tests that change UrlUtil fields restore them in finally.
 */
package com.bravelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import backend.BackendServer;

import com.bravelix.AppTest;
import com.bravelix.R;
import com.bravelix.Ui;
import com.bravelix.util.UrlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MenuTest extends AppTest {

	/** Opens home's options menu item and returns the screen it starts. */
	Intent menu(int item) {
		uid = "menu-user";
		MainActivity home = launch(MainActivity.class);
		shadowOf(home).clickMenuItem(item);
		return nextScreen(home);
	}

	FeedBackAcitivity feedback() {
		// Menu item 2 is feedback, 3 is the version update and 4 is about.
		return Robolectric.buildActivity(FeedBackAcitivity.class, menu(2)).setup().get();
	}

	/** Types the feedback and contact and submits; returns the toast shown, if any. */
	static String submit(FeedBackAcitivity screen, String text, String contact) {
		ShadowToast.reset();
		screen.edittext_feedback.setText(text);
		screen.edittext_mail.setText(contact);
		Ui.tap(screen.textview_commit);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackNeedsTextAndAContactThenIsSentAndThanked() throws Exception {
		FeedBackAcitivity screen = feedback();
		// Empty text is refused first, and with text a five-digit contact fails the contact check.
		// Only a valid pair is sent, and the server keeps it with the user id and the text
		// followed by the contact.
		assertEquals(screen.getString(R.string.input_your_feedback_commit), submit(screen, "", "me@example.org"));
		assertEquals(screen.getString(R.string.input_your_feedback_mail_check), submit(screen, "很好用", "12345"));
		submit(screen, "很好用", "me@example.org");
		Ui.until(() -> screen.textview_success.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.edittext_feedback.getVisibility());
		String[] kept = BackendServer.start().feedback.get(BackendServer.start().feedback.size() - 1);
		assertEquals("menu-user", kept[0]);
		assertTrue(kept[1].startsWith("很好用") && kept[1].contains("me@example.org"));
	}

	@Test
	public void contactIsElevenCharactersOrHoldsAnAt() {
		FeedBackAcitivity screen = feedback();
		String refused = screen.getString(R.string.input_your_feedback_mail_check);
		// Ten digits and twelve digits are refused; exactly eleven passes with no toast and is
		// sent.
		assertEquals(refused, submit(screen, "意见", "1380013800"));
		assertEquals(refused, submit(screen, "意见", "138001380000"));
		assertEquals(null, submit(screen, "意见", "13800138000"));
		Ui.until(() -> screen.textview_success.getVisibility() == View.VISIBLE);
	}

	@Test
	public void feedbackWithTheServerUnreachableShowsTheNetworkToast() {
		FeedBackAcitivity screen = feedback();
		// The screen is open before the server goes away, so only the submit fails and the success
		// text stays hidden.
		serverUnreachable(() -> {
			submit(screen, "意见", "me@example.org");
			Ui.until(() -> screen.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals(View.GONE, screen.textview_success.getVisibility());
	}

	@Test
	public void olderVersionOffersTheUpdateWhichDownloadsAndOpensTheInstaller() {
		// The old file is removed so the length check sees only this download. The server offers
		// 4.4, and each label has its '#' replaced by a version.
		new File("/sdcard/moviebook/moviebook-4.4.apk").delete();
		VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class, menu(3)).setup().get();
		Ui.until(() -> screen.textview_new_version.getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.now_version).replace("#", UrlUtil.version), screen.textview_version_number.getText().toString());
		assertEquals(screen.getString(R.string.new_version).replace("#", "4.4"), screen.textview_new_version.getText().toString());
		assertEquals(View.VISIBLE, screen.textview_version_check.getVisibility());

		Ui.tap(screen.textview_version_check);
		Ui.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// 64 × 1024 = 65536 bytes must have been written for the installer.
		assertEquals(64 * 1024, new File("/sdcard/moviebook/moviebook-4.4.apk").length());
	}

	@Test
	public void updateWithTheServerUnreachableClosesItsProgressAndKeepsNoFile() {
		new File("/sdcard/moviebook/moviebook-4.4.apk").delete();
		VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class, menu(3)).setup().get();
		Ui.until(() -> screen.textview_version_check.getVisibility() == View.VISIBLE);
		// The dialog present before the tap is remembered, so the wait ends only once a newer
		// dialog has appeared and closed.
		Dialog before = ShadowDialog.getLatestDialog();
		serverUnreachable(() -> {
			Ui.tap(screen.textview_version_check);
			Ui.until(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		});
		assertFalse(new File("/sdcard/moviebook/moviebook-4.4.apk").exists());
	}

	@Test
	public void aVersionAnswerThatIsNoJsonShowsTheNetworkToast() {
		Intent intent = menu(3);
		String head = UrlUtil.data_head;
		// Pointing data_head at an installer address makes the version answer non-JSON, which must
		// give the net_error toast and keep the update button hidden.
		UrlUtil.data_head = "http://www.filmapp.example/download/moviebook-4.4.apk?";
		try {
			VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class, intent).setup().get();
			Ui.until(() -> screen.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, screen.textview_version_check.getVisibility());
		} finally {
			UrlUtil.data_head = head;
		}
	}

	@Test
	public void newestVersionSaysSoWithoutTheUpdateButton() {
		String version = UrlUtil.version;
		// A current version equal to the offered 4.4 makes the screen report the newest version
		// and hide the update button.
		UrlUtil.version = "4.4";
		try {
			VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class, menu(3)).setup().get();
			Ui.until(() -> screen.textview_new_version.getVisibility() == View.VISIBLE);
			assertEquals(screen.getString(R.string.now_is_new_version), screen.textview_new_version.getText().toString());
			assertEquals(View.GONE, screen.textview_version_check.getVisibility());
		} finally {
			UrlUtil.version = version;
		}
	}

	@Test
	public void aboutOpensAndBackClosesIt() {
		AboutMoviebookActivity about = Robolectric.buildActivity(AboutMoviebookActivity.class, menu(4)).setup().get();
		Ui.tap(about.imageview_back);
		assertTrue(about.isFinishing());
	}
}
