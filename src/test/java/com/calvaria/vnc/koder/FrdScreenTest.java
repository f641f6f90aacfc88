/*
 * Exercises the FRD receiving path. ObjectReceiver reads packets from a stream, keeps any
 * incomplete tail in the static endOfPreviousData, and draws JPEG updates into the static
 * ScreenReceiverActivity.bitmap. Packets come from FrdHost's builders, either over a real socket
 * through AndroidFRD and ScreenReceiverActivity, or fed straight to useStream in chosen pieces.
 * Because that state is static and shared by all tests, clearScreen resets both before each one.
 */
package com.calvaria.vnc.koder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;

import com.calvaria.vnc.AndroidFRD;
import com.calvaria.vnc.R;
import com.calvaria.vnc.ScreenReceiverActivity;
import com.calvaria.vnc.utills.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import standin.FrdHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrdScreenTest {

	@Before
	public void clearScreen() {
		ScreenReceiverActivity.bitmap = null;
		// A fresh buffer drops any tail a previous test left half-read, which would otherwise be
		// joined to this test's first read.
		ObjectReceiver.endOfPreviousData = new NSMutableData();
	}

	/** A JPEG of the given size, its left part in one colour and the rest in another. */
	private static byte[] jpeg(int width, int height, int leftWidth, int left, int right) {
		// The picture is drawn in ARGB_8888 and saved at quality 100, but JPEG is still lossy, so
		// colours are checked with a tolerance.
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(right);
		Paint paint = new Paint();
		paint.setColor(left);
		new Canvas(picture).drawRect(0, 0, leftWidth, height, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private static void assertColour(int expected, int actual) {
		// Each channel may differ by up to 11 from the expected value, to allow for JPEG rounding,
		// and alpha is not compared. The failure message is the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	/**
	 * Each array becomes its own stream, as if it were one socket read, so a single packet can be
	 * split across two calls.
	 */
	private static void receive(byte[]... reads) throws IOException {
		for (byte[] read : reads)
			ObjectReceiver.useStream(new DataInputStream(new ByteArrayInputStream(read)));
	}

	private static byte[] join(byte[] first, byte[] second) {
		byte[] joined = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, joined, first.length, second.length);
		return joined;
	}

	@Test
	public void hostEnteredInAndroidFrdShowsTheHostScreen() throws Exception {
		// Only the address is entered in the form, so the app reaches this host only if it
		// connects on port 5555.
		FrdHost host = new FrdHost(5555, jpeg(64, 48, 32, Color.RED, Color.BLUE), 64, 48);
		AndroidFRD frd = Robolectric.setupActivity(AndroidFRD.class);
		((EditText) frd.findViewById(R.id.frd_editText_host)).setText("127.0.0.1");
		frd.findViewById(R.id.button_connect).performClick();
		Intent next = shadowOf(frd).getNextStartedActivity();
		assertEquals(ScreenReceiverActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(ScreenReceiverActivity.class, next).setup();
		// Allows up to 150 rounds of idle plus 100 ms, about 15 s, for the receiver thread to set
		// the bitmap.
		for (int i = 0; i < 150 && ScreenReceiverActivity.bitmap == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		Bitmap screen = ScreenReceiverActivity.bitmap;
		assertEquals(64, screen.getWidth());
		assertEquals(48, screen.getHeight());
		// Column 8 lies in the red left part, which covers columns 0 to 31, and column 56 lies in
		// the blue part.
		assertColour(Color.RED, screen.getPixel(8, 24));
		assertColour(Color.BLUE, screen.getPixel(56, 24));

		host.close();
		// Closing the host's sockets gives the receiver end of stream, and its thread must then
		// finish within 5 s.
		ObjectReceiver.dataFetcher.join(5000);
		assertFalse("the receiver ends when the host closes the connection", ObjectReceiver.dataFetcher.isAlive());
	}

	@Test
	public void connectionResetByTheHostEndsTheReceiver() throws Exception {
		// Utils.host_ip and host_port are pointed at this ephemeral port and restored in finally,
		// so other tests keep their values.
		ServerSocket host = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String ip = Utils.host_ip;
		int port = Utils.host_port;
		Utils.host_ip = "127.0.0.1";
		Utils.host_port = host.getLocalPort();
		try {
			Thread receiver = new Thread(new Runnable() {
				public void run() {
					ObjectReceiver.funObjectReceiver();
				}
			});
			receiver.start();
			Socket client = host.accept();
			// Waits for the 8 bytes the receiver sends first, so the reset comes only after the
			// connection is in use.
			new DataInputStream(client.getInputStream()).readFully(new byte[8]);
			// Turning linger on with a timeout of 0 makes close send a TCP reset instead of a
			// normal close. The receiver's read then fails with an exception rather than seeing
			// end of stream.
			client.setSoLinger(true, 0);
			client.close();
			receiver.join(5000);
			assertFalse(receiver.isAlive());
		} finally {
			host.close();
			Utils.host_ip = ip;
			Utils.host_port = port;
		}
	}

	@Test
	public void packetSplitOverTwoReadsIsRebuiltAndUpdatesBuildOneScreen() throws Exception {
		// Two 20x30 updates side by side fill a 40x30 screen.
		byte[] left = FrdHost.updatePacket(0, 0, 20, 30, jpeg(20, 30, 20, Color.RED, Color.RED));
		byte[] right = FrdHost.updatePacket(20, 0, 20, 30, jpeg(20, 30, 20, Color.GREEN, Color.GREEN));
		byte[] stream = join(join(FrdHost.resolutionPacket(40, 30), left), right);
		// The cut falls in the middle of the second update. The first read holds the resolution
		// packet, the whole left update and half of the right one.
		int cut = stream.length - right.length / 2;

		receive(Arrays.copyOf(stream, cut));
		Bitmap screen = ScreenReceiverActivity.bitmap;
		assertEquals(40, screen.getWidth());
		assertColour(Color.RED, screen.getPixel(5, 15));
		// The right half is still untouched: the new bitmap is transparent, and the half packet
		// has not been drawn.
		assertEquals(Color.TRANSPARENT, screen.getPixel(35, 15));

		receive(Arrays.copyOfRange(stream, cut, stream.length));
		// The second read completes the kept tail, and that update is drawn into the same bitmap
		// rather than a new one.
		assertSame(screen, ScreenReceiverActivity.bitmap);
		assertColour(Color.RED, screen.getPixel(5, 15));
		assertColour(Color.GREEN, screen.getPixel(35, 15));
	}

	@Test
	public void sizeAndUpdateRectAreReadLowByteFirst() throws Exception {
		// The 166-byte packet stores 1280 as 0x00 0x05 at byte 161 and 720 as 0xD0 0x02 at byte
		// 163. Reading the high byte first would give 5 and 53250 instead.
		Size size = ObjectReceiver.getResolution(new NSData(FrdHost.resolutionPacket(1280, 720), 0, 166));
		assertEquals(1280, size.width);
		assertEquals(720, size.height);

		// 258 is 0x0102 and 513 is 0x0201, so swapped byte order would exchange them. 300 (0x012C)
		// and 2 catch a swap in the origin the same way.
		byte[] update = FrdHost.updatePacket(300, 2, 258, 513, jpeg(4, 4, 4, Color.RED, Color.RED));
		Rect rect = ObjectReceiver.getUpdateRect(new NSData(update, 0, update.length));
		assertEquals(300, rect.origin.x);
		assertEquals(2, rect.origin.y);
		assertEquals(258, rect.size.width);
		assertEquals(513, rect.size.height);
	}

	@Test
	public void truncatedJpegIsRefusedAndChangesNothing() throws Exception {
		byte[] whole = jpeg(20, 30, 20, Color.RED, Color.RED);
		// Dropping the last 40 bytes removes the JPEG's end-of-image marker along with part of the
		// data.
		byte[] truncated = Arrays.copyOf(whole, whole.length - 40);
		assertTrue(ObjectReceiver.isJPEGValid(new NSData(whole, 0, whole.length)));
		assertFalse(ObjectReceiver.isJPEGValid(new NSData(truncated, 0, truncated.length)));

		// A resolution packet comes first, but with its only update invalid no bitmap is set.
		receive(join(FrdHost.resolutionPacket(20, 30), FrdHost.updatePacket(0, 0, 20, 30, truncated)));
		assertNull(ScreenReceiverActivity.bitmap);
	}
}
