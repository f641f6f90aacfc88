/*
 * Shows a screen image that ImagesCombine writes into the static bitmap, repainting it on a fixed
 * 100 ms timer rather than when it changes.
 */
package com.calvaria.vnc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.calvaria.vnc.koder.ObjectReceiver;

/**
 * Shows the FRD host's screen: ObjectReceiver.dataFetcher receives the updates, ImagesCombine
 * merges them into bitmap, and the view redraws it while the screen is open.
 */
public class ScreenReceiverActivity extends Activity {

	public static Bitmap bitmap;

	private static final int REDRAW_INTERVAL = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ScreenView(this));
		// The receiver is one static thread for the whole app, and a thread starts only once.
		if (ObjectReceiver.dataFetcher.getState() == Thread.State.NEW)
			ObjectReceiver.dataFetcher.start();
	}

	static class ScreenView extends View {

		ScreenView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Read once, so one draw measures and paints the same bitmap even if it is replaced
			// meanwhile.
			Bitmap screen = bitmap;
			if (screen != null) {
				// Fits the whole image, keeps its shape and aligns it top-left: a 1920x1080 image
				// in a 1080x1920 view gives scale 0.5625 and a 1080x607 rectangle.
				float scale = Math.min((float) getWidth() / screen.getWidth(), (float) getHeight() / screen.getHeight());
				canvas.drawBitmap(screen, null, new Rect(0, 0, (int) (screen.getWidth() * scale), (int) (screen.getHeight() * scale)), null);
			}
			postInvalidateDelayed(REDRAW_INTERVAL);
		}
	}
}
