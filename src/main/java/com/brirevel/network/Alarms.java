/*
 * Converts the model objects to ContentValues and back, and sends every read and write through the
 * ContentResolver so that AlarmProvider's change notifications reach open cursors. An insert
 * writes the new row id back into its object, and later updates and deletes address the row by
 * that id, not by MAC. Lookups by MAC or timer number use a where clause with bound arguments. The
 * list getters copy each row into a small view object and close the cursor in a finally block; the
 * *Cursor getters leave closing to the caller.
 */
package com.brirevel.network;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Reads and writes the metering plugs (DeviceList), their timers (Alarm) and their users
 * (UserList) through AlarmProvider. Device status: 0 online on the LAN, 1 offline, 2 online
 * through the relay server. A timer row's name is the MAC of its plug, a user row's remotemac
 * the MAC of its plug.
 */
public class Alarms {

	// ---------------------------------------------------------------- devices

	private static ContentValues deviceValues(DeviceList device) {
		// Every column except _id is set, so an update through these values overwrites the whole
		// row; a null field in device is written as NULL.
		ContentValues values = new ContentValues();
		values.put(DeviceList.dev.MAC, device.mac);
		values.put(DeviceList.dev.NAME, device.name);
		values.put(DeviceList.dev.ERR, device.err);
		values.put(DeviceList.dev.PIC, device.pic);
		values.put(DeviceList.dev.IP, device.ip);
		values.put(DeviceList.dev.STATUS, device.status);
		values.put(DeviceList.dev.TYPE, device.type);
		values.put(DeviceList.dev.LISHI, device.lishi);
		values.put(DeviceList.dev.ZAIXIAN, device.zaixian);
		values.put(DeviceList.dev.QUANXIAN, device.quanxian);
		values.put(DeviceList.dev.LOCK, device.lock);
		values.put(DeviceList.dev.ON_OFF, device.on_off);
		return values;
	}

	/**
	 * Adds a plug; its new row id is set in device.id.
	 */
	public static void addDevice(Context context, DeviceList device) {
		Uri uri = context.getContentResolver().insert(
				DeviceList.dev.CONTENT_DEVICE_URI, deviceValues(device));
		// On a failed insert the uri is null and device.id keeps its old value.
		if (uri != null) {
			// parseId reads the numeric last segment of .../device/N; the long is narrowed to int.
			device.id = (int) ContentUris.parseId(uri);
		}
	}

	/**
	 * Writes every column of the plug's row (by id); used for what discovery reports.
	 */
	public static void setDevice2(Context context, DeviceList device) {
		updateDevice(context, device);
	}

	/**
	 * Writes every column of the plug's row (by id); used for state and status changes.
	 */
	public static void setDevice22(Context context, DeviceList device) {
		updateDevice(context, device);
	}

	/**
	 * device.id must be the id of a stored row, e.g. from addDevice or read from a cursor. With an
	 * unknown id no row changes, but the provider still sends its notification.
	 */
	private static void updateDevice(Context context, DeviceList device) {
		context.getContentResolver().update(
				ContentUris.withAppendedId(DeviceList.dev.CONTENT_DEVICE_URI, device.id),
				deviceValues(device), null, null);
	}

	/**
	 * Deletes by row id. Timers and users that point to this plug by MAC are not touched.
	 */
	public static void deleteDevice(Context context, int id) {
		context.getContentResolver().delete(
				ContentUris.withAppendedId(DeviceList.dev.CONTENT_DEVICE_URI, id),
				null, null);
	}

	/**
	 * All plugs, columns as DeviceList.dev.DEVICE_QUERY_COLUMNS.
	 */
	public static Cursor getDevicesCursor(ContentResolver contentResolver) {
		// The caller owns the returned cursor and must close it; it may be null.
		return contentResolver.query(DeviceList.dev.CONTENT_DEVICE_URI,
				DeviceList.dev.DEVICE_QUERY_COLUMNS, null, null,
				DeviceList.dev.DEFAULT_SORT_ORDER);
	}

