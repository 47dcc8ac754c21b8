/*
 * Tests UserInfoActivity opened from the More tab: showing the saved phone, the password-change
 * row, moving the bike to another account, and the two logouts. confirm fills in the password
 * dialog that guards the bind-to-another-account row. The move test walks
 * UserInfoBindNewAccountActivity through an existing account and then a newly registered one. It
 * feeds bike replies to the 0x61 phone query and checks what is written back and saved. The logout
 * test runs the same steps twice to contrast keeping the phone number with clearing it.
 */
package com.telvitor.lande.lvjia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.db.ArsTipsHistoryDBManager;
import com.telvitor.lande.lvjia.obj.ArsTips;
import com.telvitor.lande.lvjia.utils.BluetoothUtil;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest {

	private static UserInfoActivity open(boolean bound) {
		return MoreFragmentTest.open(UserInfoActivity.class, R.id.more_llay_user, bound);
	}

	/** The bind-to-another-account row with the password typed into the dialog it asks with. */
	private static void confirm(Activity user, String password) {
		user.findViewById(R.id.setting_layout_bind_to_new).performClick();
		// The password dialog is the latest one created by the row tap.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_et_password)).setText(password);
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
	}

	@Test
	public void showsPhoneAndChangesPassword() throws Exception {
		UserInfoActivity user = open(false);
		assertEquals(Bike.PHONE, ((TextView) user.findViewById(R.id.txt_user_account)).getText().toString());
		Host.shot(user.getWindow().getDecorView(), "user_info");
		user.findViewById(R.id.user_layout_modify_pw).performClick();
		assertTrue(Account.opens(Account.next(user), ModifyPasswordActivity.class));
		// Without a bound bike, the bind-to-another-account row only toasts not_bind_success.
		assertEquals(user.getString(R.string.not_bind_success), Account.toast(() -> user.findViewById(R.id.setting_layout_bind_to_new).performClick()));
	}

	@Test
	public void movesBikeToAnotherAccount() throws Exception {
		StandInServer.start();
		UserInfoActivity user = open(true);
		// A wrong password toasts user_confirm_pw_error and starts nothing. With "123456" the row
		// goes on to UserInfoBindNewAccountActivity.
		assertEquals(user.getString(R.string.user_confirm_pw_error), Account.toast(() -> confirm(user, "654321")));
		assertNull(shadowOf(user).getNextStartedActivity());
		confirm(user, "123456");
		Intent next = Account.next(user);
		assertTrue(Account.opens(next, UserInfoBindNewAccountActivity.class));
		UserInfoBindNewAccountActivity bind = Robolectric.buildActivity(UserInfoBindNewAccountActivity.class, next).setup().get();
		Host.shot(bind.getWindow().getDecorView(), "user_bind_new_account");

		// an existing account, checked by N8, then the bike is asked for its phone (0x61 0x00...)
		bind.findViewById(R.id.bind_to_existing).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edt_phone)).setText("13900139000");
		((EditText) login.findViewById(R.id.edt_password)).setText("654321");
		Host.shot(login.getWindow().getDecorView(), "user_bind_login_dialog");
		login.findViewById(R.id.btn_ok).performClick();
		// Waits for the login dialog to close. The last write is then the 0x61 query with 0 in its
		// first payload byte.
		Host.await(() -> !login.isShowing());
		assertEquals(0x61, Bike.written()[5]);
		assertEquals(0, Bike.written()[6]);
		// the bike is free (all FF): the new phone is written, "0" + 11 digits as BCD
		Bike.receive(Bike.frame(0x61, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF));
		// Following the existing comment, "0" + "13900139000" packs to 01 39 00 13 90 00, so the
		// first two payload bytes written are 0x01 and 0x39.
		assertTrue(Bike.await(() -> Bike.written()[6] == 0x01 && Bike.written()[7] == 0x39, 2000));
		SharedPreferencesUtil spu = new SharedPreferencesUtil(bind);
		// An echo of the old phone (01 38 ...) toasts bind_failed and keeps Bike.PHONE saved. The
		// echo of the new phone toasts bind_success and saves the new phone and password.
		assertEquals(bind.getString(R.string.bind_failed), Account.toast(() -> Bike.receive(Bike.frame(0x61, 0x01, 0x38, 0x00, 0x13, 0x80, 0x00))));
		assertEquals(Bike.PHONE, spu.getPhonenumber());
		assertEquals(bind.getString(R.string.bind_success), Account.toast(() -> Bike.receive(Bike.frame(0x61, 0x01, 0x39, 0x00, 0x13, 0x90, 0x00))));
		assertEquals("13900139000", spu.getPhonenumber());
		assertEquals("654321", spu.getPassword());

		// a new account comes from RegisterActivity's result
		bind.findViewById(R.id.bind_to_new).performClick();
		Intent register = shadowOf(bind).getNextStartedActivity();
		assertTrue(Account.opens(register, RegisterActivity.class));
		// Tapping bind_to_new starts RegisterActivity, and the last write at this point is a 0x31
		// frame.
		assertEquals(0x31, Bike.written()[5]);
		// A RESULT_OK carrying phonenumber and password extras makes the screen send the 0x61
		// query and show its binding dialog.
		shadowOf(bind).receiveResult(register, Activity.RESULT_OK, new Intent().putExtra("phonenumber", "13700137000").putExtra("password", "111111"));
		assertEquals(0x61, Bike.written()[5]);
		assertEquals(0, Bike.written()[6]);
		// the bike holds another phone: the bind fails and its dialog goes
		Dialog binding = ShadowDialog.getLatestDialog();
		assertTrue(binding.isShowing());
		assertEquals(bind.getString(R.string.bind_failed), Account.toast(() -> Bike.receive(Bike.frame(0x61, 0x01, 0x38, 0x00, 0x13, 0x80, 0x00))));
		assertFalse(binding.isShowing());
		// the bike is free but never echoes the phone: the dialog goes after the ten sends
		bind.findViewById(R.id.bind_to_new).performClick();
		shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("phonenumber", "13700137000").putExtra("password", "111111"));
		assertTrue(binding.isShowing());
		Bike.receive(Bike.frame(0x61, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF));
		// Polls for up to 8 s while the dialog stays open across the repeated sends, then checks
		// it has closed.
		assertTrue(Bike.await(() -> !binding.isShowing(), 8000));
	}

	@Test
	public void logoutVersusLogoutWithClearAll() throws Exception {
		UserInfoActivity user = open(false);
		Bike.connect();
		AtomicInteger logouts = new AtomicInteger();
		LocalBroadcastManager.getInstance(user).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				logouts.incrementAndGet();
			}
		}, new IntentFilter("com.telvitor.lande.lvjia.constants.Actions.LOGOUT"));
		SharedPreferencesUtil spu = new SharedPreferencesUtil(user);
		ArsTipsHistoryDBManager history = new ArsTipsHistoryDBManager(user);

		for (boolean clearAll : new boolean[] { false, true }) {
			if (clearAll) { // the main screen connects again after a plain logout (the mac stays)
				Bike.connect();
				// The previous UserInfoActivity finished on logout, so a new one is built for the
				// second round.
				user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
			}
			// Each round starts connected, logged in and with one ARS history row, so a history
			// count of 0 afterwards shows that both kinds of logout clear it.
			assertTrue(BluetoothUtil.getInstance().isConnected());
			spu.saveIsLogined(true);
			history.insert(new ArsTips(1, R.string.ars_tips_00_controller, System.currentTimeMillis()));
			user.findViewById(clearAll ? R.id.user_layout_logout_with_clear_all : R.id.user_layout_logout).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(user.getString(clearAll ? R.string.user_logout_dialog_content_with_clear_all : R.string.user_logout_dialog_content),
					shadowOf(ask).getMessage().toString());
			assertTrue(spu.getIsLogined());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent welcome = Account.next(user);
			assertTrue(Account.opens(welcome, WelcomeActivity.class));
			assertEquals(Intent.ACTION_MAIN, welcome.getAction());
			assertTrue(user.isFinishing());
			assertFalse(spu.getIsLogined());
			// A plain logout keeps the phone number; logout with clear all removes it.
			assertEquals(clearAll ? null : Bike.PHONE, spu.getPhonenumber());
			assertEquals(0, history.getDbCount());
			ShadowLooper.idleMainLooper();
			// The LOGOUT broadcasts add up across rounds: 1 after the first, 2 after the second.
			assertEquals(clearAll ? 2 : 1, logouts.get());
			// Both kinds of logout leave Bluetooth disconnected.
			assertFalse(BluetoothUtil.getInstance().isConnected());
		}
	}
}
