package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves: it only logs the four calls
 * that the app makes, and sends nothing anywhere.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * The API key is ignored here, while the real Flurry SDK uses it to identify the app and start
	 * reporting.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventName) {
		Log.d(TAG, "logEvent " + eventName);
	}

	public static void setUserId(String userId) {
		Log.d(TAG, "setUserId " + userId);
	}
}
