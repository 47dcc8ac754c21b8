package com.telvitor.lande.lvjia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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
		Host.shot(a.getWindow().getDecorView(), "instrument");

		// braking with an empty battery: the battery icon blinks dc0/dc10
		Bike.receive(Bike.frame(0x30, 0, 0, 0, 0x01, 0xE0, 0, 1, 2, 3, 1, 23, 40, 0, 0x00, 0x01, 0));
		assertEquals(R.drawable.fault_brake_warning, image(a, R.id.img_brake));
		assertTrue(Bike.await(() -> image(a, R.id.img_battery) == R.drawable.dc10, 2000));
		assertTrue(Bike.await(() -> image(a, R.id.img_battery) == R.drawable.dc0, 2000));
		// six bars stop the blinking
		Bike.receive(Bike.frame(0x30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6));
		Thread.sleep(600);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.dc100, image(a, R.id.img_battery));

		Bike.drop();
		assertEquals("0", text(a, R.id.txt_speed));
		assertEquals("00.0", text(a, R.id.txt_voltage));
		assertEquals(R.drawable.fault_brake_nor, image(a, R.id.img_brake));
		assertEquals(R.drawable.fault_hall_nor, image(a, R.id.img_hall));
	}
}
