/*
 * Keeps process-wide device discovery state. It has three parts: a UDP broadcast sender, a
 * listener that turns device replies into list entries, and a heartbeat loop that drops devices
 * that stop answering. sendBroadcast opens the shared socket on port 11111 and then sends forever,
 * and receiveBroadcast reads replies from that same socket, so sendBroadcast must create it first
 * and each loop needs its own thread. Entries in mChannels have the form mac/ip/err/onoff.
 * receiveBroadcast and heartbeatconnect change the list while holding its lock. Each heartbeat
 * round pairs SendMsg, which opens ssocket on port 7777 and sends, with GetMsg, which waits for a
 * reply on that socket and closes it.
 */
package com.brirevel.network;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SwitchApplication extends Application {
	public ComponentName mRunningService = null;
	private final static String TAG = "Switch.Application";
	public static String PACKAGE_NAME;

	// 服务器端连接
	private DatagramSocket socket;
	private DatagramSocket ssocket;
	private Socket tcpsocket;
	private String ipaddress;
	private Intent intent;
	/**
	 * Miss counters for the heartbeat, indexed by each entry's position in mChannels, with 100
	 * slots.
	 */
	private int[] errornum = new int[100];
	/**
	 * Set by GetMsg: true when the last wait for entry i received a reply.
	 */
	private boolean[] controlFlag = new boolean[100];
	/**
	 * Becomes true after the first heartbeat reply; until then GetMsg waits 100 s instead of 3 s.
	 */
	private boolean passFlag;
	private boolean sendflag = true;
	private boolean receiveflag = true;
	public String public_ip;
	// 储存广播回应的清单
	public List<String> mChannels = new ArrayList<String>();
	public List<String> mIp = new ArrayList<String>();

	@Override
	public void onCreate() {
		PACKAGE_NAME = getApplicationContext().getPackageName();
	}

	public void checkin() {
		if (mRunningService == null) {
			Log.i(TAG, "checkin():  Starting the SwitchService");
		}
	}

	/**
	 * 发送广播
	 * 
	 * @throws UnknownHostException 
	 * @throws SocketException 
	 * */
	public void sendBroadcast() throws SocketException, UnknownHostException {
		TDO tdo = new TDO();
		int len = 56;
		WIFIAdmin mswifi = new WIFIAdmin(this);
		byte[] macbyte = tdo.getMacBytes(mswifi.GetMacAddress());
		// The header declares a length of 56 and carries this phone's MAC as bytes.
		byte[] head = tdo.headdata((byte) 1, (byte) 1, (byte) 9, (byte) 1, len,
				1, "", macbyte);
			// The socket is kept in a field because receiveBroadcast listens on it. Binding fixed
			// port 11111 makes a second call fail with a SocketException while this socket is
			// open.
			socket = new DatagramSocket(11111);
		socket.setBroadcast(true);
		DatagramPacket packet = new DatagramPacket(head, head.length,
				InetAddress.getByName(System.getProperty("discovery.host", "255.255.255.255")), 9957);
			// Never returns: sends one packet per second, and send errors are only printed.
			while(true){
				try {
					Thread.sleep(1000);
					socket.send(packet);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * 接收广播
	 * @throws IOException 
	 **/
	public synchronized void receiveBroadcast() throws IOException {
		byte[] data = new byte[1024];
		DatagramPacket packet = new DatagramPacket(data, data.length);
		WIFIAdmin mswifi = new WIFIAdmin(this);
		mswifi.Init();
		int a = mswifi.GetIPAddress();
		// This phone's own address, used to skip packets it sent itself.
		String ipaddress = mswifi.intToIp(a);
			while (true) {
				socket.receive(packet);
				
				new String(packet.getData(), 0, packet.getLength());
				String receive_ip = String.valueOf(packet.getAddress());
				// Drops the leading '/' that InetAddress.toString puts before the literal address
				// when no host name is set.
				String ip = receive_ip.substring(1);
				// Accepts only packets from another host whose byte 2 is 9 and whose bytes 12 to
				// 15 match fixed values; all other packets are ignored.
				if ((!ipaddress.equals(ip)) && data[2 ] == 9&& data[12] ==92 && data[13] == 108 && data[14] == 92 && data[15]== 108) {
					// Bytes 48 to 53 become the device MAC as hex pairs. The & 0xff turns a
					// negative byte such as -1 into 255, which prints as "ff".
					String byToStr1 = concat(Integer.toHexString(data[48]&0xff));
					String byToStr2 = concat(Integer.toHexString(data[49]&0xff));
					String byToStr3 = concat(Integer.toHexString(data[50]&0xff));
					String byToStr4 = concat(Integer.toHexString(data[51]&0xff));
					String byToStr5 = concat(Integer.toHexString(data[52]&0xff));
					String byToStr6 = concat(Integer.toHexString(data[53]&0xff));
					if (byToStr1.length() == 1) {
						byToStr1 = "0" + byToStr1;
					}
					String err = null;
					byte[] c = new byte[4];
					// Byte 1 selects the status. A value of 3 reads a little-endian int from bytes
					// 56 to 59 and maps -10000 and -10001 to error names, leaving err null for any
					// other value. A value of 2 means ok. Any other value leaves err null, which
					// shows as "null" in the entry.
					if (data[1] ==3) {
						for (int i = 0; i < 4; i++) {
							c[i] = data[56 + i];
						}
						TDO e = new TDO();
						int ff = e.little_bytesToInt(c);
						if (ff == (-10000)) {
							err = "passerror";
						} else if (ff == (-10001)) {
							err = "macerror";
						}
					} else if (data[1] == 2 ) {
						err = "ok";
					}
					String on_off_size;
					// True only when the lowest bit of byte 56 is set: 0x03 gives "1" and 0x02
					// gives "0".
					if ((data[56] | 1) == data[56]) {
						on_off_size = "1";
						Log.v("on_off_size", on_off_size);
					} else {
						on_off_size = "0";
						Log.v("on_off_size", on_off_size);
					}
					String devicemac = byToStr1 + ":" + byToStr2 + ":"
							+ byToStr3 + ":" + byToStr4 + ":" + byToStr5+ ":" + byToStr6;
					devicemac += "/" + ip + "/" + err + "/" + on_off_size;
					String devicemac1 = byToStr1 + ":" + byToStr2 + ":"
							+ byToStr3 + ":" + byToStr4 + ":" + byToStr5
							+ ":" + byToStr6;
					// Removing by MAC before adding keeps one entry per device, with the newest
					// ip, status and switch state.
					synchronized (mChannels) {
						removeFoundChannel(devicemac1);
						mChannels.add(devicemac);
					}
				}
			}
	}

	public String concat(String Str) {
		// Pads a single hex digit to two, for example "a" to "0a", so every MAC pair has the same
		// width.
		if (Str.length() == 1) {
			Str = "0" + Str;
		}
		return Str;
	}

	/**
	 * 心跳连接
	 * 
	 * @throws InterruptedException
	 **/
	public void heartbeatconnect() throws IOException, InterruptedException {
				while(true){
				// The whole pass holds the list lock, so receiveBroadcast cannot add entries while
				// devices are being probed.
				synchronized (mChannels) {
					int list = 0;
					String[] ipname = new String[100];
					for (int i = 0; i < mChannels.size(); i++) {
						//用／分割ＭＡＣ和　ＩＰ
						String[] spStr = mChannels.get(i).split("/");
						list += 1;
						ipname[i] = spStr[1];// 用ｉ作为标志符识别每个联接的ｉｐ地址
						int[] time = new int[100];
						// Up to three send-and-wait rounds per entry. A reply resets the miss
						// count, and three misses in a row remove the entry and wake threads
						// waiting on mChannels.
						while (time[i] < 3) {// 三个心跳包部返回就移出清单
							SendMsg(ipname[i]);
							GetMsg(i);
							if (controlFlag[i]) {
								errornum[i] = 0;
							} else {
								errornum[i]++;
							}
							if (errornum[i] >= 3) {
								if (mChannels.size() > 0) {

									mChannels.remove(i);// 移出联接清单
									mChannels.notifyAll();
									errornum[i] = 0;
								}
						}
						time[i]++;	
						}
					
				}
				}
			}
				}

	public void GetMsg(int i) {
		try {	
			byte[] data = new byte[256];
			DatagramPacket packet = new DatagramPacket(data, data.length);
			// A timeout raises SocketTimeoutException, which is an IOException, so a missing reply
			// lands in the last catch and marks the entry as missed.
			if (!passFlag) { // 第一次设置较长的超时时间
				ssocket.setSoTimeout(100000);
			} else {// 以后设置超时时间为三秒
				ssocket.setSoTimeout(3000);
			}
			ssocket.receive(packet);//此方法在接收到数据报之前会一直阻塞
			controlFlag[i] = true;
			passFlag = true;
			new String(packet.getData(), packet.getOffset(),
					packet.getLength());
			// Closing here and in every catch frees port 7777, so the next SendMsg can bind it
			// again.
			ssocket.close();
		} catch (SocketException e1) {
			ssocket.close();
			controlFlag[i] = false;
			e1.printStackTrace();
		} catch (UnknownHostException e) {
			ssocket.close();
			controlFlag[i] = false;
			e.printStackTrace();
		} catch (IOException e) {
			ssocket.close();
			controlFlag[i] = false;
			e.printStackTrace();
		}
	}

	public void SendMsg(String IP) {
		try {
			// The one-second wait before each probe paces the heartbeat.
			Thread.sleep(1000);
			// Each call opens a new socket on fixed port 7777, which GetMsg then receives on and
			// closes, so the two must be called in that order.
			ssocket = new DatagramSocket(7777);
			InetAddress serverAddress = InetAddress.getByName(IP);
			String str = "服务端网络故障！";
			byte[] data = str.getBytes();
			DatagramPacket packet = new DatagramPacket(data, data.length,
					serverAddress, 9957);
			ssocket.send(packet);
		} catch (SocketException e1) {
			Log.d(TAG, "Server未找到服务器");
			e1.printStackTrace();
		} catch (UnknownHostException e) {
			Log.d(TAG, "Server未连接到服务器");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "Server消息未发送成功");
			e.printStackTrace();
		} catch (InterruptedException e) {
			Log.d(TAG, "Sleep线程");
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有的设备列表
	 * 
	 **/
	public void removelist() {
		mChannels.clear();
	}

	/**
	 * 获得所有设备列表
	 * 
	 * @return 设备列表
	 */
	public List<String> getFoundChannels() {
		// Returns a copy, so callers can read the list while discovery keeps changing the
		// original.
		List<String> clone = new ArrayList<String>(mChannels.size());
		for (String mss : mChannels) {
			clone.add(new String(mss));
		}
		return clone;
	}

	/**
	 * 删除指定的设备
	 * */
	public synchronized void removeFoundChannel(String mss) {
		int i;
		for (i = 0; i < mChannels.size(); i++) {
			String[] spStr = mChannels.get(i).split("/");
			String mac = spStr[0];
			// Compares only the MAC part, the text before the first '/'.
			if (mac.equals(mss)) {
				if (!mChannels.isEmpty()) {
					mChannels.remove(i);
				}
			}
		}
	}

	/**
	 * 得到ip
	 * */
	public String getIP() {
		WIFIAdmin mswifi = new WIFIAdmin(this);
		mswifi.Init();
		int a = mswifi.GetIPAddress();
		// Also caches the address in the ipaddress field.
		ipaddress = mswifi.intToIp(a);
		return ipaddress;
	}

	public void StopService() {
		Log.v("mRunningService", mRunningService + "");
		// Stops the service only when one is recorded as running.
		if (mRunningService != null) {
			stopService(intent);
		}
	}

	public void writeip(String st) {
		public_ip = st;
	}

	public String readip() {
		return public_ip;
	}
}
