/*
 * Shows a Yes/No alert with the given title and message, running onYesListener or onNoListener for
 * the button pressed.
 */
package com.calvaria.vnc.androidVNC;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Utils {

	public static void showYesNoPrompt(Context context, String title, String message,
			DialogInterface.OnClickListener onYesListener, DialogInterface.OnClickListener onNoListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Yes", onYesListener)
				.setNegativeButton("No", onNoListener)
				.show();
	}
}
