/*
 * Drives the meter tab of MainActivity with status frames from the Bike helper and checks the
 * texts, icons and panel state they produce. The battery icon blinks on its own timer thread, so
 * checks on it wait in real time through Bike.await or Thread.sleep. Other tests check that
 * leaving the tab stops that timer, and that the speed and power dials keep their scale and can be
 * drawn off screen.
 */
package com.telvitor.lande.lvjia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.ui.MainActivity;
import com.telvitor.lande.lvjia.view.PanelViewDynamic;
import com.telvitor.lande.lvjia.view.PanelViewDynamic2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstrumentFragmentTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void framesDriveThePanel() throws Exception {
		Bike.install(Bike.MAC);
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bike.connect();
		Bike.bind();
		a.findViewById(R.id.ll_bottom_tab_meter).performClick();
		ShadowLooper.idleMainLooper();

		// speed 25, 48.0 V, 10 A, total 01 02 03, trip 01 23, 3 bars, gear bit 2, handlebar+hall+ECU faults
		Bike.receive(Bike.frame(0x30, 0, 0, 25, 0x01, 0xE0, 10, 1, 2, 3, 1, 23, 40, 3, 0x04, 0x0E, 0));
		// The assertions follow the frame's bytes. Voltage 0x01, 0xE0 gives 480, shown as 48.0.
		// Total 1, 2, 3 gives two decimal digits per byte: 10203. Trip 1, 23 gives 123, shown as
		// 12.3. Carbon is 10203 × 120 = 1224360.
		assertEquals("25", text(a, R.id.txt_speed));
		assertEquals("48.0", text(a, R.id.txt_voltage));
		assertEquals("12.3", text(a, R.id.txt_sub_total));
		assertEquals("10203", text(a, R.id.txt_total_mileage));
		assertEquals("1224360", text(a, R.id.txt_carbon_emissions));
		assertEquals("05.1", text(a, R.id.txt_charge_power));
		assertEquals(R.drawable.dc40, image(a, R.id.img_battery));
		assertEquals(R.drawable.fault_brake_nor, image(a, R.id.img_brake));
		assertEquals(R.drawable.fault_handlebar_warning, image(a, R.id.img_handlebar));
		assertEquals(R.drawable.fault_hall_warning, image(a, R.id.img_hall));
		assertEquals(R.drawable.fault_ecu_warning, image(a, R.id.img_ecu));
		assertEquals(R.drawable.shift_3, (int) ReflectionHelpers.getField(a.findViewById(R.id.panelViewShift), "mImgId"));
		// Saved for a look by hand; nothing checks the image.
		Host.shot(a.getWindow().getDecorView(), "instrument");

		// braking with an empty battery: the battery icon blinks dc0/dc10
		Bike.receive(Bike.frame(0x30, 0, 0, 0, 0x01, 0xE0, 0, 1, 2, 3, 1, 23, 40, 0, 0x00, 0x01, 0));
		// Fault byte 0x01 turns the brake icon to warning. The icon must reach dc10 and then dc0,
		// each within 2 s, which shows it alternates rather than being set once.
		assertEquals(R.drawable.fault_brake_warning, image(a, R.id.img_brake));
		assertTrue(Bike.await(() -> image(a, R.id.img_battery) == R.drawable.dc10, 2000));
		assertTrue(Bike.await(() -> image(a, R.id.img_battery) == R.drawable.dc0, 2000));
		// six bars stop the blinking
		Bike.receive(Bike.frame(0x30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6));
		// The blink runs on a timer thread, so real time has to pass before the looper is idled
		// and the last posted icon is read.
		Thread.sleep(600);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.dc100, image(a, R.id.img_battery));

		Bike.drop();
		// After the link drops, the texts and fault icons are expected back at their zero and
		// normal states.
		assertEquals("0", text(a, R.id.txt_speed));
		assertEquals("00.0", text(a, R.id.txt_voltage));
		assertEquals(R.drawable.fault_brake_nor, image(a, R.id.img_brake));
		assertEquals(R.drawable.fault_hall_nor, image(a, R.id.img_hall));
	}

	/** Main screen on the meter tab; with bound, the bike is connected and bound first. */
	static MainActivity meter(boolean bound) {
		Bike.install(Bike.MAC);
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (bound) {
			Bike.connect();
			Bike.bind();
		}
		a.findViewById(R.id.ll_bottom_tab_meter).performClick();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static void draw(View v) {
		// Draws onto a throwaway 480x800 bitmap so onDraw runs, which is where the dials set their
		// indicators.
		v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void leavingTheTabStopsTheBatteryFlash() throws Exception {
		final MainActivity a = meter(true);
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.frame_content);
		// Taken before the tab switch, because the fragment is destroyed afterwards while this
		// handler can still be asked for queued messages.
		Handler handler = ReflectionHelpers.getField(f, "mHandler");
		// Zero bars and no faults start the battery blink that the next line waits for.
		Bike.receive(Bike.frame(0x30, 0, 0, 0, 0x01, 0xE0, 0, 1, 2, 3, 1, 23, 40, 0, 0x00, 0x00, 0));
		assertTrue(Bike.await(() -> image(a, R.id.img_battery) == R.drawable.dc10, 2000));
		// another tab replaces (destroys) the meter fragment: its flash timer posts no more
		a.findViewById(R.id.ll_bottom_tab_ctrl).performClick();
		ShadowLooper.idleMainLooper();
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		Thread.sleep(700);
		// The two sleeps, 800 ms in all, give the timer thread time to post again; no message with
		// what 2 may be queued by then.
		assertFalse(handler.hasMessages(2));
	}

	@Test
	public void shiftPanelDrawsAgainAfterReattach() {
		final MainActivity a = meter(false);
		// the shift panel, taken off and put back, is drawn before the next layout
		View shift = a.findViewById(R.id.panelViewShift);
		ViewGroup parent = (ViewGroup) shift.getParent();
		int index = parent.indexOfChild(shift);
		parent.removeView(shift);
		parent.addView(shift, index);
		// Passes if drawing right after re-adding the view does not throw.
		draw(shift);
	}

	@Test
	public void dialsKeepTheirScale() {
		final MainActivity a = meter(false);
		// minus ten on the speed dial reads minus ten
		PanelViewDynamic speed = (PanelViewDynamic) a.findViewById(R.id.panelSpeed);
		TextView indicator = new TextView(a);
		speed.setIndicator(indicator);
		speed.setProgress(-10f);
		// Moves the looper clock 1 s so the progress animation can finish before the dial is
		// drawn.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		draw(speed);
		assertEquals("-10", indicator.getText().toString());
		// with a start angle of 30, charging 5 reads 5 and shows in the charge colour
		PanelViewDynamic2 power = (PanelViewDynamic2) a.findViewById(R.id.panelPower);
		power.setStartAngle(30f);
		power.setProgress(5f, 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The set progress must come back unchanged even though the start angle was moved to 30.
		assertEquals(5f, power.getProgress(), 0.01f);
		draw(power);
		assertEquals("05.0", text(a, R.id.txt_charge_power));
		assertEquals(a.getResources().getColor(R.color.charge_oval), ((TextView) a.findViewById(R.id.txt_charge_power)).getCurrentTextColor());
	}
}
