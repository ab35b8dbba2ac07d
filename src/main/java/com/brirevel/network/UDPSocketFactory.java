/*
 * Listens for UDP datagrams on a fixed local port and turns packets that match a fixed header into
 * device records. receive() blocks for one datagram and ignores it if it came from this phone's
 * own Wi-Fi address or if no callback is set. Otherwise it formats a device MAC from bytes 48–53
 * and works out a result string and flag strings. It then adds or updates the device through
 * Alarms and passes the values to UDPSocketCallback. send() needs setSendAddress to have been
 * called first, and close() releases the cursor and the socket.
 */
package com.brirevel.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class UDPSocketFactory {
	private DatagramPacket receivePacket;
	private DatagramPacket sendPacket;
	private DatagramSocket mSocket;
	private Cursor mCursor;
	/**
	 * Sizes the receive buffer and also limits sends: send() rejects payloads of 1024 bytes or
	 * more, so 1023 is the largest accepted.
	 */
	private int dataLength = 1024;
	private byte[] receiveData = new byte[dataLength];
	private byte[] temp = null;
	private Alarms alarms = new Alarms();
	private boolean newdevice = false;
	private UDPSocketCallback callback;
	private SocketAddress sendAddress;
	Context context;

	public UDPSocketFactory(Context c) throws SocketException {
		// The same packet and buffer are reused by every receive(); the received length is copied
		// out into temp per packet.
		receivePacket = new DatagramPacket(receiveData, receiveData.length);
		// Fixed port with broadcast enabled; construction throws SocketException if the port
		// cannot be bound.
		mSocket = new DatagramSocket(9957);
		mSocket.setBroadcast(true);// 允许发送广播
		context = c;
	}

	public void setUDPSocketCallback(UDPSocketCallback callback) {
		this.callback = callback;
	}

	/**
	 * Pads a one-character hex string to two, e.g. "a" becomes "0a" while "ff" is unchanged, so
	 * every MAC octet has two digits.
	 */
	public String concat(String Str) {
		if (Str.length() == 1) {
			Str = "0" + Str;
		}
		return Str;
	}

	public void receive() throws IOException {
		mSocket.receive(receivePacket);
		TDO tdo = new TDO();
		WIFIAdmin wifiAdmin = new WIFIAdmin(context);
		wifiAdmin.Init();
		int ipValue = wifiAdmin.GetIPAddress();
		String ipaddress = wifiAdmin.intToIp(ipValue);
		String receive_ip = String.valueOf(receivePacket.getAddress());
		String ip = receive_ip.substring(1);
		if (callback != null) {
			temp = new byte[receivePacket.getLength()];
			System.arraycopy(receivePacket.getData(), 0, temp, 0,
					receivePacket.getLength());
			if (ipaddress.equals(ip)) {// 去除本设备的反馈
			} else {
				// Packets of 56 bytes or fewer are ignored, which also keeps temp[56] in range
				// below.
				if (temp.length > 56) {
					// First form: byte 1 is 1, byte 2 is 9, bit 0 of byte 3 is clear, and bytes
					// 12–15 hold a fixed pattern.
					if ((temp[2] == 9) && (temp[1] == 1)
							&& ((temp[3] & (byte) 0x01) == 0)
							&& (temp[12] == 92) && (temp[13] == 108)
							&& (temp[14] == 92) && (temp[15] == 108)) {// 获取设备mac
						String mac = null;
						// Bytes 48–53 become lower-case two-digit hex octets; e.g. 0x0A gives
						// "0a".
						String b1 = concat(Integer.toHexString(temp[48] & 0xff));
						String b2 = concat(Integer.toHexString(temp[49] & 0xff));
						String b3 = concat(Integer.toHexString(temp[50] & 0xff));
						String b4 = concat(Integer.toHexString(temp[51] & 0xff));
						String b5 = concat(Integer.toHexString(temp[52] & 0xff));
						String b6 = concat(Integer.toHexString(temp[53] & 0xff));
						if (b1.length() == 1)
							b1 = "0" + b1;
						String on = "0";
						String on1 = "0";
						// on is "1" only for a packet of exactly 60 bytes.
						if (temp.length == 60) {
							on = "1";
						}
						// (x | 1) == x holds when bit 0 is set, so here a set bit gives on1 "0";
						// the second form maps it the other way.
						if ((temp[56] | (byte) 0x01) == temp[56]) {
							on1 = "0";
						} else {
							on1 = "1";
						}
						int location = 60;
						String marknum = "0";
						String marknum1 = "0";
						// Up to 32 bytes from offset 60 are decoded as UTF-8 and split on spaces.
						// "A1 B234" gives marknum "B23" and marknum1 "A". If the last token is
						// shorter than three characters, substring throws and marknum keeps the
						// whole decoded text.
						if (temp.length > 60) {
							byte[] mark1 = new byte[32];
							for (int j = 0; j < 32 && j + location < temp.length; j++) {
								mark1[j] = temp[j + location];
							}

							try {
								marknum = new String(mark1, "utf-8");
								String[] marknum2 = marknum.split(" ");
								marknum = marknum2[marknum2.length - 1].substring(
										0, 3);
								marknum1 = marknum2[0].substring(0, 1);
							} catch (Exception e) {
							}
							System.out.println("******" + marknum1);
						}
						mac = b1 + ":" + b2 + ":" + b3 + ":" + b4 + ":" + b5
								+ ":" + b6;
						String result = null;
						// With bit 1 of byte 3 set, bytes 16–21 must match the stored login MAC
						// for result "ok"; otherwise the result is "macerror".
						if ((temp[3] & (byte) 0x02) == (byte) 0x02) {// mac绑定
							String b11 = concat(Integer.toHexString(temp[16] & 0xff));
							String b22 = concat(Integer.toHexString(temp[17] & 0xff));
							String b33 = concat(Integer.toHexString(temp[18] & 0xff));
							String b44 = concat(Integer.toHexString(temp[19] & 0xff));
							String b55 = concat(Integer.toHexString(temp[20] & 0xff));
							String b66 = concat(Integer.toHexString(temp[21] & 0xff));
							if (b11.length() == 1) {
								b11 = "0" + b11;
							}
							String phoneMac = b11 + ":" + b22 + ":" + b33 + ":"
									+ b44 + ":" + b55 + ":" + b66;
							SharedPreferences shp = context
									.getSharedPreferences("loginSp", 0);
							String loginmac = shp.getString("mac", "1");
							// A missing preference (default "1") or an all-zero MAC falls back to
							// this phone's own MAC.
							if ("00:00:00:00:00:00".equals(loginmac)
									|| loginmac == null
									|| "1".equals(loginmac)) {
								loginmac = GetLocalMac
										.getLocalMacAddressFromIp(context);
							}
							if (phoneMac.equals(loginmac)) {
								result = "ok";
							} else {
								result = "macerror";
							}

						} else {
							result = "ok";
						}
						mac = mac + "/" + ip + "/" + result + "/" + on1;
						String phoneMac1 = b1 + ":" + b2 + ":" + b3 + ":" + b4
								+ ":" + b5 + ":" + b6;
						byte[] by = new byte[2];
						for (int i = 0; i < 2; i++) {
							by[i] = temp[i + 6];
						}
						// The device type comes from bytes 6–7 through TDO.BytesToShort.
						short type = tdo.BytesToShort(by);
						// Unknown devices are stored only when type is 0, but newdevice is set for
						// any type and reset after the callback.
						if (!alarms.isexists(context.getContentResolver(),
								phoneMac1)) {
							if (temp.length == 60) {
								on = "1";
							} else {
								on = "0";
							}
							if (type == 0) {
								DeviceList deviceList = new DeviceList(
										phoneMac1, ip, result, type, 0, 0, 0,
										on, "0");
								Alarms.addDevice(context, deviceList);
							}

							newdevice = true;
						}
						callback.udp_receive(phoneMac1, mac, newdevice, type,
								marknum, marknum1);
						newdevice = false;
						temp = null;
					} else if ((temp[2] == 9)
							&& ((temp[1] == 2) || (temp[1] == 3))
							&& ((temp[3] & (byte) 0x01) == 0)
							&& (temp[12] == 92) && (temp[13] == 108)
							&& (temp[14] == 92) && (temp[15] == 108)) {
						String mac = null;
						String b1 = concat(Integer.toHexString(temp[48] & 0xff));
						String b2 = concat(Integer.toHexString(temp[49] & 0xff));
						String b3 = concat(Integer.toHexString(temp[50] & 0xff));
						String b4 = concat(Integer.toHexString(temp[51] & 0xff));
						String b5 = concat(Integer.toHexString(temp[52] & 0xff));
						String b6 = concat(Integer.toHexString(temp[53] & 0xff));
						if (b1.length() == 1)
							b1 = "0" + b1;
						int location = 56;
						String on = "0";
						String on1 = "0";
						String result = null;
						// When byte 1 is 3, bytes 56–59 are read as an int through
						// TDO.little_bytesToInt and mapped to an error string; any other value
						// gives "ok".
						if (temp[1] == 3) {
							byte[] by = new byte[4];
							for (int i = 0; i < 4; i++) {
								by[i] = temp[i + location];
							}
							int result1 = TDO.little_bytesToInt(by);
							if (result1 == -10000) {
								result = "passerror";
							} else if (result1 == -10001) {
								result = "macerror";
							} else if (result1 == -10004) {
								result = "authorityerror";
							} else {
								result = "ok";
							}
						} else if (temp[1] == 2) {
							result = "ok";
						}
						if (temp.length == 60) {
							on = "1";
						}
						if ((temp[56] | (byte) 0x01) == temp[56]) {
							on1 = "1";
						} else {
							on1 = "0";
						}
						location = 60;
						String marknum = "0";
						String marknum1 = "0";
						if (temp.length > 60) {
							// marknum1 stays "-1" when the last token is too short, because the
							// exception skips its assignment.
							marknum1 = "-1";
							byte[] mark1 = new byte[32];
							for (int j = 0; j < 32 && j + location < temp.length; j++) {
								mark1[j] = temp[j + location];
							}

							try {
								marknum = new String(mark1, "utf-8");
								String[] marknum2 = marknum.split(" ");

								marknum = marknum2[marknum2.length - 1]
										.substring(0, 3);
								marknum1 = marknum2[0].substring(0, 1);
							} catch (Exception e) {
							}
						}

						mac = b1 + ":" + b2 + ":" + b3 + ":" + b4 + ":" + b5
								+ ":" + b6;
						mac = mac + "/" + ip + "/" + result + "/" + on1;
						String phoneMac1 = b1 + ":" + b2 + ":" + b3 + ":" + b4
								+ ":" + b5 + ":" + b6;
						byte[] by = new byte[2];
						for (int i = 0; i < 2; i++) {
							by[i] = temp[i + 6];
						}
						short type = tdo.BytesToShort(by);
						// A known device is updated from its stored row. Longer packets also pass
						// bytes 24–26, whose hex digits are parsed as decimal, e.g. 0x12 gives 12.
						// A byte such as 0x1A makes parseInt throw, and the catch skips the
						// update.
						if (alarms.isexists(context.getContentResolver(),
								phoneMac1)) {
							Cursor mCursor = null;
							try {
								mCursor = Alarms.getDevicesaaCursor(
										context.getContentResolver(), phoneMac1);
								if (temp.length == 60) {
									if (type == 0) {
										DeviceList devicelist = new DeviceList(
												mCursor, ip, result, type, on);
										Alarms.setDevice2(context, devicelist);
									}

								} else {
									if (type == 0) {
										int s4 = Integer
												.parseInt(concat(Integer
														.toHexString(temp[26] & 0xff)));
										int s3 = Integer
												.parseInt(concat(Integer
														.toHexString(temp[25] & 0xff)));
										int s2 = Integer
												.parseInt(concat(Integer
														.toHexString(temp[24] & 0xff)));
										DeviceList devicelist = new DeviceList(
												mCursor, ip, result, type, s4,
												s3, s2, on, on1);
										Alarms.setDevice2(context, devicelist);

									}

								}
							} catch (Exception e) {
							} finally {
								// The cursor is closed in finally, so it is released even when the
								// update throws.
								if (mCursor != null) {
									mCursor.close();
								}
							}
						} else {
							if (temp.length == 60) {
								on = "1";
							} else {
								on = "0";
							}
							if (type == 0) {
								DeviceList devicelist = new DeviceList(
										phoneMac1, ip, result, type, 0, 0, 0,
										on, "0");
								Alarms.addDevice(context, devicelist);
							}

							newdevice = true;
						}
						callback.udp_receive(phoneMac1, mac, newdevice, type,
								marknum, marknum1);
						newdevice = false;
						temp = null;
					}
				}
			}
		}
	}

	public void setSendAddress(String host, int port) {
		sendAddress = new InetSocketAddress(host, port);
	}

	public void send(byte[] data) throws IOException {
		if (data.length >= dataLength) {
			throw new IOException("发送数据包大于限定长度");
		}
		// sendAddress comes from setSendAddress and is not checked here, so that call must come
		// first.
		sendPacket = new DatagramPacket(data, data.length, sendAddress);
		mSocket.send(sendPacket);
	}

	public void close() {
		// mCursor is not assigned in this code; receive() uses its own local cursor, which it
		// closes itself.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		if (mSocket != null) {
			if (mSocket.isConnected()) {
				mSocket.disconnect();
			}
			if (!mSocket.isClosed()) {
				mSocket.close();
			}
		}
		// After close() the field is null, so later receive() or send() calls cannot use this
		// instance.
		mSocket = null;
	}
}
