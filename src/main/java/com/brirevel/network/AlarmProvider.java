/*
 * Backs the three tables with one SQLite database, which DatabaseHelper opens on first use. Every
 * call first maps its uri to a code with match(), which throws on anything unknown. table() turns
 * that code into a table name, and byId() tells whether the uri ends in a row id. For a row uri,
 * where() and whereArgs() put an _id filter in front of the caller's selection, so the same query,
 * update and delete code serves both forms. Writes notify the resolver, and query cursors are
 * registered on their uri so they learn of those changes.
 */
package com.brirevel.network;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Local store of the metering plugs, their timers and their users, at
 * content://com.brirevel.network/device, /alarm and /users (a row by id: .../ID).
 * Columns are created in the order of the *_QUERY_COLUMNS of DeviceList, Alarm and UserList, so a
 * query without projection can be read by the same indexes.
 */
public class AlarmProvider extends ContentProvider {
	/**
	 * The CONTENT_*_URI constants must use this authority; otherwise match() throws for them.
	 */
	public static final String AUTHORITY = "com.brirevel.network";

	private static final String DB_NAME = "alarms.db";
	/**
	 * Raising this runs onUpgrade, which drops and recreates all three tables, so every stored row
	 * is lost.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE_ALARM = "alarm";
	private static final String TABLE_DEVICE = "device";
	private static final String TABLE_USERS = "users";

	/**
	 * Each table has a pair of codes, one for the whole table and one for a single row. byId
	 * depends on the three *_ID codes.
	 */
	private static final int ALARMS = 1;
	private static final int ALARM_ID = 2;
	private static final int DEVICES = 3;
	private static final int DEVICE_ID = 4;
	private static final int USERS = 5;
	private static final int USER_ID = 6;

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// "#" matches only a numeric segment, so the last path segment that whereArgs reads is
		// always a number.
		sURIMatcher.addURI(AUTHORITY, "alarm", ALARMS);
		sURIMatcher.addURI(AUTHORITY, "alarm/#", ALARM_ID);
		sURIMatcher.addURI(AUTHORITY, "device", DEVICES);
		sURIMatcher.addURI(AUTHORITY, "device/#", DEVICE_ID);
		sURIMatcher.addURI(AUTHORITY, "users", USERS);
		sURIMatcher.addURI(AUTHORITY, "users/#", USER_ID);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so an id held in a
			// model object never points to a newer row.
			db.execSQL("CREATE TABLE " + TABLE_ALARM + " ("
					+ Alarm.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Alarm.Columns.HOUR + " INTEGER, "
					+ Alarm.Columns.MINUTES + " INTEGER, "
					+ Alarm.Columns.DAYS_OF_WEEK + " INTEGER, "
					+ Alarm.Columns.ALARM_TIME + " INTEGER, "
					+ Alarm.Columns.ENABLED + " INTEGER, "
					+ Alarm.Columns.VIBRATE + " INTEGER, "
					+ Alarm.Columns.MESSAGE + " TEXT, "
					+ Alarm.Columns.ALERT + " TEXT, "
					+ Alarm.Columns.TIMES + " INTEGER, "
					+ Alarm.Columns.INTERVAL + " INTEGER, "
					+ Alarm.Columns.NAME + " TEXT, "
					+ Alarm.Columns.HOUR2 + " INTEGER, "
					+ Alarm.Columns.MINUTES2 + " INTEGER, "
					+ Alarm.Columns.STARTENABLED + " INTEGER, "
					+ Alarm.Columns.STOPENABLED + " INTEGER, "
					+ Alarm.Columns.USE + " INTEGER, "
					+ Alarm.Columns.SHIQU + " INTEGER, "
					+ Alarm.Columns.IDNUMBER + " INTEGER)");
			// Nothing here makes MAC unique; duplicates are kept out only by callers that check
			// Alarms.isexists before adding.
			db.execSQL("CREATE TABLE " + TABLE_DEVICE + " ("
					+ DeviceList.dev._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DeviceList.dev.MAC + " TEXT, "
					+ DeviceList.dev.NAME + " TEXT, "
					+ DeviceList.dev.ERR + " TEXT, "
					+ DeviceList.dev.PIC + " TEXT, "
					+ DeviceList.dev.IP + " TEXT, "
					+ DeviceList.dev.STATUS + " INTEGER, "
					+ DeviceList.dev.TYPE + " INTEGER, "
					+ DeviceList.dev.LISHI + " INTEGER, "
					+ DeviceList.dev.ZAIXIAN + " INTEGER, "
					+ DeviceList.dev.QUANXIAN + " INTEGER, "
					+ DeviceList.dev.LOCK + " TEXT, "
					+ DeviceList.dev.ON_OFF + " TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_USERS + " ("
					+ UserList.use._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ UserList.use.MAC + " TEXT, "
					+ UserList.use.NAME + " TEXT, "
					+ UserList.use.STATUS + " INTEGER, "
					+ UserList.use.ISAUTHORITY + " INTEGER, "
					+ UserList.use.GRADE + " INTEGER, "
					+ UserList.use.ISADMIN + " INTEGER, "
					+ UserList.use.REMOTEMAC + " TEXT, "
					+ UserList.use.DEFAULTAUTHORITY + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drop everything and rebuild; no data is carried over between versions.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase or
		// getWritableDatabase call, not here.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Returns null for an unknown code, but every public method calls match() first, and match()
	 * throws before this is reached.
	 */
	private static String table(int match) {
		switch (match) {
		case ALARMS:
		case ALARM_ID:
			return TABLE_ALARM;
		case DEVICES:
		case DEVICE_ID:
			return TABLE_DEVICE;
		case USERS:
		case USER_ID:
			return TABLE_USERS;
		default:
			return null;
		}
	}

	private static boolean byId(int match) {
		return match == ALARM_ID || match == DEVICE_ID || match == USER_ID;
	}

	/**
	 * Example: for .../device/5 with selection "mac=?", this gives "_id=? AND (mac=?)". The
	 * parentheses keep an OR inside the caller's selection from bypassing the id filter.
	 */
	private static String where(Uri uri, int match, String selection) {
		if (!byId(match)) {
			return selection;
		}
		String idWhere = "_id=?";
		return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
	}

	/** The row id of a .../ID uri goes first, before the selection's own arguments. */
	private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
		if (!byId(match)) {
			return selectionArgs;
		}
		ArrayList<String> args = new ArrayList<String>();
		// For .../device/5 with args ["aa:bb:cc:dd:ee:ff"], the result is ["5",
		// "aa:bb:cc:dd:ee:ff"], in the same order as the placeholders that where() builds.
		args.add(uri.getLastPathSegment());
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Any uri outside the six registered patterns is rejected here, before any database access.
	 */
	private static int match(Uri uri) {
		int match = sURIMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return match;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table(match));
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// No GROUP BY or HAVING; sortOrder may be null, in which case SQLite's own row order
		// applies.
		Cursor ret = qb.query(db, projection, where(uri, match, selection),
				whereArgs(uri, match, selectionArgs), null, null, sortOrder);
		if (ret != null) {
			// Ties the cursor to this uri, so a later notifyChange on it lets the cursor's
			// observers refresh.
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		int match = match(uri);
		// Example: .../device/7 gives "vnd.android.cursor.item/device", and .../alarm gives
		// "vnd.android.cursor.dir/alarm".
		String kind = byId(match) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
		return kind + table(match);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		int match = match(uri);
		// New rows get their id from AUTOINCREMENT, so an insert is allowed only on a table uri.
		if (byId(match)) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		// The values are copied so the caller's object is not altered; null becomes an empty set
		// of values.
		ContentValues values = initialValues != null ? new ContentValues(initialValues)
				: new ContentValues();
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(table(match), null, values);
		// db.insert returns -1 on failure; the caller then gets null and no change is notified.
		if (rowId < 0) {
			return null;
		}
		// Example: .../device with row id 7 becomes .../device/7, which Alarms parses back with
		// ContentUris.parseId.
		Uri newUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int match = match(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(table(match), values, where(uri, match, selection),
				whereArgs(uri, match, selectionArgs));
		// The change is notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(table(match), where(uri, match, selection),
				whereArgs(uri, match, selectionArgs));
		// As with update, observers are notified whether or not a row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
