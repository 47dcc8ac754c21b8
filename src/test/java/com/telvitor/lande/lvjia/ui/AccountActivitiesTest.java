/*
 * Drives the login, register, reset-password and change-password screens by typing into fields and
 * clicking, while `StandInServer` answers their HTTP calls. Each check goes through `says`, which
 * clicks and then waits through `Account.toast` for the next toast. `next` and `opens` check which
 * screen an action starts. Screens are opened with `Host.open` and closed in `tearDown`. SMS codes
 * are read with `StandInServer.lastCode`, using type "1" for registration and "2" for reset. Tests
 * that need an existing account create it with `Account.register` before any screen opens.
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

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import standin.StandInServer;

/** Log in, register, reset and change the password, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivitiesTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Reads the same shared preferences the activities write, so login and password changes can be
	 * checked after the screen finishes.
	 */
	private final SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);

	@Before
	public void setUp() {
		StandInServer.start();
		Host.foreground(true);
	}

	/** Destroys the screens, which stops their countdown timers. */
	@After
	public void tearDown() {
		Host.closeAll();
	}

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		// A null intent starts the screen directly; otherwise the intent comes from a previous
		// screen's `next`.
		return Host.open(screen, intent).get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view and checks the toast that follows. */
	private void says(Activity activity, int id, int message) throws InterruptedException {
		// The click is passed as a method reference, so `toast` records the toast count before
		// clicking and waits for a later toast. A toast shown before the click cannot satisfy the
		// check.
		assertEquals(app.getString(message), toast(activity.findViewById(id)::performClick));
	}

	private WelcomeActivity welcome() {
		return start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * Needs an account the server knows with that password. It passes only if a success toast
	 * appears and `MainActivity` is started next. The login screen is returned so callers can
	 * check that it finishes.
	 */
	private LoginActivity logIn(LoginActivity login, String mobile, String password) throws InterruptedException {
		type(login, R.id.edt_username, mobile);
		type(login, R.id.edt_password, password);
		says(login, R.id.btn_login, R.string.login_success);
		assertTrue(opens(next(login), MainActivity.class));
		return login;
	}

	@Test
	public void loginFromWelcomeSavesUserAndOpensMain() throws Exception {
		WelcomeActivity welcome = welcome();
		welcome.findViewById(R.id.btn_welcome_login_login).performClick();
		Intent intent = next(welcome);
		assertTrue(opens(intent, LoginActivity.class));
		LoginActivity login = start(LoginActivity.class, intent);
		((CheckBox) login.findViewById(R.id.cBox_remember_password)).setChecked(true);
		Host.shot(login.getWindow().getDecorView(), "login");
		logIn(login, "13800138000", "123456");
		assertTrue(login.isFinishing());
		assertEquals("13800138000", prefs.getPhonenumber());
		// The user id and sign compared here are the values the server returns for its seeded
		// account.
		assertEquals("1", prefs.getUserId());
		assertEquals("5f2b8c0d9a7e4b16", prefs.getSign());
		assertTrue(prefs.getIsLogined());
		assertTrue(prefs.getIsSavedPw());
		assertFalse(prefs.getIsTryUser());
	}

	@Test
	public void loginToldOfEmptyFieldsUnregisteredPhoneAndWrongPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		// Fields are checked in order, phone and then password, before the server is asked; the
		// server then tells a wrong password apart from an unregistered phone.
		says(login, R.id.btn_login, R.string.register_input_phone);
		type(login, R.id.edt_username, "13800138000");
		says(login, R.id.btn_login, R.string.register_input_password);
		type(login, R.id.edt_password, "wrong");
		says(login, R.id.btn_login, R.string.http_error_username_or_pw_wrong);
		type(login, R.id.edt_username, "13700000000");
		says(login, R.id.btn_login, R.string.http_error_unregistered);
		// No failed attempt starts a screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerFromWelcomeWithSmsCode() throws Exception {
		WelcomeActivity welcome = welcome();
		welcome.findViewById(R.id.btn_welcome_login_register).performClick();
		Intent intent = next(welcome);
		assertTrue(opens(intent, RegisterActivity.class));
		RegisterActivity register = start(RegisterActivity.class, intent);
		Button getCode = (Button) register.findViewById(R.id.btn_get_captcha);
		type(register, R.id.edt_username, "13700000001");
		says(register, R.id.btn_get_captcha, R.string.register_request_success);
		// After a code is sent the button is disabled and counts down. The text may read 60 s or
		// 59 s depending on whether one tick has passed when the check runs.
		assertFalse(getCode.isEnabled());
		Host.await(() -> getCode.getText().toString().matches(app.getString(R.string.register_resend) + "\\((60|59)s\\)"));
		type(register, R.id.edt_password, "abc123");
		type(register, R.id.edt_password_again, "abc123");
		type(register, R.id.edt_captcha, StandInServer.lastCode("13700000001", "1"));
		Host.shot(register.getWindow().getDecorView(), "register");
		says(register, R.id.btn_submit, R.string.register_success);
		assertTrue(register.isFinishing());
		// A successful registration hands the phone number and password back to the caller in the
		// result intent.
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("13700000001", shadowOf(register).getResultIntent().getStringExtra("phonenumber"));
		assertEquals("abc123", shadowOf(register).getResultIntent().getStringExtra("password"));
	}

	@Test
	public void registerChecksFieldsInOrder() throws Exception {
		RegisterActivity register = start(RegisterActivity.class, null);
		// The submit checks run in this order: phone, password, repeated password, whether both
		// match, then the code.
		says(register, R.id.btn_submit, R.string.register_input_phone);
		type(register, R.id.edt_username, "13700000009");
		says(register, R.id.btn_submit, R.string.register_input_password);
		type(register, R.id.edt_password, "abc123");
		says(register, R.id.btn_submit, R.string.register_input_password_again);
		type(register, R.id.edt_password_again, "abc124");
		says(register, R.id.btn_submit, R.string.register_pw_conflicting);
		type(register, R.id.edt_password_again, "abc123");
		says(register, R.id.btn_submit, R.string.register_input_captcha);
	}

	@Test
	public void registerToldOfUnsentCodeRegisteredPhoneAndWrongOrExpiredCode() throws Exception {
		RegisterActivity register = start(RegisterActivity.class, null);
		Button getCode = (Button) register.findViewById(R.id.btn_get_captcha);
		type(register, R.id.edt_username, "12345");
		// When the server refuses to send a code, the button stays enabled, so no countdown has
		// started.
		says(register, R.id.btn_get_captcha, R.string.http_error_failed_to_get_captcha);
		assertTrue(getCode.isEnabled());
		type(register, R.id.edt_username, "13800138000");
		says(register, R.id.btn_get_captcha, R.string.http_error_registered);
		assertTrue(getCode.isEnabled());
		type(register, R.id.edt_password, "abc123");
		type(register, R.id.edt_password_again, "abc123");
		type(register, R.id.edt_captcha, "0");
		// With a registered phone, submitting gives the registered error even though the code is
		// only "0".
		says(register, R.id.btn_submit, R.string.http_error_registered);

		type(register, R.id.edt_username, "13700000002");
		says(register, R.id.btn_get_captcha, R.string.register_request_success);
		// The code field still holds "0", so a fresh phone gets the wrong-code error.
		says(register, R.id.btn_submit, R.string.http_error_captcha_wrong);
		type(register, R.id.edt_captcha, StandInServer.lastCode("13700000002", "1"));
		long ttl = StandInServer.codeTtlMillis;
		// `codeTtlMillis` is static, so a TTL of 0 makes the code just issued expired for this
		// submit. It is restored in `finally` so later tests, which share the server, still get
		// valid codes.
		StandInServer.codeTtlMillis = 0;
		try {
			says(register, R.id.btn_submit, R.string.http_error_captcha_overdue);
		} finally {
			StandInServer.codeTtlMillis = ttl;
		}
	}

	@Test
	public void resetFromLoginWithSmsCode() throws Exception {
		Account.register("13700000003", "old111");
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.txt_forget_password).performClick();
		Intent intent = next(login);
		assertTrue(opens(intent, ResetPasswordActivity.class));
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, intent);
		type(reset, R.id.edt_username, "13700000003");
		says(reset, R.id.btn_get_captcha, R.string.register_request_success);
		type(reset, R.id.edt_password, "new222");
		type(reset, R.id.edt_password_again, "new222");
		// Reset codes are issued under type "2", not the registration type "1".
		type(reset, R.id.edt_captcha, StandInServer.lastCode("13700000003", "2"));
		Host.shot(reset.getWindow().getDecorView(), "reset_pw");
		says(reset, R.id.btn_submit, R.string.reset_pw_success);
		assertTrue(reset.isFinishing());
		// Logging in through the first login screen with the new password shows the reset reached
		// the server.
		logIn(login, "13700000003", "new222");
	}

	@Test
	public void resetToldOfUnregisteredPhone() throws Exception {
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, null);
		type(reset, R.id.edt_username, "13700000008");
		says(reset, R.id.btn_get_captcha, R.string.http_error_unregistered);
		assertTrue(reset.findViewById(R.id.btn_get_captcha).isEnabled());
	}

	@Test
	public void changePasswordAfterLogin() throws Exception {
		Account.register("13700000004", "old111");
		logIn(start(LoginActivity.class, null), "13700000004", "old111");
		// `schemes` records the URL scheme used for each API action, so this asserts that login
		// went over https.
		assertEquals("https", StandInServer.schemes.get("Login"));
		ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, null);
		type(modify, R.id.edt_password_old, "old111");
		type(modify, R.id.edt_password_new, "new222");
		type(modify, R.id.edt_password_again, "new222");
		Host.shot(modify.getWindow().getDecorView(), "modify_pw");
		says(modify, R.id.btn_submit, R.string.modify_pw_success);
		assertEquals("https", StandInServer.schemes.get("Changepass"));
		assertTrue(modify.isFinishing());
		assertEquals("new222", prefs.getPassword());
		// Asking the server directly confirms the new password works there, not only in local
		// preferences.
		assertTrue(Account.call("Login", "mobile=13700000004&member_pass=new222").contains("\"status\":0"));
	}

	@Test
	public void changeToldOfEmptyMismatchedAndWrongOldPassword() throws Exception {
		prefs.saveUserId("1");
		prefs.saveSign("5f2b8c0d9a7e4b16");
		// The saved password "stale" lets the screen reject the old password "other" locally,
		// before any request. When "stale" is typed it passes the local check, but the server
		// holds no such password and answers with the wrong-pass error.
		prefs.savePassword("stale");
		ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, null);
		says(modify, R.id.btn_submit, R.string.modify_pw_input_old);
		type(modify, R.id.edt_password_old, "other");
		says(modify, R.id.btn_submit, R.string.modify_pw_input_new);
		type(modify, R.id.edt_password_new, "new222");
		says(modify, R.id.btn_submit, R.string.modify_pw_input_new_again);
		type(modify, R.id.edt_password_again, "new223");
		says(modify, R.id.btn_submit, R.string.register_pw_conflicting);
		type(modify, R.id.edt_password_again, "new222");
		says(modify, R.id.btn_submit, R.string.modify_pw_old_not_correct);
		type(modify, R.id.edt_password_old, "stale");
		says(modify, R.id.btn_submit, R.string.http_error_wrong_pass);
		// After a server rejection the screen stays open.
		assertFalse(modify.isFinishing());
	}
}
