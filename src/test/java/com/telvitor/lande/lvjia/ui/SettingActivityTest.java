/*
 * Tests SettingActivity opened from the More tab through MoreFragmentTest.open, with the bike
 * bound or not. Settings kept on the phone (induction range, ARS, alarm type, theme) are read back
 * through SharedPreferencesUtil. Settings for the bike are read from the last frame written to it,
 * one payload byte at a time, through sent. The tests also cover the backlight colour picker's
 * angle-to-code table and filling the controller form from a 0x31 frame, then submitting it and
 * waiting for the echo. The last ones cover mileage digits packed into a frame and the update
 * check against a newer and an equal version.
 */
package com.telvitor.lande.lvjia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;
import com.telvitor.lande.lvjia.view.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

	private static SettingActivity open(boolean bound) {
		return MoreFragmentTest.open(SettingActivity.class, R.id.more_llay_setting, bound);
	}

	private static boolean on(View mySwitch) {
		// The switch is looked up as a plain View, so its state is read from the private mChecked
		// field by reflection.
		return ReflectionHelpers.getField(mySwitch, "mChecked");
	}

	/** The payload byte i (0 = command) of the last frame written to the bike. */
	private static int sent(int i) {
		// The payload starts at byte 5 of the written frame. Masking with 0xFF makes bytes above
		// 0x7F compare as 0..255, so 0xBB reads as 187 rather than -69.
		return Bike.written()[5 + i] & 0xFF;
	}

	@Test
	public void savesInductionArsAlarmAndTheme() throws Exception {
		SettingActivity s = open(false);
		SharedPreferencesUtil spu = new SharedPreferencesUtil(s);
		AtomicInteger changed = new AtomicInteger();
		// Counts INDUCTION_RANGE_CHANGED broadcasts sent through LocalBroadcastManager while the
		// range controls are changed.
		LocalBroadcastManager.getInstance(s).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changed.incrementAndGet();
			}
		}, new IntentFilter("com.telvitor.lande.lvjia.constants.Actions.INDUCTION_RANGE_CHANGED"));

		s.findViewById(R.id.setting_switch_induction).performClick();
		assertTrue(spu.isInductionEnabled());
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_layout_induction).getVisibility());
		// Near saves range 11 and hides the second induction layout; far saves 6.
		s.findViewById(R.id.setting_radio_range_near).performClick();
		assertEquals(11, spu.getInductionRange());
		assertEquals(View.GONE, s.findViewById(R.id.setting_layout_induction2).getVisibility());
		s.findViewById(R.id.setting_radio_range_far).performClick();
		assertEquals(6, spu.getInductionRange());
		SeekBar far = s.findViewById(R.id.setting_seekbar_range);
		far.setProgress(80);
		// setProgress does not call onStopTrackingTouch, so the test calls it directly. Progress
		// 80 is saved as far range 8 and shown as "8".
		s.onStopTrackingTouch(far);
		assertEquals(8, spu.getFarRange());
		assertEquals("8", ((TextView) s.findViewById(R.id.setting_txt_induction_range)).getText().toString());
		// The broadcasts are delivered once the looper idles; by then three have arrived.
		ShadowLooper.idleMainLooper();
		assertEquals(3, changed.get());

		boolean ars = spu.isArsEnabled();
		s.findViewById(R.id.setting_switch_ars).performClick();
		assertEquals(!ars, spu.isArsEnabled());

		CheckBox alarm = s.findViewById(R.id.cBox_alarm_type);
		alarm.performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_radiogroup_alarm_type).getVisibility());
		// Vibrate saves alarm type 2 and changes the checkbox's text to the vibrate label.
		s.findViewById(R.id.setting_radio_vibrate).performClick();
		assertEquals(2, spu.getAlarmType());
		assertEquals(s.getString(R.string.setting_text_alarm_type_vibrate), alarm.getText().toString());
		s.findViewById(R.id.setting_radio_theme2).performClick();
		assertEquals("主题2", ((TextView) s.findViewById(R.id.cBox_theme)).getText().toString());

		// the bike's parts wait for a bound bike
		CheckBox controler = s.findViewById(R.id.cBox_controler);
		// Without a bound bike, tapping the controller row only toasts not_bind_success and the
		// checkbox stays unchecked.
		assertEquals(s.getString(R.string.not_bind_success), Account.toast(controler::performClick));
		assertFalse(controler.isChecked());
		Host.shot(s.getWindow().getDecorView(), "settings");
	}

	@Test
	public void backlightColourByAngle() throws Exception {
		SettingActivity s = open(true);
		assertEquals(View.VISIBLE, s.findViewById(R.id.llyt_setting_lamplight).getVisibility());
		// Tapping the backlight row writes a 0x31 0xBB request. The 0x32 reply carries code 3,
		// which sets the indicator to colors[3 - 1], blue, and shows the picker dialog.
		s.findViewById(R.id.cBox_lamplight).performClick();
		assertEquals(0x31, sent(0));
		assertEquals(0xBB, sent(1));
		Bike.receive(Bike.frame(0x32, 0, 0, 3));
		Paint circle = ReflectionHelpers.getField(s.findViewById(R.id.setting_color_indictor), "mPaint");
		assertEquals(s.getResources().getColor(R.color.blue), circle.getColor());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
		int[] colors = { R.color.red, R.color.green, R.color.blue, R.color.yellow, R.color.purple, R.color.wathet, R.color.white };
		// angle (degrees clockwise from three o'clock) -> code SettingActivity sends for it
		int[][] table = { { 10, 1 }, { 60, 5 }, { 100, 3 }, { 145, 6 }, { 210, 2 }, { 258, 7 }, { 300, 4 }, { 350, 1 } };
		// Touches land at half the smaller half-size from the centre, well inside the picker.
		// Screen y grows downward, so adding r·sin(a) measures the angle clockwise.
		float cx = picker.getWidth() / 2f, cy = picker.getHeight() / 2f, r = Math.min(cx, cy) / 2;
		for (int[] row : table) {
			double a = Math.toRadians(row[0]);
			// Each ACTION_UP writes 0x51 with the colour code in payload byte 3 and sets mColor to
			// colors[code - 1]. For example, 10° and 350° both give code 1, red.
			picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), 0));
			assertEquals("angle " + row[0], 0x51, sent(0));
			assertEquals("angle " + row[0], row[1], sent(3));
			assertEquals("angle " + row[0], s.getResources().getColor(colors[row[1] - 1]), (int) ReflectionHelpers.getField(picker, "mColor"));
		}
	}

	@Test
	public void controllerFrameFillsFormAndSubmitWaitsForEcho() throws Exception {
		SettingActivity s = open(true);
		// Opening the controller row writes a 0x31 0xAA request and shows the controller form.
		s.findViewById(R.id.cBox_controler).performClick();
		assertEquals(0x31, sent(0));
		assertEquals(0xAA, sent(1));
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_layout_controler).getVisibility());
		// model 2 (72/80/84 V, 20-35 A); flags 1011 0010: LED, cruise, speed limit, hard start; 80 V (code 5); 30 A
		assertEquals(s.getString(R.string.setting_text_get_controler_info_success),
				Account.toast(() -> Bike.receive(Bike.frame(0x31, 2, 0xB2, 5, 30))));
		// Model 2 offers three voltages with 80 selected. The seek bar's 66 matches 30 A placed in
		// the 20 to 35 A range: (30 - 20) / (35 - 20) = 0.66.
		Spinner voltage = s.findViewById(R.id.setting_spinner_voltage);
		assertEquals(3, voltage.getCount());
		assertEquals(80, voltage.getSelectedItem());
		assertEquals("80V", ((TextView) s.findViewById(R.id.setting_txt_current_voltage)).getText().toString());
		assertEquals("30A", ((TextView) s.findViewById(R.id.setting_txt_current_electric)).getText().toString());
		assertEquals(66, ((SeekBar) s.findViewById(R.id.setting_seekbar_electric)).getProgress());
		// Flags 0xB2 give hard start, normal gear, speed limit, cruise and LED on, and EBS off.
		assertTrue(((RadioButton) s.findViewById(R.id.setting_radio_starting_hard)).isChecked());
		assertTrue(((RadioButton) s.findViewById(R.id.setting_radio_gear_normal)).isChecked());
		assertFalse(on(s.findViewById(R.id.setting_switch_ebs)));
		assertTrue(on(s.findViewById(R.id.setting_switch_speed_limit)));
		assertTrue(on(s.findViewById(R.id.setting_switch_cruise)));
		assertTrue(on(s.findViewById(R.id.setting_switch_led_light)));
		Host.shot(s.getWindow().getDecorView(), "settings_controller");

		// Submitting writes 0x42 with voltage code 5, current 30 and flags 0xB2: the received
		// values in a different order. The write happens within 2 s.
		s.findViewById(R.id.setting_btn_controler_submit).performClick();
		assertTrue(Bike.await(() -> sent(0) == 0x42, 2000));
		assertEquals(5, sent(1));
		assertEquals(30, sent(2));
		assertEquals(0xB2, sent(3));
		// the bike echoes the setting until the app has compared it (from the third send on)
		assertEquals(s.getString(R.string.setting_success), Account.toast(() -> Bike.await(() -> {
			Bike.receive(Bike.frame(0x31, 5, 30, 0xB2));
			return ShadowToast.getTextOfLatestToast().equals(s.getString(R.string.setting_success));
		}, 5000)));
	}

	@Test
	public void mileageDigitsToFrame() throws Exception {
		SettingActivity s = open(true);
		s.findViewById(R.id.cBox_mileage_calibration).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_layout_mileage_calibration).getVisibility());
		View calibrate = s.findViewById(R.id.setting_btn_calibration);
		// An empty mileage field toasts setting_calibration_error.
		assertEquals(s.getString(R.string.setting_calibration_error), Account.toast(calibrate::performClick));
		((EditText) s.findViewById(R.id.setting_edt_mileages)).setText("12345");
		assertEquals(s.getString(R.string.setting_calibration_success), Account.toast(calibrate::performClick));
		// "012345" -> 01 23 45 as numbers
		assertEquals(0x52, sent(0));
		assertEquals(1, sent(1));
		assertEquals(23, sent(2));
		assertEquals(45, sent(3));
	}

	@Test
	public void updateCheckNewerVersusSame() throws Exception {
		StandInServer.start();
		SettingActivity s = open(false);
		// The installed version shows as V1.0. The update check finds a newer one, offers the
		// download and used https for Appversion.
		assertEquals("V1.0", ((TextView) s.findViewById(R.id.tv_current_version)).getText().toString());
		View update = s.findViewById(R.id.llyt_update);
		update.performClick();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.setting_update_download_now), shadowOf(offer).getMessage().toString());
		assertEquals("https", StandInServer.schemes.get("Appversion"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = Account.next(s);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Confirming the offer starts an ACTION_VIEW intent for the download address.
		assertEquals("http://api.vendor.example/download/lvjia.apk", download.getDataString());

		// With the installed versionCode raised to 2 through the package manager's shadow, the
		// same tap toasts setting_no_new_version instead.
		shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName()).versionCode = 2;
		assertEquals(s.getString(R.string.setting_no_new_version), Account.toast(update::performClick));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}
}
