/*
 * Checks which screen the splash hands over to. With no stored preference it opens the host-link
 * screen, and with doNotShowHostLinkScreen set to true in the default shared preferences it opens
 * saved hosts. Each test builds the activity, then runSplash advances the main looper's clock and
 * returns the intent the splash started.
 */
package com.calvaria.vnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent runSplash(SplashActivity splash) {
		// Advances the paused main looper's clock by three seconds so that delayed posts due
		// within that time run. The assertion below fails if the splash has not finished by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void forwardsToLinkScreenWhenPreferenceAbsent() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(GetHostLinkActivity.class.getName(), runSplash(splash).getComponent().getClassName());
	}

	@Test
	public void forwardsToSavedHostsWhenLinkScreenSkipped() {
		// This is written before the activity is built, so it is already stored when the splash
		// runs. commit rather than apply writes it at once.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("doNotShowHostLinkScreen", true).commit();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(SavedHostsActivity.class.getName(), runSplash(splash).getComponent().getClassName());
	}
}
