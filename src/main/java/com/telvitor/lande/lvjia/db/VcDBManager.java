/*
 * Keeps the vehicle-controller check list in SQLite, one row per checked component with its icon
 * id, localized name, status text, status icon id and a checked flag. The initDb overloads wipe
 * the table and refill it with every row in the "waiting" state, inside one outer transaction.
 * Callers then read rows with queryAllDevice, write results back by name with updateDeviceList, or
 * put every row back to waiting with resetAllDevices. After close() the helper and database are
 * null; only initDb reopens them, so it must run before any other method.
 */
package com.telvitor.lande.lvjia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.obj.SysDevice;

import java.util.ArrayList;

public class VcDBManager {
	
	/**
	 * Every query, insert, update and delete in this class works on this one table.
	 */
	public static final String TABLE_NAME = "table_vc"; // 整车控制器检测表
	
	private DBHelper helper;
	private SQLiteDatabase db;
	private Context mContext;
	/**
	 * The database is opened eagerly here, so a freshly built manager can be used without calling
	 * initDb first.
	 */
	public VcDBManager(Context context) {
		helper = new DBHelper(context, 2);
		db = helper.getWritableDatabase();
		mContext = context;
	}
	
	/**
	 * Fills the full 21-entry list. removeAllDevice and every insertDevice open nested
	 * transactions inside the outer one, so nothing is committed until the outer endTransaction,
	 * and all rows are kept or none are.
	 */
	public void initDb() {
		activeDb();
		db.beginTransaction();
		removeAllDevice();
		try {
			// This array and the name array below are parallel: index i of each makes row i. The
			// loop runs to this array's length, so a shorter name array would throw
			// ArrayIndexOutOfBoundsException.
			int[] sysDeviceImageIdArray = new int[] { R.drawable.vc_handle,
					R.drawable.vc_brake_crank, R.drawable.vc_controller,
					R.drawable.vc_hall, R.drawable.vc_electrical_machine,
					R.drawable.vc_overvoltage, R.drawable.vc_overvoltage,
					R.drawable.vc_gps, R.drawable.vc_bluetooth,
					R.drawable.vc_signal_left, R.drawable.vc_signal_right,
					R.drawable.vc_high_beam, R.drawable.vc_dipped_beam,
					R.drawable.vc_horn, R.drawable.vc_brake_light,
					R.drawable.vc_brake_light, R.drawable.vc_start_button,
					R.drawable.vc_tab_the_lock, R.drawable.vc_cushion_lock,
					R.drawable.vc_tab_the_lock, R.drawable.vc_burglar_alarm };
			String[] sysDeviceNameArray = new String[] {
					getStr(R.string.vc_handle),
					getStr(R.string.vc_brake_crank),
					getStr(R.string.vc_controller),
					getStr(R.string.vc_hall),
					getStr(R.string.vc_electrical_machine),
					getStr(R.string.vc_overvoltage),
					getStr(R.string.vc_undervoltage),
					getStr(R.string.vc_gps),
					getStr(R.string.vc_bluetooth),
					getStr(R.string.vc_signal_left),
					getStr(R.string.vc_signal_right),
					getStr(R.string.vc_high_beam),
					getStr(R.string.vc_dipped_beam),
					getStr(R.string.vc_horn),
					getStr(R.string.vc_brake_light),
					getStr(R.string.vc_tail_light),
					getStr(R.string.vc_start_button),
					getStr(R.string.vc_tab_the_lock),
					getStr(R.string.vc_cushion_lock),
					getStr(R.string.vc_pin_up_lock),
					getStr(R.string.vc_burglar_alarm) };
			// Every new row starts in the same waiting state with has-checked false, the same
			// values resetAllDevices writes back later.
			String sysDeviceStatus = getStr(R.string.vc_check_wait);
			int sysDeviceStatusImageId = R.drawable.vc_device_wait;
			for (int i = 0; i < sysDeviceImageIdArray.length; i++) {
				SysDevice sysDevice = new SysDevice(sysDeviceImageIdArray[i],
						sysDeviceNameArray[i], sysDeviceStatus,
						sysDeviceStatusImageId, false);
				insertDevice(sysDevice);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Same as initDb() but picks the list by version: 1 gives the first 7 components (up to
	 * undervoltage), while 0 and any other value give all 21.
	 */
	public void initDb(int version) {
		activeDb();
		db.beginTransaction();
		removeAllDevice();
		int[] sysDeviceImageIdArray;
		String[] sysDeviceNameArray;
		switch (version) {
		case 0:
			sysDeviceImageIdArray = new int[] { R.drawable.vc_handle,
					R.drawable.vc_brake_crank, R.drawable.vc_controller,
					R.drawable.vc_hall, R.drawable.vc_electrical_machine,
					R.drawable.vc_overvoltage, R.drawable.vc_overvoltage,
					R.drawable.vc_gps, R.drawable.vc_bluetooth,
					R.drawable.vc_signal_left, R.drawable.vc_signal_right,
					R.drawable.vc_high_beam, R.drawable.vc_dipped_beam,
					R.drawable.vc_horn, R.drawable.vc_brake_light,
					R.drawable.vc_brake_light, R.drawable.vc_start_button,
					R.drawable.vc_tab_the_lock, R.drawable.vc_cushion_lock,
					R.drawable.vc_tab_the_lock, R.drawable.vc_burglar_alarm };
			sysDeviceNameArray = new String[] { getStr(R.string.vc_handle),
					getStr(R.string.vc_brake_crank),
					getStr(R.string.vc_controller), getStr(R.string.vc_hall),
					getStr(R.string.vc_electrical_machine),
					getStr(R.string.vc_overvoltage),
					getStr(R.string.vc_undervoltage), getStr(R.string.vc_gps),
					getStr(R.string.vc_bluetooth),
					getStr(R.string.vc_signal_left),
					getStr(R.string.vc_signal_right),
					getStr(R.string.vc_high_beam),
					getStr(R.string.vc_dipped_beam), getStr(R.string.vc_horn),
					getStr(R.string.vc_brake_light),
					getStr(R.string.vc_tail_light),
					getStr(R.string.vc_start_button),
					getStr(R.string.vc_tab_the_lock),
					getStr(R.string.vc_cushion_lock),
					getStr(R.string.vc_pin_up_lock),
					getStr(R.string.vc_burglar_alarm) };
			break;
		case 1:
			sysDeviceImageIdArray = new int[] { R.drawable.vc_handle,
					R.drawable.vc_brake_crank, R.drawable.vc_controller,
					R.drawable.vc_hall, R.drawable.vc_electrical_machine,
					R.drawable.vc_overvoltage, R.drawable.vc_overvoltage };
			sysDeviceNameArray = new String[] { getStr(R.string.vc_handle),
					getStr(R.string.vc_brake_crank),
					getStr(R.string.vc_controller), getStr(R.string.vc_hall),
					getStr(R.string.vc_electrical_machine),
					getStr(R.string.vc_overvoltage),
					getStr(R.string.vc_undervoltage) };
			break;
		default:
			sysDeviceImageIdArray = new int[] { R.drawable.vc_handle,
					R.drawable.vc_brake_crank, R.drawable.vc_controller,
					R.drawable.vc_hall, R.drawable.vc_electrical_machine,
					R.drawable.vc_overvoltage, R.drawable.vc_overvoltage,
					R.drawable.vc_gps, R.drawable.vc_bluetooth,
					R.drawable.vc_signal_left, R.drawable.vc_signal_right,
					R.drawable.vc_high_beam, R.drawable.vc_dipped_beam,
					R.drawable.vc_horn, R.drawable.vc_brake_light,
					R.drawable.vc_brake_light, R.drawable.vc_start_button,
					R.drawable.vc_tab_the_lock, R.drawable.vc_cushion_lock,
					R.drawable.vc_tab_the_lock, R.drawable.vc_burglar_alarm };
			sysDeviceNameArray = new String[] { getStr(R.string.vc_handle),
					getStr(R.string.vc_brake_crank),
					getStr(R.string.vc_controller), getStr(R.string.vc_hall),
					getStr(R.string.vc_electrical_machine),
					getStr(R.string.vc_overvoltage),
					getStr(R.string.vc_undervoltage), getStr(R.string.vc_gps),
					getStr(R.string.vc_bluetooth),
					getStr(R.string.vc_signal_left),
					getStr(R.string.vc_signal_right),
					getStr(R.string.vc_high_beam),
					getStr(R.string.vc_dipped_beam), getStr(R.string.vc_horn),
					getStr(R.string.vc_brake_light),
					getStr(R.string.vc_tail_light),
					getStr(R.string.vc_start_button),
					getStr(R.string.vc_tab_the_lock),
					getStr(R.string.vc_cushion_lock),
					getStr(R.string.vc_pin_up_lock),
					getStr(R.string.vc_burglar_alarm) };
			break;
		}
		// The arrays are already chosen by the switch, so only the inserts and the commit run
		// under try/finally.
		try {
			String sysDeviceStatus = getStr(R.string.vc_check_wait);
			int sysDeviceStatusImageId = R.drawable.vc_device_wait;
			for (int i = 0; i < sysDeviceImageIdArray.length; i++) {
				SysDevice sysDevice = new SysDevice(sysDeviceImageIdArray[i],
						sysDeviceNameArray[i], sysDeviceStatus,
						sysDeviceStatusImageId, false);
				insertDevice(sysDevice);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Rebuilds the helper and connection that close() set to null, so a closed manager can be
	 * filled again through initDb.
	 */
	private void activeDb() {
		if (helper == null) {
			helper = new DBHelper(mContext, 2);
		}
		if (db == null) {
			db = helper.getWritableDatabase();
		}
	}
	
	private String getStr(int resId) {
		return mContext.getResources().getString(resId);
	}
	
	/**
	 * Wraps one insert in its own transaction. When called from initDb it joins the caller's outer
	 * transaction instead of committing by itself.
	 */
	public void insertDevice(SysDevice pDevice) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("device_img_id", pDevice.getSysDeviceImageId());
			values.put("device_name", pDevice.getSysDeviceName());
			values.put("device_status", pDevice.getSysDeviceStatus());
			values.put("device_status_img_id",
					pDevice.getSysDeviceStatusImageId());
			// The boolean is stored as 1 or 0, and queryAllDevice reads it back as true only for
			// exactly 1.
			values.put("device_has_checked", pDevice.isHasChecked() ? 1 : 0);
			db.insert(TABLE_NAME, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Matches rows by device_name, so a device whose name differs from the stored localized string
	 * updates nothing, and duplicate names update every matching row. Icon and name columns are
	 * never changed here.
	 */
	public void updateDeviceList(ArrayList<SysDevice> pDeviceList) {
		db.beginTransaction();
		try {
			for (SysDevice device : pDeviceList) {
				ContentValues values = new ContentValues();
				values.put("device_status", device.getSysDeviceStatus());
				values.put("device_status_img_id",
						device.getSysDeviceStatusImageId());
				values.put("device_has_checked", device.isHasChecked() ? 1 : 0);
				db.update(TABLE_NAME, values, "device_name = ?",
						new String[] { device.getSysDeviceName() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Sets all rows back to the same waiting state initDb writes, leaving icons and names as they
	 * are.
	 */
	public void resetAllDevices() {
		ContentValues values = new ContentValues();
		values.put("device_status", getStr(R.string.vc_check_wait));
		values.put("device_status_img_id", R.drawable.vc_device_wait);
		values.put("device_has_checked", 0);
		// A null where-clause makes this single statement touch every row.
		db.update(TABLE_NAME, values, null, null);
	}
	
	/**
	 * Builds a new SysDevice for each row and closes the cursor before returning. An empty table
	 * gives an empty list, not null.
	 */
	public ArrayList<SysDevice> queryAllDevice() {
		ArrayList<SysDevice> deviceList = new ArrayList<SysDevice>();
		String sql = "select * from " + TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int imgId = cursor.getInt(cursor.getColumnIndex("device_img_id"));
			String name = cursor
					.getString(cursor.getColumnIndex("device_name"));
			String status = cursor.getString(cursor
					.getColumnIndex("device_status"));
			int statusImgId = cursor.getInt(cursor
					.getColumnIndex("device_status_img_id"));
			boolean hasChecked = cursor
					.getInt(cursor.getColumnIndex("device_has_checked")) == 1;
			SysDevice device = new SysDevice(imgId, name, status, statusImgId,
					hasChecked);
			deviceList.add(device);
		}
		cursor.close();
		return deviceList;
	}
	
	/**
	 * Deletes every row, then sets this table's entry in sqlite_sequence to 0 so the next
	 * AUTOINCREMENT key starts at 1 again. If the table has no such entry, the update changes
	 * nothing.
	 */
	public void removeAllDevice() {
		db.beginTransaction();
		try {
			db.execSQL("delete from " + TABLE_NAME);
			db.execSQL("update sqlite_sequence set seq=0 where name='"
					+ TABLE_NAME + "'");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * The fields are nulled after closing so that activeDb knows to create them again.
	 */
	public void close() {
		db.close();
		helper.close();
		db = null;
		helper = null;
	}

}
