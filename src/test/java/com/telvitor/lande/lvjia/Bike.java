package com.telvitor.lande.lvjia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.support.v4.content.LocalBroadcastManager;

import com.telvitor.ble.BleService;
import com.telvitor.ble.constants.BleUUIDS;
import com.telvitor.lande.lvjia.ui.MainActivity;
import com.telvitor.lande.lvjia.utils.AlarmUtil;
import com.telvitor.lande.lvjia.utils.BindUtil;
import com.telvitor.lande.lvjia.utils.BluetoothUtil;
import com.telvitor.lande.lvjia.utils.NotificationUtil;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The bike in the tests: the BleService that MainActivity binds, and a bike (MAC) played by
 * Robolectric's Bluetooth shadows, speaking the app's frames. Use: startBound() (or install(), start
 * MainActivity, connect(), bind()); then receive(frame(...)) and written().
 */
public class Bike {
	public static final String MAC = "44:A6:E5:00:00:01";
	public static final String PHONE = "13800138000";
	public static BleService service;

	/**
	 * Clears what earlier tests left in the app's singletons, puts the app in front, saves a
	 * logged-in user (PHONE) with the bike's mac (null for none) and binds a new BleService.
	 */
	public static BleService install(String mac) {
		Application app = RuntimeEnvironment.getApplication();
		// The app's singletons outlive each test in the single test process, so a bind flag, timer
		// or instance from an earlier test would otherwise carry into this one.
		MainActivity.bindsuccess = false;
		BluetoothUtil.bleService = null;
		BluetoothUtil.getInstance().reset();
		BindUtil.getInstance(app).stopBindTimer();
		BindUtil.getInstance(app).release();
		// Nulling the instances makes the next getInstance build a fresh one on this test's
		// application.
		ReflectionHelpers.setStaticField(AlarmUtil.class, "mInstance", null);
		ReflectionHelpers.setStaticField(NotificationUtil.class, "instance", null);
		// This also drops receivers that listen() registered in earlier tests, so their lists stop
		// growing.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Host.foreground(true);
		// Without the Bluetooth LE feature and an enabled adapter, the app would see no usable
		// Bluetooth to connect with.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		SharedPreferencesUtil spu = new SharedPreferencesUtil(app);
		spu.saveIsTryUser(false);
		spu.savePhonenumber(PHONE);
		spu.savePassword("123456");
		spu.saveDisconnectBleByUser(false);
		// Set after the other preferences, so a null mac leaves a user who has no bike saved.
		if (mac == null)
			spu.clearMac();
		else
			spu.saveMac(mac);
		// Binding the intent to this instance's binder makes MainActivity's bindService reach this
		// same service, so Bike.service is the one the app uses.
		service = Robolectric.setupService(BleService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
				new ComponentName(app, BleService.class), service.onBind(null));
		return service;
	}

	/** The app's current GATT link to the bike, or null. */
	public static BluetoothGatt gatt() {
		return service.getBluetoothGatt(MAC);
	}

	/** install(MAC), then MainActivity started, the bike connected and the phone bound. */
	public static ActivityController<MainActivity> startBound() {
		install(MAC);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		connect();
		bind();
		return main;
	}

