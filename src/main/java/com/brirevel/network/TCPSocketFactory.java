/*
 * Keeps one TCP connection to a device and decodes the fixed-size status messages it sends into
 * user and alarm records written through the Alarms helper. connect opens the socket and its two
 * data streams and reports through the callback, write sends raw bytes, and read then loops on the
 * blocking input stream until end of stream or until disconnect has cleared the streams. Each
 * chunk read is matched by its exact length against two layouts that differ only by a 40-byte
 * shift, decoded record by record into users and alarms, and handed with the reloaded lists to
 * tcp_receive. Decoding state lives in fields shared across records and chunks, so concurrent read
 * calls on one instance would overwrite each other's values.
 */
package com.brirevel.network;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds both the connection (socket plus its two streams) and the decoding state; connect must
 * succeed before write or read do anything, since both check their stream for null first.
 */
public class TCPSocketFactory {
	/**
	 * Receives tcp_connected, tcp_disconnect and tcp_receive; set once in the constructor and used
	 * without a null check, so a null listener makes connect, disconnect and read throw
	 * NullPointerException.
	 */
	private TCPSocketCallback callback;
	private Socket mSocket;
	private DataOutputStream out;
	private DataInputStream in;
	/**
	 * Receive buffer reused by every pass of read; 3072 bytes caps a single chunk and holds both
	 * decoded message sizes, 956 and 996 bytes.
	 */
	private byte[] buffer = new byte[3072];
	/**
	 * Exact-length copy of the current chunk, which is what tcp_receive gets; set to null after
	 * each callback.
	 */
	private byte[] tmpBuffer;
	private int timeOut = 1000 * 30;

	/**
	 * Scratch arrays for the fixed-width fields of one 88-byte record; each is overwritten for
	 * every record, so its contents only hold between the copy loop and the TDO decode that
	 * follows it.
	 */
	byte[] count = new byte[4];
	byte[] interval = new byte[4];
	byte[] lasttime = new byte[4];
	byte[] lasttime_near_run_time = new byte[8];
	byte[] mask1 = new byte[4];
	byte[] mask2 = new byte[4];
	byte[] begin = new byte[8];
	byte[] near_run_time = new byte[8];

	private Cursor mCursor;
	private Cursor devCursor;
	/**
	 * Decoded values of the current record kept in fields; the alarm values (use, week, onoff,
	 * hours, minutes, hours2, minutes2) are only refreshed for a record whose count is non-zero.
	 */
	int countnum;
	int intervalnum;
	int lasttimenum;
	long beginnum;
	int onoff;
	int minutes;
	int hours;
	int sec;
	/**
	 * Raised for one callback only: true when this chunk's fun_num is non-zero and below
	 * 922752000, and reset to false right after tcp_receive.
	 */
	private boolean settimeflag;
	int id;
	int week;
	int hours2;
	int minutes2;
	int use;
	int sec2;
	private Context context;
	int user_id;
	String marknum;
	boolean startebabled;
	boolean stopenabled;
	long time_2000;
	/**
	 * Decoded forms of a record's two 8-byte fields whose first six bytes also carry user MAC
	 * addresses; a value of 0 marks that MAC slot empty and no user is written for it.
	 */
	long lasttime_near_run_time_num;
	long near_run_time_num;
	/**
	 * Read only from record 0 at offset 48 and only when that record's count is non-zero; reset to
	 * 0 at the start of each chunk so a value from an earlier chunk cannot raise settimeflag.
	 */
	int fun_num;
	byte[] fun = new byte[4];
	/**
	 * Holds the non-zero bytes of a record's 32-byte label at their own indexes; it is not cleared
	 * between records or chunks.
	 */
	byte[] mark = new byte[32];
	int mask1_num;
	int mask2_num;
	/**
	 * Milliseconds per second; the record's 4-byte duration is divided by this to get whole
	 * seconds.
	 */
	private static final int TIME_MILLISECONDS = 1000;
	/**
	 * Serves both as seconds per minute and as minutes per hour.
	 */
	private static final int TIME_NUMBERS = 60;
	/**
	 * Hours are wrapped modulo this after the minute carry, so 24 becomes 0.
	 */
	private static final int TIME_HOURSES = 24;
	/**
	 * Last [hours, minutes] pair returned by formatTime for the current record.
	 */
	long[] hhmm = new long[2];
	/**
	 * Record 0's first 8-byte field; whether it is zero selects which records become authorized
	 * users and whether updateisauthusers runs.
	 */
	long index = 0;
	/**
	 * Device MAC as six colon-joined two-digit lowercase hex pairs from the header of the last
	 * chunk whose signature matched; it keys every user and alarm lookup and write.
	 */
	private String mac;
	/**
	 * Record 0's mask1 value, passed into every user record written while index is non-zero.
	 */
	int defalutauthority;
	int hours_test;
	int minutes_test;
    /**
     * Eight slots for records 4 to 7, two per record: (i - 4) * 2 for the first MAC and the next
     * slot for the second, so record 6 fills slots 4 and 5.
     */
    private String[] macnum = new String[8];
    /**
     * Eight slots for records 0 to 3 at i * 2 and i * 2 + 1; slots with no MAC stay null because
     * read clears the array per chunk, and the whole array goes to updateisauthusers.
     */
    private String[] isauthorityuser = new String[8];

	/**
	 * Latest user and alarm lists for the device, reloaded only after a 956- or 996-byte chunk;
	 * chunks of any other length pass the previous lists on to tcp_receive unchanged.
	 */
	private ArrayList<RemoteUser> userlist = new ArrayList<RemoteUser>();
	private ArrayList<TimeList> alarmlist = new ArrayList<TimeList>();
	private List<UserList> userlist1 = new ArrayList<UserList>();

	/**
	 * Stores the listener and the Context whose content resolver backs every Alarms query; no
	 * connection is made here.
	 */
	public TCPSocketFactory(TCPSocketCallback callbackListener,
			Context appContext) {
		callback = callbackListener;
		context = appContext;
		Log.v("callback", callbackListener + "");
	}

