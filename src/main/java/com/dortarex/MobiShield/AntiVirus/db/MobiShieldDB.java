/*
 * Stores the antivirus app's local records in one SQLite database: detected threats, per-virus hit
 * counts, cached cloud scan verdicts, an auto-start app list, daily traffic totals, risky-app
 * behavior flags, an operation log and a trusted-software list. The nested SQLiteOpenHelper
 * creates the tables from the CREATE TABLE IF NOT EXISTS strings built out of the name constants.
 * Callers construct the wrapper with a Context and must call open() before any other method,
 * because every query goes through the handle open() sets; close() releases it. Most methods catch
 * exceptions, print the stack trace and return a default such as 0, -1, false or null instead of
 * throwing. Several writes are upserts that first count matching rows and then either insert or
 * update.
 */
package com.dortarex.MobiShield.AntiVirus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dortarex.MobiShield.AntiVirus.bean.CloudScanDataItem;
import com.dortarex.MobiShield.AntiVirus.bean.OperateLogItem;
import com.dortarex.MobiShield.AntiVirus.bean.PackageBehavior;
import com.dortarex.MobiShield.AntiVirus.tools.CommonDefine;
import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MobiShieldDB
{

	/**
	 * Log tag used by the Log.e calls in createlist.
	 */
	private static String TAG = "MobiShieldDB";
	private static final String DATABASE_NAME = "MobishieldDB.db";


	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file; raising it
	 * makes onUpgrade run once on every existing install.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Table name strings are what SQLite stores, so they must stay spelled exactly as they are to
	 * keep reading databases that already exist.
	 */
	private static final String TABLE_VIRUSINFO = "Virtusinfo";

	private static final String TABLE_SCANRECORD = "ScanRecord";
	
	private static final String TABLE_CLOUDSCANRECORD = "CloudScanRecord";
	
	private static final String TABLE_AUTORUN = "autorunapps";
	
	private static final String TABLE_DAY_NETTRAFFIC = "DayNetTraffic";
	
	private static final String TABLE_DANGERSINFO = "Dangersinfo";
	
	private static final String TABLE_OPERATELOG = "OperateLog";
	
	private static final String TABLE_TRUSTED_SOFTWARE = "TrustedSoftware";
	
	private static final String TABLE_REGLOGININFO = "registlogininfo";


	public static final String KEY_ROWID = "_id";

	public static final String KEY_FILENAME = "filename";

	public static final String KEY_PATH = "filepath";

	private static final String KEY_DATETIME = "datetime";

	public static final String KEY_SCANTIME = "scantime";

	public static final String KEY_FILETYPE = "filetype";

	public static final String KEY_ISDELETE = "isdelete";

	public static final String KEY_VIRUSNAME = "virusname";

	public static final String KEY_INTSAVE1 = "intsave1";

	public static final String KEY_STRSAVE1 = "strsave1";

	public static final String KEY_INTSAVE2 = "intsave2";

	public static final String KEY_STRSAVE2 = "strsave2";

	/**
	 * The KEY_RESERVED_* names hold the same strings as
	 * KEY_INTSAVE1/KEY_STRSAVE1/KEY_INTSAVE2/KEY_STRSAVE2, so either name addresses the same
	 * column. In the virus table, createlist stores the package name in strsave1 and the virus
	 * type in intsave1.
	 */
	public static final String KEY_RESERVED_INT1 = "intsave1";

	public static final String KEY_RESERVED_STR1 = "strsave1";

	public static final String KEY_RESERVED_INT2 = "intsave2";

	public static final String KEY_RESERVED_STR2 = "strsave2";

	public static final String KEY_VIRUS_ID = "virusid";

	public static final String KEY_VIRUS_CNT = "viruscnt";
	
	public static final String KEY_RESTART = "restart";
	
	private static final String KEY_MOBILE_RXBYTES = "mobilerxbytes";
	
	private static final String KEY_MOBILE_TXBYTES = "mobiletxbytes";
	
	private static final String KEY_WIFI_RXBYTES = "wifirxbytes";
	
	private static final String KEY_WIFI_TXBYTES = "wifitxbytes";
	
	public static final String KEY_PKG_NAME = "pkgname";
	
	public static final String KEY_DANGER_VALUES = "dangervalues";
	
	public static final String KEY_APP_NAME = "appname";
	
	public static final String KEY_LEGAL_NAME = "isnamelegal";
	
	public static final String KEY_DOWNLOAD_TRAFFIC = "downtraffic";
	
	public static final String KEY_UPLOAD_TRAFFIC = "uptraffic";
	
	public static final String KEY_ABNORMAL_TRAFFIC = "istrafficabnormal";
	
	public static final String KEY_HAS_SHORTCUT = "hasshortcut";
	
	public static final String KEY_HAS_ACTIVITY = "hasactivity";
	
	public static final String KEY_AUTO_RUN = "isautorun";
	
	public static final String KEY_BLUETOOTH = "isbluetooth";
	
	public static final String KEY_SDCARD = "issdcard";
	
	public static final String KEY_INTERNET = "isinternet";
	
	public static final String KEY_GPS = "isgps";
	
	public static final String KEY_SMS = "issms";
	
	public static final String KEY_CONTACTS = "iscontacts";
	
	public static final String KEY_CALLLOG = "iscalllog";
	
	public static final String KEY_MICROPHONE = "ismicrophone";
	
	public static final String KEY_CAMERA = "iscamera";
	
	public static final String KEY_OPERATETIME = "operatetime";
	
	public static final String KEY_OPERATETYPE = "operatetype";
	
	public static final String KEY_VIRUSCOUNT = "viruscount";
	
	public static final String KEY_DANGERSCOUNT = "dangerscount";
	
	public static final String KEY_OPERATESTATUS = "operatestatus";
	
	/**
	 * KEY_PKGNAME ("packgename") and KEY_PKG_NAME ("pkgname") are different columns: the auto-run
	 * and trusted-software tables use the first, the app-traffic and dangers tables use the
	 * second, so a query must pick the one its table declares.
	 */
	public static final String KEY_PKGNAME = "packgename";
	public static final String KEY_PKGVERSION = "packgever";
	
	public static final String KEY_AUTOLOGIN = "autologintstate";
	public static final String KEY_REGISTSTATE = "registstate";
    public static final String KEY_LOGINSTATE  = "loginstate"; 

	
	/**
	 * Values kept in the isdelete column of the virus table; getAllNoDelVirtuslist filters on the
	 * literal "0", which equals undeleted.
	 */
	public static final int undeleted = 0;
	public static final int deleted = 1;
	public static final int trusted = 2;

	/**
	 * Virus table. A plain INTEGER PRIMARY KEY without autoincrement lets SQLite hand out an id
	 * again after the row holding the largest id is deleted.
	 */
	private static final String CREATE_TABLE_VIRUSINFO = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_VIRUSINFO
			+ " ("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_FILENAME
			+ " TEXT,"
			+ KEY_PATH
			+ " TEXT,"
			+ KEY_SCANTIME
			+ " INTEGER,"
			+ KEY_FILETYPE
			+ " TEXT,"
			+ KEY_ISDELETE
			+ " INTEGER,"
			+ KEY_VIRUSNAME
			+ " TEXT,"
			+ KEY_INTSAVE1
			+ " INTEGER,"
			+ KEY_STRSAVE1
			+ " TEXT,"
			+ KEY_INTSAVE2
			+ " INTEGER,"
			+ KEY_STRSAVE2
			+ " TEXT"
			+ ");";
	
	/**
	 * One hit counter per virus id; the column has no unique constraint, so AddScanRecord is what
	 * keeps one row per id.
	 */
	private static final String CREATE_TABLE_SCANRECORD = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SCANRECORD
			+ " ("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ KEY_VIRUS_ID
			+ " varchar(16),"
			+ KEY_VIRUS_CNT
			+ " integer default 0"
			+ ");";
	
	/**
	 * Cache of cloud scan verdicts. GetSoftCloudScanData reads all columns by position, so the
	 * declaration order here fixes the indexes it uses (0 is _id, 1 is softid, up to 15 for
	 * reservedstr2).
	 */
	private static final String CREATE_TABLE_CLOUDSCANRECORD = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CLOUDSCANRECORD
			+ " ("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ "softid"
			+ " nvarchar(256),"
			+ "softver"
			+ " nvarchar(64),"
			+ "softprocess"
			+ " nvarchar(256),"
			+ "softname"
			+ " nvarchar(256),"
			+ "softdir"
			+ " nvarchar(256),"
			+ "softsize"
			+ " integer,"
			+ "softpermission"
			+ " nvarchar(512),"
			+ "softmd5"
			+ " nvarchar(64),"
			+ "scantime"
			+ " integer,"
			+ "lastscanresult"
			+ " nvarchar(16),"
			+ "lastscanvirusindex"
			+ " integer,"
			+ "reserved1"
			+ " integer,"
			+ "reserved2"
			+ " integer,"
			+ "reservedstr1"
			+ " nvarchar(256),"
			+ "reservedstr2"
			+ " nvarchar(256)"	
			+ ");";
	
	private static final String CREATE_TABLE_AUTORUN = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_AUTORUN
			+ " ("			
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ KEY_PKGNAME
			+ " varchar(128),"
			+ KEY_RESTART
			+ " integer default 0,"		
			+ "stat"
			+ " integer default 0"	
			+ ");";
	
	/**
	 * Traffic totals per day; the datetime value is compared numerically against millisecond
	 * timestamps by the monthly sums and by exact equality in DeleteAllTrafficDataExceptDay.
	 */
	private static final String CREATE_TABLE_DAYNETTRAFFIC = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_DAY_NETTRAFFIC
			+ " ("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ KEY_DATETIME
			+ " long,"
			+ KEY_MOBILE_RXBYTES
			+ " long default 0,"	
			+ KEY_MOBILE_TXBYTES
			+ " long default 0,"	
			+ KEY_WIFI_RXBYTES
			+ " long default 0,"	
			+ KEY_WIFI_TXBYTES
			+ " long default 0"					
			+ ");";
	
	/**
	 * Per-app received and sent byte totals, keyed by package name and app uid.
	 */
	private static final String CREATE_TABLE_APPNETTRAFFIC = "CREATE TABLE IF NOT EXISTS "
			+ "AppNetTraffic"
			+ " ("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ KEY_PKG_NAME
			+ " nvarchar(256),"
			+ "appuid"
			+ " integer,"				
			+ "rxbytes"
			+ " long default 0,"	
			+ "txbytes"
			+ " long default 0"			
			+ ");";
	
	/**
	 * Behavior flags per app. GetDangerRecord reads by column position, so the order here must
	 * match the indexes it uses (1 is dangervalues, through 19 for iscamera).
	 */
	private static final String CREATE_TABLE_DANGERSINFO = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_DANGERSINFO
			+ " ("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ KEY_DANGER_VALUES
			+ " integer,"
			+ KEY_APP_NAME
			+ " nvarchar(512),"
			+ KEY_PKG_NAME
			+ " nvarchar(512),"
			+ KEY_LEGAL_NAME
			+ " integer,"
			+ KEY_DOWNLOAD_TRAFFIC
			+ " long,"
			+ KEY_UPLOAD_TRAFFIC
			+ " long,"
			+ KEY_ABNORMAL_TRAFFIC
			+ " integer,"
			+ KEY_HAS_SHORTCUT
			+ " integer,"
			+ KEY_HAS_ACTIVITY
			+ " integer,"
			+ KEY_AUTO_RUN
			+ " integer,"
			+ KEY_BLUETOOTH
			+ " integer,"
			+ KEY_SDCARD
			+ " integer,"
			+ KEY_INTERNET
			+ " integer,"
			+ KEY_GPS
			+ " integer,"
			+ KEY_SMS
			+ " integer,"
			+ KEY_CONTACTS
			+ " integer,"
			+ KEY_CALLLOG
			+ " integer,"
			+ KEY_MICROPHONE
			+ " integer,"
			+ KEY_CAMERA
			+ " integer,"
			+ KEY_INTSAVE1
			+ " integer,"
			+ KEY_STRSAVE1
			+ " text,"
			+ KEY_INTSAVE2
			+ " integer,"
			+ KEY_STRSAVE2 +" text"
			+ ");";
	
	/**
	 * Operation log; operatetime is stored as text exactly as the caller supplies it.
	 */
	private static final String CREATE_TABLE_OPERATELOG = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_OPERATELOG
			+ " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY,"
			+ KEY_OPERATETIME + " nvarchar(32),"
			+ KEY_OPERATETYPE + " integer,"
			+ KEY_VIRUSCOUNT  + " integer,"			
			+ KEY_DANGERSCOUNT  + " integer,"
			+ KEY_VIRUSNAME + " nvarchar(256),"
			+ KEY_FILENAME + " nvarchar(256),"
			+ KEY_OPERATESTATUS + " integer,"	
			+ KEY_INTSAVE1
			+ " integer,"
			+ KEY_STRSAVE1
			+ " text,"
			+ KEY_INTSAVE2
			+ " integer,"
			+ KEY_STRSAVE2 +" text"
			+ ");";
	
	private static final String CREATE_TABLE_TRUSTEDSOFTWARE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TRUSTED_SOFTWARE
			+ " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY,"
			+ KEY_PKGNAME + " nvarchar(256),"
			+ KEY_PKGVERSION + " nvarchar(256),"			
			+ KEY_INTSAVE1
			+ " integer,"
			+ KEY_STRSAVE1
			+ " text,"
			+ KEY_INTSAVE2
			+ " integer,"
			+ KEY_STRSAVE2 +" text"
			+ ");";

	
	/**
	 * Registration and login state; the tabs inside the literals are only whitespace to SQLite,
	 * and every state column starts at -1 until written.
	 */
	private static final String CREATE_TABLE_REGINFO = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_REGLOGININFO 
			+ " ("	
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ "email \t\t\t varchar(60),"
			+ "pwd   \t\t\t varchar(60),"
			+ "hintpwd  \t\t varchar(128),"
			+ "imei \t\t\t varchar(60),"
			+ "region \t\t\t varchar(30),"
			+ KEY_AUTOLOGIN 
			+ "   integer default -1," 
			+ KEY_REGISTSTATE 
			+ "   \t integer default -1," 
			+ KEY_LOGINSTATE 
			+ "   \t integer default -1," 
			+ "lastloginstate"     
			+ "    integer default -1"
			+ ");";
	
	/**
	 * m_dbHelper and m_sqliteDB stay null until open() succeeds; every data method dereferences
	 * m_sqliteDB.
	 */
	private final Context m_context;
	private DatabaseHelper m_dbHelper;
	private SQLiteDatabase m_sqliteDB;


	public MobiShieldDB(Context ctx)
	{
		this.m_context = ctx;	
	}

	/**
	 * Opens or creates the database file DATABASE_NAME at DATABASE_VERSION and decides which table
	 * scripts run.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(CREATE_TABLE_VIRUSINFO);
			db.execSQL(CREATE_TABLE_SCANRECORD);
			db.execSQL(CREATE_TABLE_CLOUDSCANRECORD);
			db.execSQL(CREATE_TABLE_AUTORUN);
			db.execSQL(CREATE_TABLE_DAYNETTRAFFIC);
			db.execSQL(CREATE_TABLE_APPNETTRAFFIC);
			db.execSQL(CREATE_TABLE_DANGERSINFO);
			db.execSQL(CREATE_TABLE_OPERATELOG);
			db.execSQL(CREATE_TABLE_TRUSTEDSOFTWARE);
			db.execSQL(CREATE_TABLE_REGINFO);
									
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL(CREATE_TABLE_SCANRECORD);
			db.execSQL(CREATE_TABLE_CLOUDSCANRECORD);
			db.execSQL(CREATE_TABLE_AUTORUN);
			db.execSQL(CREATE_TABLE_DAYNETTRAFFIC);
			db.execSQL(CREATE_TABLE_APPNETTRAFFIC);
			db.execSQL(CREATE_TABLE_DANGERSINFO);
			db.execSQL(CREATE_TABLE_OPERATELOG);
			db.execSQL(CREATE_TABLE_TRUSTEDSOFTWARE);
			db.execSQL(CREATE_TABLE_REGINFO);
		}
	}

	/**
	 * Returns this so construction and opening can be chained. If the helper or
	 * getWritableDatabase fails, the exception is only printed and m_sqliteDB stays null, so later
	 * calls meet a null handle.
	 */
	public MobiShieldDB open() throws SQLException {
		try {
			m_dbHelper = new DatabaseHelper(m_context);
			m_sqliteDB = m_dbHelper.getWritableDatabase();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return this;
	}

	/**
	 * Closing the helper also closes the database it handed out; calling this before open() raises
	 * on the null helper, which is caught and printed.
	 */
	public void close() {
		try {
			m_dbHelper.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records one detected threat as an upsert. The duplicate test depends on filetype:
	 * "installpkg" rows are matched by package name (strsave1), all others by file path. With no
	 * match every field is inserted and the new row id is returned; with a match only scantime is
	 * refreshed and 0 is returned. Example: scanning a file at the same path twice inserts once,
	 * then on the second call updates scantime and returns 0.
	 */
	public long createlist(String filename, String path, long scantime,
			String filetype, int isdelete, String virusname, String pakname,
			int iVirusType)
	{
		long lRet = 0;
		
		Cursor cursor = null;
		try
		{
			String strSql = "Select count(*) from " + TABLE_VIRUSINFO + " where " + KEY_STRSAVE1 + " = ?";
			String strArg = String.valueOf(pakname);
			// filetype must be non-null here, because equals is called on it.
			if(!filetype.equals("installpkg"))
			{
				strSql = "Select count(*) from " + TABLE_VIRUSINFO + " where " + KEY_PATH+ " = ?";
				strArg = String.valueOf(path);
			}
			cursor = m_sqliteDB.rawQuery(strSql, new String[] { strArg });
			// count(*) always yields one row, so -1 survives only if that row cannot be read.
			int iCount = -1;
			if(cursor.moveToFirst())
				iCount = cursor.getInt(0);
			
			ContentValues initialValues = new ContentValues();
			// Only an exact count of zero inserts; any other value, including -1, falls into the
			// update branch.
			if(iCount == 0)
			{
				initialValues.put(KEY_FILENAME, filename);
				initialValues.put(KEY_PATH, path);
				initialValues.put(KEY_SCANTIME, scantime);
				initialValues.put(KEY_FILETYPE, filetype);
				initialValues.put(KEY_ISDELETE, isdelete);
				initialValues.put(KEY_VIRUSNAME, virusname);
				initialValues.put(KEY_STRSAVE1, pakname);
				initialValues.put(KEY_INTSAVE1, iVirusType);			
				lRet = m_sqliteDB.insert(TABLE_VIRUSINFO, null, initialValues);	
			}
			else
			{
				initialValues.put(KEY_SCANTIME, scantime);
				// The update matches on path and package name together, whichever single key the
				// count above used.
				String strWhere = KEY_PATH + " = ? and " + KEY_STRSAVE1 + " = ?";
				// The update details are written to the log at error level.
				Log.e(TAG, initialValues.toString());
				Log.e(TAG, strWhere);
				Log.e(TAG, KEY_SCANTIME);
				m_sqliteDB.update(TABLE_VIRUSINFO, initialValues, strWhere,
						new String[] { String.valueOf(path), String.valueOf(pakname) });
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cursor.close();
		}
			
		// Holds the insert's row id (-1 from insert itself on a failed insert), or 0 after an
		// update or a caught exception.
		return lRet;
	}

	/**
	 * Returns the path of the first row whose package name and file type both match, or null when
	 * none does. This method does not catch exceptions.
	 */
	public String queryPath(String pakname, String filetype) {
		String truepath = null;

		String strSql = "Select "
				+ KEY_PATH
				+ " from "
				+ TABLE_VIRUSINFO
				+ " where "
				+ KEY_STRSAVE1
				+ " = ? and "
				+ KEY_FILETYPE
				+ " = ?";

		Cursor cursor = m_sqliteDB.rawQuery(strSql,
				new String[] { String.valueOf(pakname), String.valueOf(filetype) });
		if (cursor.moveToFirst())
		{
			truepath = cursor.getString(0);
		}
		cursor.close();

		return truepath;
	}

	/**
	 * Returns the isdelete state (0, 1 or 2 per the constants) of the first row at this path, or
	 * -1 when no row has it.
	 */
	public int queryDel(String path) {
		int delState = -1;

		String strSql = "Select " + KEY_ISDELETE + " from " + TABLE_VIRUSINFO
				+ " where " + KEY_PATH + " = ?";

		Cursor cursor = m_sqliteDB.rawQuery(strSql, new String[] { String.valueOf(path) });
		if (cursor.moveToFirst()) {
			delState = cursor.getInt(0);
		}
		cursor.close();

		return delState;
	}

	/**
	 * Sets isdelete on every row with this path and reports whether at least one row changed;
	 * exceptions propagate to the caller.
	 */
	public boolean updateDel(String path, int isDelete) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISDELETE, isDelete);

		String strWhere = KEY_PATH + " = ?";

		return (m_sqliteDB.update(TABLE_VIRUSINFO, args, strWhere, new String[] { String.valueOf(path) }) > 0);
	}

	public boolean deleteOneVirtuslist(long rowId) {
		boolean bRet = false;
		try
		{
			// rowId is a long, so concatenating it into the where clause needs no quoting.
			bRet = (m_sqliteDB.delete(TABLE_VIRUSINFO, KEY_ROWID + "="
					+ rowId, null) > 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}

	public boolean deleteOneVirtusbypath(String path) {
		boolean bRet = false;
		try
		{
			bRet = (m_sqliteDB.delete(TABLE_VIRUSINFO, KEY_PATH + "=?",
					new String[] { String.valueOf(path) }) > 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Returns true only if at least one row was removed, so an already empty table gives false.
	 */
	public boolean deleteallVirtuslist() {
		boolean bRet = false;
		try
		{
			bRet = (m_sqliteDB.delete(TABLE_VIRUSINFO,null,null) > 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Cursor columns come in the listed order, newest scantime first; the caller must close it,
	 * and gets null if the query threw.
	 */
	public Cursor getAllVirtuslist() {
		Cursor cursor = null;
		try
		{
			cursor = m_sqliteDB.query(TABLE_VIRUSINFO, new String[] { KEY_ROWID,
					KEY_FILENAME, KEY_PATH, KEY_SCANTIME, KEY_FILETYPE,
					KEY_ISDELETE, KEY_VIRUSNAME, KEY_STRSAVE1, KEY_INTSAVE1 },
					null, null, null, null, KEY_SCANTIME +" DESC");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return cursor;
	}

	/**
	 * Builds a comma-separated list of package names from rows with isdelete 0, each followed by a
	 * comma, e.g. "a.b,c.d,"; an empty table gives "". A row with no package name appends "null,"
	 * because string concatenation turns a null into that text.
	 */
	public String getAllNoDelVirtuslist() {
		StringBuffer sb = new StringBuffer();
		try
		{
			Cursor cursor = m_sqliteDB.query(TABLE_VIRUSINFO, new String[] {
					KEY_ISDELETE, KEY_STRSAVE1 }, KEY_ISDELETE + "=?", new String[] {"0" },
					null, null, null);
			while (cursor.moveToNext())
			{
				String packageName = cursor.getString(1);

				sb.append(packageName + ",");
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return sb.toString();
	}

	/**
	 * Removes every virus row for the package; the outcome is not reported.
	 */
	public void delVirtusBypackageName(String packageName) {	
		try
		{
			m_sqliteDB.delete(TABLE_VIRUSINFO, KEY_STRSAVE1 + "=?",
					new String[] { String.valueOf(packageName) });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	public void delAllVirtuslist() {		
		try
		{
			m_sqliteDB.delete(TABLE_VIRUSINFO, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns how many virus rows carry this package name, or -1 if the query fails.
	 */
	public int selectPkgCount(String strPkgName)
	{
		Cursor cursor = null;
		try
		{
			String strSql = "Select count(*) from " + TABLE_VIRUSINFO + " where " + KEY_STRSAVE1 +" =?";
			cursor = m_sqliteDB.rawQuery(strSql, new String[] { String.valueOf(strPkgName) });
			int iCount = -1;
			if(cursor.moveToFirst())
				iCount = cursor.getInt(0);
			return iCount;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cursor.close();
		}
		
		return -1;
	}
	
	/**
	 * Returns the _id of the first row with this package name, or -1 when there is none or the
	 * query fails.
	 */
	public int selectRowID(String strPkgName)
	{
		Cursor cursor = null;
		try
		{
			String strSql = "Select " + KEY_ROWID +" from " + TABLE_VIRUSINFO + " where " + KEY_STRSAVE1 +" =?";
			cursor = m_sqliteDB.rawQuery(strSql, new String[] { String.valueOf(strPkgName) });
			int iRowID = -1;
			if(cursor.moveToFirst())
				iRowID = cursor.getInt(0);
			return iRowID;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cursor.close();
		}
		
		return -1;
	}
	
	/**
	 * Returns the file name of the first row for the package, or null when there is no such row.
	 */
	public String selectFileName(String strPkgName)
	{
		Cursor cursor = null;
		try
		{
			String strSql = "Select " + KEY_FILENAME + " from " + TABLE_VIRUSINFO + " where " + KEY_STRSAVE1 +" =?";
			cursor = m_sqliteDB.rawQuery(strSql, new String[] { String.valueOf(strPkgName) });
			String strFile = null;
			if(cursor.moveToFirst())
				strFile = cursor.getString(0);
			return strFile;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Same lookup as selectFileName, returning the virus name column instead.
	 */
	public String selectVirusName(String strPkgName)
	{
		Cursor cursor = null;
		try
		{
			String strSql = "Select " + KEY_VIRUSNAME + " from " + TABLE_VIRUSINFO + " where " + KEY_STRSAVE1 +" =?";
			cursor = m_sqliteDB.rawQuery(strSql, new String[] { String.valueOf(strPkgName) });
			String strFile = null;
			if(cursor.moveToFirst())
				strFile = cursor.getString(0);
			return strFile;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cursor.close();
		}
		
		return null;
	}

	/**
	 * Sets isdelete on the single row with this id; true when that row existed.
	 */
	public boolean updateisdeletebyid(long rowId, int isdelete)
	{
		boolean bRet = false;
		try
		{
			ContentValues args = new ContentValues();
			args.put(KEY_ISDELETE, isdelete);
			
			bRet = (m_sqliteDB.update(TABLE_VIRUSINFO, args, KEY_ROWID + "="
					+ rowId, null) > 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Sets the same isdelete value on every virus row, so calling it with deleted marks the whole
	 * list at once.
	 */
	public boolean updateisdeleteall(int isdelete)
	{
		boolean bRet = false;
		try
		{
			ContentValues args = new ContentValues();
			args.put(KEY_ISDELETE, isdelete);

			bRet = (m_sqliteDB.update(TABLE_VIRUSINFO, args, null, null) > 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * The returned cursor is already moved to its first row; when the id is unknown the cursor is
	 * empty and moveToFirst leaves it before the first row. The caller must close it.
	 */
	public Cursor getlistitem(long rowId) throws SQLException
	{
		Cursor cursor = null;
		try
		{
			cursor = m_sqliteDB.query(true, TABLE_VIRUSINFO, new String[] {
					KEY_ROWID, KEY_FILENAME, KEY_PATH, KEY_SCANTIME,
					KEY_FILETYPE, KEY_ISDELETE, KEY_VIRUSNAME, KEY_STRSAVE1,
					KEY_INTSAVE1 }, KEY_ROWID + "=" + rowId, null, null, null, null,
					null);
			if (cursor != null)
			{
				cursor.moveToFirst();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return cursor;
	}

	/**
	 * Returns rows whose scantime is strictly greater than date, already positioned on the first;
	 * date is compared directly with the stored scantime values, so it must use the same unit.
	 */
	public Cursor gettimelistitem(long date) throws SQLException {
		Cursor cursor = null;
		try
		{
			cursor = m_sqliteDB.query(true, TABLE_VIRUSINFO, new String[] {
					KEY_ROWID, KEY_FILENAME, KEY_PATH, KEY_SCANTIME,
					KEY_FILETYPE, KEY_ISDELETE, KEY_VIRUSNAME, KEY_STRSAVE1,
					KEY_INTSAVE1 }, KEY_SCANTIME + ">" + date, null, null,
					null, null, null);
			if (cursor != null)
			{
				cursor.moveToFirst();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	private void CreateScanRecordTable()
	{
		m_sqliteDB.execSQL(CREATE_TABLE_SCANRECORD);
	}
	
	/**
	 * Counts sqlite_master entries with the given name. The name is concatenated inside single
	 * quotes, so it must not contain a quote; it is only called with TABLE_SCANRECORD.
	 */
	private boolean IsTableExists(String strTableName)
	{
        boolean bResult = false;
        String strSql = "Select count(*) from sqlite_master where name='" + strTableName + "'";
        try 
        {
        	Cursor cursor = m_sqliteDB.rawQuery(strSql, null);
        	cursor.moveToFirst();
        	int iCount = cursor.getInt(0);
        	if(iCount > 0)
        		bResult = true;    	
        	cursor.close();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        return bResult;
	}
	
	/**
	 * Creates the scan record table on demand before querying, then returns all rows with the most
	 * recently inserted id first; the caller closes the cursor.
	 */
	public Cursor GetAllScanRecord()
	{
		Cursor cursor = null;		
		try
		{
			boolean bRet = IsTableExists(TABLE_SCANRECORD);
			if(bRet == false)
				CreateScanRecordTable();
			
			cursor = m_sqliteDB.query(TABLE_SCANRECORD, new String[] { KEY_ROWID,
					KEY_VIRUS_ID, KEY_VIRUS_CNT }, null, null, null, null, KEY_ROWID +" DESC");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	/**
	 * Returns the distinct rows for one virus id as _id, virusid, viruscnt, in that order;
	 * AddScanRecord relies on indexes 0 and 2.
	 */
	private Cursor GetScanRecord(String strVirusID)
	{
		Cursor cursor = null;		
		try
		{
			cursor = m_sqliteDB.query(true, TABLE_SCANRECORD, new String[] {
					KEY_ROWID, KEY_VIRUS_ID, KEY_VIRUS_CNT }, KEY_VIRUS_ID +"=?",
					new String[] { String.valueOf(strVirusID) }, null, null, null,
					null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	/**
	 * Overwrites the hit count of one row by id; true when the row existed.
	 */
	private boolean UpdateScanRecord(long rowId, int iScanCnt)
	{
		boolean bRet = false;
		try
		{
			ContentValues args = new ContentValues();
			args.put(KEY_VIRUS_CNT, iScanCnt);
			
			bRet = (m_sqliteDB.update(TABLE_SCANRECORD, args, KEY_ROWID + "="
					+ rowId, null) > 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	
	/**
	 * Increments the hit count for a virus id, creating the row on first sight. Example: the first
	 * call with "V1" inserts (V1, 1) and returns the new row id; the next call reads count 1,
	 * writes 2 and returns 0. Only the first matching row is incremented, and a null lookup cursor
	 * returns -1.
	 */
	public long AddScanRecord(String strVirusID)
	{	
		try
		{
			boolean bRet = IsTableExists(TABLE_SCANRECORD);
			if(bRet == false)
				CreateScanRecordTable();
			
			Cursor curs = GetScanRecord(strVirusID);
			if(curs == null)
				return -1;
			
			if(curs.getCount() == 0)
			{
				curs.close();
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_VIRUS_ID, strVirusID);
				initialValues.put(KEY_VIRUS_CNT, 1);
				return m_sqliteDB.insert(TABLE_SCANRECORD, null, initialValues);
			}
			curs.moveToFirst();
			int iRowID = curs.getInt(0);
			int iCnt = curs.getInt(2);	
			curs.close();
			UpdateScanRecord(iRowID, iCnt+1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Empties the scan record table; true only if some rows existed.
	 */
	public boolean DeleteScanRecord()
	{
		boolean bRet = false;
		try
		{
			bRet = (m_sqliteDB.delete(TABLE_SCANRECORD,null,null) > 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	
	/**
	 * Upserts a cloud verdict keyed by soft id and version. When a row exists, UpdateCloudScanData
	 * runs and its affected-row count becomes the result; otherwise all fifteen fields are
	 * inserted and the new row id is returned. Any exception gives 0.
	 */
	public long AddCloudScanRecord(CloudScanDataItem scanData)
	{
		long lRet = 0;
		try 
		{
			String strSql = "Select count(*) from " + TABLE_CLOUDSCANRECORD + " where " + 
					"softid = ?" + 
					" and " + "softver = ?";
			
			Cursor cursor = m_sqliteDB.rawQuery(strSql,
					new String[] { String.valueOf(scanData.GetSoftID()), String.valueOf(scanData.GetSoftVer()) });
			int iCount = 0;
			if(cursor.moveToFirst())
				iCount = cursor.getInt(0);
			cursor.close();
			
			if(iCount > 0)
			{
				// The update also requires the md5 to match, so with the same id and version but a
				// different md5 it changes no row and returns 0 without inserting.
				lRet = UpdateCloudScanData(scanData);
			}
			else
			{
				ContentValues initialValues = new ContentValues();
				initialValues.put("softid", scanData.GetSoftID());
				initialValues.put("softver", scanData.GetSoftVer());
				initialValues.put("softprocess", scanData.GetSoftProcess());
				initialValues.put("softname", scanData.GetSoftName());
				initialValues.put("softdir", scanData.GetSoftDir());
				initialValues.put("softsize", scanData.GetSoftSize());
				initialValues.put("softpermission", scanData.GetSoftPermission());
				initialValues.put("softmd5", scanData.GetSoftMD5());
				initialValues.put("scantime", scanData.GetScanTime());
				initialValues.put("lastscanresult", scanData.GetLastScanResult());
				initialValues.put("lastscanvirusindex", scanData.GetLastScanVirusIndex());
				initialValues.put("reserved1", scanData.GetReserved1());
				initialValues.put("reserved2", scanData.GetReserved2());
				initialValues.put("reservedstr1", scanData.GetReservedStr1());
				initialValues.put("reservedstr2", scanData.GetReservedStr2());			
				lRet = m_sqliteDB.insert(TABLE_CLOUDSCANRECORD, null, initialValues);
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			lRet = 0;
		}
		
		return lRet;
	}
	
	public CloudScanDataItem GetSoftCloudScanData(String strSoftID, String strSoftVer, String strMD5)
	{
		CloudScanDataItem scanData = null;
		// Only results scanned within the last 30 days match; older ones have expired.
		long lTime = Calendar.getInstance().getTimeInMillis() - 30L * 24 * 60 * 60 * 1000;
		try
		{
			String strWhere = "softid = ? and ";
			strWhere += "softver = ? and ";
			strWhere += "softmd5 = ? and ";
			// lTime is a millisecond timestamp placed directly in the clause, so stored scantime
			// values must also be milliseconds since the epoch for the cutoff to apply.
			strWhere += "scantime > " + lTime;
			
			// A null column list returns every column in table order, which is why the reads below
			// start at index 1 after _id.
			Cursor cursor = m_sqliteDB.query(TABLE_CLOUDSCANRECORD, null, strWhere,
					new String[] { String.valueOf(strSoftID), String.valueOf(strSoftVer), String.valueOf(strMD5) },
					null, null, null, null);
			if(cursor != null && cursor.moveToFirst())
			{
				scanData = new CloudScanDataItem();
				scanData.SetSoftID(cursor.getString(1));
				scanData.SetSoftVer(cursor.getString(2));
				scanData.SetSoftProcess(cursor.getString(3));
				scanData.SetSoftName(cursor.getString(4));
				scanData.SetSoftDir(cursor.getString(5));
				scanData.SetSoftSize(cursor.getInt(6));
				scanData.SetSoftPermission(cursor.getString(7));
				scanData.SetSoftMD5(cursor.getString(8));
				scanData.SetScanTime(cursor.getLong(9));
				scanData.SetLastScanResult(cursor.getString(10));
				scanData.SetLastScanVirusIndex(cursor.getInt(11));
				scanData.SetReserved1(cursor.getInt(12));
				scanData.SetReserved2(cursor.getInt(13));
				scanData.SetReservedStr1(cursor.getString(14));
				scanData.SetReservedStr2(cursor.getString(15));
			}
			cursor.close();
		}
		catch (Exception e) 
		{			
			e.printStackTrace();
		}
		
		return scanData;
	}
	
	/**
	 * Refreshes only scantime and lastscanresult on rows matching id, version and md5; every other
	 * column keeps its insert-time value. Returns the number of rows changed, or -1 on failure.
	 */
	public int UpdateCloudScanData(CloudScanDataItem scanData)
	{
		int iRet = -1;
		try 
		{		
			ContentValues args = new ContentValues();
			args.put("scantime", scanData.GetScanTime());
			args.put("lastscanresult", scanData.GetLastScanResult());
			
			String strWhere = "softid = ? and ";
			strWhere += "softver = ? and ";
			strWhere += "softmd5 = ?";
			
			iRet =  m_sqliteDB.update(TABLE_CLOUDSCANRECORD, args, strWhere,
					new String[] { String.valueOf(scanData.GetSoftID()), String.valueOf(scanData.GetSoftVer()),
							String.valueOf(scanData.GetSoftMD5()) });
		}
		catch (Exception e)
		{
			e.printStackTrace();
			iRet = -1;
		}
		
		return iRet;
	}
	
	/**
	 * Plain insert without a duplicate check, so adding the same package twice leaves two rows and
	 * the lookups by package can return both.
	 */
	public long AddAutoRunApp(String packgename, int restart)
	{
		long lRet = 0;
		try
		{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PKGNAME, packgename);
		initialValues.put(KEY_RESTART, restart);
		lRet = m_sqliteDB.insert(TABLE_AUTORUN, null, initialValues);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return lRet;
	}
	
	/**
	 * Cursor columns are package name then restart flag; the caller must close it.
	 */
	public Cursor getAllDisableApps()
	{
		Cursor cursor = null;
		try
		{
			cursor = m_sqliteDB.query(TABLE_AUTORUN, new String[] { KEY_PKGNAME,
					KEY_RESTART}, null, null, null, null,null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public Cursor getDisableAppByPackgeName(String packgeName) {
		Cursor cursor = null;
		try
		{
			cursor = m_sqliteDB.query(TABLE_AUTORUN, new String[] { KEY_PKGNAME,
					KEY_RESTART}, KEY_PKGNAME + "=?", new String[] { String.valueOf(packgeName) }, null, null,null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public boolean deleteDisableAppByPackgeName(String packgeName)
	{
		boolean bRet = false;
		try
		{
			bRet = (m_sqliteDB.delete(TABLE_AUTORUN, KEY_PKGNAME + "=?",
					new String[] { String.valueOf(packgeName) }) > 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	public boolean deleteAllDisableApp()
	{
		boolean bRet = false;
		try
		{
			bRet = (m_sqliteDB.delete(TABLE_AUTORUN,null,null) > 0);		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Deletes every day row whose datetime differs from lDate and returns how many went; the
	 * exact-equality test keeps a row only if lDate equals its stored value.
	 */
	public int DeleteAllTrafficDataExceptDay(long lDate)
	{
		int iRet = 0;
		try 
		{
			iRet = m_sqliteDB.delete(TABLE_DAY_NETTRAFFIC, KEY_DATETIME + "!="+ lDate,null);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * Sums mobile received and sent bytes from the start of the current billing period to today.
	 * The period starts on the settlement day of this month if it has already come, otherwise of
	 * the previous month.
	 */
	public long GetMonthMobileTraffic()
	{
		long lRet = 0;
		
		Cursor cursor = null;		
		try 
		{
			int iSettlementDay = CommonFunc.GetIntPreferences(m_context, CommonDefine.PREF_KEY_SETTLEMENT_DAY, CommonDefine.PREF_NAME, 0);
			// The stored preference is one less than the day of month used, so the default 0 makes
			// the period start on the 1st.
			iSettlementDay = iSettlementDay+1;
			Calendar cal = Calendar.getInstance();
			int iCurYear = cal.get(Calendar.YEAR);
			int iCurMonth = cal.get(Calendar.MONTH)+1;
			int iCurDay = cal.get(Calendar.DATE);	
			int iStartYear, iStartMonth, iStartDay;
			int iEndYear, iEndMonth, iEndDay;
			iStartYear = iCurYear;
			iStartMonth = iCurMonth;
			iStartDay = iSettlementDay;
			iEndYear = iCurYear;
			iEndMonth = iCurMonth;
			iEndDay = iCurDay;
			// Example: with settlement day 15 on the 10th of a month, the start moves to the 15th
			// of the previous month; in January that becomes December of the previous year.
			if(iSettlementDay > iCurDay)
			{
				iStartMonth--;
				if(iStartMonth == 0)
				{
					iStartYear--;
					iStartMonth = 12;
				}			
			}
			String strStart, strEnd;
			strStart = iStartYear+ "-" + iStartMonth + "-" + iStartDay;
			strEnd = iEndYear+ "-" + iEndMonth + "-" + iEndDay;
			
			// Parsing uses the default time zone and SimpleDateFormat's lenient default, so each
			// bound is local midnight and a day past the month's end rolls over, e.g. day 31 in a
			// 30-day month becomes the 1st of the next month.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			long lDateStart = fmt.parse(strStart).getTime();
			long lDateEnd = fmt.parse(strEnd).getTime();
			
			String[] arrColumns = {"sum("+KEY_MOBILE_RXBYTES+")", "sum(" + KEY_MOBILE_TXBYTES + ")"};
			// The end bound is midnight at the start of today, so today's row is included only if
			// its datetime is stored as that midnight value.
			cursor = m_sqliteDB.query(TABLE_DAY_NETTRAFFIC, arrColumns, 
					KEY_DATETIME + ">=" + lDateStart + " and " + KEY_DATETIME + "<=" +lDateEnd, 
					null, null, null, null, null);		
			// An aggregate query without grouping always returns exactly one row, even when no day
			// falls in the range.
			if(cursor.getCount() > 0 && cursor.moveToFirst())
			{
				long lMonthRx = cursor.getLong(0);
				long lMonthTx = cursor.getLong(1);				
				lRet = lMonthRx + lMonthTx;
			}		
	    }
		catch (Exception e) 
		{			
			e.printStackTrace();
		}
		
		if(cursor != null)
			cursor.close();
		
		return lRet;
	}
	
	/**
	 * Same period calculation as GetMonthMobileTraffic, summing the wifi columns instead; the two
	 * must be changed together to stay consistent.
	 */
	public long GetMonthWifiTraffic()
	{
		long lRet = 0;
		
		Cursor cursor = null;		
		try 
		{
			int iSettlementDay = CommonFunc.GetIntPreferences(m_context, CommonDefine.PREF_KEY_SETTLEMENT_DAY, CommonDefine.PREF_NAME, 0);
			iSettlementDay = iSettlementDay+1; 
			Calendar cal = Calendar.getInstance();
			int iCurYear = cal.get(Calendar.YEAR);
			int iCurMonth = cal.get(Calendar.MONTH)+1;
			int iCurDay = cal.get(Calendar.DATE);	
			int iStartYear, iStartMonth, iStartDay;
			int iEndYear, iEndMonth, iEndDay;
			iStartYear = iCurYear;
			iStartMonth = iCurMonth;
			iStartDay = iSettlementDay;
			iEndYear = iCurYear;
			iEndMonth = iCurMonth;
			iEndDay = iCurDay;
			if(iSettlementDay > iCurDay)
			{
				iStartMonth--;
				if(iStartMonth == 0)
				{
					iStartYear--;
					iStartMonth = 12;
				}			
			}
			String strStart, strEnd;
			strStart = iStartYear+ "-" + iStartMonth + "-" + iStartDay;
			strEnd = iEndYear+ "-" + iEndMonth + "-" + iEndDay;
			
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			long lDateStart = fmt.parse(strStart).getTime();
			long lDateEnd = fmt.parse(strEnd).getTime();
			
			String[] arrColumns = {"sum("+KEY_WIFI_RXBYTES+")", "sum(" + KEY_WIFI_TXBYTES + ")"};
			cursor = m_sqliteDB.query(TABLE_DAY_NETTRAFFIC, arrColumns, 
					KEY_DATETIME + ">=" + lDateStart + " and " + KEY_DATETIME + "<=" +lDateEnd, 
					null, null, null, null, null);		
			if(cursor.getCount() > 0 && cursor.moveToFirst())
			{
				long lMonthRx = cursor.getLong(0);
				long lMonthTx = cursor.getLong(1);				
				lRet = lMonthRx + lMonthTx;
			}		
	    }
		catch (Exception e) 
		{			
			e.printStackTrace();
		}
		
		if(cursor != null)
			cursor.close();
		
		return lRet;
	}
	
	/**
	 * Upserts a risky-app record: existence is tested by app name, and then UpdateDangerRecord,
	 * which matches by package name, supplies the result as a count of changed rows. Otherwise
	 * every field is inserted and the new row id is returned.
	 */
	public long InsertDangerRecord(PackageBehavior pkgBehavior)
	{
		long lRet = 0;
		try 
		{
			String strSql = "Select count(*) from " + TABLE_DANGERSINFO + " where " + 
					KEY_APP_NAME+" = ?";
			
			Cursor cursor = m_sqliteDB.rawQuery(strSql, new String[] { String.valueOf(pkgBehavior.GetAppName()) });
			int iCount = 0;
			if(cursor.moveToFirst())
				iCount = cursor.getInt(0);
			cursor.close();
			
			if(iCount > 0)
			{
				lRet = UpdateDangerRecord(pkgBehavior);
			}
			else
			{
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_DANGER_VALUES, pkgBehavior.GetValues());
				initialValues.put(KEY_APP_NAME, pkgBehavior.GetAppName());
				initialValues.put(KEY_PKG_NAME, pkgBehavior.GetPkgName());
				initialValues.put(KEY_LEGAL_NAME, pkgBehavior.GetLegalAppName());
				initialValues.put(KEY_DOWNLOAD_TRAFFIC, pkgBehavior.GetDownloadTraffic());
				initialValues.put(KEY_UPLOAD_TRAFFIC, pkgBehavior.GetUploadTraffic());
				initialValues.put(KEY_ABNORMAL_TRAFFIC, pkgBehavior.GetAbnormalTraffic());
				initialValues.put(KEY_HAS_SHORTCUT, pkgBehavior.GetHasShortcut());
				initialValues.put(KEY_HAS_ACTIVITY, pkgBehavior.GetHasActivity());
				initialValues.put(KEY_AUTO_RUN, pkgBehavior.GetAutoRun());
				initialValues.put(KEY_BLUETOOTH, pkgBehavior.GetBlueTooth());
				initialValues.put(KEY_SDCARD, pkgBehavior.GetSDCard());
				initialValues.put(KEY_INTERNET, pkgBehavior.GetInternet());
				initialValues.put(KEY_GPS, pkgBehavior.GetGPS());
				initialValues.put(KEY_SMS, pkgBehavior.GetSMS());
				initialValues.put(KEY_CONTACTS, pkgBehavior.GetContacts());
				initialValues.put(KEY_CALLLOG, pkgBehavior.GetCallLog());
				initialValues.put(KEY_MICROPHONE, pkgBehavior.GetMicroPhone());
				initialValues.put(KEY_CAMERA, pkgBehavior.GetCamera());
				lRet = m_sqliteDB.insert(TABLE_DANGERSINFO, null, initialValues);
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return lRet;
	}
	
	/**
	 * Overwrites the app name and all flag and traffic columns of rows with the behavior's package
	 * name; the package name itself is not rewritten. Returns the number of rows changed, 0 on
	 * failure.
	 */
	public int UpdateDangerRecord(PackageBehavior pkgBehavior)
	{
		int iRet = 0;
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_DANGER_VALUES, pkgBehavior.GetValues());
			initialValues.put(KEY_APP_NAME, pkgBehavior.GetAppName());
			initialValues.put(KEY_LEGAL_NAME, pkgBehavior.GetLegalAppName());
			initialValues.put(KEY_DOWNLOAD_TRAFFIC, pkgBehavior.GetDownloadTraffic());
			initialValues.put(KEY_UPLOAD_TRAFFIC, pkgBehavior.GetUploadTraffic());
			initialValues.put(KEY_ABNORMAL_TRAFFIC, pkgBehavior.GetAbnormalTraffic());
			initialValues.put(KEY_HAS_SHORTCUT, pkgBehavior.GetHasShortcut());
			initialValues.put(KEY_HAS_ACTIVITY, pkgBehavior.GetHasActivity());
			initialValues.put(KEY_AUTO_RUN, pkgBehavior.GetAutoRun());
			initialValues.put(KEY_BLUETOOTH, pkgBehavior.GetBlueTooth());
			initialValues.put(KEY_SDCARD, pkgBehavior.GetSDCard());
			initialValues.put(KEY_INTERNET, pkgBehavior.GetInternet());
			initialValues.put(KEY_GPS, pkgBehavior.GetGPS());
			initialValues.put(KEY_SMS, pkgBehavior.GetSMS());
			initialValues.put(KEY_CONTACTS, pkgBehavior.GetContacts());
			initialValues.put(KEY_CALLLOG, pkgBehavior.GetCallLog());
			initialValues.put(KEY_MICROPHONE, pkgBehavior.GetMicroPhone());
			initialValues.put(KEY_CAMERA, pkgBehavior.GetCamera());
			
			iRet = m_sqliteDB.update(TABLE_DANGERSINFO, initialValues, KEY_PKG_NAME + "=?",
					new String[] { String.valueOf(pkgBehavior.GetPkgName()) });
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * Maps the first row for the package back into a PackageBehavior by column position, following
	 * the CREATE_TABLE_DANGERSINFO order with 0 as _id; the reserved columns are not read. Returns
	 * null when no row matches.
	 */
	public PackageBehavior GetDangerRecord(String strPkgName)
	{	
		PackageBehavior pkgBehavior = null;
		Cursor cursor = null;
		try
		{
			cursor = m_sqliteDB.query(TABLE_DANGERSINFO,null, KEY_PKG_NAME + "=?",
					new String[] { String.valueOf(strPkgName) }, null, null, null,null);		
			if(cursor.getCount()>0 && cursor.moveToFirst())
			{
				pkgBehavior = new PackageBehavior();
				pkgBehavior.SetValues(cursor.getInt(1));
				pkgBehavior.SetAppName(cursor.getString(2));
				pkgBehavior.SetPkgName(cursor.getString(3));
				pkgBehavior.SetLegalAppName(cursor.getInt(4));
				pkgBehavior.SetDownloadTraffic(cursor.getLong(5));
				pkgBehavior.SetUploadTraffic(cursor.getLong(6));
				pkgBehavior.SetAbnormalTraffic(cursor.getInt(7));
				pkgBehavior.SetHasShortcut(cursor.getInt(8));
				pkgBehavior.SetHasActivity(cursor.getInt(9));
				pkgBehavior.SetAutoRun(cursor.getInt(10));
				pkgBehavior.SetBlueTooth(cursor.getInt(11));
				pkgBehavior.SetSDCard(cursor.getInt(12));
				pkgBehavior.SetInternet(cursor.getInt(13));
				pkgBehavior.SetGPS(cursor.getInt(14));
				pkgBehavior.SetSMS(cursor.getInt(15));
				pkgBehavior.SetContacts(cursor.getInt(16));
				pkgBehavior.SetCallLog(cursor.getInt(17));
				pkgBehavior.SetMicroPhone(cursor.getInt(18));
				pkgBehavior.SetCamera(cursor.getInt(19));
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			cursor.close();
		}
		return pkgBehavior;
	}
		
	/**
	 * Deletes all behavior records and returns how many were removed.
	 */
	public int DeleteDangerRecord()
	{
		int iRet = 0;
		try
		{
			iRet = m_sqliteDB.delete(TABLE_DANGERSINFO,null,null);	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * Appends one log entry with no duplicate check; returns the new row id, or 0 on an exception.
	 */
	public long AddOperateLog(OperateLogItem operateLogItem)
	{
		long lRet = 0;
		try 
		{
			ContentValues initialValues = new ContentValues();
			
			initialValues.put(KEY_OPERATETIME, operateLogItem.GetOperateTime());
			initialValues.put(KEY_OPERATETYPE, operateLogItem.GetOperateType());
			initialValues.put(KEY_VIRUSCOUNT, operateLogItem.GetVirusCount());
			initialValues.put(KEY_DANGERSCOUNT, operateLogItem.GetDangersCount());
			initialValues.put(KEY_VIRUSNAME, operateLogItem.GetVirusName());
			initialValues.put(KEY_FILENAME, operateLogItem.GetFileName());	
			initialValues.put(KEY_OPERATESTATUS, operateLogItem.GetOperateStatus());		
			initialValues.put(KEY_INTSAVE1, operateLogItem.GetReservedInt1());
			initialValues.put(KEY_STRSAVE1, operateLogItem.GetReservedString1());
			initialValues.put(KEY_INTSAVE2, operateLogItem.GetReservedInt2());
			initialValues.put(KEY_STRSAVE2, operateLogItem.GetReservedString2());
			
			lRet = m_sqliteDB.insert(TABLE_OPERATELOG, null, initialValues);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return lRet;
	}
	
	/**
	 * Returns the number of entries removed, or -1 if the delete threw.
	 */
	public int DeleteAllOperateLog()
	{
		int iRet = -1;
		try
		{
			iRet = m_sqliteDB.delete(TABLE_OPERATELOG,null,null);	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * Returns every log column with the most recently inserted entry first; the caller must close
	 * the cursor.
	 */
	public Cursor GetAllOperateLog()
	{	
		Cursor cursor = null;
		try
		{
			cursor = m_sqliteDB.query(TABLE_OPERATELOG,null, null, null, null, null, KEY_ROWID +" DESC");		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	
	
	/**
	 * Adds a package to the trusted list once, filling the unused columns with empty strings and
	 * zeros. An already listed package returns 1, and a new insert returns its row id, which can
	 * also be 1.
	 */
	public long AddTrustedSoftware(String strPkgName)
	{
		long lRet = 0;
		try 
		{
			if(IsTrustedSoftware(strPkgName) == true)
			{
				lRet = 1;
			}
			else
			{
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_PKGNAME, strPkgName);
				initialValues.put(KEY_PKGVERSION, "");
				initialValues.put(KEY_INTSAVE1, 0);
				initialValues.put(KEY_STRSAVE1, "");
				initialValues.put(KEY_INTSAVE2, 0);
				initialValues.put(KEY_STRSAVE2, "");
				lRet = m_sqliteDB.insert(TABLE_TRUSTED_SOFTWARE, null, initialValues);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return lRet;
	}
	
	/**
	 * Returns how many rows with this package name were removed, 0 when none were listed.
	 */
	public int RemoveTrustedSoftware(String strPkgName)
	{
		int iRet = 0;
		try
		{
			iRet = m_sqliteDB.delete(TABLE_TRUSTED_SOFTWARE, KEY_PKGNAME + " = ?",
					new String[] { String.valueOf(strPkgName) });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * True when at least one row holds the package name; a failed query also yields false.
	 */
	public boolean IsTrustedSoftware(String strPkgName)
	{
		boolean bRet = false;
		try
		{
			String strSql = "Select count(*) from " + TABLE_TRUSTED_SOFTWARE + " where " + 
					KEY_PKGNAME+" = ?";
			
			Cursor cursor = m_sqliteDB.rawQuery(strSql, new String[] { String.valueOf(strPkgName) });
			int iCount = 0;
			if(cursor.moveToFirst())
				iCount = cursor.getInt(0);
			cursor.close();
			
			if(iCount > 0)
				bRet = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		return bRet;
	}
}
