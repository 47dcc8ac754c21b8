/* Replacement for the BLE library's BleService: a bound service over Android's BluetoothGatt API. */
package com.telvitor.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;

import com.telvitor.ble.constants.BleUUIDS;
import com.telvitor.ble.util.GattUtil;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * One GATT connection per mac. Gatt callbacks are handled on the main thread, where the BleCallBack
 * is called. GATT operations (writes, descriptor writes, rssi reads) run one at a time from one
 * queue: the next starts on the previous one's callback.
 */
public class BleService extends Service {
	private static final String TAG = BleService.class.getSimpleName();
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BleCallBack mCallBack;
	private BluetoothAdapter mAdapter;
	private int mConnectTimeout = 10000;

	private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<>();
	private final Map<String, Integer> mStates = new ConcurrentHashMap<>();
	private final Map<String, Boolean> mAutoConnect = new ConcurrentHashMap<>();
	private final Map<String, Runnable> mTimeouts = new ConcurrentHashMap<>();
	private final Map<String, Runnable> mRssiPolls = new ConcurrentHashMap<>();

	// Main thread only
	private final LinkedList<Pair<BluetoothGatt, BooleanSupplier>> mQueue = new LinkedList<>();
	private Pair<BluetoothGatt, BooleanSupplier> mRunning;

	public class LocalBinder extends Binder {
		public BleService getService(BleCallBack callBack) {
			mCallBack = callBack;
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		closeBluetoothGatt(null);
		stopReadRssi(null);
		super.onDestroy();
	}

	/** 0 when Bluetooth is there, 1 when not. */
	public int initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mAdapter = manager == null ? null : manager.getAdapter();
		return mAdapter == null ? 1 : 0;
	}

	public void setConnectTimeout(int ms) {
		mConnectTimeout = ms;
	}

