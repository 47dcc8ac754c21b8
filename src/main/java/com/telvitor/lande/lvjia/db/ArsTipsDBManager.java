/*
 * Stores one row per vehicle-body component tip in table_ars_tips and converts rows to and from
 * ArsTips objects. initDb empties the table through removeAll and writes 18 default rows through
 * insert, all inside one outer transaction. queryAll and queryDeviceByID read rows back, while
 * updateDevice and resetArsTipsStatus change only the breakdown and played flags. Every method
 * goes through the single SQLiteDatabase opened in the constructor, so close must be the last
 * call: it sets both fields to null, and any later call then throws a NullPointerException.
 */
package com.telvitor.lande.lvjia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.obj.ArsTips;

import java.util.ArrayList;

public class ArsTipsDBManager {
	
	private DBHelper mDBHelper;
	private SQLiteDatabase mDb;
	/**
	 * Used in every SQL string built below, so it must match the table name in DBHelper's create
	 * statement for table_ars_tips.
	 */
	public static final String TABLE_NAME = "table_ars_tips";
	
	public ArsTipsDBManager(Context context) {
		mDBHelper = new DBHelper(context);
		// Opening the writable database runs DBHelper.onCreate or onUpgrade when needed, so the
		// table exists before any other method runs.
		mDb = mDBHelper.getWritableDatabase();
	}
	
