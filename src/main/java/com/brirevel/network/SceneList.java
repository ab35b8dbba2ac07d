/*
 * Holds one scene row (id, name, picture, type) read from a database cursor, along with the column
 * names, content URI and column positions used to query scenes. Most constructors move the cursor
 * to its first row and copy columns 0 to 3 by position, so the cursor's columns must come in
 * SCENE_QUERY_COLUMNS order. Some constructors take one field from a parameter instead of the
 * cursor. On an empty cursor, any field that is not set explicitly keeps its Java default: id 0,
 * name and pic null, type 0.
 */
package com.brirevel.network;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public final class SceneList {

	public static class sce implements BaseColumns {

		public static final String NAME = "name";
		public static final String PIC = "pic";
		public static final String TYPE = "type";
		public static final String DEFAULT_SORT_ORDER = "pic, name ASC";
		public static final Uri CONTENT_SCENE_URI = Uri
				.parse("content://com.brirevel.network/scenes");
		/**
		 * The order matches the index constants below: _id at 0, name at 1, pic at 2, type at 3.
		 */
		static final String[] SCENE_QUERY_COLUMNS = { "_id", NAME, PIC, TYPE };

		public static final int SCENE_ID_INDEX = 0;
		public static final int SCENE_NAME_INDEX = 1;
		public static final int SCENE_PIC_INDEX = 2;
		public static final int SCENE_TYPE_INDEX = 3;
	}

	public int id;
	public String name;
	public String pic;
	public short type;

	/**
	 * Builds a scene without a cursor: name and pic get fixed values, type comes from ctype, and
	 * id stays 0.
	 */
	public SceneList(String cmac, String cip, String cerr, short ctype) {
		this.name = "changjing";
		this.pic = "0";
		this.type = ctype;
	}

	/**
	 * Type comes from ctype rather than column 3, but it is set only when the cursor has a row. On
	 * an empty cursor, type stays 0.
	 */
	public SceneList(Cursor c, String cip, String cerr, short ctype) {
		if (c.moveToFirst()) {
			this.id = c.getInt(0);
			this.name = c.getString(1);
			this.pic = c.getString(2);
			this.type = ctype;

		}
	}

	public SceneList(Cursor c, int cstatus, String cerr) {
		if (c.moveToFirst()) {
			this.id = c.getInt(0);
			this.name = c.getString(1);
			this.pic = c.getString(2);
			this.type = c.getShort(3);

		}

	}

	public SceneList(Cursor c, int cstatus) {
		if (c.moveToFirst()) {
			this.id = c.getInt(0);
			this.name = c.getString(1);
			this.pic = c.getString(2);
			this.type = c.getShort(3);

		}
	}

	/**
	 * On an empty cursor only name is set from cname; id and type stay 0 and pic stays null.
	 */
	public SceneList(Cursor c, String cname) {

		if (c.moveToFirst()) {
			this.id = c.getInt(0);
			this.name = cname;
			this.pic = c.getString(2);
			this.type = c.getShort(3);
		} else {
			this.id = 0;
			this.name = cname;
			this.pic = null;
			this.type = 0;
		}

	}

	public SceneList(Cursor c, String cpic, int index) {

		if (c.moveToFirst()) {
			this.id = c.getInt(0);
			this.name = c.getString(1);
			this.pic = cpic;
			this.type = c.getShort(3);
		} else {
			this.id = 0;
			this.name = null;
			this.pic = cpic;
			this.type = 0;
		}

	}

	/**
	 * Reads the row the cursor already points at without moving it, so the caller must position
	 * the cursor first, for example while stepping with moveToNext.
	 */
	public SceneList(Cursor c) {

		this.id = c.getInt(0);
		this.name = c.getString(1);
		this.pic = c.getString(2);
		this.type = c.getShort(3);
	}

	public SceneList(Cursor c, int cstatus1, int cstatus2) {
		if (c.moveToFirst()) {
			this.id = c.getInt(0);
			this.name = c.getString(1);
			this.pic = c.getString(2);
			this.type = c.getShort(3);
		} else {
			this.id = 0;
			this.name = null;
			this.pic = null;
			this.type = 0;
		}

	}

}