	/** auto: reconnect after a drop. Returns true at once when already connected or connecting. */
	public boolean connect(String mac, boolean auto) {
		if (mAdapter == null || !BluetoothAdapter.checkBluetoothAddress(mac))
			return false;
		mAutoConnect.put(mac, auto);
		int state = getConnectionState(mac);
		if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_CONNECTING)
			return true;
		Log.i(TAG, "connect() - " + mac);
		mStates.put(mac, BluetoothProfile.STATE_CONNECTING);
		mGatts.put(mac, mAdapter.getRemoteDevice(mac).connectGatt(this, false, mGattCallback));
		Runnable timeout = () -> {
			Log.w(TAG, "connect timeout - " + mac);
			close(mac);
			mCallBack.onConnectTimeout(mac);
		};
		mTimeouts.put(mac, timeout);
		mHandler.postDelayed(timeout, mConnectTimeout);
		return true;
	}

	/** The drop is reported through onDisconnected. */
	public void disconnect(String mac) {
		for (String m : macs(mGatts, mac)) {
			BluetoothGatt gatt = mGatts.get(m);
			if (gatt != null) {
				gatt.disconnect();
				mHandler.post(() -> onConnectionStateChange(gatt, BluetoothProfile.STATE_DISCONNECTED));
			}
		}
	}

	/** Closes without a report. */
	public void closeBluetoothGatt(String mac) {
		for (String m : macs(mGatts, mac))
			close(m);
	}

	public void setAutoConnect(String mac, boolean auto) {
		for (String m : macs(mAutoConnect, mac))
			mAutoConnect.put(m, auto);
	}

	public BluetoothGatt getBluetoothGatt(String mac) {
		return mac == null ? null : mGatts.get(mac);
	}

	/** A BluetoothProfile state. */
	public int getConnectionState(String mac) {
		Integer state = mac == null ? null : mStates.get(mac);
		return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
	}

	/** Writes the TX characteristic; response: a write with response. */
	public boolean send(String mac, byte[] data, boolean response) {
		BluetoothGatt gatt = getBluetoothGatt(mac);
		return send(gatt, GattUtil.getGattCharacteristic(gatt, BleUUIDS.PRIMARY_SERVICE,
				BleUUIDS.CHARACTERS[0]), data, response);
	}

	/** Queues the write; false when there is nothing to write to. */
	public boolean send(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data,
			boolean response) {
		if (gatt == null || characteristic == null)
			return false;
		enqueue(gatt, () -> {
			characteristic.setValue(data);
			characteristic.setWriteType(response ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
					: BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			return gatt.writeCharacteristic(characteristic);
		});
		return true;
	}

	/** Switches notifications and queues the write of the 0x2902 descriptor. */
	public boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
			boolean enable) {
		if (gatt == null || characteristic == null)
			return false;
		boolean set = gatt.setCharacteristicNotification(characteristic, enable);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null)
			enqueue(gatt, () -> {
				descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				return gatt.writeDescriptor(descriptor);
			});
		return set;
	}

	/** Reads the remote rssi every periodMs while connected, into onReadRemoteRssi. */
	public void startReadRssi(String mac, int periodMs) {
		if (mac == null)
			return;
		stopReadRssi(mac);
		Runnable poll = new Runnable() {
			@Override
			public void run() {
				BluetoothGatt gatt = getBluetoothGatt(mac);
				if (gatt != null && getConnectionState(mac) == BluetoothProfile.STATE_CONNECTED)
					enqueue(gatt, gatt::readRemoteRssi);
				mHandler.postDelayed(this, periodMs);
			}
		};
		mRssiPolls.put(mac, poll);
		mHandler.postDelayed(poll, periodMs);
	}

	public void stopReadRssi(String mac) {
		for (String m : macs(mRssiPolls, mac)) {
			Runnable poll = mRssiPolls.remove(m);
			if (poll != null)
				mHandler.removeCallbacks(poll);
		}
	}

	/** The given mac, or all known ones when it is null. */
	private static Iterable<String> macs(Map<String, ?> map, String mac) {
		return mac == null ? new ArrayList<>(map.keySet()) : Collections.singletonList(mac);
	}

	private void close(String mac) {
		Runnable timeout = mTimeouts.remove(mac);
		if (timeout != null)
			mHandler.removeCallbacks(timeout);
		mStates.put(mac, BluetoothProfile.STATE_DISCONNECTED);
		BluetoothGatt gatt = mGatts.remove(mac);
		if (gatt != null) {
			gatt.close();
			mHandler.post(() -> {
				mQueue.removeIf(op -> op.first == gatt);
				operationDone(gatt);
			});
		}
	}

	private void enqueue(BluetoothGatt gatt, BooleanSupplier operation) {
		mHandler.post(() -> {
			mQueue.add(Pair.create(gatt, operation));
			operationDone(null);
		});
	}

	/** Ends the running operation if it is gatt's, then starts the next one (main thread). */
	private void operationDone(BluetoothGatt gatt) {
		if (mRunning != null && mRunning.first == gatt)
			mRunning = null;
		while (mRunning == null && !mQueue.isEmpty()) {
			Pair<BluetoothGatt, BooleanSupplier> op = mQueue.poll();
			if (op.second.getAsBoolean())
				mRunning = op;
			else
				Log.e(TAG, "GATT operation failed to start");
		}
	}

	/** Main thread; gatt callbacks of a closed gatt are dropped. */
	private void onConnectionStateChange(BluetoothGatt gatt, int newState) {
		String mac = gatt.getDevice().getAddress();
		if (mGatts.get(mac) != gatt)
			return;
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			Runnable timeout = mTimeouts.remove(mac);
			if (timeout != null)
				mHandler.removeCallbacks(timeout);
			mStates.put(mac, BluetoothProfile.STATE_CONNECTED);
			mCallBack.onConnected(mac);
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			close(mac);
			mCallBack.onDisconnected(mac);
			// The callback may have connected again already
			if (Boolean.TRUE.equals(mAutoConnect.get(mac)) && getConnectionState(mac) == BluetoothProfile.STATE_DISCONNECTED)
				connect(mac, true);
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.i(TAG, "onConnectionStateChange() - status " + status + ", state " + newState);
			mHandler.post(() -> BleService.this.onConnectionStateChange(gatt, newState));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			mHandler.post(() -> {
				String mac = gatt.getDevice().getAddress();
				if (mGatts.get(mac) == gatt && status == BluetoothGatt.GATT_SUCCESS)
					mCallBack.onServicesDiscovered(mac);
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			byte[] copy = value.clone();
			mHandler.post(() -> mCallBack.onCharacteristicChanged(gatt.getDevice().getAddress(), copy));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mHandler.post(() -> mCallBack.onCharacteristicRead(gatt.getDevice().getAddress(), characteristic, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mHandler.post(() -> operationDone(gatt));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mHandler.post(() -> operationDone(gatt));
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			mHandler.post(() -> {
				mCallBack.onReadRemoteRssi(gatt.getDevice().getAddress(), rssi, status);
				operationDone(gatt);
			});
		}
	};
}