	/** The bike answers the pending connect and offers its service; waits till the app has connected (its sound). */
	public static void connect() {
		BluetoothGatt gatt = gatt();
		// CHARACTERS[0] is the written TX characteristic and CHARACTERS[1] the notifying RX one
		// that notify() looks up again.
		BluetoothGattService s = new BluetoothGattService(BleUUIDS.PRIMARY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		s.addCharacteristic(new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[0], BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[1], BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// Standard Client Characteristic Configuration descriptor (0x2902), giving the app a
		// descriptor to write when it switches notifications on.
		rx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(rx);
		// Added before the connection change so that service discovery after connecting finds it.
		shadowOf(gatt).addDiscoverableService(s);
		// Counted before connecting, so the wait checks for a new playback and not one from
		// before.
		int sounds = plays(R.raw.connected);
		shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// The await result is ignored: a connect that does not finish within 3 s only shows in
		// later assertions.
		await(() -> plays(R.raw.connected) > sounds, 3000);
		ShadowLooper.idleMainLooper();
	}

	/** The bike drops the link (out of reach, switched off). */
	public static void drop() {
		shadowOf(gatt().getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Completes the phone bind after connect(): lets BindUtil take status frames at once (it does
	 * from tick 10 on its own, after ~5 s), sends one valid 0x30 frame and waits till bound.
	 */
	public static void bind() {
		BindUtil.getInstance(RuntimeEnvironment.getApplication()).setNeedBindAuth(true);
		receive(frame(0x30));
		await(() -> MainActivity.bindsuccess, 5000);
		// the bind tick's last 0x61 write goes out just after its broadcast
		await(() -> false, 100);
	}

	/** The TX frame the app writes for a command: FF FF 24 4C 44, 7 payload bytes, XOR, 0D. */
	public static byte[] tx(int... payload) {
		// 14 bytes: FF FF, 24 4C 44, 7 payload bytes (f[5..11]), XOR (f[12]) and 0D; at most 7
		// payload values fit.
		byte[] f = new byte[14];
		// -1 is the byte 0xFF.
		f[0] = f[1] = -1;
		f[2] = 0x24;
		f[3] = 0x4C;
		f[4] = 0x44;
		for (int i = 0; i < payload.length; i++) {
			f[5 + i] = (byte) payload[i];
			// The XOR covers only the payload, and unused zero bytes leave it unchanged, e.g.
			// tx(0x32, 0x30) gives f[12] = 0x32 ^ 0x30 = 0x02.
			f[12] ^= (byte) payload[i];
		}
		f[13] = 0x0D;
		return f;
	}

	/** How often the app played the sound R.raw.X. */
	public static int plays(int raw) {
		// Reads the pool of the current AlarmUtil instance, so counts start again after install()
		// clears it.
		SoundPool pool = ReflectionHelpers.getField(AlarmUtil.getIntance(RuntimeEnvironment.getApplication()), "mSoundPool");
		return shadowOf(pool).getResourcePlaybacks(raw).size();
	}

	/** Collects the app's local broadcasts of the given actions (Actions.DATA_NORMAL...). */
	public static List<Intent> listen(String... actions) {
		// Filled on the main looper as broadcasts are delivered; the receiver stays registered
		// until install() clears LocalBroadcastManager.
		final List<Intent> got = new ArrayList<>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions)
			filter.addAction(action);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, filter);
		return got;
	}

	/** A valid 22-byte frame: 24 4C 44, type, data from byte 4, XOR of bytes 3..19, 0D. */
	public static byte[] frame(int type, int... data) {
		// 22 bytes: 24 4C 44, type at 3, up to 16 data values at 4..19, XOR at 20, 0D at 21.
		byte[] f = new byte[22];
		f[0] = 0x24;
		f[1] = 0x4C;
		f[2] = 0x44;
		f[3] = (byte) type;
		for (int i = 0; i < data.length; i++)
			f[4 + i] = (byte) data[i];
		// The type byte is inside the XOR and the header is not, e.g. frame(0x30) with no data has
		// f[20] = 0x30.
		for (int i = 3; i < 20; i++)
			f[20] ^= f[i];
		f[21] = 0x0D;
		return f;
	}

	/** Delivers a 22-byte frame as the bike sends it: notifications of 17 and 5 bytes. */
	public static void receive(byte[] frame) {
		// Split across two notifications, so the app has to join packets into one frame.
		notify(Arrays.copyOfRange(frame, 0, 17));
		notify(Arrays.copyOfRange(frame, 17, frame.length));
	}

	/** One notification on the RX characteristic. */
	public static void notify(byte[] packet) {
		BluetoothGatt gatt = gatt();
		BluetoothGattCharacteristic rx = gatt.getService(BleUUIDS.PRIMARY_SERVICE).getCharacteristic(BleUUIDS.CHARACTERS[1]);
		// The callback runs directly on the test thread; idling afterwards runs what it posted to
		// the main looper.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx, packet);
		ShadowLooper.idleMainLooper();
	}

	/** The last bytes the app wrote to the bike (TX frames are FF FF 24 4C 44 p0..p6 X 0D). */
	public static byte[] written() {
		// Idled first so that writes queued on the main looper have gone out; the result is null
		// when nothing has been written yet.
		ShadowLooper.idleMainLooper();
		return shadowOf(gatt()).getLatestWrittenBytes();
	}

	/** Idles the main looper (real time passes: the app's timers are threads) till cond holds or ms pass. */
	public static boolean await(BooleanSupplier cond, long ms) {
		// Uses wall-clock time because the app's timers run on threads the looper does not
		// control.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			ShadowLooper.idleMainLooper();
			// The condition is checked before the deadline, so it is always tested at least once.
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
