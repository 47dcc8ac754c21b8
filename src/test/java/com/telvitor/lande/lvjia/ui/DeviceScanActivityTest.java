/*
 * Drives the device scan flow with Robolectric. With no bike saved, the main screen's Bluetooth
 * icon starts DeviceScanActivity, and the test reports two devices to the LE scan callback that
 * screen registered. Only one of the two ends up in the list, and tapping it shows the connecting
 * dialog. Each test then carries that connection on to a bind that is saved, a connect timeout, or
 * a failed bind that offers to log out. The shared helper also keeps the main activity in a field
 * so the logout case can check that it finishes.
 */
package com.telvitor.lande.lvjia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by scanAndTapTheBike and read only by aFailedBindOffersToLogOut, which checks that the
	 * logout also finishes the main screen.
	 */
	private MainActivity main;

	/** No bike saved: the control tab's Bluetooth icon opens the scan, which lists the 44:A6:E5 bike; a tap connects. */
	private DeviceScanActivity scanAndTapTheBike() {
		Bike.install(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.img_bt).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The scan screen is built from the exact intent the icon started, so it gets whatever
		// extras the main screen put in.
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, next).setup().get();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// The adapter's shadow holds the callback the scan screen registered, so devices can be
		// reported to it directly without a real scan.
		BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
		// This address is not the bike's, so the count of 1 below shows that only one of the two
		// reported devices is listed.
		callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -50, new byte[0]);
		callback.onLeScan(adapter.getRemoteDevice(Bike.MAC), -50, new byte[0]);
		ListView list = (ListView) scan.findViewById(R.id.device_list);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(app.getString(R.string.connecting), tips());
		return scan;
	}

	private static String tips() {
		// Idles the main looper first so posted dialog updates have run, then reads textView1 of
		// the most recently created dialog.
		ShadowLooper.idleMainLooper();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void aTappedBikeBindsAndIsSaved() {
		DeviceScanActivity scan = scanAndTapTheBike();
		Bike.connect();
		// After Bike.connect the same dialog switches from the connecting text to the binding
		// text.
		assertEquals(app.getString(R.string.binding), tips());
		Bike.bind();
		// Idling lets the bind result be handled on the main looper: the address is saved, a
		// bind_success toast is shown and the scan screen finishes.
		ShadowLooper.idleMainLooper();
		assertEquals(Bike.MAC, new SharedPreferencesUtil(app).getMac());
		assertEquals(app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void aConnectTimeoutToasts() {
		scanAndTapTheBike();
		// Bike.connect is never called, so five seconds of looper time let the connect timeout
		// fire: it toasts connect_timeout and dismisses the progress dialog.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(app.getString(R.string.connect_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedBindOffersToLogOut() {
		DeviceScanActivity scan = scanAndTapTheBike();
		Bike.connect();
		// Bike.bind is never sent, so the bind attempt fails. Bike.await polls for up to 15000 ms
		// for the alert asking to log out, and MainActivity.bindsuccess stays false.
		assertTrue(Bike.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		assertFalse(MainActivity.bindsuccess);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.scan_dialog_msg), shadowOf(dialog).getMessage().toString());
		// Confirming starts LoginActivity from the scan screen, finishes the main screen and
		// clears the saved phone number.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(new SharedPreferencesUtil(app).getPhonenumber());
	}
}
