/*
 * Starts a real Xvnc server on a free display and port for the whole class and paints its root
 * window a known colour. The app is then driven as a user would drive it: a saved host row is
 * tapped and the resulting VncCanvasActivity is built. The tests poll the main looper while the
 * session delivers frames or an error dialog. The static port and display are set by startXvnc and
 * read by connect and paint, so those run only after it. Each test restores the root colour so the
 * next one starts from #3366CC.
 */
package com.calvaria.vnc.androidVNC;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvaria.vnc.R;
import com.calvaria.vnc.SavedHostsActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;

/** Runs against Debian's Xvnc, started here on a free display with a password, 160x120 in #3366CC. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VncCanvasActivityTest {

	/**
	 * Kept so that stopXvnc can end the server after all tests.
	 */
	private static Process xvnc;
	private static int port;
	/**
	 * The search starts at display 40 and moves up past any display that already has a lock file
	 * in /tmp.
	 */
	private static int display = 40;

	@BeforeClass
	public static void startXvnc() throws Exception {
		// Binding port 0 makes the system pick a free port, which is then released so that Xvnc
		// can bind it.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		while (new File("/tmp/.X" + display + "-lock").exists())
			display++;
		File passwordFile = File.createTempFile("vncpasswd", null);
		passwordFile.deleteOnExit();
		// With -f, vncpasswd reads the password from stdin and writes the password file to stdout,
		// which is redirected into the temp file. waitFor makes sure the file is complete before
		// Xvnc reads it.
		Process vncpasswd = new ProcessBuilder("vncpasswd", "-f").redirectOutput(passwordFile).start();
		vncpasswd.getOutputStream().write("secret\nsecret\n".getBytes());
		vncpasswd.getOutputStream().close();
		vncpasswd.waitFor();
		xvnc = new ProcessBuilder("Xvnc", ":" + display, "-rfbport", Integer.toString(port), "-localhost",
				"-SecurityTypes", "VncAuth", "-PasswordFile", passwordFile.getPath(), "-geometry", "160x120")
				.redirectErrorStream(true).redirectOutput(new File("target/xvnc.log")).start();
		// xsetroot succeeds only once the display accepts connections. Polling it every 100 ms, up
		// to 100 tries or about 10 s, both waits for start-up and sets the first colour.
		for (int i = 0; i < 100; i++) {
			if (paint("#3366CC"))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("Xvnc did not start");
	}

	private static boolean paint(String colour) throws Exception {
		return new ProcessBuilder("xsetroot", "-display", ":" + display, "-solid", colour).start().waitFor() == 0;
	}

	/** Runs the main looper until the canvas shows this colour in the middle, for up to 15 s. */
	private static Bitmap awaitScreen(ImageView canvas, int colour) throws InterruptedException {
		Bitmap screen = null;
		// Stops at the first bitmap whose centre pixel, (80, 60) on a 160x120 screen, has the
		// colour. After 150 rounds it returns the last bitmap, which may be null or another
		// colour, and the caller's asserts report that.
		for (int i = 0; i < 150 && (screen == null || screen.getPixel(80, 60) != colour); i++) {
			waitABit();
			// The canvas has no drawable until the first frame arrives.
			if (canvas.getDrawable() != null)
				screen = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
		}
		return screen;
	}

	@AfterClass
	public static void stopXvnc() throws Exception {
		xvnc.destroy();
		xvnc.waitFor();
	}

	/** Saves the host and taps its row in saved hosts, as the app does. */
	private static ActivityController<VncCanvasActivity> connect(String password) {
		ConnectionBean host = new ConnectionBean();
		host.setNickname("xvnc");
		host.setAddress("127.0.0.1");
		host.setPort(port);
		host.setPassword(password);
		// The host is inserted into the app's database before the list is built, so that row 0 of
		// the saved hosts list is this host.
		host.Gen_insert(new VncDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase());
		SavedHostsActivity hosts = Robolectric.setupActivity(SavedHostsActivity.class);
		ListView list = (ListView) hosts.findViewById(R.id.savedhost_list);
		// The row view is built from the adapter and clicked directly. This runs the row's click
		// handler, whose started activity is read on the next line.
		list.getAdapter().getView(0, null, list).performClick();
		Intent intent = shadowOf(hosts).getNextStartedActivity();
		return Robolectric.buildActivity(VncCanvasActivity.class, intent).setup();
	}

	private static void waitABit() throws InterruptedException {
		// idle runs only what is queued on the main looper now, and the sleep gives the session's
		// other threads time to post more.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
	}

	@Test
	public void showsTheRemoteScreen() throws Exception {
		ActivityController<VncCanvasActivity> session = connect("secret");
		ImageView canvas = (ImageView) session.get().findViewById(R.id.vnc_canvas);
		try {
			// 0xFF3366CC is #3366CC with full alpha, which is the form getPixel returns.
			Bitmap screen = awaitScreen(canvas, 0xFF3366CC);
			assertEquals(160, screen.getWidth());
			assertEquals(120, screen.getHeight());
			assertEquals(0xFF3366CC, screen.getPixel(0, 0));
			assertEquals(0xFF3366CC, screen.getPixel(159, 119));

			// A change on the server reaches the open session.
			paint("#CC3300");
			assertEquals(0xFFCC3300, awaitScreen(canvas, 0xFFCC3300).getPixel(159, 119));
		} finally {
			// Destroying the session and repainting the root in finally leaves the server as the
			// next test expects, even when an assert fails.
			session.destroy();
			paint("#3366CC");
		}
	}

	@Test
	public void wrongPasswordShowsServerReason() throws Exception {
		ActivityController<VncCanvasActivity> session = connect("wrong");
		// Polls for up to 150 rounds of about 100 ms each for any alert dialog. If none comes,
		// message stays null and the shadow lookup below fails the test.
		for (int i = 0; i < 150 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
			waitABit();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		session.destroy();
		// The expected text is the reason the server gives for a VncAuth failure.
		assertEquals("Authentication failure", shadowOf(message).getMessage().toString());
	}
}
