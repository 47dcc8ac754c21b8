/*
 * Opens the SQLite database named "lande" and creates its four tables: table_ars, table_vc,
 * table_ars_tips and table_ars_tips_history. The one-argument constructor asks for version 2, and
 * an upgrade to version 2 reruns the same create statements. Because each statement uses "if not
 * exists", existing tables and data stay and only missing tables are added.
 */
package com.telvitor.lande.lvjia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvitor.lande.lvjia.utils.Logger;

public class DBHelper extends SQLiteOpenHelper {
	
	private final String TAG = DBHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "lande";
	
	private String mVcDbCreateStr = "create table if not exists table_vc"
			+ "(_id integer primary key autoincrement, device_img_id integer not null,"
			+ " device_name text not null, device_status text, device_status_img_id integer,"
			+ " device_has_checked integer)";
	
	private String mArsTipsHistoryString = "create table if not exists table_ars_tips_history" +
			"(_id integer primary key autoincrement," +
			"ars_tips_id integer not null," +
			"ars_tips_name_id integer not null," +
			"ars_tips_date integer)";
	
	private String mArsTipsString = "create table if not exists table_ars_tips" +
			"(_id integer primary key autoincrement," +
			"ars_tips_id integer not null," +
			"ars_tips_name_id integer not null," +
			"ars_tips_img_id integer," +
			"ars_tips_date integer," +
			"ars_tips_margin_left integer," +
			"ars_tips_margin_top integer," +
			"ars_tips_alarm_src_id integer," +
			"ars_tips_alarm_time integer," +
			"ars_tips_breakdown integer," +
			"ars_tips_played integer)";
	
	public DBHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
		
	}
	
	public DBHelper(Context context) {
		// The managers shown here use this constructor, so each of their opens requests version 2.
		this(context, 2);
	}

	/**
	 * create 4 tables: the ARS table, the vehicle check table,
	 * the ARS tips table and the ARS tips history table
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i(TAG, "onCreate()");
		db.execSQL("CREATE table IF NOT EXISTS table_ars(_id INTEGER PRIMARY KEY AUTOINCREMENT, upload INTEGER, framenum TEXT, cause INTEGER, lat REAL, lon REAL, location TEXT, mac TEXT, date INTEGER)");
		db.execSQL(mVcDbCreateStr);
		db.execSQL(mArsTipsString);
		db.execSQL(mArsTipsHistoryString);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i(TAG, "onUpgrade() - oldVersion: " + oldVersion+", newVersion: "+newVersion);
		// Branches on the target version only. Any upgrade that ends at 2 runs onCreate, whatever
		// oldVersion is, and other targets change no tables.
		switch(newVersion) {
		case 2:
			onCreate(db);
			break;
		default:
			break;
		
		}
	}
	
	/**
	 * Returns the same table_vc create statement that onCreate runs.
	 */
	public String getVcDbCreateStr() {
		return mVcDbCreateStr;
	}
}
