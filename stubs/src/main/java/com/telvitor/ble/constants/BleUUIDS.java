/* Replacement for the BLE library's UUID table. The device's real UUIDs are unknown: these follow the
 * register numbers the app logs ("write 1003", "write 1005") on the Bluetooth base UUID. */
package com.telvitor.ble.constants;

import java.util.UUID;

public class BleUUIDS {
	public static final UUID PRIMARY_SERVICE = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");

	/** [0] TX write, [1] RX notify, [2] register value, [3] RSSI register, [4] register select */
	public static final UUID[] CHARACTERS = {
			UUID.fromString("00001001-0000-1000-8000-00805f9b34fb"),
			UUID.fromString("00001002-0000-1000-8000-00805f9b34fb"),
			UUID.fromString("00001003-0000-1000-8000-00805f9b34fb"),
			UUID.fromString("00001004-0000-1000-8000-00805f9b34fb"),
			UUID.fromString("00001005-0000-1000-8000-00805f9b34fb") };
}
