/*
 * One shared instance merges packets one call at a time. Each valid JPEG is decoded and drawn at
 * its rect's origin onto a bitmap of ObjectReceiver's canvas size. That bitmap is then published
 * for ScreenReceiverActivity.
 */
package com.calvaria.vnc.koder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.calvaria.vnc.ScreenReceiverActivity;

/**
 * Merges each update's JPEG at its rectangle into one screen-sized bitmap, published as
 * ScreenReceiverActivity.bitmap.
 */
public class ImagesCombine {
	private static final ImagesCombine imagesCombine = new ImagesCombine();
	private Bitmap screen;

	public static ImagesCombine getImagesCombine() {
		return imagesCombine;
	}

	public synchronized void BuildImgs(ImagePacket imagePacket) {
		// Copies the JPEG bytes into an NSData for the validity check.
		NSData jpeg = new NSData(imagePacket.jpeg, 0, imagePacket.jpeg.length);
		if (!ObjectReceiver.isJPEGValid(jpeg))
			return;
		Bitmap update = BitmapFactory.decodeByteArray(jpeg.bytes, 0, jpeg.length());
		if (update == null)
			return;
		// A new resolution starts a new screen.
		if (screen == null || screen.getWidth() != ObjectReceiver.CANVAS_WIDTH
				|| screen.getHeight() != ObjectReceiver.CANVAS_HEIGHT)
			screen = Bitmap.createBitmap(ObjectReceiver.CANVAS_WIDTH, ObjectReceiver.CANVAS_HEIGHT, Bitmap.Config.ARGB_8888);
		new Canvas(screen).drawBitmap(update, imagePacket.rect.origin.x, imagePacket.rect.origin.y, null);
		ScreenReceiverActivity.bitmap = screen;
	}
}
