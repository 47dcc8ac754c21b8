package com.telvitor.lande.lvjia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvitor.lande.lvjia.obj.ArsTips;

import java.util.ArrayList;
import java.util.List;

/**
 * Log of past ARS tip events, holding only the ID, the name resource and the date of each event.
 */
public class ArsTipsHistoryDBManager {
	
	private DBHelper mDBHelper;
	private SQLiteDatabase mDb;
	public static final String TABLE_NAME = "table_ars_tips_history";
	
	public ArsTipsHistoryDBManager(Context context) {
		mDBHelper = new DBHelper(context);
		mDb = mDBHelper.getWritableDatabase();
	}
	
	/**
	 * insert an entry into the DB
	 * @param arsTips the entry to store in the History Table of ARS
	 */
	public void insert(ArsTips arsTips) {		
		mDb.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("ars_tips_id", arsTips.getArsTipsId());
			values.put("ars_tips_name_id", arsTips.getArsTipsNameId());
			values.put("ars_tips_date", arsTips.getArsTipsDate());
			mDb.insert(TABLE_NAME, null, values);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * query all entries of History Table of ARS
	 * @return entries from the History Table of ARS
	 */
	public List<ArsTips> queryAll() {
		ArrayList<ArsTips> list = new ArrayList<ArsTips>();
		// Returns the newest entries first, sorted by ars_tips_date in descending order.
		Cursor cursor = mDb.rawQuery("select * from "+TABLE_NAME+" order by "+"ars_tips_date"+" desc", null);
		
		while (cursor.moveToNext()) {
			int tipId = cursor.getInt(cursor.getColumnIndex("ars_tips_id"));
			int tipNameId = cursor.getInt(cursor.getColumnIndex("ars_tips_name_id"));
			int tipDate = cursor.getInt(cursor.getColumnIndex("ars_tips_date"));
			list.add(new ArsTips(tipId, tipNameId, tipDate));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * remove all entries from the History Table of ARS
	 */
	public void removeAll() {
		mDb.beginTransaction();
		try {
			mDb.execSQL("delete from "+TABLE_NAME);
			// Restarts autoincrement numbering for the history table after it has been cleared.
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
	 * get the count of the History Table of ARS
	 * @return counts of the Database of History Table of ARS
	 */
	public int getDbCount() {
		Cursor cursor = mDb.rawQuery("select * from "+TABLE_NAME, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