	/**
	 * The plug with this MAC ("aa:bb:cc:dd:ee:ff"), columns as DEVICE_QUERY_COLUMNS.
	 */
	public static Cursor getDevicesaaCursor(ContentResolver contentResolver,
			String mac) {
		// SQLite compares TEXT with = case-sensitively by default, so the letter case must match
		// how the MAC was stored.
		return contentResolver.query(DeviceList.dev.CONTENT_DEVICE_URI,
				DeviceList.dev.DEVICE_QUERY_COLUMNS, DeviceList.dev.MAC + "=?",
				new String[] { mac }, DeviceList.dev.DEFAULT_SORT_ORDER);
	}

	/**
	 * Whether a plug with this MAC is stored.
	 */
	public boolean isexists(ContentResolver contentResolver, String mac) {
		// Unlike the other helpers, this is an instance method, so it needs an Alarms object.
		return exists(contentResolver, DeviceList.dev.CONTENT_DEVICE_URI,
				DeviceList.dev.MAC + "=?", new String[] { mac });
	}

	/**
	 * Plugs of this type that are offline (status 1).
	 */
	public static ArrayList<OffLineDevice> GetOffLineDevice(
			ContentResolver contentResolver, int type) {
		// The type is bound as a string, but the INTEGER affinity of the column makes SQLite
		// compare it as a number, so "2048" still matches 2048.
		return getDevices(contentResolver, DeviceList.dev.TYPE + "=? AND "
				+ DeviceList.dev.STATUS + "=1", type);
	}

	/**
	 * Plugs of this type that are online (status 0 or 2).
	 */
	public static ArrayList<OffLineDevice> GetONLineDevice(
			ContentResolver contentResolver, int type) {
		// "<>1" also leaves out rows whose status is NULL, because a comparison with NULL is never
		// true.
		return getDevices(contentResolver, DeviceList.dev.TYPE + "=? AND "
				+ DeviceList.dev.STATUS + "<>1", type);
	}

	/**
	 * Only mac and status are copied from each row; the caller gets an empty list, never null,
	 * when the query returns no cursor.
	 */
	private static ArrayList<OffLineDevice> getDevices(
			ContentResolver contentResolver, String where, int type) {
		ArrayList<OffLineDevice> list = new ArrayList<OffLineDevice>();
		Cursor cursor = contentResolver.query(DeviceList.dev.CONTENT_DEVICE_URI,
				DeviceList.dev.DEVICE_QUERY_COLUMNS, where,
				new String[] { String.valueOf(type) },
				DeviceList.dev.DEFAULT_SORT_ORDER);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				DeviceList device = new DeviceList(cursor);
				OffLineDevice item = new OffLineDevice();
				item.setMac(device.mac);
				item.setStatus(device.status);
				list.add(item);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ----------------------------------------------------------------- timers

	private static ContentValues alarmValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(Alarm.Columns.HOUR, alarm.hour);
		values.put(Alarm.Columns.MINUTES, alarm.minutes);
		values.put(Alarm.Columns.DAYS_OF_WEEK, alarm.daysOfWeek);
		values.put(Alarm.Columns.ALARM_TIME, alarm.time);
		// The booleans are stored as 1 or 0 in INTEGER columns.
		values.put(Alarm.Columns.ENABLED, alarm.enabled ? 1 : 0);
		values.put(Alarm.Columns.VIBRATE, alarm.vibrate ? 1 : 0);
		values.put(Alarm.Columns.MESSAGE, alarm.label);
		// The alert Uri is stored as its string form; a null alert stays NULL.
		values.put(Alarm.Columns.ALERT, alarm.alert == null ? null : alarm.alert.toString());
		values.put(Alarm.Columns.TIMES, alarm.times);
		values.put(Alarm.Columns.INTERVAL, alarm.interval);
		values.put(Alarm.Columns.NAME, alarm.name);
		values.put(Alarm.Columns.HOUR2, alarm.hour2);
		values.put(Alarm.Columns.MINUTES2, alarm.minutes2);
		values.put(Alarm.Columns.STARTENABLED, alarm.startenabled ? 1 : 0);
		values.put(Alarm.Columns.STOPENABLED, alarm.stopenabled ? 1 : 0);
		values.put(Alarm.Columns.USE, alarm.use);
		values.put(Alarm.Columns.SHIQU, alarm.shiqu);
		values.put(Alarm.Columns.IDNUMBER, alarm.idnumber);
		return values;
	}

	/**
	 * Adds a timer; its new row id is set in alarm.id.
	 */
	public static void addAlarm(Context context, Alarm alarm) {
		Uri uri = context.getContentResolver().insert(Alarm.Columns.CONTENT_URI,
				alarmValues(alarm));
		if (uri != null) {
			alarm.id = (int) ContentUris.parseId(uri);
		}
	}

