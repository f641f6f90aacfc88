/*
 * Loops in a background thread with no exit: every 2500 ms it reads /A/a.jpg under external
 * storage and decodes it with BitmapFactory, discarding the result. IOException and
 * InterruptedException are printed and the loop carries on.
 */
package com.calvaria.vnc;

import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class UIThread extends Thread {

	@Override
	public void run() {
		while (true) {
			try {
				System.err.println("public void run()");
				String path = Environment.getExternalStorageDirectory().toString();
				File file = new File(path, "/A/a.jpg");
				FileInputStream fis = new FileInputStream(file);
				BitmapFactory.decodeStream(fis);
				fis.close();
				sleep(2500);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
