/*
 * Checks that MainActivity's FRD button starts AndroidFRD and its VNC button starts the androidVNC
 * add-host screen.
 */
package com.calvaria.vnc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.calvaria.vnc.androidVNC.androidVNC;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonsOpenFrdAndVncFlows() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.button_frd).performClick();
		// Each getNextStartedActivity call returns the next started intent in order, so the two
		// checks see the two clicks.
		assertEquals(AndroidFRD.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.button_vnc).performClick();
		assertEquals(androidVNC.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