	/**
	 * Writes every column of the timer's row (by id).
	 */
	public static void setAlarm(Context context, Alarm alarm) {
		// Like updateDevice, this rewrites every column of the row with id alarm.id.
		context.getContentResolver().update(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
				alarmValues(alarm), null, null);
	}

	/**
	 * Clears the timers of every plug, not of a single one.
	 */
	public static void deleteallAlarm(Context context) {
		context.getContentResolver().delete(Alarm.Columns.CONTENT_URI, null, null);
	}

	/**
	 * Whether a timer with this number (the plug's record 0..7) is stored.
	 */
	public static boolean isalarmexists(ContentResolver contentResolver,
			int idnumber) {
		// Matches idnumber across all plugs' timers; the plug's MAC in NAME is not part of the
		// filter.
		return exists(contentResolver, Alarm.Columns.CONTENT_URI,
				Alarm.Columns.IDNUMBER + "=?",
				new String[] { String.valueOf(idnumber) });
	}

	/**
	 * The timer with this number, columns as Alarm.Columns.ALARM_QUERY_COLUMNS.
	 */
	public static Cursor getAlarmsaaCursor(ContentResolver contentResolver,
			int idnumber) {
		// Java chooses between this overload and the next one by the argument type: int for the
		// timer number, String for the plug MAC.
		return contentResolver.query(Alarm.Columns.CONTENT_URI,
				Alarm.Columns.ALARM_QUERY_COLUMNS, Alarm.Columns.IDNUMBER + "=?",
				new String[] { String.valueOf(idnumber) },
				Alarm.Columns.DEFAULT_SORT_ORDER);
	}

	/**
	 * The timers of the plug with this MAC, columns as ALARM_QUERY_COLUMNS.
	 */
	public static Cursor getAlarmsaaCursor(ContentResolver contentResolver,
			String mac) {
		return contentResolver.query(Alarm.Columns.CONTENT_URI,
				Alarm.Columns.ALARM_QUERY_COLUMNS, Alarm.Columns.NAME + "=?",
				new String[] { mac }, Alarm.Columns.DEFAULT_SORT_ORDER);
	}

