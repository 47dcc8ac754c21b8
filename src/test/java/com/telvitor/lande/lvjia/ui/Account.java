package com.telvitor.lande.lvjia.ui;

import static com.telvitor.lande.lvjia.Host.await;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * What the account screens' tests share: waiting for loopj's answers (they come through the main looper),
 * the toast an action gives, the screen it starts, and users set up on the stand-in server directly.
 */
class Account {

	/** Runs the action (a click, a start) and gives the text of the toast that follows it. */
	static String toast(Runnable action) throws InterruptedException {
		// Counted before the action so an earlier toast is not taken as the answer.
		int count = ShadowToast.shownToastCount();
		action.run();
		await(() -> ShadowToast.shownToastCount() > count);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/** The next screen the activity starts, once it starts one. */
	static Intent next(Activity activity) throws InterruptedException {
		// peek waits without taking it; get then takes it off the queue.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Whether the intent opens that screen. */
	static boolean opens(Intent intent, Class<? extends Activity> screen) {
		return intent.getComponent().getClassName().equals(screen.getName());
	}

	/** Asks the stand-in account server directly (fields in the query); gives the body. */
	static String call(String action, String fields) throws Exception {
		StandInServer.start();
		// Fields go into the query as given, with no encoding, so callers pass them ready to use.
		try (InputStream in = new URL("http://api.vendor.example/index.php?g=Api&m=User&a=" + action + "&" + fields).openStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	/** Registers a new user on the stand-in server. */
	static void register(String mobile, String pass) throws Exception {
		call("Captcha", "captcha_type=1&mobile=" + mobile);
		// captcha_type 1 is the registration code; lastCode is keyed by the same type ("2" for
		// password reset).
		call("Register", "mobile=" + mobile + "&member_pass=" + pass + "&captcha=" + StandInServer.lastCode(mobile, "1"));
	}
}
