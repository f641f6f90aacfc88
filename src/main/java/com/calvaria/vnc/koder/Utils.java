/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.calvaria.vnc.koder;

import android.util.Log;

public class Utils {
	public static void printLog(String string) {
		Log.d("Image Retrival", string);
	}
}
