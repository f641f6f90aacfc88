/*
 * Polls /A/a.jpg under external storage with no exit, decoding it every 2500 ms and publishing
 * each successfully decoded bitmap to the static ScreenReceiverActivity.bitmap field.
 */
package com.calvaria.vnc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class UIThread2 extends Thread {

	@Override
	public void run() {
		while (true) {
			try {
				String path = Environment.getExternalStorageDirectory().toString();
				File file = new File(path, "/A/a.jpg");
				FileInputStream fis = new FileInputStream(file);
				Bitmap b = BitmapFactory.decodeStream(fis);
				fis.close();
				// A null decode leaves the previously published bitmap in place.
				if(b!=null)
					ScreenReceiverActivity.bitmap = b;
				sleep(2500);
							
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
