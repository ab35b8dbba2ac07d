package com.brirevel.network;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.calterel.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Alarm实体类
 */
public final class Alarm implements Parcelable {

	// Public fields
	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public int daysOfWeek;
	public long time;
	public boolean vibrate;
	public String label;
	public Uri alert;
	public boolean silent;
	public int times;
	public int interval;
	public String name;
	public int hour2;
	public int minutes2;
	public boolean startenabled;
	public boolean stopenabled;
	public int use;
	public int shiqu;
	public int idnumber;

	/**
	 * Only an enabled value of exactly 1 turns the alarm on. vibrate, times (10) and interval (0)
	 * are always fixed here rather than taken as arguments, and time, alert and silent keep their
	 * defaults.
	 */
	public Alarm(int id, int hour, int minutes, int hour2, int minutes2,
			boolean startenabled, boolean stopenabled, int use,
			int daysOfWeek, int enabled, String label, int idnumber,
			int shiqu, String name) {
		this.id = id;
		this.hour = hour;
		this.minutes = minutes;
		this.vibrate = true;
		this.daysOfWeek = daysOfWeek;
		this.times = 10;
		this.interval = 0;
		this.name = name;
		this.hour2 = hour2;
		this.minutes2 = minutes2;
		this.startenabled = startenabled;
		this.stopenabled = stopenabled;
		this.use = use;
		if (enabled == 1) {
			this.enabled = true;
		} else {
			this.enabled = false;
		}
		this.label = label;
		this.shiqu = shiqu;
		this.idnumber = idnumber;
	}

	/**
	 * The id comes from column 0 of the first row of c, and the other values come from the
	 * arguments. If c has no rows, every field keeps its default. shiqu is never assigned here, so
	 * it stays 0.
	 */
	public Alarm(Cursor c, int id, int hour, int minutes, int hour2,
			int minutes2, boolean startenabled, boolean stopenabled, int use,
			int daysOfWeek, int enabled, String label, int idnumber,
			String name) {
		if (c.moveToFirst()) {
			this.id = c.getInt(0);
			this.hour = hour;
			this.minutes = minutes;
			this.vibrate = true;
			this.daysOfWeek = daysOfWeek;
			this.times = 10;
			this.interval = 0;
			this.name = name;
			this.hour2 = hour2;
			this.minutes2 = minutes2;
			this.startenabled = startenabled;
			this.stopenabled = stopenabled;
			this.use = use;
			if (enabled == 1) {
				this.enabled = true;
			} else {
				this.enabled = false;
			}
			this.label = label;
			this.idnumber = idnumber;
		}
		// Runs whether or not a row was found, so the caller must not use c after this
		// constructor.
		c.close();
	}

	// 新建班次
	public Alarm(String name) {
		// id and idnumber both start at -1. The start and stop times are both taken from the
		// current clock.
		this.id = -1;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.MINUTE, 2);
		this.hour = c.get(Calendar.HOUR_OF_DAY);
		this.minutes = c.get(Calendar.MINUTE);
		this.vibrate = true;
		// Today's bit in the DaysOfWeek field, with Monday as bit 0.
		this.daysOfWeek = 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
		this.times = 10;
		this.interval = 0;
		this.name = name;