	/**
	 * The timers of the plug with this MAC, by number.
	 */
	public static ArrayList<TimeList> GetAlarm(Context context,
			ContentResolver contentResolver, String mac) {
		// An empty list comes back when the query returns no cursor. Rows follow
		// Alarm.Columns.DEFAULT_SORT_ORDER.
		ArrayList<TimeList> list = new ArrayList<TimeList>();
		Cursor cursor = getAlarmsaaCursor(contentResolver, mac);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				Alarm alarm = new Alarm(cursor);
				TimeList item = new TimeList();
				item.setId(alarm.id);
				item.setHour(alarm.hour);
				item.setMinutes(alarm.minutes);
				item.setHour2(alarm.hour2);
				item.setMinutes2(alarm.minutes2);
				item.setStartenabled(alarm.startenabled);
				item.setStopenabled(alarm.stopenabled);
				item.setUse(alarm.use);
				item.setDaysOfWeek(alarm.daysOfWeek);
				item.setEnabled(alarm.enabled);
				item.setLabel(alarm.label);
				item.setIdnumber(alarm.idnumber);
				item.setName(alarm.name);
				list.add(item);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ------------------------------------------------------------------ users

	private static ContentValues userValues(UserList user) {
		// As with devices, every column except _id is written.
		ContentValues values = new ContentValues();
		values.put(UserList.use.MAC, user.mac);
		values.put(UserList.use.NAME, user.name);
		values.put(UserList.use.STATUS, user.status);
		values.put(UserList.use.ISAUTHORITY, user.isauthority);
		values.put(UserList.use.GRADE, user.grade);
		values.put(UserList.use.ISADMIN, user.isadmin);
		values.put(UserList.use.REMOTEMAC, user.remotemac);
		values.put(UserList.use.DEFAULTAUTHORITY, user.defaulta);
		return values;
	}

	/**
	 * Adds a user of a plug; its new row id is set in user.id.
	 */
	public static void addUser(Context context, UserList user) {
		Uri uri = context.getContentResolver().insert(
				UserList.use.CONTENT_USER_URI, userValues(user));
		if (uri != null) {
			user.id = (int) ContentUris.parseId(uri);
		}
	}

	/**
	 * Writes every column of the user's row (by id).
	 */
	public static void setUser2(Context context, UserList user) {
		context.getContentResolver().update(
				ContentUris.withAppendedId(UserList.use.CONTENT_USER_URI, user.id),
				userValues(user), null, null);
	}

	/**
	 * Removes the users of all plugs.
	 */
	public static void deleteallUser(Context context) {
		context.getContentResolver().delete(UserList.use.CONTENT_USER_URI, null, null);
	}

	/**
	 * Whether the phone with MAC usermac is stored as a user of the plug with MAC devicemac.
	 */
	public static boolean isuserexists3(ContentResolver contentResolver,
			String usermac, String devicemac) {
		// Both MACs must match one row: the phone in MAC and the plug in REMOTEMAC.
		return exists(contentResolver, UserList.use.CONTENT_USER_URI,
				UserList.use.MAC + "=? AND " + UserList.use.REMOTEMAC + "=?",
				new String[] { usermac, devicemac });
	}

	/**
	 * That user's row, columns as UserList.use.USER_QUERY_COLUMNS.
	 */
	public static Cursor getUserCursor(ContentResolver contentResolver,
			String usermac, String devicemac) {
		// The caller must close the cursor.
		return contentResolver.query(UserList.use.CONTENT_USER_URI,
				UserList.use.USER_QUERY_COLUMNS,
				UserList.use.MAC + "=? AND " + UserList.use.REMOTEMAC + "=?",
				new String[] { usermac, devicemac },
				UserList.use.DEFAULT_SORT_ORDER);
	}

	/**
	 * Marks the users of the plug devicemac whose MAC is in authusers as authorized
	 * (isauthority 1), and the plug's other users as not (0).
	 */
	public static void updateisauthusers(Context context,
			ContentResolver contentResolver, String[] authusers, String devicemac) {
		// This runs in two steps. Example: users A, B and C of plug D with authusers [A, C]: the
		// first update sets all three to 0, then A and C are set to 1, so B stays 0. A null array
		// leaves all of them at 0. A MAC that is not stored for D changes nothing. Each update
		// sends its own notification.
		ContentValues none = new ContentValues();
		none.put(UserList.use.ISAUTHORITY, 0);
		contentResolver.update(UserList.use.CONTENT_USER_URI, none,
				UserList.use.REMOTEMAC + "=?", new String[] { devicemac });
		if (authusers == null) {
			return;
		}
		ContentValues auth = new ContentValues();
		auth.put(UserList.use.ISAUTHORITY, 1);
		for (String usermac : authusers) {
			if (usermac != null) {
				contentResolver.update(UserList.use.CONTENT_USER_URI, auth,
						UserList.use.MAC + "=? AND " + UserList.use.REMOTEMAC + "=?",
						new String[] { usermac, devicemac });
			}
		}
	}

	/**
	 * The users of the plug with this MAC.
	 */
	public static ArrayList<RemoteUser> GetUser(Context context,
			ContentResolver contentResolver, String devicemac) {
		// Only rows whose REMOTEMAC is devicemac are returned; the list is empty, never null,
		// without a cursor.
		ArrayList<RemoteUser> list = new ArrayList<RemoteUser>();
		Cursor cursor = contentResolver.query(UserList.use.CONTENT_USER_URI,
				UserList.use.USER_QUERY_COLUMNS, UserList.use.REMOTEMAC + "=?",
				new String[] { devicemac }, UserList.use.DEFAULT_SORT_ORDER);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				UserList user = new UserList(cursor);
				RemoteUser item = new RemoteUser();
				item.setId(user.id);
				item.setMac(user.mac);
				item.setName(user.name);
				item.setStatus(user.status);
				item.setIsauthority(user.isauthority);
				item.setGrade(user.grade);
				item.setIsadmin(user.isadmin);
				item.setRemotemac(user.remotemac);
				item.setDefaulta(user.defaulta);
				list.add(item);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ----------------------------------------------------------------- common

	private static boolean exists(ContentResolver contentResolver, Uri uri,
			String where, String[] args) {
		// Only _id is fetched, because only the row count matters.
		Cursor cursor = contentResolver.query(uri, new String[] { "_id" }, where,
				args, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
