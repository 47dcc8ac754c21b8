package com.telvitor.lande.lvjia.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.LocalApp;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.db.VcDBManager;
import com.telvitor.lande.lvjia.obj.SysDevice;
import com.telvitor.lande.lvjia.ui.MainActivity;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The vehicle check tab (MainActivity tab 3: VcBaseFragment with VcFragment and VcScannedFragment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VcFragmentTest {

	private MainActivity a;

	/** Main screen with a bound bike whose status frames say version 0 or 1, on the check tab. */
	private void open(int version) {
		// Version 1 is signalled by 0x40 in the first data byte of the 0x30 status frame, and 0
		// gives version 0. That version decides 7 or 21 devices on the tab.
		Bike.install(Bike.MAC);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bike.connect();
		Bike.bind();
		Bike.receive(Bike.frame(0x30, version == 1 ? 0x40 : 0));
		a.findViewById(R.id.ll_bottom_tab_info).performClick();
		ShadowLooper.idleMainLooper();
		// endless animations follow: from here frames come only as the clock is advanced
		ShadowChoreographer.setPaused(true);
	}

	/** DATA_VC while checking: progress bit of device n set, device n-1 marked faulty or not. */
	static byte[] vc(int n, boolean fault) {
		// Eleven data bytes, holding a status and a checking byte for each of the five systems and
		// a marker in [10]. 0x55 marks a progress frame; run() uses 0xAA for the end frame.
		int[] d = new int[11];
		d[10] = 0x55;
		mark(d, n, 1);
		// A device's fault arrives in the next device's frame, so n must be at least 1 here.
		// mark() with i = -1 walks start below index 0 and throws.
		if (fault)
			mark(d, n - 1, 0);
		return Bike.frame(0x41, d);
	}

	/** Sets device i's bit in its system's status (off 0) or checking (off 1) byte. */
	static void mark(int[] d, int i, int off) {
		// System b holds devices start[b] up to start[b+1]-1, and system 4 holds 16 onward. System
		// 0 holds devices 0..4, the five the power list shows.
		int[] start = { 0, 5, 7, 9, 16 };
		int b = 4;
		while (start[b] > i)
			b--;
		// Example: device 6 is in system 1 at bit 6-5 = 1, so it sets d[2] (status) or d[3]
		// (checking) to 0x02. Device 20 is in system 4 at bit 4, so it sets d[8] or d[9] to 0x10.
		// i must be 0 or more.
		d[2 * b + off] |= 1 << (i - start[b]);
	}

	/** Presses the check button, then the bike reports count devices (faulty: the one at index fault) and the end frame. */
	private void run(int count, int fault) {
		a.findViewById(R.id.btn_vc_examine).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		for (int n = 0; n < count; n++)
			rx(vc(n, fault >= 0 && n - 1 == fault));
		int[] d = new int[11];
		d[10] = 0xAA;
		// The last device's fault rides on the end frame. This only holds for count 7 (d[3] bit 1,
		// device 6's checking-byte bit) or 21 (d[8] bit 4, where mark(d, 20, 0) puts device 20).
		// Any other count falls into the 7 branch.
		if (fault == count - 1)
			d[count == 21 ? 8 : 3] |= count == 21 ? 0x10 : 0x02;
		rx(Bike.frame(0x41, d));
		finish();
	}

	/** Delivers a frame; a frame of the clock lets the queued callbacks through after view changes. */
	static void rx(byte[] frame) {
		Bike.receive(frame);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	/** Lets the closing animations and the page change run, frame by frame (2 s). */
	private void finish() {
		// 100 × 20 ms gives 2 s of clock.
		for (int i = 0; i < 100; i++)
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int page() {
		return ((ViewPager) a.findViewById(R.id.vc_viewpager)).getCurrentItem();
	}

	private List<SysDevice> table() {
		// A fresh manager each call, closed after the query.
		VcDBManager db = new VcDBManager(a);
		List<SysDevice> list = db.queryAllDevice();
		db.close();
		return list;
	}

	private int lastStatus() {
		return new SharedPreferencesUtil(a).getLastStatus();
	}

	@Test
	public void checkRunShowsResultAndSystems() throws Exception {
		Bike.install(Bike.MAC);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.ll_bottom_tab_info).performClick();
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.btn_vc_examine).performClick();
		// With no bike connected, the check button only gives this toast.
		assertEquals(a.getString(R.string.vc_not_connected_device), ShadowToast.getTextOfLatestToast());
		Bike.connect();
		Bike.bind();
		// endless animations follow: from here frames come only as the clock is advanced
		ShadowChoreographer.setPaused(true);

		final LocalApp app = (LocalApp) a.getApplication();
		// Real time, not clock time. It lets the bind timer finish writing so that written() below
		// holds just the check's request.
		Thread.sleep(200); // the bind timer's last 0x61 write
		a.findViewById(R.id.btn_vc_examine).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertArrayEquals(new byte[] { -1, -1, 0x24, 0x4C, 0x44, 0x71, 0x55, 0, 0x55, 0, 0, 0, 0x71, 0x0D }, Bike.written());
		assertTrue(Bike.await(() -> !app.isTabClickable(), 2000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llyt_vc_status_scaning).getVisibility());
		assertEquals("21", text(R.id.tv_vc_status_scanning_all));
		// Switching tabs during a run is refused with a toast.
		a.findViewById(R.id.ll_bottom_tab_ctrl).performClick();
		assertEquals(a.getString(R.string.vc_examine_now), ShadowToast.getTextOfLatestToast());

		// the brake crank (device 1) is faulty
		for (int n = 0; n < 21; n++)
			rx(vc(n, n == 2));
		// Frames for n = 0..20 leave the counter at 20.
		assertEquals("20", text(R.id.tv_vc_status_scanning_count));
		// End frame with no fault bits; device 1's fault came with device 2's frame.
		rx(Bike.frame(0x41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xAA));
		finish();
		assertTrue(app.isTabClickable());
		// lastStatus: 0 healthy, 1 fault, 2 no information, as asserted in these tests.
		assertEquals(1, lastStatus());
		assertEquals(a.getString(R.string.vc_please_check_device), table().get(1).getSysDeviceStatus());
		// Page 1 is the result page and page 0 the check page.
		assertEquals(1, page());
		assertEquals(a.getString(R.string.vc_error), text(R.id.tv_vc_status));
		Host.shot(a.getWindow().getDecorView(), "vc_result");

		a.findViewById(R.id.btn_vc_scanned_contact_customer_service).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		a.findViewById(R.id.btn_vc_scanned_find_repire_station).performClick();
		assertEquals("建设中…", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_vc_scanned_examine_again).performClick();
		finish();
		assertEquals(0, page());

		// the power system lists its five devices from the last run
		a.findViewById(R.id.llyt_vc_sys_power).performClick();
		ListView devices = (ListView) a.findViewById(R.id.lv_vc_devices);
		assertEquals(5, devices.getAdapter().getCount());
		assertEquals(a.getString(R.string.vc_please_check_device), ((SysDevice) devices.getAdapter().getItem(1)).getSysDeviceStatus());
		assertEquals(a.getString(R.string.vc_device_fine), ((SysDevice) devices.getAdapter().getItem(0)).getSysDeviceStatus());
	}

	@Test
	public void resultPageIsRecreatedByTheSystem() {
		open(0);
		// Built through Fragment.instantiate from newInstance's arguments, as on recreation. The
		// status 1 in the arguments alone gives the error text.
		Bundle args = VcScannedFragment.newInstance(1).getArguments();
		Fragment page = Fragment.instantiate(a, VcScannedFragment.class.getName(), args);
		a.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, page).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		assertEquals(a.getString(R.string.vc_error), ((TextView) page.getView().findViewById(R.id.tv_vc_status)).getText().toString());
	}

	@Test
	public void version1RunsSevenDevicesFineThenFaulty() {
		open(1);
		assertEquals("7", text(R.id.tv_vc_status_scanning_all));
		assertEquals(7, table().size());
		assertEquals(View.GONE, a.findViewById(R.id.llyt_vc_sys_assist).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llyt_vc_sys_vcu).getVisibility());

		run(7, -1);
		assertEquals(0, lastStatus());
		assertEquals(a.getString(R.string.vc_health), text(R.id.tv_vc_status));

		a.findViewById(R.id.btn_vc_scanned_examine_again).performClick();
		finish();
		// the last device's fault comes with the end frame
		run(7, 6);
		assertEquals(1, lastStatus());
		assertTrue(new SharedPreferencesUtil(a).getLastPowerSupplyStatus());
		assertFalse(new SharedPreferencesUtil(a).getLastPowerStatus());
		assertEquals(a.getString(R.string.vc_error), text(R.id.tv_vc_status));
	}

	@Test
	public void version0ListsAllSystemsAndTimesOutWithoutFrames() {
		open(0);
		assertEquals(21, table().size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llyt_vc_sys_vcu).getVisibility());
		// after an answered check, a second one that the bike never answers
		run(21, -1);
		a.findViewById(R.id.btn_vc_scanned_examine_again).performClick();
		finish();
		a.findViewById(R.id.btn_vc_examine).performClick();
		final LocalApp app = (LocalApp) a.getApplication();
		assertTrue(Bike.await(() -> !app.isTabClickable(), 2000));
		// no frame for 8 s: the run ends as "no information"
		assertTrue(Bike.await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return lastStatus() == 2;
		}, 12000));
		finish();
		assertTrue(app.isTabClickable());
		assertEquals(1, page());
		assertEquals(a.getString(R.string.vc_no_info), text(R.id.tv_vc_status));
	}
}