		c.add(Calendar.MINUTE, 5);
		this.hour2 = c.get(Calendar.HOUR_OF_DAY);
		this.minutes2 = c.get(Calendar.MINUTE);
		this.startenabled = true;
		this.stopenabled = true;
		this.use = 1;
		this.shiqu = 0;
		this.idnumber = -1;
	}

	/**
	 * Reads by fixed index, so c must already sit on a row of a query built from
	 * ALARM_QUERY_COLUMNS in that order. The alert column is not read, and silent stays false.
	 */
	public Alarm(Cursor c) {
		this.id = c.getInt(Columns.ALARM_ID_INDEX);
		this.enabled = (c.getInt(Columns.ALARM_ENABLED_INDEX) == 1);
		this.hour = c.getInt(Columns.ALARM_HOUR_INDEX);
		this.minutes = c.getInt(Columns.ALARM_MINUTES_INDEX);
		this.daysOfWeek = c.getInt(Columns.ALARM_DAYS_OF_WEEK_INDEX);
		this.time = c.getLong(Columns.ALARM_TIME_INDEX);
		this.vibrate = c.getInt(Columns.ALARM_VIBRATE_INDEX) == 1;
		this.label = c.getString(Columns.ALARM_MESSAGE_INDEX);

		this.times = c.getInt(Columns.ALARM_TIMES_INDEX);
		this.interval = c.getInt(Columns.ALARM_INTERVAL_INDEX);
		this.name = c.getString(Columns.ALARM_NAME_INDEX);

		this.hour2 = c.getInt(Columns.ALARM_HOUR2_INDEX);
		this.minutes2 = c.getInt(Columns.ALARM_MINUTES2_INDEX);
		this.startenabled = (c.getInt(Columns.ALARM_STARTENABLED_INDEX) == 1);
		this.stopenabled = (c.getInt(Columns.ALARM_STOPENABLED_INDEX) == 1);
		this.use = c.getInt(Columns.ALARM_USE_INDEX);
		this.shiqu = c.getInt(Columns.ALARM_SHIQU_INDEX);
		this.idnumber = c.getInt(Columns.ALARM_IDNUMBER_INDEX);
		
	}

	/**
	 * The read order must match writeToParcel field for field, or every later value shifts.
	 * Booleans travel as the ints 1 and 0.
	 */
	public Alarm(Parcel p) {
		this.id = p.readInt();
		this.enabled = p.readInt() == 1;
		this.hour = p.readInt();
		this.minutes = p.readInt();
		this.daysOfWeek = p.readInt();
		this.time = p.readLong();
		this.vibrate = p.readInt() == 1;
		this.label = p.readString();
		this.alert = p.readParcelable(null);
		this.silent = p.readInt() == 1;
		this.times = p.readInt();
		this.interval = p.readInt();
		this.name = p.readString();

		this.hour2 = p.readInt();
		this.minutes2 = p.readInt();
		this.startenabled = p.readInt() == 1;
		this.stopenabled = p.readInt() == 1;
		this.use = p.readInt();
		this.shiqu = p.readInt();
		this.idnumber = p.readInt();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Write alarm fields to a Parcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order identical to Alarm(Parcel). Any field added here must be read back at
		// the same position.
		dest.writeInt(id);
		dest.writeInt(enabled ? 1 : 0);
		dest.writeInt(hour);
		dest.writeInt(minutes);
		dest.writeInt(daysOfWeek);
		dest.writeLong(time);
		dest.writeInt(vibrate ? 1 : 0);
		dest.writeString(label);
		dest.writeParcelable(alert, flags);
		dest.writeInt(silent ? 1 : 0);
		dest.writeInt(times);
		dest.writeInt(interval);
		dest.writeString(name);

		dest.writeInt(hour2);
		dest.writeInt(minutes2);
		dest.writeInt(startenabled ? 1 : 0);
		dest.writeInt(stopenabled ? 1 : 0);
		dest.writeInt(use);
		dest.writeInt(shiqu);
		dest.writeInt(idnumber);
	}

	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p);
		}

		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	/**
	 * DaysOfWeek class to help decipher the days of the week.
	 * 
	 * The code works by storing a bit field in an int where the first 7 bits
	 * represent Monday to Sunday.
	 */
	public final static class DaysOfWeek {

		/**
		 * Entry i is the Calendar day for bit i, so bit 0 is Monday and bit 6 is Sunday.
		 */
		private static int[] DAY_MAP = new int[] { Calendar.MONDAY,
				Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
				Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY, };

		// Bitfield of all 7 days
		private int mDays;

		/**
		 * DaysOfWeek construct using a bit field of days.
		 * 
		 * @param days
		 *            bitfield of days, bit 0 is Monday through bit 6 Sunday
		 */
		DaysOfWeek(int days) {
			mDays = days;
		}

		/**
		 * Return a string describing the selected days.
		 * 
		 * @param context
		 * @return String describing the selected days.
		 */
		public String toString(Context context, boolean showNever) {
			StringBuilder ret = new StringBuilder();

			// no days
			String dayStr = "";
			// An empty set yields text only when showNever is true; otherwise it yields an empty
			// string.
			if (mDays == 0) {
				return showNever ? context.getText(R.dimen.date_size)
						.toString() : "";
			}
			// every day
			if (mDays == 0x7f) {
				return context.getText(R.dimen.cut_img_header_img_width_height)
						.toString();
			}

			// count selected days
			int dayCount = 0, days = mDays;
			// Counts the set bits; for example, 0x05 (Monday and Wednesday) gives 2. The count
			// decides where separators go below.
			while (days > 0) {
				if ((days & 1) == 1)
					dayCount++;
				days >>= 1;
			}

			// short or long form? 获取星期
			DateFormatSymbols dfs = new DateFormatSymbols();
			String[] dayList = (dayCount > 1) ? dfs.getShortWeekdays() : dfs
					.getWeekdays();
			// selected days
			for (int i = 0; i < 7; i++) {
				if ((mDays & (1 << i)) != 0) {
					if (DAY_MAP[i] == Calendar.SUNDAY) {
						dayStr = context.getString(R.dimen.img_qr_code_hegiht);
					} else if (DAY_MAP[i] == Calendar.MONDAY) {
						dayStr = context.getString(R.dimen.header_footer_left_right_padding);
					} else if (DAY_MAP[i] == Calendar.TUESDAY) {
						dayStr = context.getString(R.dimen.header_footer_top_bottom_padding);
					} else if (DAY_MAP[i] == Calendar.WEDNESDAY) {
						dayStr = context.getString(R.dimen.header_width);
					} else if (DAY_MAP[i] == Calendar.THURSDAY) {
						dayStr = context.getString(R.dimen.ib_img_grid_item_height);
					} else if (DAY_MAP[i] == Calendar.FRIDAY) {
						dayStr = context.getString(R.dimen.img_listen_size_height);
					} else {
						dayStr = context.getString(R.dimen.img_listen_size_width);
					}
					ret.append(dayStr);
					// dayCount is decremented per appended day, so a separator goes between names
					// but not after the last one. Two selected days give name, separator, name.
					if (--dayCount > 0) {
						ret.append(context
								.getText(R.dimen.defen_area_item_width_height));
					}
				}
			}
			return ret.toString();
		}

		/**
		 * Returns days of week encoded in an array of booleans.
		 * 
		 * @return array of booleans. Monday is first.
		 */
		public boolean[] getBooleanArray() {
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++) {
				ret[i] = isSet(i);
			}
			return ret;
		}

		public boolean isRepeatSet() {
			return mDays != 0;
		}

		/**
		 * 
		 * @param day
		 *            bit index, 0 for Monday through 6 for Sunday
		 * @return true if the day is set
		 */
		private boolean isSet(int day) {
			// Bits above 6 are never tested by getBooleanArray or getNextAlarm.
			return ((mDays & (1 << day)) > 0);
		}

		/**
		 * day is a bit index, 0 for Monday through 6 for Sunday.
		 */
		public void set(int day, boolean set) {
			if (set) {
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}

		public void set(DaysOfWeek dow) {
			// Copies the int value, so later changes to dow do not affect this object.
			mDays = dow.mDays;
		}

		public int getCoded() {
			return mDays;
		}

		/**
		 * 返回时钟多少天后响起，0 返回当天。
		 * 
		 * @param c
		 *            开始计算天数的时间
		 * @return 0~6 有效天数 -1 无效
		 */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return -1;
			}

			int daysToAdd = 0;

			// Calendar counts Sunday(1) to Saturday(7); shift so that Monday is 0.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			for (int i = 0; i < 7; i++) {
				// Worked example: on Wednesday DAY_OF_WEEK is 4, so today is (4+5)%7 = 2. With
				// only Monday set, the loop checks 2, 3, 4, 5, 6, 0 and returns 5.
				int day = (today + i) % 7;
				if (isSet(day)) {
					break;
				}
				daysToAdd++;
			}
			// 0 means today is itself a selected day.
			return daysToAdd;
		}

	}

	/**
	 * Column names and indexes of the alarm table.
	 */
	public static class Columns implements BaseColumns {

		/**
		 * Hours
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public final static String HOUR = "hour";

		/**
		 * Minutes
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public final static String MINUTES = "minutes";

		/**
		 * Days of week coded as integer
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public final static String DAYS_OF_WEEK = "daysofweek";
		public final static String ALARM_TIME = "alarmtime";

		/**
		 * enabled 启用、禁用开关
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public final static String ENABLED = "enabled";

		/**
		 * Vibrate 震动开关
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public final static String VIBRATE = "vibrate";

		/**
		 * Message (label) of the alarm
		 * <P>
		 * Type: STRING
		 * </P>
		 */
		public final static String MESSAGE = "message";

		/**
		 * Audio alert to play when alarm triggers
		 */
		public final static String ALERT = "alert";
		public final static String TIMES = "times";
		public final static String INTERVAL = "interval";
		/**
		 * Alarm name
		 */
		public final static String NAME = "name";
		public final static String HOUR2 = "hour2";
		public final static String MINUTES2 = "minutes2";
		public final static String STARTENABLED = "startenabled";
		public final static String STOPENABLED = "stopenabled";
		public final static String USE = "use"; // "use" 启用、禁用开关
		public final static String SHIQU = "shiqu"; // 打卡区域
		public final static String IDNUMBER = "idnumber";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.brirevel.network/alarm");

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = IDNUMBER
				+ " ASC";

		/**
		 * Where Clause
		 */
		public static final String WHERE_ENABLED = ENABLED + "=1";

		/**
		 * Array of all SQL columns returned by this table.
		 */
		static final String[] ALARM_QUERY_COLUMNS = { _ID, HOUR,
				MINUTES, DAYS_OF_WEEK, ALARM_TIME, ENABLED, VIBRATE, MESSAGE,
				ALERT, TIMES, INTERVAL, NAME, HOUR2, MINUTES2, STARTENABLED,
				STOPENABLED, USE, SHIQU, IDNUMBER };

		/**
		 * These save calls to cursor.getColumnIndexOrThrow()
		 * THEY MUST BE KEPT IN SYNC WITH ABOVE QUERY COLUMNS
		 */
		public static final int ALARM_ID_INDEX = 0;
		/**
		 * Each index equals the position of its column in ALARM_QUERY_COLUMNS, with _ID at 0.
		 * Reordering either list without the other makes Alarm(Cursor) read the wrong columns.
		 */
		public static final int ALARM_HOUR_INDEX = 1;
		public static final int ALARM_MINUTES_INDEX = 2;
		public static final int ALARM_DAYS_OF_WEEK_INDEX = 3;
		public static final int ALARM_TIME_INDEX = 4;
		public static final int ALARM_ENABLED_INDEX = 5;
		public static final int ALARM_VIBRATE_INDEX = 6;
		public static final int ALARM_MESSAGE_INDEX = 7;
		public static final int ALARM_ALERT_INDEX = 8;
		public static final int ALARM_TIMES_INDEX = 9;
		public static final int ALARM_INTERVAL_INDEX = 10;
		public static final int ALARM_NAME_INDEX = 11;
		public static final int ALARM_HOUR2_INDEX = 12;
		public static final int ALARM_MINUTES2_INDEX = 13;
		public static final int ALARM_STARTENABLED_INDEX = 14;
		public static final int ALARM_STOPENABLED_INDEX = 15;
		public static final int ALARM_USE_INDEX = 16;
		public static final int ALARM_SHIQU_INDEX = 17;
		public static final int ALARM_IDNUMBER_INDEX = 18;

	}

	/**
	 * A null or zero-length label falls back to a string resource, so callers always get text to
	 * show.
	 */
	public String getLabelOrDefault(Context context) {
		return label == null || label.length() == 0 ? context
				.getString(R.dimen.defen_area_expand_view_height) : label;
	}

}
