/*
 * Resolves the launcher activity through the package manager and builds it with Robolectric, then
 * lets the main looper run for three seconds. If the activity is finishing by then, the activity
 * it started is built instead, and only that one hand-over is followed. The decor view of
 * whichever activity is showing is then drawn into a bitmap of its own size and saved as a PNG.
 * Native graphics mode is what makes the drawing yield real pixels.
 */
package com.calvaria.vnc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric is the app's host, and this does the host's part. It launches the
 * manifest's launcher activity named by -Dlaunch (SplashActivity by default, or MainActivity),
 * follows the splash to the screen it opens, prints that screen's activity and writes it to
 * target/start.png. Run it with: mvn -q test -Dtest=Start [-Dlaunch=MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String launch = System.getProperty("launch", "SplashActivity");
		Intent intent = null;
		// The query returns every launcher activity in the package, and the loop keeps the last
		// one whose class name ends in a dot plus the launch value. So MainActivity matches
		// com.calvaria.vnc.MainActivity but not a class named SomeMainActivity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.calvaria.vnc");
		for (ResolveInfo launcher : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0))
			if (launcher.activityInfo.name.endsWith("." + launch))
				intent = new Intent(main).setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// A name that matches no launcher entry, including an activity the manifest does not mark
		// as a launcher, stops the run here.
		if (intent == null)
			throw new IllegalArgumentException("no launcher activity " + launch);

		Activity activity = launch(intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The second activity is neither idled nor checked again, so it is pictured even if it too
		// finishes at once.
		if (activity.isFinishing())
			activity = launch(shadowOf(activity).getNextStartedActivity());
		System.out.println("Showing " + activity.getClass().getName());

		View screen = activity.getWindow().getDecorView();
		// The decor view has a size only after setup has laid it out. A width or height of zero
		// would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The relative path resolves against the working directory, so the target folder must
		// already exist there.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start.png");
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent's component gives the class name, so the class is loaded by name. It is built
		// with the intent so the activity sees its extras, and setup takes it through create,
		// start and resume and makes it visible.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
