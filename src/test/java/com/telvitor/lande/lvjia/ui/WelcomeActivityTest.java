/*
 * Drives WelcomeActivity under Robolectric with StandInServer started. It covers the launcher
 * buttons, the trial path, and auto-login from saved preferences, with and without a network. Each
 * test seeds SharedPreferencesUtil before it launches, so the saved login flag, phone number and
 * password are in place when the activity is set up.
 */
package com.telvitor.lande.lvjia.ui;

import static com.telvitor.lande.lvjia.ui.Account.next;
import static com.telvitor.lande.lvjia.ui.Account.opens;
import static com.telvitor.lande.lvjia.ui.Account.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.LocalApp;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Works on the same application preferences the activity reads, so values saved here before
	 * launch() are the ones it sees.
	 */
	private final SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
	private WelcomeActivity activity;

	@Before
	public void setUp() {
		// Started before every test so the auto-login request has a server to reach, and
		// StandInServer can record that request's scheme.
		StandInServer.start();
		Host.foreground(true);
	}

	private void launch() {
		// setup() takes the activity through create, start and resume, so anything done on launch,
		// including auto-login and its toast, has happened by the time this returns. Each call
		// replaces the activity field.
		activity = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@Test
	public void launcherShowsLoginRegisterTryAndImage() throws Exception {
		launch();
		assertTrue(activity.getApplication() instanceof LocalApp);
		assertTrue(activity.findViewById(R.id.btn_welcome_login_login).isShown());
		assertTrue(activity.findViewById(R.id.btn_welcome_login_register).isShown());
		assertTrue(activity.findViewById(R.id.tv_welcome_try).isShown());
		assertTrue(activity.findViewById(R.id.iv_welcome_img).isShown());
		Host.shot(activity.getWindow().getDecorView(), "welcome");
	}

	@Test
	public void tryMarksTrialUserAndOpensMain() throws Exception {
		// Cleared first so that the later assertTrue proves the click itself set the flag.
		prefs.saveIsTryUser(false);
		launch();
		activity.findViewById(R.id.tv_welcome_try).performClick();
		assertTrue(opens(next(activity), MainActivity.class));
		assertTrue(prefs.getIsTryUser());
	}

	@Test
	public void autoLoginOpensMain() throws Exception {
		prefs.saveIsLogined(true);
		prefs.savePhonenumber("13800138000");
		prefs.savePassword("123456");
		assertEquals(app.getString(R.string.login_success), toast(this::launch));
		// StandInServer keeps the scheme of each request by name, so this checks that the Login
		// call went over https.
		assertEquals("https", StandInServer.schemes.get("Login"));
		assertTrue(opens(next(activity), MainActivity.class));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void autoLoginWithoutNetworkOpensMainAndWithWrongPasswordStays() throws Exception {
		prefs.saveIsLogined(true);
		prefs.savePhonenumber("13800138000");
		prefs.savePassword("wrong");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same network can be restored for the second launch below.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(app.getString(R.string.network_is_not_connected), toast(this::launch));
		// Offline, the saved credentials still lead on to MainActivity, even though the password
		// is wrong.
		assertTrue(opens(next(activity), MainActivity.class));

		shadowOf(cm).setActiveNetworkInfo(network);
		// A second launch with the network back reaches the server and gets the wrong-password
		// toast; the activity then starts nothing and stays open.
		assertEquals(app.getString(R.string.http_error_username_or_pw_wrong), toast(this::launch));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