	/**
	 * Opens a new socket on each call with a 1500 ms connect timeout; a refused or timed-out
	 * connect throws IOException before any stream exists. If creating a stream fails, the error
	 * is only printed and that stream stays null, which makes write or read do nothing.
	 * tcp_connected fires only when the socket is still open after both stream attempts.
	 */
	public void connect(String ip, int port) throws IOException {
		mSocket = new Socket();
		SocketAddress socketAddress = new InetSocketAddress(ip, port);
		mSocket.connect(socketAddress, 1500);
		if (isConnected()) {
			try {
				out = new DataOutputStream(mSocket.getOutputStream());

			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				in = new DataInputStream(mSocket.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (isConnected()) {
				callback.tcp_connected();
			}
		}
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * False before connect, after disconnect has nulled the socket, and once the socket is closed;
	 * otherwise Socket.isConnected, which stays true after a successful connect even if the peer
	 * has since gone away.
	 */
	public boolean isConnected() {
		if (mSocket == null || mSocket.isClosed()) {
			return false;
		} else {
			return mSocket.isConnected();
		}

	}

	/**
	 * Sends the whole array and flushes at once; does nothing when no output stream exists (before
	 * connect, after disconnect, or when stream creation failed). Write errors propagate as
	 * IOException.
	 */
	public void write(byte[] buffer) throws IOException {
		if (out != null) {
			out.write(buffer);
			out.flush();
		}
	}

	/**
	 * Shuts each half down, closes both streams and the socket, and prints any failure instead of
	 * throwing. The finally block calls tcp_disconnect and nulls the socket and streams on every
	 * call, even when nothing was connected, so isConnected turns false and a read loop that
	 * reaches its null check returns.
	 */
	public void disconnect() {
		try {
			if (mSocket != null) {
				// Checking the shutdown state first keeps shutdownInput and shutdownOutput from
				// throwing on a half that is already shut.
				if (!mSocket.isInputShutdown()) {
					mSocket.shutdownInput();
				}
				if (!mSocket.isOutputShutdown()) {
					mSocket.shutdownOutput();
				}
			}
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			// Closing a socket's stream also closes the socket, so isClosed is checked before
			// closing it again.
			if (mSocket != null && !mSocket.isClosed()) {
				mSocket.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Log.v("callback", callback + "");
			callback.tcp_disconnect();
			out = null;
			in = null;
			mSocket = null;

		}
	}

	/**
	 * Formats the millisecond timestamp in the fixed GMT+8 zone as yyyy-MM-dd HH:mm:ss and cuts
	 * characters 11 and 12, the two-digit hour; a timestamp shown as ... 08:10:45 yields "08". The
	 * fixed offsets assume a four-digit year.
	 */
	public static String getHour(long currentTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String dateString = formatter.format(currentTime);
		String hour = dateString.substring(11, 13);
		return hour;
	}

	/**
	 * Same formatting as getHour but returns characters 14 and 15, the minutes; for a time of
	 * 08:10:45 this is "10".
	 */
	public static String getTime(long currentTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String dateString = formatter.format(currentTime);
		String min = dateString.substring(14, 16);

		return min;
	}

	/**
	 * Returns characters 17 and 18, the seconds; 08:10:45 gives "45", which read parses to decide
	 * whether to round the minute up.
	 */
	public static String getSec(long currentTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String dateString = formatter.format(currentTime);
		String sec = dateString.substring(17, 19);

		return sec;
	}

	/**
	 * Splits a number of seconds into whole hours and leftover whole minutes; remaining seconds
	 * are dropped and hours are not wrapped. For 3725 s, hh = 1, the rest is 125 s, so mm = 2 and
	 * 5 s are lost; 90000 s gives [25, 0], which read wraps later.
	 */
	public static long[] formatTime(long seconds) {
		long[] hhmm_test = new long[2];
		long hh = seconds / TIME_NUMBERS / TIME_NUMBERS;
		long mm = 0;
		// Only a positive remainder yields minutes; an exact hour such as 7200 s leaves mm at 0.
		if ((seconds - (hh * TIME_NUMBERS * TIME_NUMBERS)) > 0) {
			mm = ((seconds - (hh * TIME_NUMBERS * TIME_NUMBERS)) / TIME_NUMBERS);
		}
		hhmm_test[0] = hh;
		hhmm_test[1] = mm;
		return hhmm_test;

	}
	/**
	 * Left-pads a one-character hex string with 0 so each MAC byte prints as two digits: "a"
	 * becomes "0a" while "ff" stays as is. Longer strings pass through unchanged, and a null
	 * argument throws NullPointerException.
	 */
	public String concat(String mac){
		 if(mac.length()==1)
         {
     		mac="0"+mac;
         }
		return mac ;
		
	}

	/**
	 * Blocks reading chunks and returns normally only at end of stream or once disconnect has
	 * cleared the input stream; read errors and the UTF-8 label decode throw IOException out of
	 * the loop. Each chunk is copied, decoded if its length is exactly 956 or 996 bytes, and
	 * always passed to tcp_receive; since layout detection relies on length alone, a message split
	 * across reads or merged with another is not decoded.
	 */
	public void read() throws IOException {
		if (in != null) {
			while (true) {
				// Checked again on every pass because disconnect nulls in; this is how the loop
				// ends after a disconnect.
				if (in == null) {
					return;
				}
				// Returns up to 3072 bytes of whatever has arrived; the count is not tied to
				// message boundaries.
				int len = in.read(buffer);

				// -1 means the peer closed its side; the method returns without calling
				// tcp_receive or disconnect.
				if (len == -1) {
					return;
				}
				// A fresh array of exactly len bytes, so tcp_receive never sees bytes left in
				// buffer by a longer earlier chunk.
				tmpBuffer = new byte[len];
				// Cleared per chunk so settimeflag depends only on this chunk's record 0.
				fun_num = 0;
				System.arraycopy(buffer, 0, tmpBuffer, 0, len);
				// Both MAC slot arrays are cleared so entries from an earlier message cannot reach
				// this message's updateisauthusers call.
				for (int i = 0; i < macnum.length; i++) {
					macnum[i] = null;
				}
				for (int i = 0; i < isauthorityuser.length; i++) {
					isauthorityuser[i] = null;
				}
				// 956-byte layout: a 100-byte header then eight 88-byte records ending at byte
				// 804. Per record at base = i * 88 + 100: +0 use, +1 week, +2 onoff, +4 count, +8
				// interval, +12 mask1, +16 duration in ms, +20 first 8-byte field with a MAC in
				// its first six bytes, +32 begin time, +40 second 8-byte field with a second MAC,
				// +48 mask2, +56 a 32-byte label.
				if (len == 956) {
					// The signature bytes at 2 and 12 to 15 must match before anything is written;
					// on a mismatch the records are left alone, yet the lists below are still
					// reloaded using the mac from the last matching message.
					if (tmpBuffer[2] == 0x03 && tmpBuffer[12] == 0x5c
							&& tmpBuffer[13] == 0x6c && tmpBuffer[14] == 0x5c
							&& tmpBuffer[15] == 0x6c) {

						// Device MAC comes from header bytes 48 to 53; masking with 0xff turns
						// signed bytes into 0 to 255 before the hex conversion, so byte -1 gives
						// "ff" rather than "ffffffff".
						String macPart1 = concat(Integer.toHexString(tmpBuffer[48] & 0xff));
						String macPart2 = concat(Integer.toHexString(tmpBuffer[49] & 0xff));
						String macPart3 = concat(Integer.toHexString(tmpBuffer[50] & 0xff));
						String macPart4 = concat(Integer.toHexString(tmpBuffer[51] & 0xff));
						String macPart5 = concat(Integer.toHexString(tmpBuffer[52] & 0xff));
						String macPart6 = concat(Integer.toHexString(tmpBuffer[53] & 0xff));
						if(macPart1.length()==1)
                        {
                    		macPart1="0"+macPart1;
                        }
						mac=macPart1 +":" + macPart2
								+ ":" + macPart3 + ":" + macPart4 + ":" + macPart5 + ":" + macPart6;
						// Reset before record 0 sets them, so no value carries over from a
						// previous message.
						index = 0;
						defalutauthority = 0;

						// Both delete calls run before any record is decoded, ahead of the exists
						// checks that choose between update and add.
						Alarms.deleteallAlarm(context);
						Alarms.deleteallUser(context);
						int m = 100;// 表头的长度
						// Walks all eight records, writing a record's users before its alarm;
						// record 0 must come first because it sets index and defalutauthority for
						// the rest. Record i starts at i * 88 + m, so record 0 at 100 and record 7
						// at 716.
						for (int i = 0; i < 8; i++) {
							new TDO();
							lasttime_near_run_time_num = 0;
							near_run_time_num = 0;
							// Record 0's first 8-byte field covers bytes 120 to 127 and its MAC
							// 120 to 125; for users only whether the decoded value is zero
							// matters.
							for (int j = 0; j < 8; j++) {
								lasttime_near_run_time[j] = tmpBuffer[i * 88
										+ m + 20 + j];
							}
							lasttime_near_run_time_num = TDO
									.byteToLong(lasttime_near_run_time);
							for (int j = 0; j < 4; j++) {
								mask1[j] = tmpBuffer[i * 88 + m + 12 + j];
							}
							// mask1 and mask2 are 4-byte fields decoded with
							// TDO.little_bytesToInt; they feed the authority tests or are stored
							// with each user.
							mask1_num = TDO.little_bytesToInt(mask1);
							for (int j = 0; j < 8; j++) {
								near_run_time[j] = tmpBuffer[i * 88 + m + 40
										+ j];
							}
							near_run_time_num = TDO
									.byteToLong(near_run_time);
							for (int j = 0; j < 4; j++) {
								mask2[j] = tmpBuffer[i * 88 + m + 48 + j];
							}
							mask2_num = TDO.little_bytesToInt(mask2);
							// Record 0 sets index and defalutauthority once per message; records 1
							// to 7 then read those values.
							if (i == 0) {
								index = lasttime_near_run_time_num;
								defalutauthority = mask1_num;
							}
							// index == 0: only records 4 to 7 produce users, each with up to two
							// MACs, and records 0 to 3 add none. Authority starts at 1 and drops
							// to 0 when the record's mask exceeds 30, so mask1_num 31 gives 0
							// while 30 keeps 1.
							if (index == 0) {

								if (i >= 4) {
									// A zero first 8-byte field marks the slot empty; only a
									// non-zero value becomes a user keyed by its first six bytes.
									if (lasttime_near_run_time_num != 0) {
										String userPart1 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 20] & 0xff));
										String userPart2 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 21] & 0xff));
										String userPart3 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 22] & 0xff));
										String userPart4 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 23] & 0xff));
										String userPart5 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 24] & 0xff));
										String userPart6 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 25] & 0xff));
										 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
										// Builds the MAC as six colon-joined pairs, such as
										// 0a:1b:2c:3d:4e:5f, in the same form as mac.
										String userMac = userPart1 + ":" + userPart2 + ":" + userPart3
												+ ":" + userPart4 + ":" + userPart5 + ":"
												+ userPart6;
										// Record 4 fills macnum slot 0 and record 7 slot 6; the
										// second MAC takes the odd slot after it.
										macnum[(i - 4) * 2] = userMac;
										int phoneRingId = 255;
										int authority = 1;
										int meshId = 65534;
										int deviceId = 0;
										int userType = 0;
										if (mask1_num > 30) {
											authority = 0;
										}
										// A user already stored for this MAC and device is re-read
										// through a cursor and updated with setUser2; otherwise a
										// new user named "PhoneName" is added. The cursor is
										// closed in finally, and any exception during the update
										// is swallowed so one failure does not stop the loop.
										if (Alarms.isuserexists3(context
												.getContentResolver(), userMac,
												mac)) {
											Cursor mCursor = null;
											try {
												mCursor = Alarms
												.getUserCursor(
														context.getContentResolver(),
														userMac,mac);
										UserList UserList2 = new UserList(
												mCursor, phoneRingId,
												authority, deviceId, meshId,
												userType, 10);// 更新查询出来的数据
										Alarms.setUser2(context, UserList2);
										
											} catch (Exception e) {

											} finally {
												if (mCursor != null) {
													mCursor.close();
												}
											}
										} else {
											String phoneName2 = "PhoneName";
											UserList Userlist = new UserList(
													 userMac, phoneName2,
													meshId, authority, deviceId,
													userType, mac, 65534);
											Alarms.addUser(context, Userlist);
										}

									}
									// Second MAC of the record, from bytes +40 to +45; same
									// update-or-add path, but with phoneRingId 65534 instead of
									// 255 and authority tested against mask2_num.
									if (near_run_time_num != 0) {
										String userPart1 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 40] & 0xff));
										String userPart2 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 41] & 0xff));
										String userPart3 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 42] & 0xff));
										String userPart4 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 43] & 0xff));
										String userPart5 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 44] & 0xff));
										String userPart6 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 45] & 0xff));
										 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
										String userMac = userPart1 + ":" + userPart2 + ":" + userPart3
												+ ":" + userPart4 + ":" + userPart5 + ":"
												+ userPart6;
										macnum[(i - 4) * 2 + 1] = userMac;
										int meshId = 65534;
										int authority = 1;
										int deviceId = 0;
										int userType = 0;
										int phoneRingId = 65534;

										if (mask2_num > 30) {
											authority = 0;
										}
										if (Alarms.isuserexists3(context
												.getContentResolver(), userMac,
												mac)) {

											Cursor mCursor = null;
											try {
												 mCursor = Alarms
												.getUserCursor(
														context.getContentResolver(),
														userMac,mac);
										UserList UserList2 = new UserList(
												mCursor, phoneRingId,
												authority, deviceId, meshId,
												userType, 10);// 更新查询出来的数据
										Alarms.setUser2(context, UserList2);
											} catch (Exception e) {

											} finally {
												if (mCursor != null) {
													mCursor.close();
												}
											}
										} else {
											String phoneName2 = "PhoneName";
											UserList Userlist = new UserList(
													 userMac, phoneName2,
													meshId, authority, deviceId,
													userType, mac, 65534);
											Alarms.addUser(context, Userlist);
										}
									}

								}
							} else {
								// index != 0: records 0 to 3 become authorized users listed in
								// isauthorityuser, and records 4 to 7 become regular users whose
								// entries carry defalutauthority.
								if (i < 4) {
									if (lasttime_near_run_time_num != 0) {
										// Record 0's first MAC is special: it is written with
										// fixed values 256, 0, 1 and its own mask1_num, and added
										// with the eight-argument form holding 1 where the other
										// authorized users get 0.
										if (i == 0) {
											String userPart1 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 20] & 0xff));
											String userPart2 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 21] & 0xff));
											String userPart3 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 22] & 0xff));
											String userPart4 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 23] & 0xff));
											String userPart5 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 24] & 0xff));
											String userPart6 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 25] & 0xff));
											 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
											String userMac = userPart1 + ":" + userPart2
													+ ":" + userPart3 + ":" + userPart4 + ":"
													+ userPart5 + ":" + userPart6;
											// Slot i * 2: record 0 fills slot 0 and record 3 slot
											// 6; slots for empty MACs stay null.
											isauthorityuser[i * 2] = userMac;
											if (Alarms.isuserexists3(context
													.getContentResolver(),
													userMac,mac)) {
												Cursor mCursor = null;
												try {

													mCursor = Alarms
															.getUserCursor(
																	context.getContentResolver(),
																	userMac,mac);
											UserList UserList2 = new UserList(
													mCursor, 256, 0, 1,
													mask1_num, 10);// 更新查询出来的数据
											Alarms.setUser2(context, UserList2);

												} catch (Exception e) {

												} finally {
													if (mCursor != null) {
														mCursor.close();
													}
												}
											} else {

												String phoneName2 = "PhoneName";
												UserList Userlist = new UserList(
														 userMac,
														phoneName2, 256, 0, 1, 1,
														mac, mask1_num);
												Alarms.addUser(context, Userlist);
											}

										} else {
											// Records 1 to 3: the first MAC's user stores this
											// record's mask1_num together with record 0's
											// defalutauthority.
											String userPart1 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 20] & 0xff));
											String userPart2 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 21] & 0xff));
											String userPart3 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 22] & 0xff));
											String userPart4 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 23] & 0xff));
											String userPart5 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 24] & 0xff));
											String userPart6 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 25] & 0xff));
											 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
											String userMac = userPart1 + ":" + userPart2
													+ ":" + userPart3 + ":" + userPart4 + ":"
													+ userPart5 + ":" + userPart6;
											isauthorityuser[i * 2] = userMac;
											if (Alarms.isuserexists3(context
													.getContentResolver(),
													userMac,mac)) {
												Cursor mCursor= null;
												try {
													mCursor = Alarms.getUserCursor(
															context.getContentResolver(),
															userMac,mac);
									UserList UserList2 = new UserList(mCursor,
											mask1_num, 0, 1, defalutauthority,
											true);// 更新查询出来的数据
									Alarms.setUser2(context, UserList2);
	

												} catch (Exception e) {

												} finally {
													if (mCursor != null) {
														mCursor.close();
													}
												}
											} else {

												String phoneName2 = "PhoneName";
												UserList Userlist = new UserList(
														 userMac,
														phoneName2, mask1_num, 0,
														1, 0, mac,
														defalutauthority);
												Alarms.addUser(context, Userlist);
											}

										}
									}
									// Second MAC of records 0 to 3, saved at slot i * 2 + 1 and
									// written with mask2_num and defalutauthority; record 0's
									// second MAC gets no special values.
									if (near_run_time_num != 0) {
										String userPart1 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 40] & 0xff));
										String userPart2 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 41] & 0xff));
										String userPart3 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 42] & 0xff));
										String userPart4 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 43] & 0xff));
										String userPart5 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 44] & 0xff));
										String userPart6 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 45] & 0xff));
										 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
										String userMac = userPart1 + ":" + userPart2 + ":"
												+ userPart3 + ":" + userPart4 + ":" + userPart5
												+ ":" + userPart6;
										isauthorityuser[i * 2 + 1] = userMac;
										if (Alarms.isuserexists3(context
												.getContentResolver(), userMac,
												mac)) {
											Cursor mCursor = null;
											try {
								mCursor = Alarms.getUserCursor(context.getContentResolver(),
										userMac,mac);
								UserList UserList2 = new UserList(mCursor,
										mask2_num, 0, 1, defalutauthority, true);// 更新查询出来的数据
								Alarms.setUser2(context, UserList2);
							

											} catch (Exception e) {

											} finally {
												if (mCursor != null) {
													mCursor.close();
												}
												
											}
										} else {

											String phoneName2 = "PhoneName";
											UserList Userlist = new UserList(
													 userMac, phoneName2,
													mask2_num, 0, 1, 0, mac,
													defalutauthority);
											Alarms.addUser(context, Userlist);
										}

									}
								} else {
									// Records 4 to 7 while index is non-zero: authority drops to 0
									// once mask1_num is 30 or more, so 30 already gives 0 here; a
									// new user stores defalutauthority on both sides of that
									// authority.
									if (lasttime_near_run_time_num != 0) {
										String userPart1 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 20] & 0xff));
										String userPart2 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 21] & 0xff));
										String userPart3 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 22] & 0xff));
										String userPart4 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 23] & 0xff));
										String userPart5 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 24] & 0xff));
										String userPart6 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 25] & 0xff));
										 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
										String userMac = userPart1 + ":" + userPart2 + ":"
												+ userPart3 + ":" + userPart4 + ":" + userPart5
												+ ":" + userPart6;
										macnum[(i - 4) * 2] = userMac;
										int authority = 1;
										if (mask1_num >= 30) {
											authority = 0;
										}
										if (Alarms.isuserexists3(context
												.getContentResolver(), userMac,
												mac)) {
											Cursor mCursor =null;
											try {
												mCursor = Alarms
												.getUserCursor(
														context.getContentResolver(),
														userMac,mac);
									UserList UserList2 = new UserList(mCursor,
											authority, defalutauthority, true);// 更新查询出来的数据
									
									Alarms.setUser2(context, UserList2);
								
											} catch (Exception e) {

											} finally {
												if (mCursor != null) {
													mCursor.close();
												}
											}
										} else {

											String phoneName2 = "PhoneName";
											UserList Userlist = new UserList(
													 userMac, phoneName2,
													defalutauthority, authority,
													0, 0, mac, defalutauthority);
											Alarms.addUser(context, Userlist);
										}
									}
									if (near_run_time_num != 0) {
										String userPart1 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 40] & 0xff));
										String userPart2 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 41] & 0xff));
										String userPart3 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 42] & 0xff));
										String userPart4 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 43] & 0xff));
										String userPart5 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 44] & 0xff));
										String userPart6 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 45] & 0xff));
										 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
										String userMac = userPart1 + ":" + userPart2 + ":"
												+ userPart3 + ":" + userPart4 + ":" + userPart5
												+ ":" + userPart6;
										macnum[(i - 4) * 2 + 1] = userMac;
										int authority = 1;
										// For the second MAC the test is strictly above 30, so
										// mask2_num 30 keeps authority 1.
										if (mask2_num > 30) {
											authority = 0;
										}
										if (Alarms.isuserexists3(context
												.getContentResolver(), userMac,
												mac)) {
											Cursor mCursor = null;
											try {
								mCursor = Alarms.getUserCursor(context.getContentResolver(),
										userMac,mac);
								UserList UserList2 = new UserList(mCursor,
										authority, defalutauthority, true);// 更新查询出来的数据
								Alarms.setUser2(context, UserList2);
						

											} catch (Exception e) {

											} finally {
												if (mCursor != null) {
													mCursor.close();
												}
											}
										} else {

											String phoneName2 = "PhoneName";
											UserList Userlist = new UserList(
													 userMac, phoneName2,
													 defalutauthority, authority,
													0, 0,mac, defalutauthority);
											Alarms.addUser(context, Userlist);
										}

									}

								}
							}

							// The alarm part of a record is independent of its user part: a zero
							// count marks the slot unused and no alarm is written or updated for
							// it.
							for (int j = 0; j < 4; j++) {
								count[j] = tmpBuffer[i * 88 + m + 4 + j];
							}
							countnum = TDO.little_bytesToInt(count);
							if (countnum != 0) {
								// use, week and onoff are single signed bytes, so stored values
								// above 127 arrive negative; only -1 (0xFF) is remapped, turning
								// week into 0.
								use = tmpBuffer[i * 88 + m];
								week = tmpBuffer[i * 88 + m + 1];
								if (week == -1) {
									week = 0;
								}
								onoff = tmpBuffer[i * 88 + m + 2];
								// The record index 0 to 7 becomes the alarm id, which is also
								// passed twice into Alarm below.
								id = i;

								for (int j = 0; j < 4; j++) {
									interval[j] = tmpBuffer[i * 88 + m + 8 + j];
								}
								intervalnum = TDO.little_bytesToInt(count);
								for (int j = 0; j < 4; j++) {
									lasttime[j] = tmpBuffer[i * 88 + m + 16 + j];
								}
								// The 4-byte duration is in milliseconds and integer division
								// drops the remainder: 5400000 gives 5400 s, while 999 gives 0,
								// which then counts as no duration.
								lasttimenum = TDO.little_bytesToInt(lasttime);
								lasttimenum = lasttimenum / TIME_MILLISECONDS;
								for (int j = 0; j < 8; j++) {
									lasttime_near_run_time[j] = tmpBuffer[i * 88
											+ m + 20 + j];
								}
								lasttime_near_run_time_num = TDO
										.byteToLong(lasttime_near_run_time);
								for (int j = 0; j < 8; j++) {
									begin[j] = tmpBuffer[i * 88 + m + 32 + j];
								}
								// begin is handed as milliseconds to getHour, getTime and getSec,
								// which read it in GMT+8.
								beginnum = TDO.byteToLong(begin);
								 System.out.println("beginnum"+beginnum);
								// fun_num comes from record 0's bytes +48 to +51, the same bytes
								// as its mask2, and only when record 0's count is non-zero.
								if (i == 0) {
									for (int j = 0; j < 4; j++) {
										fun[j] = tmpBuffer[i * 88 + m + 48 + j];
									}
									fun_num = TDO.little_bytesToInt(fun);
								}
								int y = 0;

								// Each non-zero label byte is kept at its own index while y counts
								// them, then the first y bytes of mark become the label. A label
								// of 5 bytes followed by 27 zero bytes yields those 5 bytes
								// decoded as UTF-8.
								for (int j = 0; j < 32; j++) {

									if (tmpBuffer[i * 88 + m + 56 + j] != 0) {
										mark[j] = tmpBuffer[i * 88 + m + 56 + j];
										y++;
									}
								}
								byte[] mark1 = new byte[y];
								System.arraycopy(mark, 0, mark1, 0, y);
								marknum = new String(mark1, "utf-8");

								// onoff == 1 treats begin as the start (hours, minutes) and
								// derives the end (hours2, minutes2); any other onoff reverses the
								// roles, with begin filling hours2 and minutes2.
								if (onoff == 1) {
									if (lasttimenum > 0) {
										startebabled = true;
										stopenabled = true;
										hours = Integer
												.parseInt(getHour(beginnum));
										sec = Integer
												.parseInt(getSec(beginnum));

										// Minute rounding: seconds 0 to 30 keep the minute and 31
										// to 59 add one, so 08:10:45 becomes minute 11; a result
										// of 60 is carried into the hour by the wrap further down.
										if (sec == 0) {
											minutes = Integer
													.parseInt(getTime(beginnum));
										} else if (sec <= 30 && sec > 0) {
											minutes = Integer
													.parseInt(getTime(beginnum));
										} else {
											minutes = Integer
													.parseInt(getTime(beginnum)) + 1;

										}

										// formatTime splits the duration; 5400 s gives hhmm = [1,
										// 30], so 08:10 becomes an end of 09:40. Sums are
										// wrapped at 60 and 24 below.
										hhmm = formatTime(lasttimenum);

										// Sums may pass 59 or 23 here, e.g. 23:50 plus [1, 30]
										// gives 24:80; they are normalised after all four cases.
										hours2 = (int) (hours + hhmm[0]);
										minutes2 = (int) (minutes + hhmm[1]);

									} else {
										// With no duration the start stays enabled but the stop is
										// disabled.
										startebabled = true;
										stopenabled = false;
										hours = Integer
												.parseInt(getHour(beginnum));
										sec = Integer
												.parseInt(getSec(beginnum));

										if (sec == 0) {
											minutes = Integer
													.parseInt(getTime(beginnum));
										} else if (sec <= 30 && sec > 0) {
											minutes = Integer
													.parseInt(getTime(beginnum));
										} else {
											minutes = Integer
													.parseInt(getTime(beginnum)) + 1;

										}
										hours2 = Integer
												.parseInt(getHour(beginnum));
										// With no duration, the end is begin plus 5 minutes,
										// e.g. 08:58 → 09:03 once wrapped below.
										minutes2 = minutes + 5;

									}
								} else {
									// onoff other than 1 with a duration: begin rounds into hours2
									// and minutes2, and hours and minutes are that time plus the
									// duration, so begin 22:00 with 5400 s gives hours 23 and
									// minutes 30.
									if (lasttimenum > 0) {
										startebabled = true;
										stopenabled = true;
										hours2 = Integer
												.parseInt(getHour(beginnum));
										sec = Integer
												.parseInt(getSec(beginnum));

										if (sec == 0) {
											minutes2 = Integer
													.parseInt(getTime(beginnum));
										} else if (sec <= 30 && sec > 0) {
											minutes2 = Integer
													.parseInt(getTime(beginnum));
										} else {
											minutes2 = Integer
													.parseInt(getTime(beginnum)) + 1;

										}

										hhmm = formatTime(lasttimenum);

										hours = (int) (hours2 + hhmm[0]);
										minutes = (int) (minutes2 + hhmm[1]);
									} else {

										// No duration: only the stop side is enabled, and hours
										// and minutes become begin plus 5 minutes.
										startebabled = false;
										stopenabled = true;
										hours2 = Integer
												.parseInt(getHour(beginnum));
										sec = Integer
												.parseInt(getSec(beginnum));

										if (sec == 0) {
											minutes2 = Integer
													.parseInt(getTime(beginnum));
										} else if (sec <= 30 && sec > 0) {
											minutes2 = Integer
													.parseInt(getTime(beginnum));
										} else {
											minutes2 = Integer
													.parseInt(getTime(beginnum)) + 1;

										}
										hours = Integer
												.parseInt(getHour(beginnum));
										minutes = minutes2 + 5;
									}
								}
								// Carries whole hours out of minutes before wrapping at 24: hours
								// 23 and minutes 80 become hours 0 and minutes 20. The carry reads
								// minutes before minutes itself is reduced, so each pair of lines
								// must stay in this order.
								hours = (hours + minutes / TIME_NUMBERS) % TIME_HOURSES;
								minutes = minutes % TIME_NUMBERS;
								hours2 = (hours2 + minutes2 / TIME_NUMBERS) % TIME_HOURSES;
								minutes2 = minutes2 % TIME_NUMBERS;
								// An alarm already stored under this id is updated from its
								// re-read cursor, otherwise a new one is added; as with users,
								// exceptions in the update are swallowed and the cursor is always
								// closed.
								if (Alarms.isalarmexists(context
										.getContentResolver(), id)) {
									Cursor devCursor =null;
									try {
										devCursor = Alarms
												.getAlarmsaaCursor(
														context.getContentResolver(),
														id);
										Alarm alarm = new Alarm(devCursor, id,
												hours, minutes, hours2,
												minutes2, startebabled,
												stopenabled, use, week, onoff,
												marknum, id, mac);
										Alarms.setAlarm(context, alarm);
		

									} catch (Exception e) {
									} finally {
										if (devCursor != null) {
											devCursor.close();
										}
									}

								} else {
									Alarm alarm = new Alarm(id, hours, minutes,
											hours2, minutes2, startebabled,
											stopenabled, use, week, onoff,
											marknum, id, 0, mac);
									Alarms.addAlarm(context, alarm);
								}

							}

						}
						// Runs once after all eight records and only when index is non-zero,
						// passing the whole isauthorityuser array with null in empty slots.
						if (index != 0) {
							Alarms.updateisauthusers(context, context
									.getContentResolver(), isauthorityuser,
									mac);
						}
					}
					// Reloads both lists for the current mac; this runs for every 956-byte chunk,
					// whether or not the signature matched.
					userlist = Alarms.GetUser(context, context
							.getContentResolver(), mac);
					alarmlist = Alarms.GetAlarm(context, context
							.getContentResolver(), mac);
					System.out.println("alarmlist"+alarmlist);
				} else if (len == 996) {
					// Same signature test as the shorter layout; on a mismatch nothing is written,
					// but the lists below are still reloaded.
					if (tmpBuffer[42] == 0x03 && tmpBuffer[52] == 0x5c
							&& tmpBuffer[53] == 0x6c && tmpBuffer[54] == 0x5c
							&& tmpBuffer[55] == 0x6c) {
						String macPart1 = concat(Integer.toHexString(tmpBuffer[88] & 0xff));
						String macPart2 = concat(Integer.toHexString(tmpBuffer[89] & 0xff));
						String macPart3 = concat(Integer.toHexString(tmpBuffer[90] & 0xff));
						String macPart4 = concat(Integer.toHexString(tmpBuffer[91] & 0xff));
						String macPart5 = concat(Integer.toHexString(tmpBuffer[92] & 0xff));
						String macPart6 = concat(Integer.toHexString(tmpBuffer[93] & 0xff));
						if(macPart1.length()==1)
                        {
                    		macPart1="0"+macPart1;
                        }
						mac=macPart1 +":" + macPart2
								+ ":" + macPart3 + ":" + macPart4 + ":" + macPart5 + ":" + macPart6;
						// index and defalutauthority restart at 0 for each message, before record
						// 0 refills them.
						index = 0;
						defalutauthority = 0;

						Alarms.deleteallAlarm(context);
						Alarms.deleteallUser(context);
						int m = 140;// 表头的长度
						// Record i starts at i * 88 + 140: record 0 at 140, record 3 at 404,
						// record 7 at 756.
						for (int i = 0; i < 8; i++) {
							lasttime_near_run_time_num = 0;
							near_run_time_num = 0;
							new TDO();
							// For record 3 the first 8-byte field covers bytes 424 to 431 and its
							// MAC 424 to 429; its second field starts at 444.
							for (int j = 0; j < 8; j++) {
								lasttime_near_run_time[j] = tmpBuffer[i * 88
										+ m + 20 + j];
							}
							lasttime_near_run_time_num = TDO
									.byteToLong(lasttime_near_run_time);
							for (int j = 0; j < 4; j++) {
								mask1[j] = tmpBuffer[i * 88 + m + 12 + j];
							}
							mask1_num = TDO.little_bytesToInt(mask1);
							for (int j = 0; j < 8; j++) {
								near_run_time[j] = tmpBuffer[i * 88 + m + 40
										+ j];
							}
							near_run_time_num = TDO
									.byteToLong(near_run_time);
							for (int j = 0; j < 4; j++) {
								mask2[j] = tmpBuffer[i * 88 + m + 48 + j];
							}
							mask2_num = TDO.little_bytesToInt(mask2);
							// As in the shorter layout, only record 0 sets the message-wide index
							// and default authority.
							if (i == 0) {
								index = lasttime_near_run_time_num;
								defalutauthority = mask1_num;
							}
							// With index zero, records 0 to 3 contribute no users, though their
							// alarm part below is still decoded.
							if (index == 0) {

								if (i >= 4) {
									if (lasttime_near_run_time_num != 0) {
										String userPart1 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 20] & 0xff));
										String userPart2 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 21] & 0xff));
										String userPart3 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 22] & 0xff));
										String userPart4 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 23] & 0xff));
										String userPart5 = concat(Integer.toHexString(tmpBuffer[i * 88 + m + 24] & 0xff));
										String userPart6 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 25] & 0xff));
										 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
										String userMac = userPart1 + ":" + userPart2 + ":" + userPart3
												+ ":" + userPart4 + ":" + userPart5 + ":"
												+ userPart6;
										// macnum slot (i - 4) * 2: record 5 goes to slot 2 and its
										// second MAC to slot 3.
										macnum[(i - 4) * 2] = userMac;
										int phoneRingId = 255;
										int authority = 1;
										int meshId = 65534;
										int deviceId = 0;
										int userType = 0;
										// mask1_num above 30 clears authority; 30 itself keeps 1.
										if (mask1_num > 30) {
											authority = 0;
										}
										// Update when this user is already stored for this device,
										// add otherwise; an update failure is ignored and the loop
										// moves on.
										if (Alarms.isuserexists3(context
												.getContentResolver(), userMac,
												mac)) {
											Cursor mCursor = null;
											try {
									mCursor = Alarms.getUserCursor(context.getContentResolver(),
											userMac,mac);
							UserList UserList2 = new UserList(
									mCursor, phoneRingId,
									authority, deviceId, meshId,
									userType, 10);// 更新查询出来的数据
							Alarms.setUser2(context, UserList2);
			
											} catch (Exception e) {

											} finally {
												if (mCursor != null) {
													mCursor.close();
												}
											}

										} else {

											String phoneName2 = "PhoneName";
											UserList Userlist = new UserList(
													 userMac, phoneName2,
													meshId, authority, deviceId,
													userType, mac, 65534);
											Alarms.addUser(context, Userlist);
										}

									}
									// Second MAC of records 4 to 7 from bytes +40 to +45, written
									// with phoneRingId 65534 rather than 255.
									if (near_run_time_num != 0) {
										String userPart1 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 40] & 0xff));
										String userPart2 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 41] & 0xff));
										String userPart3 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 42] & 0xff));
										String userPart4 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 43] & 0xff));
										String userPart5 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 44] & 0xff));
										String userPart6 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 45] & 0xff));
										 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
										String userMac = userPart1 + ":" + userPart2 + ":" + userPart3
												+ ":" + userPart4 + ":" + userPart5 + ":"
												+ userPart6;
										macnum[(i - 4) * 2 + 1] = userMac;
										int meshId = 65534;
										int authority = 1;
										int deviceId = 0;
										int userType = 0;
										int phoneRingId = 65534;

										if (mask2_num > 30) {
											authority = 0;
										}
										if (Alarms.isuserexists3(context
												.getContentResolver(), userMac,
												mac)) {

											Cursor mCursor = null;
											try {
									mCursor = Alarms.getUserCursor(context.getContentResolver(),
											userMac,mac);
							UserList UserList2 = new UserList(
									mCursor, phoneRingId,
									authority, deviceId, meshId,
									userType, 10);// 更新查询出来的数据
							Alarms.setUser2(context, UserList2);
			
											} catch (Exception e) {

											} finally {
												if (mCursor != null) {
													mCursor.close();
												}
											}

										} else {

											String phoneName2 = "PhoneName";
											UserList Userlist = new UserList(
													 userMac, phoneName2,
													meshId, authority, deviceId,
													userType, mac, 65534);
											Alarms.addUser(context, Userlist);
										}
									}

								}
							} else {
								// Non-zero index: records 0 to 3 fill isauthorityuser and records
								// 4 to 7 fill macnum.
								if (i < 4) {
									if (lasttime_near_run_time_num != 0) {
										// Record 0's first MAC gets the fixed values 256, 0, 1
										// plus its own mask1_num, as in the shorter layout.
										if (i == 0) {
											String userPart1 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 20] & 0xff));
											String userPart2 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 21] & 0xff));
											String userPart3 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 22] & 0xff));
											String userPart4 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 23] & 0xff));
											String userPart5 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 24] & 0xff));
											String userPart6 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 25] & 0xff));
											 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
											String userMac = userPart1 + ":" + userPart2
													+ ":" + userPart3 + ":" + userPart4 + ":"
													+ userPart5 + ":" + userPart6;
											// Slot 0 for record 0; records 1 to 3 use slots 2, 4
											// and 6 for their first MAC.
											isauthorityuser[i * 2] = userMac;
											if (Alarms.isuserexists3(context
													.getContentResolver(),
													userMac,mac)) {
												Cursor mCursor = null;
												try {
													mCursor = Alarms.getUserCursor(
															context.getContentResolver(),
															userMac,mac);
									UserList UserList2 = new UserList(mCursor,
											256, 0, 1, mask1_num, 10);// 更新查询出来的数据
									Alarms.setUser2(context, UserList2);
	
												} catch (Exception e) {

												} finally {
													if (mCursor != null) {
														mCursor.close();
													}
												}

											} else {

												String phoneName2 = "PhoneName";
												UserList Userlist = new UserList(
														 userMac,
														phoneName2, 256, 0, 1, 1,
														mac, mask1_num);
												Alarms.addUser(context, Userlist);
											}

										} else {
											// Records 1 to 3: each first MAC stores its own
											// mask1_num with record 0's defalutauthority.
											String userPart1 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 20] & 0xff));
											String userPart2 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 21] & 0xff));
											String userPart3 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 22] & 0xff));
											String userPart4 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 23] & 0xff));
											String userPart5 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 24] & 0xff));
											String userPart6 = concat(Integer.toHexString(tmpBuffer[i
													* 88 + m + 25] & 0xff));
											 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
											String userMac = userPart1 + ":" + userPart2
													+ ":" + userPart3 + ":" + userPart4 + ":"
													+ userPart5 + ":" + userPart6;
											isauthorityuser[i * 2] = userMac;
											if (Alarms.isuserexists3(context
													.getContentResolver(),
													userMac,mac)) {
												Cursor mCursor = null;
												try {
													mCursor = Alarms.getUserCursor(
															context.getContentResolver(),
															userMac,mac);
									UserList UserList2 = new UserList(mCursor,
											mask1_num, 0, 1, defalutauthority,
											true);// 更新查询出来的数据
									Alarms.setUser2(context, UserList2);
								

												} catch (Exception e) {

												} finally {
													if (mCursor != null) {
														mCursor.close();
													}
												}
											} else {

												String phoneName2 = "PhoneName";
												UserList Userlist = new UserList(
														 userMac,
														phoneName2, mask1_num, 0,
														1, 0, mac,
														defalutauthority);
												Alarms.addUser(context, Userlist);
											}

										}
									}
									// Second MAC of records 0 to 3 goes to the odd slot i * 2 + 1,
									// so record 2 uses slot 5.
									if (near_run_time_num != 0) {
										String userPart1 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 40] & 0xff));
										String userPart2 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 41] & 0xff));
										String userPart3 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 42] & 0xff));
										String userPart4 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 43] & 0xff));
										String userPart5 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 44] & 0xff));
										String userPart6 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 45] & 0xff));
										 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
										String userMac = userPart1 + ":" + userPart2 + ":"
												+ userPart3 + ":" + userPart4 + ":" + userPart5
												+ ":" + userPart6;
										isauthorityuser[i * 2 + 1] = userMac;
										if (Alarms.isuserexists3(context
												.getContentResolver(), userMac,
												mac)) {
											Cursor mCursor = null;
											try {

									mCursor = Alarms.getUserCursor(context.getContentResolver(),
											userMac,mac);
									UserList UserList2 = new UserList(mCursor,
											mask2_num, 0, 1, defalutauthority, true);// 更新查询出来的数据
									Alarms.setUser2(context, UserList2);
								

											} catch (Exception e) {

											} finally {
												if (mCursor != null) {
													mCursor.close();
												}
												
											}
										} else {

											String phoneName2 = "PhoneName";
											UserList Userlist = new UserList(
													 userMac, phoneName2,
													mask2_num, 0, 1, 0, mac,
													defalutauthority);
											Alarms.addUser(context, Userlist);
										}

									}
								} else {
									// Records 4 to 7 with non-zero index: mask1_num of 30 or more
									// sets authority to 0.
									if (lasttime_near_run_time_num != 0) {
										String userPart1 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 20] & 0xff));
										String userPart2 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 21] & 0xff));
										String userPart3 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 22] & 0xff));
										String userPart4 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 23] & 0xff));
										String userPart5 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 24] & 0xff));
										String userPart6 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 25] & 0xff));
										 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
										String userMac = userPart1 + ":" + userPart2 + ":"
												+ userPart3 + ":" + userPart4 + ":" + userPart5
												+ ":" + userPart6;
										macnum[(i - 4) * 2] = userMac;
										int authority = 1;
										if (mask1_num >= 30) {
											authority = 0;
										}
										if (Alarms.isuserexists3(context
												.getContentResolver(), userMac,
												mac)) {
											Cursor mCursor = null;
											try {
									mCursor = Alarms.getUserCursor(context.getContentResolver(),
											userMac,mac);
									UserList UserList2 = new UserList(mCursor,
											authority, defalutauthority, true);// 更新查询出来的数据
									Alarms.setUser2(context, UserList2);
								

											} catch (Exception e) {

											} finally {
												if (mCursor != null) {
													mCursor.close();
												}
												
											}
										} else {

											String phoneName2 = "PhoneName";
											UserList Userlist = new UserList(
													 userMac, phoneName2,
													defalutauthority, authority,
													0, 0, mac, defalutauthority);
											Alarms.addUser(context, Userlist);
										}
									}
									if (near_run_time_num != 0) {
										String userPart1 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 40] & 0xff));
										String userPart2 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 41] & 0xff));
										String userPart3 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 42] & 0xff));
										String userPart4 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 43] & 0xff));
										String userPart5 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 44] & 0xff));
										String userPart6 = concat(Integer.toHexString(tmpBuffer[i * 88
												+ m + 45] & 0xff));
										 if(userPart1.length()==1)
		                                    {
		                                		userPart1="0"+userPart1;
		                                    }
										String userMac = userPart1 + ":" + userPart2 + ":"
												+ userPart3 + ":" + userPart4 + ":" + userPart5
												+ ":" + userPart6;
										macnum[(i - 4) * 2 + 1] = userMac;
										int authority = 1;

										// The second MAC uses a strict test on mask2_num, so only
										// values above 30 clear authority.
										if (mask2_num > 30) {
											authority = 0;
										}
										if (Alarms.isuserexists3(context
												.getContentResolver(), userMac,
												mac)) {
											Cursor mCursor = null;
											try {
									mCursor = Alarms.getUserCursor(context.getContentResolver(),
											userMac,mac);
									UserList UserList2 = new UserList(mCursor,
											authority, defalutauthority, true);// 更新查询出来的数据
									Alarms.setUser2(context, UserList2);
								

											} catch (Exception e) {

											} finally {
												if (mCursor != null) {
													mCursor.close();
												}

											}
										} else {

											String phoneName2 = "PhoneName";
											UserList Userlist = new UserList(
													 userMac, phoneName2,
													defalutauthority, authority,
													0, 0, mac, defalutauthority);
											Alarms.addUser(context, Userlist);
										}

									}

								}
							}
							// Alarm decoding matches the shorter layout with m = 140; a zero count
							// skips the alarm for this record.
							for (int j = 0; j < 4; j++) {
								count[j] = tmpBuffer[i * 88 + m + 4 + j];
							}
							countnum = TDO.little_bytesToInt(count);
							if (countnum != 0) {

								use = tmpBuffer[i * 88 + m];
								// A week byte of 0xFF reads as -1 and is stored as 0.
								week = tmpBuffer[i * 88 + m + 1];
								if (week == -1) {
									week = 0;
								}

								onoff = tmpBuffer[i * 88 + m + 2];
								id = i;

								for (int j = 0; j < 4; j++) {
									interval[j] = tmpBuffer[i * 88 + m + 8 + j];
								}
								intervalnum = TDO.little_bytesToInt(count);
								for (int j = 0; j < 4; j++) {
									lasttime[j] = tmpBuffer[i * 88 + m + 16 + j];
								}
								// Duration milliseconds to whole seconds: 90000000 gives 90000 s,
								// which formatTime returns as [25, 0] and the wrap below turns
								// into a one-hour offset.
								lasttimenum = TDO.little_bytesToInt(lasttime);
								lasttimenum = lasttimenum / TIME_MILLISECONDS;
								for (int j = 0; j < 8; j++) {
									lasttime_near_run_time[j] = tmpBuffer[i * 88
											+ m + 20 + j];
								}
								lasttime_near_run_time_num = TDO
										.byteToLong(lasttime_near_run_time);
								for (int j = 0; j < 8; j++) {
									begin[j] = tmpBuffer[i * 88 + m + 32 + j];
								}
								beginnum = TDO.byteToLong(begin);
								// fun_num, which drives settimeflag, is read from record 0 only.
								if (i == 0) {
									for (int j = 0; j < 4; j++) {
										fun[j] = tmpBuffer[i * 88 + m + 48 + j];

									}
									fun_num = TDO.little_bytesToInt(fun);

								}
								int y = 0;

								// Zero bytes inside the 32-byte label are skipped rather than
								// ending it; y is the count of non-zero bytes.
								for (int j = 0; j < 32; j++) {

									if (tmpBuffer[i * 88 + m + 56 + j] != 0) {
										mark[j] = tmpBuffer[i * 88 + m + 56 + j];
										y++;
									}
								}
								byte[] mark1 = new byte[y];
								System.arraycopy(mark, 0, mark1, 0, y);
								marknum = new String(mark1, "utf-8");
								System.out.println("******"+marknum);
								// Same start and end assignment as the shorter layout: onoff == 1
								// means begin is the start.
								if (onoff == 1) {
									if (lasttimenum > 0) {
										startebabled = true;
										stopenabled = true;
										hours = Integer
												.parseInt(getHour(beginnum));
										sec = Integer
												.parseInt(getSec(beginnum));

										// Seconds above 30 round the minute up, so 07:59:31 gives
										// minute 60, which the wrap below turns into 08:00.
										if (sec == 0) {
											minutes = Integer
													.parseInt(getTime(beginnum));
										} else if (sec <= 30 && sec > 0) {
											minutes = Integer
													.parseInt(getTime(beginnum));
										} else {
											minutes = Integer
													.parseInt(getTime(beginnum)) + 1;

										}

										// formatTime's result is added without wrapping;
										// normalisation happens once after all four cases.
										hhmm = formatTime(lasttimenum);

										hours2 = (int) (hours + hhmm[0]);
										minutes2 = (int) (minutes + hhmm[1]);

									} else {
										startebabled = true;
										stopenabled = false;
										hours = Integer
												.parseInt(getHour(beginnum));
										sec = Integer
												.parseInt(getSec(beginnum));

										if (sec == 0) {
											minutes = Integer
													.parseInt(getTime(beginnum));
										} else if (sec <= 30 && sec > 0) {
											minutes = Integer
													.parseInt(getTime(beginnum));
										} else {
											minutes = Integer
													.parseInt(getTime(beginnum)) + 1;

										}
										hours2 = Integer
												.parseInt(getHour(beginnum));
										minutes2 = minutes + 5;

									}
								} else {
									if (lasttimenum > 0) {
										startebabled = true;
										stopenabled = true;
										hours2 = Integer
												.parseInt(getHour(beginnum));
										sec = Integer
												.parseInt(getSec(beginnum));

										if (sec == 0) {
											minutes2 = Integer
													.parseInt(getTime(beginnum));
										} else if (sec <= 30 && sec > 0) {
											minutes2 = Integer
													.parseInt(getTime(beginnum));
										} else {
											minutes2 = Integer
													.parseInt(getTime(beginnum)) + 1;

										}

										hhmm = formatTime(lasttimenum);

										hours = (int) (hours2 + hhmm[0]);
										minutes = (int) (minutes2 + hhmm[1]);
									} else {

										startebabled = false;
										stopenabled = true;
										hours2 = Integer
												.parseInt(getHour(beginnum));
										sec = Integer
												.parseInt(getSec(beginnum));

										if (sec == 0) {
											minutes2 = Integer
													.parseInt(getTime(beginnum));
										} else if (sec <= 30 && sec > 0) {
											minutes2 = Integer
													.parseInt(getTime(beginnum));
										} else {
											minutes2 = Integer
													.parseInt(getTime(beginnum)) + 1;
										}
										hours = Integer
												.parseInt(getHour(beginnum));
										minutes = minutes2 + 5;
									}
								}
								// Normalises start then end: minutes over 59 carry into the hour
								// and hours wrap at 24, so 23:65 becomes 00:05.
								hours = (hours + minutes / TIME_NUMBERS) % TIME_HOURSES;
								minutes = minutes % TIME_NUMBERS;
								hours2 = (hours2 + minutes2 / TIME_NUMBERS) % TIME_HOURSES;
								minutes2 = minutes2 % TIME_NUMBERS;
								// The alarm id equals the record index, so one message updates or
								// adds at most eight alarms, ids 0 to 7.
								if (Alarms.isalarmexists(context
										.getContentResolver(), id)) {
									Cursor devCursor = null;
									try {
										devCursor = Alarms
												.getAlarmsaaCursor(
														context.getContentResolver(),
														id);
										Alarm alarm = new Alarm(devCursor, id,
												hours, minutes, hours2,
												minutes2, startebabled,
												stopenabled, use, week, onoff,
												marknum, id, mac);
										Alarms.setAlarm(context, alarm);
										

									} catch (Exception e) {
									} finally {
										if (devCursor != null) {
											devCursor.close();
										}
									}

								} else {
									Alarm alarm = new Alarm(id, hours, minutes,
											hours2, minutes2, startebabled,
											stopenabled, use, week, onoff,
											marknum, id, 0, mac);
									Alarms.addAlarm(context, alarm);
								}

							}

						}

						// Authorized users are pushed only when record 0's first 8-byte field was
						// non-zero.
						if (index != 0) {
							Alarms.updateisauthusers(context, context
									.getContentResolver(), isauthorityuser,
									mac);
						}

					}

					// Lists reload for each 996-byte chunk, using mac as it stands after this
					// chunk.
					userlist = Alarms.GetUser(context, context
							.getContentResolver(), mac);

					
					alarmlist = Alarms.GetAlarm(context, context
							.getContentResolver(), mac);
				}
				// settimeflag is raised only when fun_num is non-zero and below 922752000;
				// negative values also pass, since only zero and the upper bound are checked.
				if (fun_num < 922752000 && fun_num != 0) {

					settimeflag = true;
				}

				// Every chunk reaches the listener, decoded or not, with its raw bytes, the flag,
				// and the user and alarm lists last loaded.
				callback.tcp_receive(tmpBuffer, settimeflag, userlist, alarmlist);

				// Both are cleared after the callback so the next chunk starts with no buffer and
				// the flag down.
				tmpBuffer = null;
				settimeflag = false;

			}

		}
	}

}
