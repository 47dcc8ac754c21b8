/*
 * Exercises MainActivity and the connection it starts. The Bike helper installs a saved address,
 * simulates connect, bind, drops and notification frames, and returns the frames written to the
 * bike. The tests cover tab switching and tab colours, and the connect sequence that enables
 * notifications and writes the phone bind. They also cover frame checking, reassembly across
 * notifications and dispatch by frame type, the bind gating, and reconnecting after a drop versus
 * forgetting the bike. The rest cover range-based lock and unlock through RssiCounter, commands
 * from keys, screen-off and shake, and the background notification. MainActivity.bindsuccess is
 * static and read across screens.
 */
package com.telvitor.lande.lvjia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telvitor.ble.constants.BleUUIDS;
import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.Host;
import com.telvitor.lande.lvjia.LocalApp;
import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.fragment.ControlFragment;
import com.telvitor.lande.lvjia.fragment.GpsFragment;
import com.telvitor.lande.lvjia.fragment.InstrumentFragment;
import com.telvitor.lande.lvjia.fragment.MoreFragment;
import com.telvitor.lande.lvjia.fragment.VcBaseFragment;
import com.telvitor.lande.lvjia.obj.RssiCounter;
import com.telvitor.lande.lvjia.utils.BindUtil;
import com.telvitor.lande.lvjia.utils.IntentTools;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static ActivityController<MainActivity> start(String mac) {
		// The saved address (null for none) is installed before the activity is built and set up,
		// so the screen starts with it in place.
		Bike.install(mac);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private String toast() {
		// Idles the main looper so toasts posted by the code under test are shown before the
		// latest one is read.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void tabsSwitchFragmentsAndShowTheSelectedOne() throws Exception {
		ActivityController<MainActivity> controller = start(null);
		MainActivity activity = controller.get();
		Host.shot(activity.getWindow().getDecorView(), "main_control");
		// tabs, bgs and fragments are parallel arrays: index i names one tab, its background view
		// and the fragment it must show. The control tab comes last, so the loop ends back where
		// the screen started.
		int[] tabs = { R.id.ll_bottom_tab_meter, R.id.ll_bottom_tab_gps, R.id.ll_bottom_tab_info, R.id.ll_bottom_tab_more, R.id.ll_bottom_tab_ctrl };
		int[] bgs = { R.id.ll_bottom_tab_meter_bg, R.id.ll_bottom_tab_gps_bg, R.id.ll_bottom_tab_info_bg, R.id.ll_bottom_tab_more_bg, R.id.ll_bottom_tab_ctrl_bg };
		Class<?>[] fragments = { InstrumentFragment.class, GpsFragment.class, VcBaseFragment.class, MoreFragment.class, ControlFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(fragments[i], activity.getSupportFragmentManager().findFragmentById(R.id.frame_content).getClass());
			assertEquals(app.getResources().getColor(R.color.bottom_btn_selected_bg), ((ColorDrawable) activity.findViewById(bgs[i]).getBackground()).getColor());
			// (i + 4) % 5 is the tab clicked before this one. For i = 0 it is 4, the control tab
			// selected at start, so each step checks that the tab just left is back to the normal
			// colour.
			assertEquals(app.getResources().getColor(R.color.bottom_btn_bg), ((ColorDrawable) activity.findViewById(bgs[(i + 4) % 5]).getBackground()).getColor());
		}
		// The loop ended on the control tab, so its indicator is shown and the More tab's is not.
		assertTrue(activity.findViewById(R.id.v_bottom_tab_ctrl).isShown());
		assertFalse(activity.findViewById(R.id.v_bottom_tab_more).isShown());
		TextView gps = (TextView) activity.findViewById(R.id.tv_bottom_tab_gps);
		assertEquals("GPS", gps.getText().toString());
		// With current version 1 saved, a pause and resume changes the GPS tab's label from "GPS"
		// to the other label. The label is therefore chosen again on resume.
		new SharedPreferencesUtil(app).saveCurrentVersion(1);
		controller.pause().resume();
		assertEquals("导航", gps.getText().toString());

		((LocalApp) app).setTabClickable(false);
		activity.findViewById(R.id.ll_bottom_tab_more).performClick();
		assertEquals(app.getString(R.string.vc_examine_now), toast());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof ControlFragment);
		((LocalApp) app).setTabClickable(true);
	}

	@Test
	public void connectsTurnsOnNotificationsBindsThePhoneAndPassesFramesOn() {
		start(Bike.MAC);
		List<Intent> got = Bike.listen(Actions.GATT_SERVICE_DISCOVERED, Actions.DATA_NORMAL);
		// Right after setup the service is already connecting to the saved address, before
		// Bike.connect is called.
		assertEquals(BluetoothProfile.STATE_CONNECTING, Bike.service.getConnectionState(Bike.MAC));
		Bike.connect();
		// The first descriptor of CHARACTERS[1] must hold the notification-enable value, which
		// shows the app turned notifications on during the connect.
		BluetoothGattDescriptor ccc = Bike.gatt().getService(BleUUIDS.PRIMARY_SERVICE).getCharacteristic(BleUUIDS.CHARACTERS[1]).getDescriptors().get(0);
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ccc.getValue());
		assertEquals(Actions.GATT_SERVICE_DISCOVERED, got.get(0).getAction());
		assertEquals(app.getString(R.string.connected), toast());
		assertEquals(1, Bike.plays(R.raw.connected));
		// the phone bind: 0x61 and the phone number in BCD, "0" first
		Bike.await(() -> Bike.written().length == 14, 2000);
		assertArrayEquals(Bike.tx(0x61, 0x01, 0x38, 0x00, 0x13, 0x80, 0x00), Bike.written());
		Bike.bind();
		// Once bound, a 0x30 frame is passed on as DATA_NORMAL, with the received bytes unchanged
		// as EXTRA_DATA.
		byte[] frame = Bike.frame(0x30, 0, 0, 25);
		Bike.receive(frame);
		assertEquals(Actions.DATA_NORMAL, got.get(1).getAction());
		assertArrayEquals(frame, got.get(1).getByteArrayExtra(Actions.EXTRA_DATA));
	}

	@Test
	public void framesAreCheckedReassembledAndPassedOnByTypeOnlyWhenBound() {
		start(Bike.MAC);
		List<Intent> got = Bike.listen(Actions.DATA_CONTROLER, Actions.DATA_METER, Actions.DATA_VC, Actions.DATA_PASSWORD);
		Bike.connect();
		// A frame that arrives before the bind is dropped: nothing reaches the listener.
		Bike.receive(Bike.frame(0x31, 1));
		assertTrue(got.isEmpty());
		Bike.bind();
		byte[] frame = Bike.frame(0x32, 0, 0, 3);
		// The 22-byte frame is split 17 + 5 over two notifications. Nothing is passed on until the
		// second part completes it, and then the whole frame goes out once as DATA_METER.
		Bike.notify(Arrays.copyOfRange(frame, 0, 17));
		assertTrue(got.isEmpty());
		Bike.notify(Arrays.copyOfRange(frame, 17, 22));
		assertEquals(Actions.DATA_METER, got.get(0).getAction());
		assertArrayEquals(frame, got.get(0).getByteArrayExtra(Actions.EXTRA_DATA));
		byte[] bad = Bike.frame(0x41, 0x55);
		// Flipping the low bit of byte 20 makes the frame fail its check, so it is dropped and the
		// listener still holds one intent.
		bad[20] ^= 1;
		Bike.receive(bad);
		assertEquals(1, got.size());
		Bike.receive(Bike.frame(0x41, 0x55));
		// A valid 0x41 frame goes out as DATA_VC and a 0x61 frame as DATA_PASSWORD, in the order
		// they were received.
		Bike.receive(Bike.frame(0x61, 0xFF));
		assertEquals(Actions.DATA_VC, got.get(1).getAction());
		assertEquals(Actions.DATA_PASSWORD, got.get(2).getAction());
	}

	@Test
	public void aFrameSplitOverThreePacketsIsPassedOn() {
		// Bike.startBound gives a main screen that is already connected and bound, so frames are
		// passed on at once.
		Bike.startBound();
		List<Intent> got = Bike.listen(Actions.DATA_METER);
		byte[] frame = Bike.frame(0x32, 0, 0, 3);
		Bike.notify(Arrays.copyOfRange(frame, 0, 17));
		// Pieces of 17, 3 and 2 bytes rebuild the 22-byte frame, which is passed on exactly once.
		Bike.notify(Arrays.copyOfRange(frame, 17, 20));
		Bike.notify(Arrays.copyOfRange(frame, 20, 22));
		assertEquals(1, got.size());
		assertArrayEquals(frame, got.get(0).getByteArrayExtra(Actions.EXTRA_DATA));
	}

	@Test
	public void startingAnAppThatIsNotInstalledDoesNothing() {
		// No package by that name is installed, so startApp starts nothing.
		IntentTools.startApp(app, "com.example.none");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bindNeedsAValidStatusFrameFromTickTen() {
		start(Bike.MAC);
		Bike.connect();
		// A valid status frame sent before BindUtil asks for bind auth does not count: 1.5 s later
		// the bike is still unbound.
		Bike.receive(Bike.frame(0x30));
		// The condition is never true, so this await simply waits out the full 1500 ms.
		Bike.await(() -> false, 1500);
		assertFalse(MainActivity.bindsuccess);
		// Polls for up to 6 s until BindUtil reports that bind auth is needed, which the test name
		// ties to tick ten.
		assertTrue(Bike.await(() -> BindUtil.getInstance(app).isNeedBindAuth(), 6000));
		byte[] bad = Bike.frame(0x30);
		bad[20] ^= 1;
		// Neither a 0x30 frame with a broken check nor a 0x31 frame binds the bike. Only the valid
		// 0x30 frame after them sets bindsuccess within 2 s.
		Bike.receive(bad);
		Bike.receive(Bike.frame(0x31));
		Bike.await(() -> false, 1200);
		assertFalse(MainActivity.bindsuccess);
		Bike.receive(Bike.frame(0x30));
		assertTrue(Bike.await(() -> MainActivity.bindsuccess, 2000));
		assertEquals(app.getString(R.string.bind_success), toast());
	}

	@Test
	public void aDropReconnectsButTheUserForgettingTheBikeDoesNot() {
		MainActivity activity = Bike.startBound().get();
		// A drop toasts disconnected, plays the sound once and clears the bound flag. It also puts
		// the service back into connecting to the same address.
		Bike.drop();
		assertEquals(app.getString(R.string.disconnected), toast());
		assertEquals(1, Bike.plays(R.raw.disconnected));
		assertFalse(MainActivity.bindsuccess);
		assertEquals(BluetoothProfile.STATE_CONNECTING, Bike.service.getConnectionState(Bike.MAC));
		Bike.connect();
		Bike.bind();

		// While the bike is bound, the Bluetooth icon asks to disconnect. Once confirmed and given
		// 10 s of looper time, the service stays disconnected: gatt is gone, the saved address is
		// cleared and the icon shows ble_off.
		activity.findViewById(R.id.img_bt).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.disconnect_current_device), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(BluetoothProfile.STATE_DISCONNECTED, Bike.service.getConnectionState(Bike.MAC));
		assertNull(Bike.gatt());
		assertNull(new SharedPreferencesUtil(app).getMac());
		assertEquals(R.drawable.ble_off, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.img_bt)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void leavingRangeLocksAndComingBackUnlocks() {
		Bike.install(Bike.MAC);
		// Induction is switched on before the activity is built, so range checking runs for this
		// connection.
		new SharedPreferencesUtil(app).setInduction(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		Bike.connect();
		Bike.bind();
		// An RSSI of -100 held for five seconds of looper time takes the bike out of range. The
		// app writes command 0x32 with 0x3C, toasts out_of_range and plays the lock sound once.
		shadowOf(Bike.gatt()).setRssi(-100);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertArrayEquals(Bike.tx(0x32, 0x3C), Bike.written());
		assertEquals(app.getString(R.string.out_of_range), toast());
		assertEquals(1, Bike.plays(R.raw.lock));
		// -60 for three seconds brings it back: 0x32 with 0x3B, the enter_into_range toast and the
		// unlock sound.
		shadowOf(Bike.gatt()).setRssi(-60);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertArrayEquals(Bike.tx(0x32, 0x3B), Bike.written());
		assertEquals(app.getString(R.string.enter_into_range), toast());
		assertEquals(1, Bike.plays(R.raw.unlock));
	}

	@Test
	public void proximityCountsSamplesBeforeTheRangeChanges() {
		final StringBuilder events = new StringBuilder();
		RssiCounter counter = new RssiCounter(app);
		counter.setOnRangeChangedListener(new RssiCounter.OnRangeChangedListener() {
			public void onOutOfRange() {
				events.append("out ");
			}

			public void onEnterIntoRange() {
				events.append("in ");
			}
		});
		// default range (-91): 5 weaker samples leave, 3 stronger ones come back; the other kind restarts the count
		for (int rssi : new int[] { -95, -95, -95, -95, -80, -95, -95, -95, -95, -95, -80, -80, -95, -80, -80, -80 })
			counter.checkRssi(rssi);
		assertEquals("out in ", events.toString());
		// the nearest range (-85) has 5 dB between: 7 samples under -90 leave, 5 over -85 come back
		new SharedPreferencesUtil(app).saveFarRange(0);
		counter.update();
		counter.reset();
		events.setLength(0);
		// The seven -88s fall in the 5 dB gap between -90 and -85 and raise nothing. The six -95s
		// that follow are one short of seven.
		for (int rssi : new int[] { -88, -88, -88, -88, -88, -88, -88, -95, -95, -95, -95, -95, -95 })
			counter.checkRssi(rssi);
		assertEquals("", events.toString());
		// The seventh -95 gives "out", and the five -80s after it give "in".
		counter.checkRssi(-95);
		for (int rssi : new int[] { -80, -80, -80, -80, -80 })
			counter.checkRssi(rssi);
		assertEquals("out in ", events.toString());
	}

	@Test
	public void volumeKeysScreenOffAndShakeSendTheirCommands() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added to the shadow SensorManager before startBound, so the
		// activity finds a sensor when it builds its shake listener.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MainActivity activity = Bike.startBound().get();
		// Volume down sends 0x32 0x3F and volume up sends 0x32 0x3E. The screen-off broadcast
		// sends 0x3D, and the reading 20, 20, 5 counts as a shake and sends 0x33.
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertArrayEquals(Bike.tx(0x32, 0x3F), Bike.written());
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertArrayEquals(Bike.tx(0x32, 0x3E), Bike.written());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertArrayEquals(Bike.tx(0x32, 0x3D), Bike.written());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 20, 20, 5 }).build());
		assertArrayEquals(Bike.tx(0x32, 0x33), Bike.written());
	}

	@Test
	public void inTheBackgroundTheServiceShowsANotificationThatBringsTheAppBack() throws Exception {
		ActivityController<MainActivity> controller = Bike.startBound();
		// Host.foreground(false) comes before pause and stop, so the app looks backgrounded when
		// it stops. The service then goes to the foreground with notification id 1 and the
		// notification_content text.
		Host.foreground(false);
		controller.pause().stop();
		assertEquals(1, shadowOf(Bike.service).getLastForegroundNotificationId());
		Notification notification = shadowOf(Bike.service).getLastForegroundNotification();
		assertEquals(app.getString(R.string.notification_content), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The activity manager's shadow is given a single recent task based on WelcomeActivity.
		// Sending the notification's content intent then starts WelcomeActivity.
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.id = -1;
		task.baseIntent = new Intent(app, WelcomeActivity.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setRecentTasks(Collections.singletonList(task));
		notification.contentIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Host.foreground(true);
		// Back in the foreground, restart and resume take the service out of the foreground.
		controller.restart().resume();
		assertTrue(shadowOf(Bike.service).isForegroundStopped());
	}
}
