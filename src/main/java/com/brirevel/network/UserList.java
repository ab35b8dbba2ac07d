/*
 * Turns one row of the users table, read through a Cursor with the USER_QUERY_COLUMNS projection,
 * into a plain object with one public field per column. The nested use class holds the content
 * URI, the column names, the default sort order and the fixed column positions that every Cursor
 * constructor reads by index, so the projection order and the *_INDEX constants must stay in step.
 * Eight constructors move the cursor to its first row, and six of those replace some column values
 * with arguments so that a caller can build an edited copy of a stored user. One constructor reads
 * the cursor's current row without moving it, and one takes every value from its arguments.
 */
package com.brirevel.network;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public final class UserList {
	/**
	 * Inherits _ID from BaseColumns, so "_id" is the first column in the projection and the only
	 * one whose name is not declared here.
	 */
	public static class use implements BaseColumns {
		/**
		 * The content:// style URL for this table.
		 */
		public static final Uri CONTENT_USER_URI = Uri
				.parse("content://com.brirevel.network/users");

		/**
		 * The mac column
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String MAC = "mac";

		/**
		 * The name column
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String NAME = "name";

		/**
		 * The constructors below read status, isauthority, grade, isadmin and defaulta with
		 * getInt, and mac, name and remotemac with getString.
		 */
		public static final String STATUS = "status";

		public static final String ISAUTHORITY = "isauthority";

		public static final String GRADE = "grade";

		public static final String ISADMIN = "isadmin";

		public static final String REMOTEMAC = "remotemac";

		/**
		 * The stored column name is "defaulta", which is shorter than the constant's name, so
		 * queries should use this constant rather than a spelled-out name.
		 */
		public static final String DEFAULTAUTHORITY = "defaulta";

		/**
		 * 默认数据库插入行的排序的方式,在mac,name均按字母顺序排序
		 */
		public static final String DEFAULT_SORT_ORDER = "mac, name ASC";

		/**
		 * The projection for the column of db query
		 */
		static final String[] USER_QUERY_COLUMNS = { _ID, MAC, NAME,
				STATUS, ISAUTHORITY, GRADE, ISADMIN, REMOTEMAC, DEFAULTAUTHORITY };

		/**
		 * The index for column of user table
		 */
		public static final int USER_ID_INDEX = 0;
		/**
		 * Each index is the position of its column in USER_QUERY_COLUMNS; for example MAC is the
		 * second entry, so its index is 1. If the projection is reordered, these values must be
		 * changed with it.
		 */
		public static final int USER_MAC_INDEX = 1;
		public static final int USER_NAME_INDEX = 2;
		public static final int USER_STATUS_INDEX = 3;
		public static final int USER_ISAUTHORITY_INDEX = 4;
		public static final int USER_GRADE_INDEX = 5;
		public static final int USER_ISADMIN_INDEX = 6;
		public static final int USER_REMOTEMAC_INDEX = 7;
		/**
		 * Index of defaulta, the ninth and last projected column.
		 */
		public static final int USER_DEFAULTAUTHORITY = 8;
	}

	/**
	 * A Cursor constructor that finds no row leaves these at 0 and null, so id 0 can mean "not
	 * loaded".
	 */
	public int id;
	public String mac;
	public String name;
	public int status;
	public int isauthority;
	public int grade;
	public int isadmin;
	public String remotemac;
	public int defaulta;

	// The int arguments are not used; they only select this overload.
	public UserList(Cursor cur, int ignored1, int ignored2, int ignored3) {
		// moveToFirst returns false on an empty cursor, which leaves every field at its default.
		// Only the first row is read, even when the query matched several rows.
		if (cur.moveToFirst()) {
			this.id = cur.getInt(use.USER_ID_INDEX);
			this.mac = cur.getString(use.USER_MAC_INDEX);
			this.name = cur.getString(use.USER_NAME_INDEX);
			this.status = cur.getInt(use.USER_STATUS_INDEX);
			this.isauthority = cur.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = cur.getInt(use.USER_GRADE_INDEX);
			this.isadmin = cur.getInt(use.USER_ISADMIN_INDEX);
			this.remotemac = cur.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta = cur.getInt(use.USER_DEFAULTAUTHORITY);
		}

	}

	/**
	 * Takes grade, status and remotemac from the arguments and everything else from the first row;
	 * note that grade comes before status in the argument list.
	 */
	public UserList(Cursor cur, int grade1, int status1, String remotemac1) {
		if (cur.moveToFirst()) {
			this.id = cur.getInt(use.USER_ID_INDEX);
			this.mac = cur.getString(use.USER_MAC_INDEX);
			this.name = cur.getString(use.USER_NAME_INDEX);
			this.status = status1;
			this.isauthority = cur.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = grade1;
			this.isadmin = cur.getInt(use.USER_ISADMIN_INDEX);
			this.remotemac = remotemac1;
			this.defaulta = cur.getInt(use.USER_DEFAULTAUTHORITY);
		}

	}

	/**
	 * Takes grade, status, isauthority and defaulta from the arguments. The boolean flag is never
	 * read; it only separates this signature from the int-flag overload below, which sets isadmin
	 * instead of isauthority.
	 */
	public UserList(Cursor cur, int grade1, int status1, int isauthority1, int defaulta1, boolean flag) {
		if (cur.moveToFirst()) {
			this.id = cur.getInt(use.USER_ID_INDEX);
			this.mac = cur.getString(use.USER_MAC_INDEX);
			this.name = cur.getString(use.USER_NAME_INDEX);
			this.status = status1;
			this.isauthority = isauthority1;
			this.grade = grade1;
			this.isadmin = cur.getInt(use.USER_ISADMIN_INDEX);
			this.remotemac = cur.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta = defaulta1;
		}

	}

	/**
	 * Same shape as the boolean overload, but the fourth argument goes to isadmin. An int in last
	 * place, as in new UserList(c, 2, 1, 0, 1, 0), selects this overload.
	 */
	public UserList(Cursor cur, int grade1, int status1, int isadmin1, int defaulta1, int flag) {
		if (cur.moveToFirst()) {
			this.id = cur.getInt(use.USER_ID_INDEX);
			this.mac = cur.getString(use.USER_MAC_INDEX);
			this.name = cur.getString(use.USER_NAME_INDEX);
			this.status = status1;
			this.isauthority = cur.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = grade1;
			this.isadmin = isadmin1;
			this.remotemac = cur.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta = defaulta1;
		}

	}

	/**
	 * Takes grade, status, remotemac and isadmin from the arguments; the String in third place is
	 * what separates it from the all-int overloads.
	 */
	public UserList(Cursor cur, int grade1, int status1, String remotemac1, int isadmin1) {
		if (cur.moveToFirst()) {
			this.id = cur.getInt(use.USER_ID_INDEX);
			this.mac = cur.getString(use.USER_MAC_INDEX);
			this.name = cur.getString(use.USER_NAME_INDEX);
			this.status = status1;
			this.isauthority = cur.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = grade1;
			this.isadmin = isadmin1;
			this.remotemac = remotemac1;
			this.defaulta = cur.getInt(use.USER_DEFAULTAUTHORITY);
		}

	}

	/**
	 * Keeps only id, mac, name and remotemac from the row. Mind the argument order isadmin,
	 * defaulta, isauthority; the trailing flag is not read.
	 */
	public UserList(Cursor cur, int grade1, int status1, int isadmin1, int defaulta1, int isauthority1, int flag) {
		if (cur.moveToFirst()) {
			this.id = cur.getInt(use.USER_ID_INDEX);
			this.mac = cur.getString(use.USER_MAC_INDEX);
			this.name = cur.getString(use.USER_NAME_INDEX);
			this.status = status1;
			this.isauthority = isauthority1;
			this.grade = grade1;
			this.isadmin = isadmin1;
			this.remotemac = cur.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta = defaulta1;
		}

	}

	/**
	 * Takes only status and then defaulta from the arguments; flag is not read.
	 */
	public UserList(Cursor cur, int status1, int defaulta1, boolean flag) {
		if (cur.moveToFirst()) {
			this.id = cur.getInt(use.USER_ID_INDEX);
			this.mac = cur.getString(use.USER_MAC_INDEX);
			this.name = cur.getString(use.USER_NAME_INDEX);
			this.status = status1;
			this.isauthority = cur.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = cur.getInt(use.USER_GRADE_INDEX);
			this.isadmin = cur.getInt(use.USER_ISADMIN_INDEX);
			this.remotemac = cur.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta = defaulta1;
		}

	}

	// The int arguments are not used; they only select this overload.
	public UserList(Cursor cur, int ignored1, int ignored2) {
		if (cur.moveToFirst()) {
			this.id = cur.getInt(use.USER_ID_INDEX);
			this.mac = cur.getString(use.USER_MAC_INDEX);
			this.name = cur.getString(use.USER_NAME_INDEX);
			this.status = cur.getInt(use.USER_STATUS_INDEX);
			this.isauthority = cur.getInt(use.USER_ISAUTHORITY_INDEX);
			this.grade = cur.getInt(use.USER_GRADE_INDEX);
			this.isadmin = cur.getInt(use.USER_ISADMIN_INDEX);
			this.remotemac = cur.getString(use.USER_REMOTEMAC_INDEX);
			this.defaulta = cur.getInt(use.USER_DEFAULTAUTHORITY);
		}

	}

	/**
	 * Builds a user with no cursor, so id is never set and stays 0. Here too grade comes before
	 * status in the arguments.
	 */
	public UserList(String mac1, String name1, int grade1, int status1,
			int isauthority1, int isadmin1, String remotemac1, int defaulta1) {
		this.mac = mac1;
		this.name = name1;
		this.status = status1;
		this.isauthority = isauthority1;
		this.grade = grade1;
		this.isadmin = isadmin1;
		this.remotemac = remotemac1;
		this.defaulta = defaulta1;
	}

	/**
	 * Reads whatever row the cursor is on, without moving it, so the caller must position it
	 * first, for example inside a moveToNext loop. A cursor still before its first row makes the
	 * getters throw.
	 */
	public UserList(Cursor cursor) {
		this.id = cursor.getInt(use.USER_ID_INDEX);
		this.mac = cursor.getString(use.USER_MAC_INDEX);
		this.name = cursor.getString(use.USER_NAME_INDEX);
		this.status = cursor.getInt(use.USER_STATUS_INDEX);
		this.isauthority = cursor.getInt(use.USER_ISAUTHORITY_INDEX);
		this.grade = cursor.getInt(use.USER_GRADE_INDEX);
		this.isadmin = cursor.getInt(use.USER_ISADMIN_INDEX);
		this.remotemac = cursor.getString(use.USER_REMOTEMAC_INDEX);
		this.defaulta = cursor.getInt(use.USER_DEFAULTAUTHORITY);
	}
}
