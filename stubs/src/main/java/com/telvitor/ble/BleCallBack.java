/* Replacement for the BLE library's callback interface (com.telvitor.ble), as the app overrides it. */
package com.telvitor.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Events of BleService, delivered on the main thread.
 */
public interface BleCallBack {
	void onConnected(String mac);

	void onConnectTimeout(String mac);

	void onDisconnected(String mac);

	void onServicesDiscovered(String mac);

	/** values is a copy of the notified value. */
	void onCharacteristicChanged(String mac, byte[] values);

	void onCharacteristicRead(String mac, BluetoothGattCharacteristic characteristic, int status);

	void onReadRemoteRssi(String mac, int rssi, int status);
}
