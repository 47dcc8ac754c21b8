/*
 * Wraps one SQLite database named t_db that stores GPS fixes, notes, a refresh timer, a device
 * status list, phone contacts, alerts, ads and alert ids. A caller builds db with a Context and
 * calls open, which gets a writable handle through the nested helper; the helper creates or
 * upgrades the schema on first access. The caller then uses the table methods and finishes with
 * close. The handle lives in a static field, so every db instance shares the most recently opened
 * database. Fetch methods return cursors already moved to their first row, and count checks read
 * one count(*) row and parse it from text.
 */
package com.elvivio.sgt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class db{
    /**
     * Each fix row carries nlast: creategps writes 1 and updategpsLast resets it to 0, so
     * fetchgpsLast can pick out the rows still flagged as latest.
     */
    private static final String GPSABLE_CREATE =
        "create table gps (id integer primary key autoincrement, imei text null, fname text null,lat text null, lng text null, speed text null,fdate text null,fadd text null,nlast integer,bak1 text null,bak2 text null);";
    
    private static final String NOTEBASE_CREATE=
        "create table note (id integer primary key,Fuserid text null, Fdate text null, Ftitle text null," +
        "Fmessage text null, Fread integer null, Frevsend integer null,Fsendusername text null,Fid text null,Fimei text null,Fbak1 text null,Fbak2 text null);";
    
	/**
	 * Holds at most one row after updateRtimer, which empties the table before each insert.
	 */
	private static final String TIMER_CREATE =
        "create table ftimer (ntimer integer);";
    
    private static final String LIST_CREATE =
        "create table list (imei text null, status text null ,bak1 text null,bak2 text null);";
    
    private static final String PHONE_CREATE =
        "create table fphone (Fname text null, Fphone text null, Fbak1 text null, Fbak2 text null, Fbak3 text null);";
    
    /**
     * id has no autoincrement here and insertAlert supplies it, so alerts keep the identifiers
     * passed in by the caller.
     */
    private static final String ALERT_CREATE=
        "create table alert (id integer primary key,cid text null, cretattime text null, spe text null," +
        "atype text null, lat text null, lng text null,olat text null,olng text null," +
        "blat text null,blng text null,isread integer null);";
    
    private static final String AD_CREATE=
        "create table ad (id integer primary key, title text null, content text null, cretattime text null)";
    
    /**
     * Unlike alert, this table generates its own id, so fetchAid's descending order follows
     * insertion order.
     */
    private static final String ALERTID_CREATE=
        "create table alertid (id integer primary key autoincrement, aid integer null)";
    
    private static final String DATABASE_NAME = "t_db";

    
    /**
     * The helper compares this number with the stored version to choose between onCreate and
     * onUpgrade; onUpgrade acts only when the new version is 12.
     */
    private static final int DATABASE_VERSION = 12;
	
    /**
     * Used only by open to build the helper.
     */
    private final Context mCtx;
    
    /**
     * Called by onCreate after every table exists; its body is empty, so a freshly created
     * database starts with no rows.
     */
    public static void inidata(SQLiteDatabase db){
    	
    };

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null CursorFactory makes Android use its default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {

            // Runs only when t_db does not yet exist, and creates all eight tables together so
            // every method below finds its table.
            database.execSQL(GPSABLE_CREATE);
            database.execSQL(NOTEBASE_CREATE);
            database.execSQL(TIMER_CREATE);
            database.execSQL(LIST_CREATE);
            database.execSQL(PHONE_CREATE);
            database.execSQL(ALERT_CREATE);
            database.execSQL(AD_CREATE);
            database.execSQL(ALERTID_CREATE);
            db.inidata(database);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
           
            // Keys on the target version, not the old one: moving to 12 from any older version
            // runs AD_CREATE once, and any other target changes nothing.
            switch (newVersion) {
            	case 12:
            		db.execSQL(AD_CREATE);
            		break;
			default:
				break;
			}
            
        }
    }

    private DatabaseHelper mDbHelper;
    /**
     * Static, so it outlives any single db object and is replaced by each call to open.
     */
    private static SQLiteDatabase mDb;


    public db(Context ctx) {
        this.mCtx = ctx;
    }

    public db open() throws SQLException {
    	// The helper is built once per instance and reused on later calls; getWritableDatabase
    	// returns the cached handle or opens, creates or upgrades the file.
    	if(mDbHelper==null)
            mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
     
        return this;
    }

    public void close() {
        // Requires a prior open on this instance, since mDbHelper is null until then.
        mDbHelper.close();
    }

    //gps--------------------------------------------------------------
    
    public long creategps(String imei,String fname, String lat, String lng,String speed,String fdate,String add,String sstatus){

    	// An empty imei skips the insert and returns 0; a null imei throws here.
    	if (imei.equals(""))
    		return 0;
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("imei", imei);
    	initialValues.put("fname", fname);
    	initialValues.put("lat", lat);
    	initialValues.put("lng", lng);
    	initialValues.put("speed",speed);
    	initialValues.put("fdate",fdate);
    	initialValues.put("fadd",add);
    	initialValues.put("bak1",sstatus);
    	// New fixes start flagged as latest; updategpsLast clears the flag.
    	initialValues.put("nlast",1);
    	
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return mDb.insert("gps", null, initialValues);
    }

    public boolean deletegps(String imei){
    	// count(*) always yields exactly one row, so moveToFirst below lands on it even when no
    	// fix matches.
    	Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from gps where imei =?", new String[] {String.valueOf(imei)});
    	if (mCursor != null) {
            mCursor.moveToFirst();
            int countColumn=mCursor.getColumnIndex("mcount");
            String smcount=mCursor.getString(countColumn);
            int mcount=Integer.valueOf(smcount);
            mCursor.close();
            // Returns true when nothing matched or rows were removed, and false only if matching
            // rows were counted but the delete removed none.
            if(mcount>0){
	            if (mDb.delete("gps", "imei =?", new String[] {String.valueOf(imei)})>0)
	            	return true;
	            return false;
            }
        }else return true;

        return true;
    }
    
    public boolean deletegps(){
    	Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from gps ", null);
    	if (mCursor != null) {
            mCursor.moveToFirst();
            int countColumn=mCursor.getColumnIndex("mcount");
            String smcount=mCursor.getString(countColumn);
            int mcount=Integer.valueOf(smcount);
            mCursor.close();
            if(mcount>0){
	            // An empty where clause deletes every row in gps.
	            if (mDb.delete("gps", "", null)>0)
	            	return true;
	            return false;
            }
        }else return true;

        return true;
    }
    
    /**
     * True when at least one fix exists for this imei.
     */
    public boolean getgps(String imei){
    	Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from gps where imei =?", new String[] {String.valueOf(imei)});
    	if (mCursor != null) {
            mCursor.moveToFirst();
            int countColumn=mCursor.getColumnIndex("mcount");
            String smcount=mCursor.getString(countColumn);
            int mcount=Integer.valueOf(smcount);
            mCursor.close();
            if (mcount>0)
            	return true;
            	else return false;
        }else return false;
    }

    public Cursor fetchgps(String imei) throws SQLException {

        // Distinct query sorted by id, so fixes come oldest first; the caller owns the returned
        // cursor and must close it.
        Cursor mCursor =
        	mDb.query(true, "gps", new String[] {"imei","lat","lng","fdate","speed","fadd","fname","bak1"}, 
        			"imei = ?", new String[] {String.valueOf(imei)},
                    null, null, "id", null);
        // On an empty result moveToFirst returns false and the cursor stays before the first row,
        // so callers should check getCount before reading.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
    
    public Cursor fetchgpsLast(String imei) throws SQLException {

        // Sorted by id desc, so if several rows still carry nlast=1 the cursor starts at the
        // newest.
        Cursor mCursor =
        	mDb.query(true, "gps",  new String[] {"imei","lat","lng","fdate","speed","fadd","fname","bak1"}, 
        			"imei = ? and nlast=1", new String[] {String.valueOf(imei)},
                    null, null, "id desc", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
    
    public boolean updategpsLast(String imei){
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("nlast", 0);
        // Clears the latest flag on every flagged fix for this imei and returns true if any row
        // changed; calling it before creategps leaves only the new row flagged.
        return mDb.update("gps", initialValues, "imei =? and nlast=1", new String[] {String.valueOf(imei)}) > 0;
    }

    public long createNote(String fid,String Fuserid, String Fdate, String Ftitle, String Fmessage,String Fsendusername){

    	// If a note with the same fid and Fuserid is already stored, it is kept as is and 0 is
    	// returned, so a repeated delivery adds no second row.
    	if (isNoteExist(fid,Fuserid))
    		return 0;
    	
    	ContentValues initialValues = new ContentValues();//fid,Fuserid,Fdate,Ftitle,Fmessage,Fsendusername,Fread,Frevsend
    	// SQLite column names ignore case, so the key fid fills the Fid column.
    	initialValues.put("fid", fid);
    	initialValues.put("Fuserid", Fuserid);
    	initialValues.put("Fdate", Fdate);
    	initialValues.put("Ftitle", Ftitle);
    	initialValues.put("Fmessage", Fmessage);
    	initialValues.put("Fsendusername",Fsendusername);
    	// New notes start unread; readNote sets Fread to 1.
    	initialValues.put("Fread",0);
    	initialValues.put("Frevsend",0);
    	
        return mDb.insert("note", null, initialValues);
    }
    
    private boolean isNoteExist(String fid,String Fuserid){
    	
    	// Both values are bound as arguments, and a match needs the same fid and the same Fuserid.
    	Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from note where fid =? and Fuserid = ?",
    			new String[] {String.valueOf(fid), String.valueOf(Fuserid)});
    	if (mCursor != null) {
            mCursor.moveToFirst();
            int countColumn=mCursor.getColumnIndex("mcount");
            String smcount=mCursor.getString(countColumn);
            int mcount=Integer.valueOf(smcount);
            mCursor.close();
            if(mcount>0)
                return true;
            else
                return false;
        }else
            return false;
    }
    
    public int getUnreadCount(String Fuserid){
    	// Counts this user's notes whose Fread is still 0.
    	Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from note where Fread = 0 and Fuserid =?", new String[] {String.valueOf(Fuserid)});
    	if (mCursor != null) {
            mCursor.moveToFirst();
            int countColumn=mCursor.getColumnIndex("mcount");
            String smcount=mCursor.getString(countColumn);
            int mcount=Integer.valueOf(smcount);
            mCursor.close();
            if (mcount>0)
            	return mcount;
            else
            	return 0;
        }
        return 0;
    }
    
    public Cursor fetchnote(String Fuserid) throws SQLException {
        // The projection includes id, the key deletenote expects, and Fid, the key readNote
        // expects.
        Cursor mCursor =
        	mDb.query(true, "note", new String[] {"id","Fuserid","Fid","Fdate","Ftitle","Fmessage","Fread","Fsendusername"}, 
        			"Fuserid = ?", new String[] {String.valueOf(Fuserid)},null, null, "id", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public boolean readNote(String fid){
    	ContentValues args = new ContentValues();
		// fread resolves to the Fread column because SQLite matches column names without regard to
		// case.
		args.put("fread",1);
		
		// Marks every note with this fid as read, whatever its Fuserid, and returns true if any
		// row changed.
		return mDb.update("note", args, "fid=?", new String[] {String.valueOf(fid)}) > 0;
    }
    
    
    public boolean deletenote(String id){
    	
    	Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from note where id=?", new String[] {String.valueOf(id)});
    	if (mCursor != null) {
            mCursor.moveToFirst();
            int countColumn=mCursor.getColumnIndex("mcount");
            String smcount=mCursor.getString(countColumn);
            int mcount=Integer.valueOf(smcount);
            mCursor.close();
            // Follows the same outcome rules as deletegps: true when the id is absent or was
            // removed.
            if (mcount>0){
		        if (mDb.delete("note", "id=?", new String[] {String.valueOf(id)})>0)
		        	return true;
		        else
		        	return false;
            }
        }else return true;
    	
        return true;
    }
    
    public long updateRtimer(int timer){

    	// Emptying the table first keeps exactly one timer row, so the first row getRtimer reads
    	// is the current value.
    	mDb.delete("ftimer", "", null);
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("ntimer", timer);
    		
        return mDb.insert("ftimer", null, initialValues);
    }
    
    public int getRtimer(){
    	Cursor mCursor = mDb.rawQuery("select ntimer from ftimer ",null);
    	// Falls back to 5 when no timer has been stored yet.
    	if (mCursor != null && mCursor.moveToFirst()) {
            int timerColumn=mCursor.getColumnIndex("ntimer");
            // The integer column is read as text and parsed back into a number.
            String stimer=mCursor.getString(timerColumn);
            return Integer.valueOf(stimer);
        }else
            return 5;//default 5
    }
    
    public long createlist(String imei,String status){

    	if (imei.equals(""))
    		return 0;
    	
    	// Dropping existing rows first keeps one status row per imei, so a second call with a new
    	// status replaces the first.
    	deletelist(imei);
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("imei", imei);
    	initialValues.put("status", status);    	
    	
        return mDb.insert("list", null, initialValues);
    }
    
    public boolean deletelist(String imei){
    	Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from list where imei=?", new String[] {String.valueOf(imei)});
    	if (mCursor != null) {
            mCursor.moveToFirst();
            int countColumn=mCursor.getColumnIndex("mcount");
            String smcount=mCursor.getString(countColumn);
            int mcount=Integer.valueOf(smcount);
            mCursor.close();
            if (mcount>0){
		        if (mDb.delete("list", "imei=?", new String[] {String.valueOf(imei)})>0)
		        	return true;
		        else
		        	return false;
            }
        }else return true;

        return true;
    }
    
    public boolean deletelist(){
    	Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from list ", null);
    	if (mCursor != null) {
            mCursor.moveToFirst();
            int countColumn=mCursor.getColumnIndex("mcount");
            String smcount=mCursor.getString(countColumn);
            int mcount=Integer.valueOf(smcount);
            mCursor.close();
            if (mcount>0){
		        if (mDb.delete("list", "", null)>0)
		        	return true;
		        else
		        	return false;
            }
        }else return true;

        return true;
    }
    
    public String getlistStatus(String imei){
    	Cursor mCursor = mDb.rawQuery("select status from list where imei =?", new String[] {String.valueOf(imei)});
    	// Returns the first matching status, or an empty string when the imei has no row.
    	if (mCursor != null && mCursor.moveToFirst()) {
            int statusColumn=mCursor.getColumnIndex("status");
            String status=mCursor.getString(statusColumn);
            return status;
        }else return "";
    }
    
    public long createfphone(String fname, String fphone){    	
  
    	// Removes earlier rows with the same phone number, so the number maps only to the name
    	// given last.
    	deletephone(fphone);
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("fname", fname);
    	initialValues.put("fphone", fphone);
    	
        return mDb.insert("fphone", null, initialValues);
    }
    
    public Cursor fetchphone() throws SQLException {

        // Empty selection and order strings return all rows in table order, deduplicated by
        // distinct.
        Cursor mCursor =
        	mDb.query(true, "fphone", new String[] {"fname","fphone"}, 
        			"", null,
                    null, null, "", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
    
    public boolean deletephone(String sphone){
    	
    	Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from fphone ", null);
    	if (mCursor != null) {
            mCursor.moveToFirst();
            int countColumn=mCursor.getColumnIndex("mcount");
            String smcount=mCursor.getString(countColumn);
            int mcount=Integer.valueOf(smcount);
            mCursor.close();
            if (mcount>0){
		        if (mDb.delete("fphone", "fphone=?", new String[] {String.valueOf(sphone)})>0)
		        	return true;
		        else
		        	return false;
            }
        }else return true;

        return true;
    }

    
    //alert-------------------
    public long insertAlert(Integer id,String cid,String cretattime,String spe,String atype,String lat,String lng,
    		String olat,String olng,String blat,String blng){
    	
    	ContentValues initialValues = new ContentValues();//id,cid,cretattime,spe,atype,lat,lng,olat,olng,blat,blng
    	// The caller's id becomes the primary key; inserting an id that is already stored fails,
    	// insert returns -1 and the old alert is left as it was.
    	initialValues.put("id", id);
    	initialValues.put("cid", cid);
    	initialValues.put("cretattime", cretattime);
    	initialValues.put("spe", spe);
    	initialValues.put("atype", atype);
    	initialValues.put("lat", lat);
    	initialValues.put("lng", lng);
    	initialValues.put("olat", olat);
    	initialValues.put("olng", olng);
    	initialValues.put("blat", blat);
    	initialValues.put("blng", blng);
    	// Alerts start unread; readAlert sets isread to 1.
    	initialValues.put("isread",0);
    	
        return mDb.insert("alert", null, initialValues);
    }
    
    public boolean deleteAlert(Integer id){
    	// The id is concatenated into the where clause; returns true if a row was removed.
    	return mDb.delete("alert", "id ="+id.toString(), null)>0;
    }
    
    public boolean deleteAlert(){
    	// An empty where clause clears every alert.
    	return mDb.delete("alert", "", null)>0;
    }
    
    public Cursor fetchAlert() throws SQLException {
    
        // Newest id first; the returned cursor belongs to the caller.
        Cursor mCursor =mDb.rawQuery("select * from alert order by id desc",null);
        if (mCursor != null) mCursor.moveToFirst();
       
        return mCursor;

    }
    
    public Cursor fetchAlert(String cid) throws SQLException {
        
        Cursor mCursor =mDb.rawQuery("select * from alert where cid =? order by id desc",new String[] {String.valueOf(cid)});
        if (mCursor != null) mCursor.moveToFirst();
       
        return mCursor;

    }
    
    public Cursor fetchAlert(Integer id) throws SQLException {
        
        Cursor mCursor =mDb.rawQuery("select * from alert where id ="+id.toString(),null);
        if (mCursor != null) mCursor.moveToFirst();
       
        return mCursor;

    }
    
    public int fetchUnReadAlert(String cid) {
    
        // When cid has no unread alerts, the query still returns one row holding 0, so count ends
        // at 0.
        Cursor mCursor =mDb.rawQuery("select count(*) AS mcount from alert where cid=? and isread=0",new String[] {String.valueOf(cid)});
        int count=0;
        if (mCursor != null) {
        	mCursor.moveToFirst();
        	int columnNum=mCursor.getColumnIndex("mcount");
        	String scount=mCursor.getString(columnNum);
        	count=Integer.valueOf(scount);
        	mCursor.close();
        }
        return count;
        
    }
    
    public boolean readAlert(Integer id){
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("isread", 1);
        return mDb.update("alert", initialValues, "id="+id.toString(), null) > 0;
    }
    
  //ad----------------------------------------------------------------------------------------
    public long insertAd(int id,String title,String message,String cretattime){
    	
    	// An ad with an empty title or content is skipped and 0 is returned; a null title or
    	// message throws here.
    	if (title.equals("")||message.equals(""))
    		return 0;
    	
    	ContentValues initialValues = new ContentValues();
    	// Like alert, the ad keeps the caller's id as its key.
    	initialValues.put("id", id);
    	initialValues.put("title", title);
    	initialValues.put("content", message);
    	initialValues.put("cretattime", cretattime);
    	
    	
        return mDb.insert("ad", null, initialValues);
    }
    
   
    public Cursor fetchAd() throws SQLException {
        
        Cursor mCursor =mDb.rawQuery("select * from ad order by id desc",null);
        if (mCursor != null) mCursor.moveToFirst();
       
        return mCursor;

    }
    
    public long insertalertid(int alertid){

    	ContentValues initialValues = new ContentValues();
    	initialValues.put("aid", alertid);	
    	
        // Stores the alert id under a generated row id; aid has no uniqueness rule, so the same
        // value can be stored more than once.
        return mDb.insert("alertid", null, initialValues);
    }
    
    public Cursor fetchAid() throws SQLException {

    	
        // Most recently inserted first, because id is autoincrement.
        Cursor mCursor =mDb.rawQuery("select * from alertid order by id desc",null);
        if (mCursor != null) mCursor.moveToFirst();
       
        return mCursor;

    }

}
