/*
 * Opens a socket on a background thread and runs the handshake in connect. It then loops in
 * processMessages, painting Raw rectangles into the screen bitmap shown by the ImageView. After
 * each full update it asks for another, so at most one update request is outstanding. onDestroy
 * closes the socket to end the loop, and the closed flag keeps that expected failure from showing
 * an error dialog.
 */
package com.calvaria.vnc.androidVNC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.calvaria.vnc.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A VNC session with the host given as ConnectionBean values under
 * "android.androidVNC.CONNECTION". It speaks RFB 3.8 with Raw encoding in 32-bit true colour, off
 * the main thread, and shows the remote screen in vnc_canvas.
 */
public class VncCanvasActivity extends Activity {

	private static final int SECURITY_NONE = 1;
	private static final int SECURITY_VNC_AUTH = 2;

	private ImageView vncCanvas;
	private Bitmap screen;
	private volatile Socket socket;
	private volatile boolean closed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canvas);
		vncCanvas = (ImageView) findViewById(R.id.vnc_canvas);
		final ConnectionBean connection = new ConnectionBean();
		connection.Gen_populate((ContentValues) getIntent().getParcelableExtra("android.androidVNC.CONNECTION"));
		new Thread(new Runnable() {
			public void run() {
				try {
					socket = new Socket(connection.getAddress(), connection.getPort());
					DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					connect(in, out, connection.getPassword());
					processMessages(in, out);
				} catch (Exception e) {
					// Any failure ends the session; only failures while the screen is still open
					// are shown.
					if (!closed)
						showMessage(e.getMessage());
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Set before closing, so the read that then fails on the closed socket is treated as a
		// normal end.
		closed = true;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		super.onDestroy();
	}

	/** Version, security, ClientInit and ServerInit; then the pixel format and encoding wanted. */
	private void connect(DataInputStream in, DataOutputStream out, String password) throws Exception {
		byte[] version = new byte[12];
		in.readFully(version);
		// Only the version prefix is checked, and the client always answers 3.8 whatever minor
		// version the server sent.
		if (!new String(version, "US-ASCII").startsWith("RFB 003."))
			throw new IOException("Not a VNC server");
		out.write("RFB 003.008\n".getBytes("US-ASCII"));

		int types = in.readUnsignedByte();
		// A count of 0 means the server refused the connection and sends its reason as a string.
		if (types == 0)
			throw new IOException(readString(in));
		int security = 0;
		for (int i = 0; i < types; i++) {
			int type = in.readUnsignedByte();
			// None wins over VNC Authentication in any order. Offered [2, 1], it picks 2 and then
			// replaces it with 1; offered [1, 2], it keeps 1. Other types are ignored.
			if (type == SECURITY_NONE || (type == SECURITY_VNC_AUTH && security != SECURITY_NONE))
				security = type;
		}
		if (security == 0)
			throw new IOException("No supported security type");
		out.writeByte(security);
		if (security == SECURITY_VNC_AUTH) {
			byte[] challenge = new byte[16];
			in.readFully(challenge);
			out.write(encryptChallenge(challenge, password));
		}
		// SecurityResult: 0 is success, and otherwise a reason string follows.
		if (in.readInt() != 0)
			throw new IOException(readString(in));

		out.writeByte(1); // ClientInit: shared
		int width = in.readUnsignedShort();
		int height = in.readUnsignedShort();
		in.skipBytes(16); // the server's pixel format
		readString(in); // the desktop name

		// SetPixelFormat: 32 bits a pixel, depth 24, little endian, true colour, 8 bits of red, green and blue.
		out.write(new byte[] { 0, 0, 0, 0, 32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0 });
		// SetEncodings: Raw only.
		out.write(new byte[] { 2, 0, 0, 1, 0, 0, 0, 0 });

		// Sized to the server's desktop; every Raw rectangle is written into it, and requestUpdate
		// always asks for its full area.
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		runOnUiThread(new Runnable() {
			public void run() {
				vncCanvas.setImageBitmap(screen);
			}
		});
		// The first request is not incremental, so the server sends the whole screen.
		requestUpdate(out, false);
	}

	private void processMessages(DataInputStream in, DataOutputStream out) throws IOException {
		while (true) {
			int type = in.readUnsignedByte();
			switch (type) {
			case 0: // FramebufferUpdate
				in.skipBytes(1);
				int rects = in.readUnsignedShort();
				for (int i = 0; i < rects; i++)
					readRawRect(in);
				vncCanvas.postInvalidate();
				// Asks for the next update only after this one is drawn, so updates never queue
				// up.
				requestUpdate(out, true);
				break;
			case 1: // SetColourMapEntries, of no use in true colour
				// Skips the padding and first-colour index, then 6 bytes per colour entry.
				in.skipBytes(3);
				in.skipBytes(in.readUnsignedShort() * 6);
				break;
			case 2: // Bell
				break;
			case 3: // ServerCutText
				in.skipBytes(3);
				in.skipBytes(in.readInt());
				break;
			default:
				throw new IOException("Unknown message type " + type);
			}
		}
	}

	private void readRawRect(DataInputStream in) throws IOException {
		int x = in.readUnsignedShort();
		int y = in.readUnsignedShort();
		int w = in.readUnsignedShort();
		int h = in.readUnsignedShort();
		int encoding = in.readInt();
		if (encoding != 0)
			throw new IOException("Unsupported encoding " + encoding);
		// 4 bytes a pixel, as SetPixelFormat asked; for example, 100x50 needs 20000 bytes.
		byte[] raw = new byte[w * h * 4];
		in.readFully(raw);
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0xff000000 | (raw[i * 4 + 2] & 0xff) << 16 | (raw[i * 4 + 1] & 0xff) << 8 | (raw[i * 4] & 0xff);
		// Skipped for an empty rectangle, which read no pixel bytes.
		if (w > 0 && h > 0)
			screen.setPixels(pixels, 0, w, x, y, w, h);
	}

	private void requestUpdate(DataOutputStream out, boolean incremental) throws IOException {
		out.writeByte(3);
		// Type 3 and the incremental flag, then x, y, width and height as 16-bit values; screen
		// must already be set by connect.
		out.writeByte(incremental ? 1 : 0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(screen.getWidth());
		out.writeShort(screen.getHeight());
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		return new String(text, "UTF-8");
	}

	/** VNC Authentication: DES of the challenge, keyed by the password with each byte's bits reversed. */
	private static byte[] encryptChallenge(byte[] challenge, String password) throws Exception {
		byte[] key = new byte[8];
		byte[] pw = password.getBytes("US-ASCII");
		// Only the first 8 password bytes count; a shorter password leaves the remaining key bytes
		// at zero.
		for (int i = 0; i < 8 && i < pw.length; i++)
			key[i] = (byte) (Integer.reverse(pw[i] & 0xff) >>> 24);
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		return des.doFinal(challenge);
	}

	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The thread may fail while the screen is closing, and then no dialog is shown.
				if (!isFinishing())
					new AlertDialog.Builder(VncCanvasActivity.this)
							.setTitle(R.string.app_name)
							.setMessage(message)
							.setPositiveButton("OK", null)
							.show();
			}
		});
	}
}
