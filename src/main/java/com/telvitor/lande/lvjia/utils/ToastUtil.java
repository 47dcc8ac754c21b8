package com.telvitor.lande.lvjia.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared Toast, so that a new message replaces the one on screen.
 */
public class ToastUtil {

	private static Toast toast;

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void show(Context context, String text) {
		// Cancelling first hides the old message at once instead of queueing behind it.
		cancel();
		// The application context keeps this static Toast from holding on to an Activity.
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
