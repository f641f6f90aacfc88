/*
 * Robolectric tests of GetHostLinkActivity. They cover the do-not-show checkbox preference, the
 * already-installed and back buttons, and sending the download link to a LinkServer. Sending is
 * tried for valid and invalid emails, and once with a rotation mid-request. Tests that wait for a
 * reply poll the main looper through awaitAlert.
 */
package com.calvaria.vnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.LinkServer;

@RunWith(RobolectricTestRunner.class)
public class GetHostLinkActivityTest {

	/**
	 * JUnit builds a new test object per test, so each test starts with a fresh activity.
	 */
	private final GetHostLinkActivity activity = Robolectric.setupActivity(GetHostLinkActivity.class);

	@Test
	public void checkboxStoresPreference() {
		activity.findViewById(R.id.gethostlink_show_checkBox).performClick();
		// The differing defaults here and below prove that the value was stored, not just absent.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("doNotShowHostLinkScreen", false));
		activity.findViewById(R.id.gethostlink_show_checkBox).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("doNotShowHostLinkScreen", true));
	}

	@Test
	public void alreadyInstalledOpensSavedHostsAndFinishesOnlyWhenChecked() {
		activity.findViewById(R.id.button_already_installed).performClick();
		// getNextStartedActivity takes the intent off the queue, so the second check sees the
		// second start.
		assertEquals(SavedHostsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.gethostlink_show_checkBox).performClick();
		activity.findViewById(R.id.button_already_installed).performClick();
		assertEquals(SavedHostsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksToExitAndYesFinishes() {
		activity.onBackPressed();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to exit the application ?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the Yes button posted before checking that the activity finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void validEmailReachesLinkServerAndReportsSent() throws Exception {
		// The server is stopped in finally, even when an assertion fails.
		LinkServer server = new LinkServer(80);
		try {
			((EditText) activity.findViewById(R.id.gethostlink_editText_email)).setText("user@example.com");
			activity.findViewById(R.id.button_sendme_link).performClick();
			AlertDialog answer = awaitAlert("Download link sent to user@example.com");
			// sentTo must hold exactly the one email the activity sent.
			assertEquals("[user@example.com]", server.sentTo.toString());
			answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Dismissing the answer opens the saved-hosts screen.
			assertEquals(SavedHostsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void answerShowsOnTheLiveScreenWhenTheScreenTurnsMidRequest() throws Exception {
		LinkServer server = new LinkServer(80);
		try {
			ActivityController<GetHostLinkActivity> controller = Robolectric.buildActivity(GetHostLinkActivity.class).setup();
			((EditText) controller.get().findViewById(R.id.gethostlink_editText_email)).setText("user@example.com");
			controller.get().findViewById(R.id.button_sendme_link).performClick();
			Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
			turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
			// Recreates the activity after the send was started.
			controller.configurationChange(turned);
			Context owner = awaitAlert("Download link sent to user@example.com").getContext();
			// Unwraps the dialog's context down to the Activity it was shown on.
			while (!(owner instanceof Activity))
				owner = ((ContextWrapper) owner).getBaseContext();
			// The alert must belong to the activity still alive after the change, not the
			// destroyed one.
			assertFalse(((Activity) owner).isDestroyed());
		} finally {
			server.stop();
		}
	}

	@Test
	public void invalidEmailIsRefusedAndNothingSent() throws Exception {
		LinkServer server = new LinkServer(80);
		try {
			((EditText) activity.findViewById(R.id.gethostlink_editText_email)).setText("not an address");
			activity.findViewById(R.id.button_sendme_link).performClick();
			awaitAlert("Please input valid email");
			// A refused email must never reach the server.
			assertTrue(server.sentTo.isEmpty());
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper until an alert with this message shows, for up to 15 s. */
	private static AlertDialog awaitAlert(String message) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			// Idles the main looper first so posted work can show the alert, then sleeps so
			// background work can progress.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only a showing dialog with exactly this message counts, so earlier alerts are
			// ignored.
			if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
					&& message.equals(shadowOf(dialog).getMessage().toString()))
				return dialog;
			Thread.sleep(100);
		}
		throw new AssertionError("no alert: " + message);
	}
}
