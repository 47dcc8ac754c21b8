/*
 * Drives the control tab of MainActivity through the Bike helper and checks what each button
 * writes to the bike and which icon it shows. Before connect() and bind(), a tap changes the icon
 * but writes no bytes. Once bound, each tap writes exactly one TX frame. A trial user gets a toast
 * instead.
 */
package com.telvitor.lande.lvjia.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.ui.MainActivity;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the resource id the ImageView's current drawable was built from, so icon states
	 * compare as plain R.drawable ids.
	 */
	private static int image(MainActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void buttonsSendTheirCommandsOnceBoundAndStayHighlighted() {
		Bike.install(Bike.MAC);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.ble_off, image(activity, R.id.img_bt));
		// Tapping open before any link already highlights it, yet written() stays null because
		// nothing has been sent over GATT.
		activity.findViewById(R.id.control_iv_open).performClick();
		assertEquals(R.drawable.btn_control_open_w, image(activity, R.id.control_iv_open));
		assertNull(Bike.written());
		Bike.connect();
		Bike.bind();
		assertEquals(R.drawable.ble_on, image(activity, R.id.img_bt));
		int[] buttons = { R.id.control_iv_close, R.id.control_iv_open, R.id.control_iv_alarm, R.id.control_iv_lighting };
		int[] lit = { R.drawable.btn_control_close_w, R.drawable.btn_control_open_w, R.drawable.btn_control_alarm_w, R.drawable.btn_control_lighting_w };
		int[] plain = { R.drawable.btn_control_close, R.drawable.btn_control_open, R.drawable.btn_control_alarm, R.drawable.btn_control_lighting };
		// Second payload byte per button, in the order of buttons; the first is always 0x32.
		// Close, for example, gives tx(0x32, 0x31), whose XOR byte is 0x32 ^ 0x31 = 0x03.
		int[] commands = { 0x31, 0x30, 0x3A, 0x32 };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertArrayEquals(Bike.tx(0x32, commands[i]), Bike.written());
			assertEquals(lit[i], image(activity, buttons[i]));
			// The next button in the cycle must be plain again. At i = 3 this checks close, which
			// was lit at i = 0, so a lit button goes back to plain once another is tapped.
			assertEquals(plain[(i + 1) % 4], image(activity, buttons[(i + 1) % 4]));
		}
	}

	@Test
	public void theBluetoothIconSendsNothingWhileBound() {
		MainActivity activity = Bike.startBound().get();
		activity.findViewById(R.id.control_iv_open).performClick();
		activity.findViewById(R.id.img_bt).performClick();
		// The last write is still the open command, which shows that tapping the Bluetooth icon
		// while bound wrote no frame of its own.
		assertArrayEquals(Bike.tx(0x32, 0x30), Bike.written());
	}

	@Test
	public void aTrialUserCannotUseTheBike() {
		// No MAC is saved, and the trial flag is set afterwards, so the icon tap must end in the
		// refusal toast rather than a connect attempt.
		Bike.install(null);
		new SharedPreferencesUtil(app).saveIsTryUser(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.img_bt).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.exprience_account_can_not_use), ShadowToast.getTextOfLatestToast());
	}
}