	/**
	 * insert the entry into the Database
	 * @param arsTips the entry which want to store into the Database
	 */
	public void insert(ArsTips arsTips) {
		mDb.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("ars_tips_id", arsTips.getArsTipsId());
			values.put("ars_tips_name_id", arsTips.getArsTipsNameId());
			values.put("ars_tips_img_id", arsTips.getArsTipsImgId());
			values.put("ars_tips_date", arsTips.getArsTipsDate());
			values.put("ars_tips_margin_left", arsTips.getMarginLeft());
			values.put("ars_tips_margin_top", arsTips.getMarginTop());
			values.put("ars_tips_alarm_src_id", arsTips.getArsTipsAlarmSrcId());
			values.put("ars_tips_alarm_time", arsTips.getArsTipsAlarmTime());
			// Booleans are stored as 1 or 0, and the readers turn only the value 1 back into true.
			values.put("ars_tips_breakdown", arsTips.isBreakdown() ? 1 : 0);
			values.put("ars_tips_played", arsTips.isPlayed() ? 1 : 0);
			// Rows are always appended. ars_tips_id is not unique, so inserting the same tip twice
			// leaves two rows with the same ID.
			mDb.insert(TABLE_NAME, null, values);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * init the Database, add entries which mapping to 18 components on the vehicle body,
	 * all entries have their default values
	 */
	public ArrayList<ArsTips> initDb() {
		// This outer transaction wraps the nested transactions that removeAll and insert open.
		// With Android's nested transactions, the delete and all 18 inserts commit together at the
		// final endTransaction. If any inner transaction ends without being marked successful, the
		// whole reset is rolled back.
		mDb.beginTransaction();
		removeAll();
		ArrayList<ArsTips> arr = new ArrayList<ArsTips>();
		try {
			// The arrays below are parallel: index i in each one describes the same component.
			// They must keep the same order, and each must be at least as long as this ID array,
			// because its length sets the loop count.
			int[] arsTipsIdArray = new int[] {
					0, // controller
					1, // voltage
					2, // right signal
					3, // left signal
					4, // horn
					5, // high beam
					6, // burglar alarm
					7, // door lock
					8, // brake light
					9, // tail light
					10, // motor
					11, // gps
					12, // brake handle
					13, // accelerator handle
					14, // start button
					15, // cushion lock
					16, // pedal lock
					17 // vcu
			};
			int[] arsTipsNameIdArray = new int[] {
					R.string.ars_tips_00_controller,
					R.string.ars_tips_01_overvoltage_undervoltage,
					R.string.ars_tips_02_signal_right,
					R.string.ars_tips_03_signal_left,
					R.string.ars_tips_04_horn,
					R.string.ars_tips_05_high_beam,
					R.string.ars_tips_06_burglar_alarm,
					R.string.ars_tips_07_pin_up_lock,
					R.string.ars_tips_08_brake_light,
					R.string.ars_tips_09_tail_light,
					R.string.ars_tips_10_electrical_machine,
					R.string.ars_tips_11_gps,
					R.string.ars_tips_12_brake_crank,
					R.string.ars_tips_13_handle,
					R.string.ars_tips_14_start_button,
					R.string.ars_tips_15_cushion_lock,
					R.string.ars_tips_16_tab_the_lock,
					R.string.ars_tips_17_vcu
			};
			int[] arsTipsImgIdArray = new int[] {
					R.drawable.ars_tips_00_controller, 
					R.drawable.ars_tips_01_overvoltage_undervoltage, 
					R.drawable.ars_tips_02_signal_right,
					R.drawable.ars_tips_03_signal_left, 
					R.drawable.ars_tips_04_horn, 
					R.drawable.ars_tips_05_high_beam, 
					R.drawable.ars_tips_06_burglar_alarm,
					R.drawable.ars_tips_07_pin_up_lock, 
					R.drawable.ars_tips_08_brake_light, 
					R.drawable.ars_tips_09_tail_light,
					R.drawable.ars_tips_10_electrical_machine, 
					R.drawable.ars_tips_11_gps, 
					R.drawable.ars_tips_12_brake_crank, 
					R.drawable.ars_tips_13_handle,
					R.drawable.ars_tips_14_start_button, 
					R.drawable.ars_tips_15_cushion_lock, 
					R.drawable.ars_tips_16_tab_the_lock,
					R.drawable.ars_tips_17_vcu
			};
			// Together with the top array below, gives each tip's placement. For example, index 2
			// gets left 274 and top 24.
			int[] arsTipsMarginLeftArray = new int[] {
					102, // ars_tips_00_controller
					212, // ars_tips_01_overvoltage_undervoltage
					274, // ars_tips_02_signal_right
					442, // ars_tips_03_signal_left
					354, // ars_tips_04_horn
					454, // ars_tips_05_high_beam
					161, // ars_tips_06_burglar_alarm
					242, // ars_tips_07_pin_up_lock
					64, // ars_tips_08_brake_light
					91, // ars_tips_09_tail_light
					61, // ars_tips_10_electrical_machine
					208, // ars_tips_11_gps
					265, // ars_tips_12_brake_crank
					397, // ars_tips_13_handle
					362, // ars_tips_14_start_button
					147, // ars_tips_15_cushion_lock
					429, // ars_tips_16_tab_the_lock
					239 // ars_tips_17_vcu
			};
			int[] arsTipsMarginTopArray = new int[] {
					95, // ars_tips_00_controller
					292, // ars_tips_01_overvoltage_undervoltage
					24, // ars_tips_02_signal_right
					32, // ars_tips_03_signal_left
					95, // ars_tips_04_horn
					175, // ars_tips_05_high_beam
					101, // ars_tips_06_burglar_alarm
					279, // ars_tips_07_pin_up_lock
					118, // ars_tips_08_brake_light
					149, // ars_tips_09_tail_light
					327, // ars_tips_10_electrical_machine
					96, // ars_tips_11_gps
					11, // ars_tips_12_brake_crank
					6, // ars_tips_13_handle
					95, // ars_tips_14_start_button
					109, // ars_tips_15_cushion_lock
					96, // ars_tips_16_tab_the_lock
					189 // ars_tips_17_vcu
			};
			int[] arsTipsAlarmSrcIdArray = new int[] {
					R.raw.ars_tips_00_controller, R.raw.ars_tips_01_overvoltage_undervoltage,
					R.raw.ars_tips_02_signal_right, R.raw.ars_tips_03_signal_left, R.raw.ars_tips_04_horn, R.raw.ars_tips_05_high_beam,
					R.raw.ars_tips_06_burglar_alarm, R.raw.ars_tips_07_pin_up_lock, R.raw.ars_tips_08_brake_light, R.raw.ars_tips_09_tail_light,
					R.raw.ars_tips_10_electrical_machine, R.raw.ars_tips_11_gps, R.raw.ars_tips_12_brake_crank, R.raw.ars_tips_13_handle,
					R.raw.ars_tips_14_start_button, R.raw.ars_tips_15_cushion_lock, R.raw.ars_tips_16_tab_the_lock,
					R.raw.ars_tips_17_vcu
			};
			// Every component gets the same alarm time of 5200.
			long[] arsTipsAlarmTimeArray = new long[] {
					5200, 5200, 5200, 5200, 5200,
					5200, 5200, 5200, 5200, 5200,
					5200, 5200, 5200, 5200, 5200,
					5200, 5200, 5200
			};
			ArsTips arsTips;
			for (int i = 0; i < arsTipsIdArray.length; i++) {
				// The date argument is 0L, so a fresh tip carries no timestamp. The breakdown and
				// played flags are whatever this eight-argument constructor sets.
				arsTips = new ArsTips(
						arsTipsIdArray[i], arsTipsNameIdArray[i],
						arsTipsImgIdArray[i], 0L,
						arsTipsMarginLeftArray[i], arsTipsMarginTopArray[i],
						arsTipsAlarmSrcIdArray[i], arsTipsAlarmTimeArray[i]);
				insert(arsTips);
				// The returned list holds the same objects that were written, in ID order 0 to 17,
				// so callers can use them without querying the table again.
				arr.add(arsTips);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return arr;
	}
	
	/**
	 * query the entries from the Database
	 * @return all entries from Database
	 */
	public ArrayList<ArsTips> queryAll() {
		// There is no order by, so rows come back in whatever order SQLite returns them.
		Cursor cursor = mDb.rawQuery("select * from " + TABLE_NAME, null);
		ArrayList<ArsTips> arr = new ArrayList<ArsTips>();
		while (cursor.moveToNext()) {
			int tipId = cursor.getInt(cursor.getColumnIndex("ars_tips_id"));
			int tipNameId = cursor.getInt(cursor.getColumnIndex("ars_tips_name_id"));
			int tipImgId = cursor.getInt(cursor.getColumnIndex("ars_tips_img_id"));
			int tipDate = cursor.getInt(cursor.getColumnIndex("ars_tips_date"));
			int marginLeft = cursor.getInt(cursor.getColumnIndex("ars_tips_margin_left"));
			int marginTop = cursor.getInt(cursor.getColumnIndex("ars_tips_margin_top"));
			int alarmSrcId = cursor.getInt(cursor.getColumnIndex("ars_tips_alarm_src_id"));
			int alarmTime = cursor.getInt(cursor.getColumnIndex("ars_tips_alarm_time"));
			// Any stored value other than 1, including 0 or null read as 0, becomes false.
			boolean isBreakdown = cursor.getInt(cursor.getColumnIndex("ars_tips_breakdown")) == 1 ? true : false;
			boolean isPlayed = cursor.getInt(cursor.getColumnIndex("ars_tips_played")) == 1 ? true : false;
			
			arr.add(new ArsTips(tipId, tipNameId, tipImgId, tipDate, marginLeft, marginTop, alarmSrcId, alarmTime, isBreakdown, isPlayed));
		}
		// The cursor is closed only after every row has been copied into the list.
		cursor.close();
		return arr;
	}
	
	/**
	 * remove the all entries from the Database
	 */
	public void removeAll() {
		mDb.beginTransaction();
		try {
			mDb.execSQL("delete from "+TABLE_NAME);
			// Resetting this table's sqlite_sequence entry makes the next AUTOINCREMENT _id start
			// at 1 again. If the table has never held a row, there is no entry and this update
			// changes nothing.
			mDb.execSQL("update sqlite_sequence set seq=0 where name='"+TABLE_NAME+"'");
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * close the Database and Helper
	 */
	public void close() {
		mDb.close();
		mDBHelper.close();
		mDb = null;
		mDBHelper = null;
	}
	
	/**
	 * get the counts of the entries
	 * @return the counts of entries
	 */
	public int getDbCount() {
		// Counts by fetching every row and taking the cursor's size, so the cost grows with the
		// table.
		Cursor cursor = mDb.rawQuery("select * from " + TABLE_NAME, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * reset the status of entries in the ars tips table
	 */
	public void resetArsTipsStatus() {
		final String ARS_TIPS_BREAKDOWN = "ars_tips_breakdown";
		final String ARS_TIPS_PLAYED = "ars_tips_played";
		
		mDb.beginTransaction();
		try {
			// With no where clause, every row is cleared. The quoted '0' is stored as integer 0
			// because of the columns' integer affinity, so the readers' == 1 check yields false.
			mDb.execSQL("update "+TABLE_NAME+" set "+
					ARS_TIPS_BREAKDOWN + "='0', "+ARS_TIPS_PLAYED+"='0' ");
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	/**
	 * get the entry from the ARS tips table which has the specific ID
	 * @param arsTipsId used to query, specific entry
	 */
	public ArsTips queryDeviceByID(String arsTipsId) {
		final String ARS_TIPS_ID = "ars_tips_id";
		
		// The ID is passed as a bind argument. The integer affinity of ars_tips_id lets the string
		// match stored integers, so "5" matches the row with ars_tips_id 5.
		Cursor cursor = mDb.rawQuery("select * from "+TABLE_NAME+" where "+ARS_TIPS_ID+"=? ", new String[]{arsTipsId});
		ArrayList<ArsTips> list = new ArrayList<ArsTips>();
		
		while (cursor.moveToNext()) {
			int tipId = cursor.getInt(cursor.getColumnIndex("ars_tips_id"));
			int tipNameId = cursor.getInt(cursor.getColumnIndex("ars_tips_name_id"));
			int tipImgId = cursor.getInt(cursor.getColumnIndex("ars_tips_img_id"));
			int tipDate = cursor.getInt(cursor.getColumnIndex("ars_tips_date"));
			int marginLeft = cursor.getInt(cursor.getColumnIndex("ars_tips_margin_left"));
			int marginTop = cursor.getInt(cursor.getColumnIndex("ars_tips_margin_top"));
			int alarmSrcId = cursor.getInt(cursor.getColumnIndex("ars_tips_alarm_src_id"));
			int alarmTime = cursor.getInt(cursor.getColumnIndex("ars_tips_alarm_time"));
			boolean isBreakdown = cursor.getInt(cursor.getColumnIndex("ars_tips_breakdown")) == 1 ? true : false;
			boolean isPlayed = cursor.getInt(cursor.getColumnIndex("ars_tips_played")) == 1 ? true : false;
			
			list.add(new ArsTips(tipId, tipNameId, tipImgId, tipDate, marginLeft, marginTop, alarmSrcId, alarmTime, isBreakdown, isPlayed));
		}
		cursor.close();
		// Only the first matching row is returned. When nothing matches, the list is empty and
		// get(0) throws IndexOutOfBoundsException, so callers need an ID that exists.
		return list.get(0);
	}
	
	/**
	 * update the entry which is in the table
	 * @param arsTips which entry want to be updated
	 */
	public void updateDevice(ArsTips arsTips) {
		final String ARS_TIPS_ID = "ars_tips_id";
		final String ARS_TIPS_BREAKDOWN = "ars_tips_breakdown";
		final String ARS_TIPS_PLAYED = "ars_tips_played";
				
		mDb.beginTransaction();
		
		try {			
			// Only the two flags change; name, image, margins, alarm fields and date stay as
			// stored. Every row with this ars_tips_id is updated, and if none matches nothing
			// changes.
			mDb.execSQL("update "+TABLE_NAME+" set "+
					ARS_TIPS_BREAKDOWN + "=?,"+ARS_TIPS_PLAYED+"=? where "+
					ARS_TIPS_ID+"=?", new String[]{
							arsTips.isBreakdown() ? "1" : "0",
							arsTips.isPlayed() ? "1" : "0",
							arsTips.getArsTipsId()+""});
			
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
}
