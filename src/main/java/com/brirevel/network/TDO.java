/*
 * Builds the byte packets of a little-endian binary protocol spoken with switch devices and a
 * server, and sends any byte array as one UDP datagram. Device messages start with the 56-byte
 * header from headdata, followed by a command payload. When a Status argument is nonzero, the
 * 40-byte routing header from remotehead is put in front, with source and destination ids built
 * from reversed MAC bytes. The "2_0" commands instead chain local_head, a payload and service_head
 * through buildCMD, filling payloads from device, Wi-Fi and Phone data. The only mutable instance
 * state is serial, set by getNull_CMD2_0 and read by service_head, and isuse, set by
 * SetTimingControlData.
 */
package com.brirevel.network;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.WindowManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class TDO {
	/**
	 * VERSION_TWO becomes byte 0 of both service_head and local_head and is also the payload of
	 * data code 259; DEVICE_TYPE fills bytes 6-7 of local_head.
	 */
	private int VERSION=0,VERSION_TWO=0X02,DEVICE_TYPE=0;
	/**
	 * service_head copies this into its bytes 32-35. Only getNull_CMD2_0 assigns it, so every
	 * later 2_0 builder on the same instance carries the last serial stored there, or 0 on a fresh
	 * instance.
	 */
	private int serial;
	/**
	 * local_head copies these four bytes into its bytes 12-15; headdata writes the same pattern
	 * from literals, and sedTCPdown and sedTCPUP end with it.
	 */
	private byte[] CHECK_CODE=new byte[]{0X5C,0X6C,0X5C,0X6C};
	private byte[] BODY_START=new byte[]{(byte)0XFE,(byte)0XF0};
	private byte[] BODY_END= new byte[]{(byte)0XFE,(byte)0XF1};
	private byte BODY_TYPE=(byte)0X01;
	private byte CONTROL_CMD=(byte)0X01;
	private byte SELECT_CMD=(byte)0X01;//查询命令字
	private byte FIND_CMD=(byte)0X09;//设备查找
	private byte UPDATE_CMD=(byte)0X0A;//固件升级命令字
	private byte UPDATE_PROGRESS_CMD=(byte)0X0B;//升级进度同步
	private byte MODIFY_HOSTNAME_CMD=(byte)0X0c;//修改主机名
	/**
	 * These command bytes reach byte 2 of local_head through its int commandWord parameter, which
	 * keeps only the low byte. login, logout, heartbeat, app-version and phone-data requests use
	 * LOGIN_CMD, LOGIN_OUT_CMD, HEARTBEAT_CMD, UPDATE_INFO_CMD and GETPHONE_INFO respectively.
	 */
	private byte REGISTER_CMD = (byte)0X51;//注册
	private byte LOGIN_CMD = (byte)0X52;//登陆
	private byte LOGIN_OUT_CMD = (byte)0X53;//退出登录
	private byte HEARTBEAT_CMD = (byte)0X54;//心跳包
	private byte UPDATE_INFO_CMD = (byte)0X56;//是否有新版本？
	private byte GETPHONE_INFO = (byte)0X57;//获取手机数据
	/**
	 * Charset name that the device and Phone helpers pass to getBytes. Every Java platform must
	 * support UTF-8, so the UnsupportedEncodingException handlers around those calls do not run in
	 * practice.
	 */
	private String CODE_TYPE = "utf-8";

	public static byte SEND_TYPE = (byte)0X01;//<发送
	public static byte RESPONSE_TYPE= (byte)0X02;//响应
	public static byte ERROR_TYPE=(byte)0X03;//错误	
	/**
	 * Opens a new socket for each call and sends message to IP:port as one datagram, with no reply
	 * read. Every failure is printed and swallowed, so the caller gets no signal that a packet was
	 * lost. The socket is closed on every path after it was created, including a failed send.
	 */
	public void udpsend(byte[] message,String IP,int port)
	{
		DatagramSocket dSocket = null;
        try {
			// The no-argument constructor binds to an ephemeral local port, so consecutive sends
			// may leave from different source ports.
			dSocket = new DatagramSocket();
		} catch (SocketException e1) {
			e1.printStackTrace();
			return;
		}
        // 将字符串转化为InetAddress类型实例对象。
        InetAddress local = null;
        try {
			// IP may be a literal or a host name; a name triggers a blocking DNS lookup, and send
			// is blocking network I/O too. Android raises an unchecked exception for network calls
			// on the main thread, so this method belongs on a background thread.
			local = InetAddress.getByName(IP);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			dSocket.close();
			return;
		}

        //将要发送的数据，转化为DatagramPacket对象。
        DatagramPacket dPacket = new DatagramPacket(message,message.length, local, port);
        try {
			dSocket.send(dPacket);
		} catch (IOException e) {
			e.printStackTrace();
		}

        // 关闭套接字连接。
        dSocket.close();

	}
	/**
	 * Set only by SetTimingControlData: false when neither open nor close time is enabled, which
	 * makes that method return four zero bytes instead of a packet.
	 */
	private boolean isuse = true;//是否加入组合定时器
	
	/**
	 * Parses "aa:bb:cc:dd:ee:ff" into 6 bytes in textual order by reading each colon-separated
	 * part as hex; e.g. "0A:1B:..." gives 0x0A, 0x1B, .... Fewer than six parts leave trailing
	 * zeros. More than six throw ArrayIndexOutOfBoundsException, and a non-hex part throws
	 * NumberFormatException.
	 */
	public byte[] getMacBytes(String mac)  {
		byte[] macBytes = new byte[6];
		byte[] macBytes_1 = new byte[6];
		int value;
		String[] strArr = mac.split(":");

		for (int i = 0; i < strArr.length; i++) {
			value = Integer.parseInt(strArr[i], 16);
			macBytes[i] = (byte) value;
			// bytetoint returns the same bit pattern, so macBytes_1 ends up identical to macBytes.
			macBytes_1[i] = bytetoint(macBytes[i]);
		}
		return macBytes_1;
	}
	
	public byte[] getIpBytes(String mac)  {
		byte[] macBytes = new byte[4];
		byte[] macBytes_1 = new byte[4];
		int value;
		String[] strArr = mac.split("\\.");

		for (int i = 0; i < strArr.length; i++) {
			value = Integer.parseInt(strArr[i]);
			macBytes[i] = (byte) value;
			macBytes_1[i] = bytetoint(macBytes[i]);
		}
		return macBytes_1;
	}
	/**
	 * Little-endian split in which byte j holds bits 8j..8j+7; e.g. 0x0A0B0C0D with len 4 gives 0D
	 * 0C 0B 0A. Java takes shift distances modulo 32, so for len above 4, byte 4 repeats byte 0,
	 * and so on. getLogin_CMD2_0 uses this for the Wi-Fi address.
	 */
	public static byte[] intToByte(int i,int len) {
		byte[] bytes= new byte[len];
		for(int j=0;j<len;j++){
			bytes[j] = (byte)(((0XFF<<j*8) & i) >>j*8 ); 
		}

		return bytes;
	}
	/**
	 * Returns a byte with the same bits as tb. -1 widens to int -1, the mask turns it into 255,
	 * and the cast back yields -1 again.
	 */
	public byte bytetoint(byte tb)
	{
		int temp =0;	
		temp=Integer.valueOf(tb);
		if(temp<0)
		{
			temp = temp & 0xFF;
		}
		byte a = (byte)temp;
		return a;
	}
	/**
	 * Converts a "yyyy-MM-dd-HH-mm-ss" string to Unix seconds. SetTimingControlData builds these
	 * strings with unpadded fields such as month 1 or minute 5, which SimpleDateFormat's default
	 * lenient parsing accepts. A null input or a ParseException yields 0.
	 */
	public long getSecondsFromDate(String expireDate)
	{
		long l = 0;
		// A trimmed string can never equal a single space, so only null skips parsing; an empty
		// string reaches parse, fails and returns 0.
		if(expireDate != null && !expireDate.trim().equals(" ")){     
            // No time zone is set, so the string is read in the device's default zone, the same
            // zone as the Calendar fields SetTimingControlData feeds in.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            try {
                l = format.parse(expireDate).getTime() / 1000;
            } catch (ParseException e) {  
                e.printStackTrace();  
            }
        }  	
		return l;
	}
	
	/**
	 * Lays out the 40-byte routing header. Group goes at 0-3 and src at 4-11, dest at 12-19,
	 * checkcode at 20-27, channel at 28-31, sequence at 32-35 and len at 36-39, each int in
	 * little-endian order. src, dest and checkcode are expected to hold 8 bytes: a longer one
	 * spills into the next field, or past 40 throws. Callers pass as len the total packet size
	 * including these 40 bytes.
	 */
	public byte[] remotehead(int group, byte[] src, byte[] dest, byte[] checkcode,
			int channel, int squence, int len) {

		byte[] remotehead = new byte[40];

		TDO mtm = new TDO();

		byte[] buffer = mtm.little_intToByte(group, 4);
		for (int i = 0; i < buffer.length; i++) {
			remotehead[i] = buffer[i];
		}

		for (int i = 0; i < src.length; i++) {

			remotehead[i + 4] = src[i];

		}

		for (int i = 0; i < dest.length; i++) {

			remotehead[i + 12] = dest[i];

		}

		for (int i = 0; i < checkcode.length; i++) {

			remotehead[i + 20] = checkcode[i];

		}

		buffer = mtm.little_intToByte(channel, 4);

		for (int i = 0; i < buffer.length; i++) {
			remotehead[i + 28] = buffer[i];
		}

		buffer = mtm.little_intToByte(squence, 4);

		for (int i = 0; i < buffer.length; i++) {

			remotehead[i + 32] = buffer[i];

		}

		buffer = mtm.little_intToByte(len, 4);

		for (int i = 0; i < buffer.length; i++) {

			remotehead[i + 36] = buffer[i];

		}

		return remotehead;

	}
	
	/**
	 * Returns a 44-byte probe addressed from localMac to remoteMac. It is the routing header with
	 * group 0, channel 0, sequence 0 and length 44, followed by the four bytes 00 00 00 01. That
	 * is the same output remotehead1 gives for these arguments.
	 */
	public byte[] seek(String remoteMac,String localMac) {
		byte[] remote_head = new byte[44];
		int remote_len = 44;
		
		byte[] src= new byte[8];
		byte[] dest= new byte[8];
		byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };

		TDO mtm = new TDO();
		
		byte[] macbyte;
		
		macbyte = mtm.getMacBytes(localMac);
		
		// Turns a MAC into an 8-byte id: the six MAC bytes reversed, then 1, then 0. E.g.
		// 11:22:33:44:55:66 gives 66 55 44 33 22 11 01 00. Every routing header in this class
		// builds its src and dest this way.
		for(int i=0;i<8;i++){
			if(i==7)
			{
				src[i]=0;
			}
			else
			{
				if(i==6)
				{
					src[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						src[i]=macbyte[5-i];
					}
				}
			}
		}
		
		macbyte=mtm.getMacBytes(remoteMac);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				dest[i]=0;
			}
			else
			{
				if(i==6)
				{
					dest[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						dest[i]=macbyte[5-i];
					}
				}
			}
		}
		
		int group=0;
		
		byte[] remote_head_msg = remotehead(group, src, dest, checkcode, 0, 0, remote_len);		
		// Trailer bytes 40-43 of the probe: three zeros and a final 1.
		byte[] newByte = new byte[4];
		newByte[3] = (byte)1;
		for(int i = 0;i<remote_len;i++)
		{
			if(i<40)
			{
				remote_head[i] = remote_head_msg[i];
			}
			else
			{
				remote_head[i] = newByte[i-40];
			}
		}
		return remote_head;
	}
	/**
	 * Same layout as remotehead, but it returns 44 bytes whose last four are fixed at 00 00 00 01.
	 */
	public byte[] remotehead1(int group, byte[] src, byte[] dest,
			byte[] checkcode, int channel, int squence, int len) {

		byte[] remotehead = new byte[44];

		TDO mtm = new TDO();

		byte[] buffer = mtm.little_intToByte(group, 4);
		for (int i = 0; i < buffer.length; i++) {
			remotehead[i] = buffer[i];
		}

		for (int i = 0; i < src.length; i++) {

			remotehead[i + 4] = src[i];

		}

		for (int i = 0; i < dest.length; i++) {

			remotehead[i + 12] = dest[i];

		}

		for (int i = 0; i < checkcode.length; i++) {

			remotehead[i + 20] = checkcode[i];

		}

		buffer = mtm.little_intToByte(channel, 4);

		for (int i = 0; i < buffer.length; i++) {
			remotehead[i + 28] = buffer[i];
		}

		buffer = mtm.little_intToByte(squence, 4);

		for (int i = 0; i < buffer.length; i++) {

			remotehead[i + 32] = buffer[i];

		}

		buffer = mtm.little_intToByte(len, 4);

		for (int i = 0; i < buffer.length; i++) {

			remotehead[i + 36] = buffer[i];

		}
		for(int i = 0;i<4;i++)
		{
			if(i==3)
			{
				remotehead[i + 40] = (byte)1;
			}
			else
			{
				remotehead[i + 40] = (byte)0;
			}
		}

		return remotehead;

	}
	/**
	 * Packs the 72-byte timer payload. carry takes 0-7 as a little-endian long; count, interval,
	 * number, onoff, week, Pnum and lasttime take the 4-byte little-endian slots from 8 to 35. The
	 * label fills 36-67 and enabled 68-71. SetTimingControlData, DeleteTimingControlData and
	 * SetGPIOData append this after a 56-byte headdata.
	 */
	public byte[] System_onoff(long carry, int count, int interval, int number, int onoff, int week,
			int Pnum, int lasttime, byte[] label, int enabled) // 开关机命令
	{
		byte[] data = new byte[72];

		TDO mtm = new TDO();

		byte[] carrynum=mtm.longToByte(carry);

		byte[] countnum = mtm.little_intToByte(count, 4);

		byte[] internum = mtm.little_intToByte(interval, 4);

		byte[] numbernum = mtm.little_intToByte(number, 4);

		byte[] onoffnum = mtm.little_intToByte(onoff, 4);

		byte[] onoffweek = mtm.little_intToByte(week, 4);

		byte[] onoffpnum = mtm.little_intToByte(Pnum, 4);

		byte[] lasttimenum = mtm.little_intToByte(lasttime, 4);

		byte[] enablednum = mtm.little_intToByte(enabled, 4);

		for (int i = 0; i < data.length; i++) {
			
			if (i < 8) {
				data[i] = carrynum[i];
			} else {
				if (i >= 8 && i < 12) {
					data[i] = countnum[i - 8];
				} else {
					if (i >= 12 && i < 16) {
						data[i] = internum[i - 12];
					} else {
						if (i >= 16 && i < 20) {
							data[i] = numbernum[i - 16];
						} else {
							if (i >= 20 && i < 24) {
								data[i] = onoffnum[i - 20];
							} else {
								if (i >= 24 && i < 28) {
									data[i] = onoffweek[i - 24];
								} else {	
									if(i>=28&&i<32){									
										data[i]=onoffpnum[i-28];	
									}
									else{
										if(i>=32&&i<36){
											data[i]=lasttimenum[i-32];	
										}
										else{
										// Only label[0..31] is read; a label shorter than 32 bytes
										// throws ArrayIndexOutOfBoundsException, so callers pass a
										// padded 32-byte array.
										if (i >= 36 && i < 68) {
											data[i] = label[i - 36];
										} else {
											
											data[i] = enablednum[i - 68];
										}}
									}
								}
							}
						}
					}
				}
			}
			

		}
		return data;
	}
	/**
	 * Builds an 82-byte request for the server. It consists of a routing header with LocalMac as
	 * source and an all-zero destination, followed by the 42-byte output of Login with an empty
	 * password and status and mode 0. No local 56-byte header is included.
	 */
	public byte[] SetLoginServerData(String LocalMac)
	{
		
		int remote_login_msg_len = 82;
		int remote_head_msg_len = 40;
		int remote_data_msg_len = 82 - 40;
		
		byte[] remote_login_msg = new byte[remote_login_msg_len];
		byte[] bs = new byte[remote_head_msg_len];
		byte[] bs1 = new byte[remote_data_msg_len];
		
		byte[] src= new byte[8];
		byte[] dest= new byte[8];
		byte[] buff= new byte[4];
		byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };

		TDO mtm = new TDO();
		
		byte[] macbyte;
		
		macbyte = mtm.getMacBytes(LocalMac);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				src[i]=0;
			}
			else
			{
				if(i==6)
				{
					src[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						src[i]=macbyte[5-i];
					}
				}
			}
		}
		for(int i=0;i<8;i++)
		{
			dest[i] = 0;
		}
		// buff ends up 00 00 01 00, which little_bytesToInt reads as 1 << 16 = 65536; remotehead
		// writes it back as the same four bytes at offsets 0-3.
		for(int i=0;i<4;i++)
		{
			if(i == 0)
			{
				buff[0] = (byte)0;
			}
			else if(i == 1)
			{
				buff[1] = (byte)0;
			}
			else if(i == 2)
			{
				buff[2] = (byte)1;
			}
			else if(i == 3)
			{
				buff[3] = (byte)0;
			}
		}
		
		int group = little_bytesToInt(buff);
		

		// Sequence is fixed at 100, and the length field carries the full 82 bytes.
		byte[] remote_head_msg = remotehead(group, src, dest, checkcode, 0, 100, remote_login_msg_len);		
		// Login always returns 42 bytes, exactly the 82 - 40 bytes left after the header, so the
		// copy loop below reads every byte once.
		byte[] remote_data_msg = Login("",0,0);
		
		for(int i = 0;i<remote_login_msg_len;i++)
		{
			if(i<remote_head_msg_len)
			{
				remote_login_msg[i] = remote_head_msg[i];
			}
			else
			{
				remote_login_msg[i] = remote_data_msg[i-remote_head_msg_len];
			}
		}
		
		return remote_login_msg;		
	}	
	/**
	 * Builds a device-find request: a 56-byte headdata with command 9, serial 1 and length 56,
	 * carrying LocalMac. With Status 0 only those 56 bytes are returned. Otherwise the method
	 * returns 96 bytes, with a routing header from LocalMac to RemoteMac and length 96 in front.
	 */
	public byte[] SetFindSwitchFromService(String LocalMac,String RemoteMac,int Status)
	{
		int local_find_len = 56;
		int remote_head = 40;
		
		int remote_find_msg_len = remote_head+local_find_len;
		
		byte[] padHead = new byte[local_find_len];
		byte[] padData = new byte[remote_head];
		byte[] local_find_msg = new byte[local_find_len];
		byte[] remote_find_msg = new byte[remote_find_msg_len];
		
		byte[] src= new byte[8];
		byte[] dest= new byte[8];
		byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };

		TDO mtm = new TDO();
		
		byte[] macbyte;
		
		macbyte = mtm.getMacBytes(LocalMac);
		
		// The length field says 56 even when the routing header is added, because it counts only
		// the local part.
		local_find_msg = mtm.headdata((byte)1,(byte)1,(byte)9,(byte)1,local_find_len, 1, "", macbyte);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				src[i]=0;
			}
			else
			{
				if(i==6)
				{
					src[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						src[i]=macbyte[5-i];
					}
				}
			}
		}
		
		macbyte=mtm.getMacBytes(RemoteMac);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				dest[i]=0;
			}
			else
			{
				if(i==6)
				{
					dest[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						dest[i]=macbyte[5-i];
					}
				}
			}
		}
		
		int group=0;
		
		// The routing length 96 covers the routing header plus the local message.
		byte[] remote_head_msg = mtm.remotehead(group, src, dest, checkcode, 0, 0, remote_find_msg_len);
				
		for(int i=0;i<remote_find_msg_len;i++)
		{
			if(i<remote_head)
			{
				remote_find_msg[i] = remote_head_msg[i];
			}
			else
			{
				remote_find_msg[i] = local_find_msg[i-remote_head];
			}
		}
		
		// Status is the switch between a local and a routed message throughout this class: 0 keeps
		// the local bytes, and any other value returns the routed copy built just above.
		if(Status==0)
		{
			
		}
		else
		{
			local_find_msg = remote_find_msg;
			
		}
	
		return local_find_msg;
	}
	
	/**
	 * Identical to SetFindSwitchFromService except that the local header's serial field is 3
	 * instead of 1; the flag parameter is not read.
	 */
	public byte[] ListItemIntent(String LocalMac,String RemoteMac,int Status,int flag)
	{
		int local_find_len = 56;
		int remote_head = 40;
		
		int remote_find_msg_len = remote_head+local_find_len;
		
		byte[] padHead = new byte[local_find_len];
		byte[] padData = new byte[remote_head];
		byte[] local_find_msg = new byte[local_find_len];
		byte[] remote_find_msg = new byte[remote_find_msg_len];
		
		byte[] src= new byte[8];
		byte[] dest= new byte[8];
		byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };

		TDO mtm = new TDO();
		
		byte[] macbyte;
		
		macbyte = mtm.getMacBytes(LocalMac);
		
		local_find_msg = mtm.headdata((byte)1,(byte)1,(byte)9,(byte)1,local_find_len, 3, "", macbyte);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				src[i]=0;
			}
			else
			{
				if(i==6)
				{
					src[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						src[i]=macbyte[5-i];
					}
				}
			}
		}
		
		macbyte=mtm.getMacBytes(RemoteMac);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				dest[i]=0;
			}
			else
			{
				if(i==6)
				{
					dest[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						dest[i]=macbyte[5-i];
					}
				}
			}
		}
		
		int group=0;
		
		byte[] remote_head_msg = mtm.remotehead(group, src, dest, checkcode, 0, 0, remote_find_msg_len);
				
		for(int i=0;i<remote_find_msg_len;i++)
		{
			if(i<remote_head)
			{
				remote_find_msg[i] = remote_head_msg[i];
			}
			else
			{
				remote_find_msg[i] = local_find_msg[i-remote_head];
			}
		}
		
		if(Status==0)
		{
			
		}
		else
		{
			local_find_msg = remote_find_msg;
			
		}
	
		return local_find_msg;
		
	}
	
	/**
	 * Returns the same 56 bytes as SetFindSwitchFromService with Status 0: a find header with
	 * command 9 and serial 1 carrying LocalMac.
	 */
	public byte[] SetFindSwitch(String LocalMac)
	{
		
		int find_head_len = 56;
					
		byte[] padHead = new byte[find_head_len];
		
		
		TDO mtm = new TDO();
		byte[] macbyte;
		macbyte = mtm.getMacBytes(LocalMac);
		
		return mtm.headdata((byte)1,(byte)1,(byte)9,(byte)1,find_head_len, 1, "", macbyte);
		
	}
	
	
	/**
	 * Sends the phone's clock to a switch: 56-byte headdata with command 7 and length 64, followed
	 * by the current time as 8 little-endian bytes of epoch milliseconds. With a nonzero Status
	 * the result is 104 bytes, routed from LocalMac to RemoteMac.
	 */
	public byte[] SetPhoneTimeToSwitch(int Status,String RemoteMac,String LocalMac) {
		
		int loca_time_head_len = 56;
		int local_time_data_len = 64;int loca_time_data_len = local_time_data_len-loca_time_head_len;
		
		int remote_head_len = 40;
		
		int remote_time_len = remote_head_len + local_time_data_len;
		
		byte[] padHead = new byte[loca_time_head_len];
		byte[] padData = new byte[loca_time_data_len];
		byte[] local_settime = new byte[local_time_data_len];
		byte[] padRemote = new byte[remote_head_len];
		byte[] remote_timer_msg = new byte[remote_time_len];
		
		byte[] src= new byte[8];
		byte[] dest= new byte[8];
		byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };
		
		byte[] macbyte;
		
		byte[] loca_time_head;
		byte[] loca_time_data;
		
		TDO mtm = new TDO();
		macbyte = mtm.getMacBytes(LocalMac);
		
		loca_time_head = mtm.headdata((byte)1,(byte) 1, (byte)7,(byte)1, local_time_data_len, 1, "", macbyte);
		
		Time t=new Time("Asia/Shanghai");
		t.set(System.currentTimeMillis());
		int year = t.year;
		int mon = t.month+1;
		int day = t.monthDay;
		int hour = t.hour;
		int min = t.minute;
		int sec = t.second;
		long a=System.currentTimeMillis()/1000;
		
		String k = String.valueOf(year)+"-"+String.valueOf(mon)+"-"+String.valueOf(day)+"-"+String.valueOf(hour)+"-"+String.valueOf(min)+"-"+String.valueOf(sec);
		
		// The value passed is whole seconds times 1000, so the milliseconds are always zero; e.g.
		// 1234567 ms becomes 1234 s, then 1234000.
		loca_time_data = cs_time(a*1000);
		for(int i=0;i<local_time_data_len;i++)
		{
			
			if(i<loca_time_head_len)
			{	
				local_settime[i] = loca_time_head[i];
			}
			else
			{
				local_settime[i] = loca_time_data[i-loca_time_head_len];
			}
		}
		
		//begin remote
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				src[i]=0;
			}
			else
			{
				if(i==6)
				{
					src[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						src[i]=macbyte[5-i];
					}
				}
			}
		}
		
		// macbyte is reused: the source id above was built from LocalMac, and from here on it
		// holds RemoteMac's bytes for the destination id.
		macbyte=mtm.getMacBytes(RemoteMac);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				dest[i]=0;
			}
			else
			{
				if(i==6)
				{
					dest[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						dest[i]=macbyte[5-i];
					}
				}
			}
		}
		
		int group=0;
		
		byte[] remote_head_msg = remotehead(group, src, dest, checkcode, 0, 0, remote_time_len);
		
				
		for(int i=0;i<remote_time_len;i++)
		{
			
			if(i<remote_head_len)
			{
				
				remote_timer_msg[i] = remote_head_msg[i];
			}
			else
			{
				remote_timer_msg[i] = local_settime[i-remote_head_len];
				
			}
		}
		//end remote
		
		if(Status==0)
		{
			
		}
		else
		{
			local_settime = remote_timer_msg;
			
		}
	
	
		return local_settime;
	}
	
	/**
	 * Builds a permission message. It is a 56-byte headdata with command 16 and length 72,
	 * carrying LocalMac, followed by the 16 bytes from authoritydata. With a nonzero Status the
	 * result is 112 bytes, with a routing header from LocalMac to RemoteMac in front.
	 */
	public byte[] SetAuthorityData(int authority,int defaultauthority,int Status,String RemoteMac,String LocalMac,String SetPhoneMac)
	{
		int local_head_len = 56;
		int local_data_len = 16;
		int len = local_head_len +local_data_len;
		
		int remote_head_len = 40;
		int remote_len = remote_head_len+len;
		
		byte[] padHead = new byte[local_head_len];
		byte[] padData = new byte[local_data_len];
		byte[] local_authority_msg = new byte[len];
		byte[] byte_local_mac = new byte[8];
		byte[] padRemote = new byte[remote_head_len];
		byte[] remote_authority_msg = new byte[remote_len];
		byte[] src= new byte[8];
		byte[] dest= new byte[8];
		byte[] head;
		byte[] data;
		byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };
		
		byte[] macbyte;
		byte[] setphonemac;
		TDO mtm = new TDO();
		macbyte = mtm.getMacBytes(LocalMac);
		setphonemac = mtm.getMacBytes(SetPhoneMac);
		
		// SetPhoneMac goes into the payload in textual byte order padded with two zeros, unlike
		// the reversed-plus-01-00 ids used in routing headers.
		for(int i=0;i<8;i++)
		{
			if(i<6)
			{
				byte_local_mac[i] = setphonemac[i];
			}
			else
			{
				byte_local_mac[i] = (byte)0;
			}
		}
		
		head = mtm.headdata((byte)1,(byte) 1, (byte)16,(byte)1, len, 1, "", macbyte);
		data = authoritydata(authority, defaultauthority, byte_local_mac);
		for(int i = 0;i<len;i++)
		{
			if(i < local_head_len)
			{
				local_authority_msg[i] = head[i];
			}
			else
			{
				local_authority_msg[i] = data[i-local_head_len];
			}
		}
		
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				src[i]=0;
			}
			else
			{
				if(i==6)
				{
					src[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						src[i]=macbyte[5-i];
					}
				}
			}
		}
		
		macbyte=mtm.getMacBytes(RemoteMac);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				dest[i]=0;
			}
			else
			{
				if(i==6)
				{
					dest[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						dest[i]=macbyte[5-i];
					}
				}
			}
		}
		
		int group=0;
		
		byte[] remote_head_msg = mtm.remotehead(group, src, dest, checkcode, 0, 0, remote_len);
	
		
		// The routed copy is rebuilt from three pieces (routing header, head, data) instead of
		// copying local_authority_msg; the bytes come out the same.
		for(int i=0;i<remote_len;i++)
		{
			if(i<remote_head_len)
			{
				remote_authority_msg[i] = remote_head_msg[i];
			}
			else if(i>=remote_head_len&&i<remote_head_len+local_head_len)
			{
				remote_authority_msg[i] = head[i-remote_head_len];
			}
			else
			{
				remote_authority_msg[i] = data[i-(remote_head_len+local_head_len)];
			}
		}
		
		if(Status==0)
		{
			
		}
		else
		{
			local_authority_msg = remote_authority_msg;
			
		}
	
	
		return local_authority_msg;
		
	}
	
	/**
	 * Returns 16 bytes: defaultauthority at 0-3 as little-endian, the 8-byte localmac at 4-11,
	 * then authority at 12-15. localmac must hold at least 8 bytes.
	 */
	private byte[] authoritydata(int authority,int defaultauthority,byte[] localmac)
	{
		int authority_len = 12;
		int msg_len = 16;
		int int_len = 4;
		
		byte[] padHead = new byte[int_len];
		byte[] padData = new byte[int_len];
		byte[] authority_data = new byte[msg_len];
		
		byte[] int_buf;
		byte[] defaultauthority_data;
		
		TDO mtm = new TDO();
		
		int_buf = mtm.little_intToByte(authority, 4);
		defaultauthority_data = mtm.little_intToByte(defaultauthority, 4);
	
		// The second int parameter is written first; e.g. authority 5 and defaultauthority 1
		// produce 01 00 00 00, mac..., 05 00 00 00.
		for(int i = 0;i<msg_len;i++)
		{
			if(i<int_len)
			{
				authority_data[i] = defaultauthority_data[i];
			}
			else if(i>=int_len&&i<authority_len)
			{
				authority_data[i] = localmac[i-int_len];
			}
			else
			{
				authority_data[i] = int_buf[i-authority_len];
			}
			
		}
		return authority_data;
	}
	
	/**
	 * Builds a status query: 56-byte headdata with command 3, length 56 and serial 1 carrying
	 * LocalMac. With a nonzero Status the result is 96 bytes with a routing header from LocalMac
	 * to RemoteMac in front.
	 */
	public byte[] WriteQuerySwitchData(int Status,String RemoteMac,String LocalMac)
	{
		
		int local_len = 56;
		int remote_head_len = 40;
		int remote_len = remote_head_len+local_len;
		
		byte[] padHead = new byte[local_len];
		byte[] padData = new byte[remote_head_len];
		byte[] remote_find_msg = new byte[remote_len];
		
		byte[] src= new byte[8];
		byte[] dest= new byte[8];
		byte[] local_head;
		byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };

		TDO mtm = new TDO();
		
		byte[] macbyte;
		
		macbyte = mtm.getMacBytes(LocalMac);
		
		local_head = mtm.headdata((byte)1,(byte)1,(byte)3,(byte)1,local_len, 1, "", macbyte);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				src[i]=0;
			}
			else
			{
				if(i==6)
				{
					src[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						src[i]=macbyte[5-i];
					}
				}
			}
		}
		
		macbyte=mtm.getMacBytes(RemoteMac);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				dest[i]=0;
			}
			else
			{
				if(i==6)
				{
					dest[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						dest[i]=macbyte[5-i];
					}
				}
			}
		}
		
		int group=0;
		
		byte[] remote_head_msg = mtm.remotehead(group, src, dest, checkcode, 0, 0, remote_len);
				
		for(int i=0;i<remote_len;i++)
		{
			if(i<remote_head_len)
			{
				remote_find_msg[i] = remote_head_msg[i];
			}
			else
			{
				remote_find_msg[i] = local_head[i-remote_head_len];
			}
		}
		
		if(Status==0)
		{
			
		}
		else
		{
			local_head = remote_find_msg;		
		}
	
		return local_head;
	}
	
	/**
	 * Builds a 128-byte timer message, 56-byte headdata with command 1 plus a 72-byte System_onoff
	 * payload, that targets timer idnumber. With a nonzero Status the result is 168 bytes with a
	 * routing header in front.
	 */
	public byte[] DeleteTimingControlData(int idnumber,	int Status,String RemoteMac,String LocalMac)
	{
		
		int local_head_len = 56;
		int local_data_len = 72;
		int local_onoff_len = local_head_len + local_data_len;
		
		int remote_head_len = 40;
		int remote_len = remote_head_len+local_onoff_len;
		
		byte[] padHead = new byte[local_head_len];
		byte[] padData = new byte[local_data_len];
		byte[] local_onoff_msg = new byte[local_onoff_len];
		byte[] padRemote = new byte[remote_head_len];
		byte[] remote_onoff_msg = new byte[remote_len];
		byte[] local_data;//onoff data
		
		byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };
		byte[] src= new byte[8];
		byte[] dest= new byte[8];
		byte[] local_head;
		byte[] a = new byte[32];
		byte[] macbyte;

		TDO mtm = new TDO();
		macbyte = mtm.getMacBytes(LocalMac);
		local_head = mtm.headdata((byte)1,(byte) 1, (byte)1,(byte)1, local_onoff_len, 1, "", macbyte);
		
		// The payload fields are fixed except number: carry 1, count 1, interval 1, onoff 3, week
		// 1, Pnum 1, lasttime 0, a 32-byte zero label and enabled 2.
		local_data = System_onoff(1, 1, 1, idnumber, 3, 1, 1, 0,a, 2);
		
		for(int i=0;i<local_onoff_len;i++)
		{
			if(i<local_head_len)
			{
				local_onoff_msg[i] = local_head[i];
			}
			else
			{
				local_onoff_msg[i] = local_data[i-local_head_len];
			}
		}
		
		//////////remote
		for(int i=0;i<8;i++){
			if(i==7)
			{
				src[i]=0;
			}
			else
			{
				if(i==6)
				{
					src[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						src[i]=macbyte[5-i];
					}
				}
			}
		}
		
		macbyte=mtm.getMacBytes(RemoteMac);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				dest[i]=0;
			}
			else
			{
				if(i==6)
				{
					dest[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						dest[i]=macbyte[5-i];
					}
				}
			}
		}
		
		int group=0;
		
		byte[] remote_head_msg = mtm.remotehead(group, src, dest, checkcode, 0, 0, remote_len);
	
		
		// 96 is remote_head_len + local_head_len (40 + 56), the offset where the 72-byte payload
		// starts in the routed copy.
		for(int i=0;i<remote_len;i++)
		{
			if(i<remote_head_len)
			{
				remote_onoff_msg[i] = remote_head_msg[i];
			}
			else if(i>=remote_head_len&&i<96)
			{
				remote_onoff_msg[i] = local_head[i-remote_head_len];
			}
			else
			{
				remote_onoff_msg[i] = local_data[i-96];
			}
		}
		
		
		if(Status==0)
		{
			
		}
		else
		{
			local_onoff_msg = remote_onoff_msg;
			
		}
	
	
		return local_onoff_msg;
	}
	
	/**
	 * Builds a daily or weekly timer for switch timer idnumber. The open and close times become
	 * today's epoch seconds, and from them the on/off action, its duration and the delay until it
	 * first runs are derived. These go into a 72-byte System_onoff payload behind a 56-byte
	 * command-1 header, giving 128 bytes, or 168 with a routing header when Status is nonzero.
	 * With neither time enabled, isuse becomes false and four zero bytes are returned.
	 */
	public byte[] SetTimingControlData(Context context,int idnumber, int Week, boolean EnableOpenTime, int OpenHour, int OpenMinute,
			boolean EnableCloseTime, int CloseHour, int CloseMinute,String label, int use,int Status,String RemoteMac) {
		
		byte[] ret=new byte[4];
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int year1 = c.get(Calendar.YEAR);
		int mon1 = c.get(Calendar.MONTH) + 1;
		int day1 = c.get(Calendar.DAY_OF_MONTH);
		int sec1=0;
		
		Time t=new Time("Asia/Shanghai");
		t.set(System.currentTimeMillis());
		int year = t.year;
		int mon = t.month+1;
		int day = t.monthDay;
		int hour = t.hour;
		int min = t.minute;
		int sec = t.second;
		
		System.out.println("5555555555"+hour+"66666666"+min);
		
		long a=System.currentTimeMillis()/1000;
		
		ContentResolver cv=context.getContentResolver();
		
		String b = Settings.System.getString(cv, Settings.System.TIME_12_24);
		
		// Both strings use today's date from Calendar in the default zone and the caller's hour
		// and minute, with seconds 0, in the format getSecondsFromDate parses.
		String expiredate = String.valueOf(year1)+"-"+String.valueOf(mon1)+"-"+String.valueOf(day1)+"-"+String.valueOf(OpenHour)+"-"+String.valueOf(OpenMinute)+"-"+String.valueOf(sec1);
		
		String expiredate2 = String.valueOf(year1)+"-"+String.valueOf(mon1)+"-"+String.valueOf(day1)+"-"+String.valueOf(CloseHour)+"-"+String.valueOf(CloseMinute)+"-"+String.valueOf(sec1);
			
		String k = String.valueOf(year)+"-"+String.valueOf(mon)+"-"+String.valueOf(day)+"-"+String.valueOf(hour)+"-"+String.valueOf(min)+"-"+String.valueOf(sec);
		
	  	long secnum2 = getSecondsFromDate(expiredate2);
		
	    	long secnum = getSecondsFromDate(expiredate);
	    	
	    	byte[] datehead;
	    	byte[] data;
	    	int lasttime = 0;
	    	int on_off = 0;
	    	long carry = 0;
	    	// Both times enabled. E.g. now 08:00, open 07:00, close 22:00: secnum <= secnum2, so
	    	// on_off is 1 and lasttime 54000 s. carry is 07:00 minus 08:00, -3600, which becomes
	    	// 82800: the first switch-on is tomorrow at 07:00.
	    	if(EnableOpenTime == true && EnableCloseTime == true)
	    	{
	    		isuse = true;
	    		
	    		if(secnum <= secnum2)
	    		{
	    			on_off = 1;
	    			lasttime = (int)(secnum2-secnum);
	    			
	    			if(lasttime<0)
	    			{
	    				lasttime = -lasttime;
	    			}
	    			
	    			carry = (long)((long)secnum - a);
	    			if(carry < 0)
	    			{
	    				// A time already past today is moved to tomorrow by adding 86400 seconds;
	    				// one addition is enough because both times fall on today's date.
	    				carry = (long)((long)secnum - a) + 86400;
	    			}
	    		}
	    		else
	    		{
	    			// Close before open, e.g. close 01:00 and open 23:00: the action is switch-off
	    			// (0), lasttime is the absolute gap of 79200 s, and carry counts down to the
	    			// close time.
	    			on_off = 0;
	    			lasttime = (int)(secnum2-secnum);
	    			
	    			if(lasttime<0)
	    			{
	    				lasttime = -lasttime;
	    			}
	    			
	    			carry = secnum2 - a;
	    			
	    			if(carry < 0)
	    			{
	    				carry = (long)((long)secnum2 - a) + 86400;
	    			}
	    		}
	    	}
	    	else if(EnableOpenTime == true && EnableCloseTime == false)
	    	{
	    		// Open time only: a switch-on with zero duration, timed from now until the open
	    		// time.
	    		isuse = true;
	    		
	    		lasttime = 0;
	    		on_off = 1;
	    			
	    		carry = secnum - a;

	    		if(carry < 0)
    			{
	    			carry = (long)((long)secnum - a) + 86400;
    			}
	    	}
	    	else if(EnableOpenTime == false && EnableCloseTime == true)
	    	{
	    		// Close time only: a switch-off with zero duration, timed from now until the close
	    		// time.
	    		isuse = true;
	    		
	    		lasttime = 0;
	    		on_off = 0;
	    			
	    		carry = secnum2 - a;

	    		if(carry < 0)
    			{
	    			carry = (long)((long)secnum2 - a) + 86400;
    			}
	    	}
	    	else
	    	{
	    		// Neither time enabled: the packet is still assembled below, but isuse false makes
	    		// the method return the 4-byte zero array ret.
	    		isuse = false;
	    	}	    	
	    	datehead = new byte[128];
	    	int interver;
	    	
			// Week 0 or 255 means no repetition interval; any other mask repeats every 86400
			// seconds.
			if (Week == 0 || Week == 255) {
				interver = 0;// 时间间隔
			} else {
				interver = 24 * 60 * 60;// 时间间隔
			}
	    	TDO mtm=new TDO();
	    	WIFIAdmin Wifi = new WIFIAdmin(context);
			Wifi.Init();
			// The header MAC comes from the "mac" entry of the "loginSp" preferences. When that
			// entry is missing ("1"), null or the all-zero MAC string, GetLocalMac supplies it
			// instead; the same MAC is the routing source.
			SharedPreferences shp = context.getSharedPreferences("loginSp", 0); 
			String phonemac = shp.getString("mac", "1");
			if("00:00:00:00:00:00".equals(phonemac)||phonemac==null||"1".equals(phonemac))
			{
				phonemac = GetLocalMac.getLocalMacAddressFromIp(context);
			}
			byte[]	macbyte = mtm.getMacBytes(phonemac);
			
	    	byte[] head = mtm.headdata((byte)1, (byte)1, (byte)1, (byte)1, 128, 1, "", macbyte);
	    	byte[] a1= new byte[32];
	    	byte[] b1= new byte[32];
	    	if(label!=null)
	    	{
	    		try {
					a1 = label.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	
	    	}
	    	for(int i=0;i<32;i++)
	    	{
	    		b1[i] = 0;
	    	}
	    	// The UTF-8 label is cut or zero-padded to exactly 32 bytes, as System_onoff needs.
	    	// The cut is by bytes, so a multi-byte character can be split at byte 32.
	    	if(a1.length >= 32)
	    	{
	    		for(int i =0;i < 32;i++)
		    	{
		    		b1[i] = a1[i];
		    	}
	    	}
	    	else
	    	{
		    	for(int i =0;i < a1.length;i++)
		    	{
		    		b1[i] = a1[i];
		    	}
	    	}
	    	
	    	int enabled;
	    	// The flag is inverted: use 1 writes enabled 0, and any other value writes 1.
	    	if(use==1)
	    	{
	    		enabled = 0;
	    	}
	    	else
	    	{
	    		enabled = 1;
	    	}
	    	
	    	int week;
	    	// Week 0 is sent as mask 255, so the week field is never 0.
	    	if(Week == 0)
	    	{
	    		week = 255;
	    	}
	    	else
	    	{
	    		week = Week;
	    	}
	    	int count;
	    	// Only an explicit 255 gives count 1; every other value, including 0, gives count -1.
	    	if(Week==255)
	    	{
	    		count=1;
	    	}
	    	else
	    	{
	    		count=-1;
	    	}
	    	
	    	data=mtm.System_onoff(carry,count, interver,idnumber, on_off, week,0, lasttime,b1,enabled);
	    	for(int i=0;i<128;i++)
	    	{
		    	if(i<56)
		    	{
		    		datehead[i] = head[i];
		    	}
		    	else
		    	{
		    		datehead[i] = data[i-56];
		    	}
	    	}
	    	byte[] remote_timer_msg = new byte[128+40];
	    	byte[] src= new byte[8];
			byte[] dest= new byte[8];
			byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };
			
			int remote_len = 128 + 40;
			
			for(int i=0;i<8;i++){
				if(i==7)
				{
					src[i]=0;
				}
				else
				{
					if(i==6)
					{
						src[i]=1;
					}
					else
					{
						if(i>=0&&i<6)
						{
							src[i]=macbyte[5-i];
						}
					}
				}
			}
			
			macbyte=mtm.getMacBytes(RemoteMac);
			
			for(int i=0;i<8;i++){
				if(i==7)
				{
					dest[i]=0;
				}
				else
				{
					if(i==6)
					{
						dest[i]=1;
					}
					else
					{
						if(i>=0&&i<6)
						{
							dest[i]=macbyte[5-i];
						}
					}
				}
			}
			
			int group=0;
			
			byte[] remote_head_msg = mtm.remotehead(group, src, dest, checkcode, 0, 0, remote_len);
					
			for(int i=0;i<remote_len;i++)
			{
				if(i<40)
				{
					remote_timer_msg[i] = remote_head_msg[i];
				}
				else
				{
					remote_timer_msg[i] = datehead[i-40];
				}
			}
		// Status only matters while isuse is true; then 0 returns the 128 local bytes and any
		// other value returns the 168-byte routed copy.
		if(isuse)
		{
			if(Status==0)
			{
				
			}
			else
			{
				datehead = remote_timer_msg;
				
			}
		}
		else
		{
			datehead = ret;
		}
		return datehead;
	}
	
	/**
	 * Builds a lock message: 56-byte headdata with command 6 and length 62, then 6 bytes that hold
	 * LocalMac when Lock is true or zeros when it is false. With a nonzero Status the result is
	 * 102 bytes with a routing header from LocalMac to RemoteMac in front.
	 */
	public byte[] SetLockData(boolean Lock,int Status,String RemoteMac,String LocalMac)
	{
		byte[] datalock = new byte[6];
		byte[] macbyte_1 = new byte[6];
		byte[] messlock = new byte[62];
		byte[] headlock;

		byte[] src= new byte[8];
		byte[] dest= new byte[8];
		byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };
		
		int remote_lock_len = 102;
		
		byte[] remote_lock_msg = new byte[remote_lock_len]; 
		byte[] macbyte;
		TDO mtm = new TDO();
		macbyte = mtm.getMacBytes(LocalMac);
		macbyte = mtm.getMacBytes(LocalMac);
		for(int i=0;i<6;i++)
		{
			macbyte_1[i] = 0;
		}
		headlock = mtm.headdata((byte)1, (byte)1,(byte)6, (byte)1, 62, 1, "", macbyte);
		
		
		if(Lock == true)
		{
			for(int i =0;i<6;i++)
			{
				datalock[i] = macbyte[i];
			}
		}
		else
		{
			for(int i =0;i<6;i++)
			{
				datalock[i] = macbyte_1[i];
			}
		}
		for(int i =0;i<62;i++)
		{	
			if( i >=0 && i<56 )
			{
				messlock[i] = headlock[i];
			}		
			else
			{
				messlock[i] = datalock[i-56];
			}
		}
		for(int i =0;i<6;i++)
		{
			macbyte_1[i] = 0;
		}
		//真正发送的数据
		for(int i=0;i<8;i++){
			if(i==7)
			{
				src[i]=0;
			}
			else
			{
				if(i==6)
				{
					src[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						src[i]=macbyte[5-i];
					}
				}
			}
		}
		
		macbyte=mtm.getMacBytes(RemoteMac);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				dest[i]=0;
			}
			else
			{
				if(i==6)
				{
					dest[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						dest[i]=macbyte[5-i];
					}
				}
			}
		}
		
		int group=0;
		
		// 102 = 40 routing bytes + 62 local bytes.
		byte[] remote_head_msg = mtm.remotehead(group, src, dest, checkcode, 0, 0, remote_lock_len);
	
		for(int i = 0;i<remote_lock_msg.length;i++)
		{
			if(i<40)
			{
				remote_lock_msg[i] = remote_head_msg[i];
			}
			else
			{
				remote_lock_msg[i] = messlock[i-40];
			}
		}
		
		if(Status==0)
		{
			
		}
		else
		{
			messlock = remote_lock_msg;
			
		}
	
		return messlock;
	}
	
	/**
	 * Builds an immediate on/off command: 56-byte headdata with command 1 and length 128, then a
	 * System_onoff payload whose only caller-supplied field is onoff. With a nonzero Status the
	 * result is 168 bytes with a routing header in front.
	 */
	public byte[] SetGPIOData(int onoff, int Status,String RemoteMac,String LocalMac)
	{
		int len = 128;
		byte[] src= new byte[8];
		byte[] dest= new byte[8];
		byte[] checkcode = new byte[] { 0X6C,0X5C,0X5C,0X6C,0X5C,0X6C,0X5C,0X6C };
		
		int remote_len = 168;
		int remote_head_len = 40;
		int local_head_len = 56;
		int local_data_len = 72;
		byte[] padHead = new byte[local_head_len];
		byte[] padData = new byte[local_data_len];
		byte[] local_onoff_msg = new byte[len];
		byte[] local_head;
		byte[] local_data;
		
		
		byte[] padRemote = new byte[remote_head_len];
		byte[] remote_onoff_msg = new byte[remote_len];
		
		byte[] a = new byte[32];
		
		int on_off = onoff;
		int enabled = 0;
		int week = 0;
		byte[] macbyte;
		TDO mtm = new TDO();
		macbyte = mtm.getMacBytes(LocalMac);
		
		local_head = mtm.headdata((byte)1,(byte)1, (byte)1, (byte)1, len, 1, "",macbyte);
		// carry, interval, number, week, Pnum, lasttime and enabled are all 0, count is 1, and the
		// label is 32 zero bytes.
		local_data = mtm.System_onoff(0, 1, 0, 0, on_off, week,0, 0,a, enabled);
		
		for(int i =0;i<len;i++)
		{
			if( i<56)
			{
				local_onoff_msg[i] = local_head[i];
			}		
			else
			{
				local_onoff_msg[i] = local_data[i-56];
			}
		}
		
		//remote
		for(int i=0;i<8;i++){
			if(i==7)
			{
				src[i]=0;
			}
			else
			{
				if(i==6)
				{
					src[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						src[i]=macbyte[5-i];
					}
				}
			}
		}
		
		macbyte=mtm.getMacBytes(RemoteMac);
		
		for(int i=0;i<8;i++){
			if(i==7)
			{
				dest[i]=0;
			}
			else
			{
				if(i==6)
				{
					dest[i]=1;
				}
				else
				{
					if(i>=0&&i<6)
					{
						dest[i]=macbyte[5-i];
					}
				}
			}
		}
		
		int group=0;
		
		byte[] remote_head_msg = mtm.remotehead(group, src, dest, checkcode, 0, 0, remote_len);
	
		
		for(int i=0;i<remote_len;i++)
		{
			if(i<remote_head_len)
			{
				remote_onoff_msg[i] = remote_head_msg[i];
			}
			else if(i>=remote_head_len&&i<96)
			{
				remote_onoff_msg[i] = local_head[i-remote_head_len];
			}
			else
			{
				remote_onoff_msg[i] = local_data[i-96];
			}
		}
		
		
		if(Status==0)
		{
			
		}
		else
		{
			local_onoff_msg = remote_onoff_msg;
			
		}
	
	
		return local_onoff_msg;
	
	}
	
	/**
	 * Returns 42 bytes: the password zero-padded to 32 bytes, then status at 32-35 and mode at
	 * 36-41, both little-endian.
	 */
	public byte[] Login(String password, int status, int mode)// 登录
	{
		byte[] login = new byte[42];

		byte[] buffer2 = new byte[32];
		for (int i = 0; i < buffer2.length; i++) {
			buffer2[i] = 0;
		}

		// getBytes() without a charset uses the platform default; more than 32 resulting bytes
		// throws ArrayIndexOutOfBoundsException.
		byte[] passwd = password.getBytes();
		for (int i = 0; i < passwd.length; i++) {
			buffer2[i] = passwd[i];
		}
		for (int i = 0; i < buffer2.length; i++) {
			login[i] = buffer2[i];
		}

		byte[] buffer =little_intToByte(status, 4);

		for (int i = 0; i < buffer.length; i++) {
			login[i + 32] = buffer[i];
		}

		// little_intToByte fills only 4 of the 6 bytes here, so bytes 40-41 are always zero.
		buffer = little_intToByte(mode, 6);

		for (int i = 0; i < buffer.length; i++) {
			login[i + 36] = buffer[i];
		}

		return login;
	}
	/**
	 * Returns the 56-byte local header. ver, type, cmd and flag fill bytes 0-3, len and serial go
	 * at 4-7 and 8-11 as little-endian, and the 5C 6C 5C 6C pattern takes 12-15. Bytes 16-47 are
	 * left zero, and MAC fills 48-55, padded with zeros past its length. Callers pass as len the
	 * size of the whole local message, header included, e.g. 128 for a timer.
	 */
	public byte[] headdata(byte ver, byte type, byte cmd, byte flag,
			int len, int serial, String password, byte[] MAC) {
		byte[] mm = new byte[56];
		byte[] pass = new byte[32];
		byte[] serial32byte = new byte[32];
		byte[] mac = new byte[8];

		TDO mtm = new TDO();

		mm[0] = ver;

		mm[1] = type;

		mm[2] = cmd;

		mm[3] = flag;

		for (int i = 0; i < pass.length; i++) {
			pass[i] = 0;
		}

		for (int i = 0; i < mac.length; i++) {
			mac[i] = 0;
		}

		byte[] msg1_len1 = mtm.little_intToByte(len, 4);

		for (int i = 0; i < msg1_len1.length; i++) {
			mm[i + 4] = msg1_len1[i];
		}

		byte[] serialbyte = mtm.little_intToByte(serial, 4);

		for (int i = 0; i < serialbyte.length; i++) {
			mm[i + 8] = serialbyte[i];
		}

		mm[12] = 0X5C;
		mm[13] = 0X6C;
		mm[14] = 0X5C;
		mm[15] = 0X6C;

		String MD5Password = mtm.GetMD5(password);

		MD5Password.getBytes();

		for (int i = 0; i < serial32byte.length; i++) {
			serial32byte[i] = 0;
		}

		// serial32byte is all zeros, so bytes 16-47 are zero whatever password is passed.
		for (int i = 0; i < serial32byte.length; i++) {
			mm[i + 16] = serial32byte[i];
		}

		// MAC may be up to 8 bytes; a longer array throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < MAC.length; i++) {
			mac[i] = MAC[i];
		}

		for (int i = 0; i < mac.length; i++) {
			mm[i + 48] = mac[i];
		}
		return mm;
	}
	/**
	 * Builds a firmware-update request: 56-byte headdata with command 10, then 16 bytes of fields
	 * and the file name. Port sits at 60-61 and update at 62-63, both 2-byte little-endian; 56-59
	 * and 64-71 are zero. The UTF-8 file name with a trailing NUL follows from offset 72.
	 */
	public byte[] update_init(String ip, int port, int update, String filename, String LocalMac) {
				
		 byte[] mark = new byte[4];
		 TDO mtm = new TDO();
		 byte[] ip_byte = mtm.getIpBytes(ip);
		 byte[] port_data = mtm.little_intToByte(port, 2);
		 byte[] update_data = mtm.little_intToByte(update, 2);
         for(int i =0;i < mark.length;i++)
         {
         	mark[i] = 0;
         }
         byte[] a = null;
         // String concatenation turns a null filename into "null", so s is never null. E.g.
         // "fw.bin" plus NUL is 7 bytes, making the message 79 bytes long.
         String s = filename+'\0';
		 if(s!=null)
	     {
		    try {
				a = s.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
	     }
		 int local_init_len = a.length+72;
		 byte[] local_init = new byte[local_init_len];
		 byte[] macbyte = mtm.getMacBytes(LocalMac);
		 byte[] local_head_len = mtm.headdata((byte)1, (byte)1, (byte)10, (byte)1, local_init_len, 1, "", macbyte);
		 for(int i =0;i<local_init.length;i++)
		 {
			if( i<56 )
			 {
				local_init[i] = local_head_len[i];
			 }
			 else if(i >=56 && i < 56+4)
			 {
				 local_init[i] = 0;
			 }
			 else if(i >=56+4 && i < 56+6)
			 {
				 local_init[i] = port_data[i-56-4];
			 }
			 else if(i >=56+6 && i < 56+8)
			 {
				 local_init[i] = update_data[i-56-6];
			 }
			 else if(i >=56+8 && i < 56+12)
			 {
				 local_init[i] = mark[i-56-8];
			 }
			 else if(i >=56+12 && i < 56+16)
			 {
				 local_init[i] = 0;
			 }
			 else
			 {
				 local_init[i] = a[i - (56+16)];
			 }
		 }
			System.out.println("");
			System.out.println("local_init_len="+local_init_len);
			return local_init;
	}
	
	
	/**
	 * 4-byte little-endian form of i, e.g. 258 gives 02 01 00 00.
	 */
	public byte[] little_intToByte(int i) {
		byte[] result = new byte[4];
		
		result[3] = (byte) ((i >> 24) & 0xFF);
	    result[2] = (byte) ((i >> 16) & 0xFF);
	    result[1] = (byte) ((i >> 8) & 0xFF);
	    result[0] = (byte) (i & 0xFF);	
		
		return result;
	}

	/**
	 * Reads 4 little-endian bytes back into an int; the masks stop sign extension of the lower
	 * bytes, e.g. FF 00 00 00 gives 255, not -1.
	 */
	public int bytesToInt(byte[] bytes) {

		int addr = bytes[0] & 0xFF;

		addr |= ((bytes[1] << 8) & 0xFF00);

		addr |= ((bytes[2] << 16) & 0xFF0000);

		addr |= ((bytes[3] << 24) & 0xFF000000);

		return addr;
	}

	/**
	 * 8-byte little-endian form of time, the same as longToByte.
	 */
	public byte[] cs_time(long time) {

		byte[] result = new byte[8];

		TDO mtm = new TDO();

		result = mtm.longToByte(time);
		return result;
	}
	
	/**
	 * Little-endian bytes of i. len 1 gives the low byte and len 2 the low two, e.g. 300 gives 2C
	 * 01. Any other len writes four bytes: len 0 or 3 throws ArrayIndexOutOfBoundsException, and
	 * len above 4 leaves the extra bytes zero.
	 */
	public static byte[] little_intToByte(int i,int len) {
		byte[] abyte= new byte[len];
		if(len==1)
		{
			abyte[0] = (byte) (i & 0xff);
		}
		else
		{
			if(len == 2)
			{
				abyte[0] = (byte) (i & 0xff);
				abyte[1] = (byte) ((i & 0xff00) >> 8);
			}
			else
			{
				abyte[0] = (byte) (i & 0xff);
				abyte[1] = (byte) ((i & 0xff00) >> 8);
				abyte[2] = (byte) ((i & 0xff0000) >> 16);
				abyte[3] = (byte) ((i & 0xff000000) >> 24);
			}
		}	

		return abyte;
	}
	
	/**
	 * Inverse of little_intToByte for arrays of length 1, 2 or at least 4, e.g. 00 00 01 00 gives
	 * 65536. Lengths 0 and 3 throw, and bytes past index 3 are ignored.
	 */
	public static int little_bytesToInt(byte[] bytes) {
		
		int addr;
		
		if(bytes.length==1)
		{
			addr = bytes[0] & 0xFF;
		}
		else
		{
			if(bytes.length == 2)
			{
				addr = bytes[0] & 0xFF;

				addr |= ((bytes[1] << 8) & 0xFF00);
			}
			else
			{
				addr = bytes[0] & 0xFF;

				addr |= ((bytes[1] << 8) & 0xFF00);

				addr |= ((bytes[2] << 16) & 0xFF0000);

				addr |= ((bytes[3] << 24) & 0xFF000000);		
				
			}		
		}	

		return addr;
	}

	/**
	 * 2-byte little-endian form of a short, e.g. 0x1234 gives 34 12.
	 */
	public byte[] ShortToByte(short i) {
		byte[] result = new byte[2];		
		
		result[1] = (byte) ((i >> 8) & 0xFF);
	    result[0] = (byte) (i & 0xFF);		
	
		return result;
	}

	/**
	 * Reads two little-endian bytes; the compound |= casts back to short, so FF FF gives -1.
	 */
	public short BytesToShort(byte[] bytes) {

		short addr = (short) (bytes[0] & 0xFF);

		addr |= ((bytes[1] << 8) & 0xFF00);

		return addr;
	}

	/**
	 * Little-endian, least significant byte first. The shift is arithmetic, but each round keeps
	 * only the low 8 bits, so -1 gives eight FF bytes.
	 */
	public static byte[] longToByte(long number) {
		long temp = number;
		byte[] b = new byte[8];
		for (int i = 0; i < b.length; i++) {
			b[i] = new Long(temp & 0xff).byteValue();
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}
	/**
	 * Inverse of longToByte: reads exactly the first 8 bytes as little-endian; a shorter array
	 * throws.
	 */
	public static long byteToLong(byte[] b){
		long s0=b[0]&0xff;// 最低位
        long s1=b[1]&0xff;
        long s2=b[2]&0xff;
        long s3=b[3]&0xff;
        long s4=b[4]&0xff;
        long s5=b[5]&0xff;
        long s6=b[6]&0xff;
        long s7=b[7]&0xff;

        // s0不变
        s1<<=8;
        s2<<=16;
        s3<<=24;
        s4<<=8*4;
        s5<<=8*5;
        s6<<=8*6;
        s7<<=8*7;
        long s=s0|s1|s2|s3|s4|s5|s6|s7;
        return s;
	}
	
	/**
	 * Does no hashing: it XORs b[i] into a[i] for i 0..31 in place and returns the modified a.
	 * Both arrays need at least 32 bytes.
	 */
	public byte[] MD5(byte[] a,byte[] b)
	{
		for(int i=0;i<32;i++)
        {
        	a[i] = (byte)(a[i]^b[i]);
        }
		return a;
	}
	 /** 
     * 16进制的md5加密 
     * @param str 要加密的字符串 
     * @return 加密后的字符串 
     */  
    private String getMD5Str(String str) {  
        MessageDigest messageDigest = null;  
        try {  
            messageDigest = MessageDigest.getInstance("MD5");  
            messageDigest.reset();  
            messageDigest.update(str.getBytes("UTF-8"));  
        } catch (NoSuchAlgorithmException e) {  
                // A missing MD5 algorithm ends the whole process instead of throwing.
                System.exit(-1);  
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
        byte[] byteArray = messageDigest.digest();  
        StringBuffer md5StrBuff = new StringBuffer();  
        for (int i = 0; i < byteArray.length; i++) {             
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)  
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));  
            else  
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));  
        }  
        // Of the 32 lowercase hex digits, the middle 16 (characters 8 to 23, digest bytes 4-11)
        // are returned upper-cased.
        return md5StrBuff.substring(8, 24).toString().toUpperCase();  
    }  
	
	/**
	 * Returns the MD5 digest of str as 32 lowercase hex characters, or "" when MD5 is unavailable.
	 */
	public String GetMD5(String str) 
	{
    	MessageDigest md5;
		 try { md5 = MessageDigest.getInstance("MD5"); }
		 catch(Exception e){ e.printStackTrace(); return ""; }
		 // Each char is narrowed to its low 8 bits, so any character above U+00FF hashes as a
		 // different byte than its UTF-8 form would.
		 char[] charArray = str.toCharArray();    	 
		 byte[] byteArray = new byte[charArray.length];    	 
		 // 字符数组转换成字节数组
		 for(int i = 0; i < charArray.length; i++) byteArray[i] = (byte) charArray[i];
		 byte[] md5Bytes = md5.digest(byteArray);    	 
		 // 转换成16进制数
		 StringBuffer hexValue = new StringBuffer();
		 for(int i = 0; i < md5Bytes.length; i++)
		 {
			 int val = ((int) md5Bytes[i]) & 0xff;
			 if(val < 16) hexValue.append("0");
			 hexValue.append(Integer.toHexString(val));
		 }
		 return hexValue.toString();
	}		
	
	/**
	 * Returns remoteHead followed by local in a new array; the 2_0 builders use it twice, first
	 * local_head plus payload, then service_head plus that.
	 */
	private byte[] buildCMD(byte[] remoteHead, byte[] local) {
		byte[] total = new byte[remoteHead.length + local.length];
		for (int i = 0; i < remoteHead.length; i++) {
			total[i] = remoteHead[i];
		}
		for (int i = 0; i < local.length; i++) {
			total[remoteHead.length + i] = local[i];
		}
		return total;
	}

	/**
	 * Returns the 40-byte outer header of the 2_0 commands. Byte 0 is VERSION_TWO, byte 1 zero,
	 * byte 2 remote_type and byte 3 info_length. 4-11 hold the reversed-MAC id of localMac, 12-19
	 * zeros and 20-27 the fixed check pattern. 28-31 are zero, 32-35 hold the serial field and
	 * 36-39 total_length.
	 */
	public byte[] service_head(int remote_type, int info_length, byte[] localMac, int total_length) {
		byte[] ser_head = new byte[40];

		ser_head[0] = (byte) VERSION_TWO;

		for (int i = 1; i < 2; i++) {
			ser_head[i] = 0;
		}
		ser_head[2] = (byte) remote_type;

		// Only the low byte of info_length survives; the login length 190 fits, but any value
		// above 255 wraps, e.g. 300 becomes 44.
		ser_head[3] = (byte) info_length;

		byte[] mac_a = new byte[8];

		for (int i = 0; i < mac_a.length; i++) {
			mac_a[i] = 0;
		}

		for (int i = 0; i < localMac.length; i++) {
			mac_a[i] = localMac[i];
		}

		// The same reversed MAC + 01 + 00 scheme that remotehead's callers use for src; localMac
		// longer than 8 bytes throws in the copy above.
		for (int i = 0; i < mac_a.length; i++) {

			if (i == 7) {
				ser_head[i + 4] = 0;
			} else {
				if (i == 6) {
					ser_head[i + 4] = 1;
				} else {
					if (i >= 0 && i < 6) {
						ser_head[i + 4] = mac_a[5 - i];
					}
				}
			}

		}

		byte[] mac_b = new byte[8];

		for (int i = 0; i < mac_b.length; i++) {
			mac_b[i] = 0;
		}

		for (int i = 0; i < mac_b.length; i++) {
			ser_head[i + 12] = mac_b[i];
		}

		byte[] check = new byte[] { 0X6C, 0X5C, 0X5C, 0X6C, 0X5C, 0X6C, 0X5C, 0X6C };

		for (int i = 0; i < check.length; i++) {
			ser_head[i + 20] = check[i];
		}

		for (int i = 0; i < 4; i++) {
			ser_head[i + 28] = 0;

		}
		System.out.println("serial="+serial);
		// The serial comes from the instance field, not from a parameter, so callers must set
		// serial beforehand to change it, as getNull_CMD2_0 does.
		byte[] arg = little_intToByte(serial, 4);

		for (int i = 0; i < arg.length; i++) {
			ser_head[i + 32] = arg[i];

		}

		byte[] arg1 = little_intToByte(total_length, 4);

		for (int i = 0; i < arg1.length; i++) {
			ser_head[i + 36] = arg1[i];

		}

		return ser_head;

	}

	/**
	 * Returns the 56-byte inner header of the 2_0 commands. Byte 0 is VERSION_TWO and bytes 1-3
	 * hold type, commandWord and mark, each reduced to its low byte. remote_length takes 4-5,
	 * DEVICE_TYPE 6-7, serialNum 8-11 and CHECK_CODE 12-15. The sessionId goes at 16-23 with zeros
	 * to 47, and mac at 48-55.
	 */
	public byte[] local_head(int type, int commandWord, int mark, int serialNum,
			int remote_length, long sessionId, byte[] mac) {

		byte[] header = new byte[56];

		byte[] arg = little_intToByte(VERSION_TWO, 1);
		header[0] = arg[0];

		arg = little_intToByte(type, 1);
		header[1] = arg[0];

		arg = little_intToByte(commandWord, 1);
		header[2] = arg[0];

		arg = little_intToByte(mark, 1);
		header[3] = arg[0];

		// Unlike headdata's 4-byte length, this one has only 2 bytes, so lengths above 65535 wrap.
		byte[] arg1 = little_intToByte(remote_length, 2);

		for (int i = 0; i < arg1.length; i++) {
			header[i + 4] = arg1[i];

		}

		byte[] arg2 = little_intToByte(DEVICE_TYPE, 2);

		for (int i = 0; i < arg2.length; i++) {

			header[i + 6] = arg2[i];

		}

		byte[] arg3 = little_intToByte(serialNum, 4);

		for (int i = 0; i < arg3.length; i++) {
			header[i + 8] = arg3[i];
		}

		for (int i = 0; i < CHECK_CODE.length; i++) {
			header[i + 12] = CHECK_CODE[i];
		}

		byte[] md5 = new byte[32];

		// The 8 little-endian bytes of sessionId fill the start of the 32-byte field at 16-47; the
		// other 24 stay zero.
		byte[] arg4 = longToByte(sessionId);

		for (int i = 0; i < arg4.length; i++) {

			md5[i] = arg4[i];

		}

		for (int i = 0; i < md5.length; i++) {
			header[i + 16] = md5[i];
		}

		byte[] mac_a = new byte[8];

		for (int i = 0; i < mac_a.length; i++) {
			mac_a[i] = 0;
		}

		// The MAC is copied in the given order, not reversed as in service_head, and zero-padded
		// to 8 bytes; more than 8 throws.
		for (int i = 0; i < mac.length; i++) {
			mac_a[i] = mac[i];
		}

		for (int i = 0; i < mac_a.length; i++) {
			header[i + 48] = mac_a[i];
		}
		
		return header;
	}

	/**
	 * Gathers device data and builds the 230-byte login request through login_CMD2_0. Missing
	 * Phone fields are only logged; the request is built anyway.
	 */
	public byte[] getLogin_CMD2_0(long sessionId,Activity activity,Phone phone,int login_type){
		if(phone.getUid()==0){
			android.util.Log.e("ico_TDO_getLogin_CMD2_0","uid不存在");
		}
		if(phone.getAccount()==null){
			android.util.Log.e("ico_TDO_getLogin_CMD2_0","用户名不存在");
		}
		if(phone.getPassword()==null){
			android.util.Log.e("ico_TDO_getLogin_CMD2_0","密码不存在");
		}
		if(phone.getHeartRound()==0){
			android.util.Log.e("ico_TDO_getLogin_CMD2_0","心跳周期为默认值！");
		}
		byte[] system_type=getOsVersion();
		byte[] app_version=getAppVersion(activity);
		byte[] app_name=getAppName(activity);
		byte[] phoneMac=getPhoneMac(activity);
		byte[] bssid=getBssid(activity);
		
		
		WIFIAdmin Wifi = new WIFIAdmin(activity);
		Wifi.Init();
		byte[] ip1=new byte[4];
		int ipInt=Wifi.GetIPAddress();
		// An address of 0 keeps four zero bytes. Otherwise intToByte gives little-endian bytes and
		// the loop reverses them, so e.g. 0x0A01A8C0 gives 0A 01 A8 C0, most significant byte
		// first.
		if(ipInt!=0){
			ip1=intToByte(ipInt,4);
		}
		byte[] ip=new byte[4];
		for(int i=0;i<4;i++){
			ip[i]=ip1[3-i];
		}
		byte[] uid=longToByte(phone.getUid());
		int weight=getPhoneWeight(activity);
		int height=getPhoneHeight(activity);
		Date d=new Date();
		byte[] login_time=longToByte(d.getTime());
		
		
		// The protocol version is fixed at 2, and user name, password and device token are passed
		// empty, so their fields are all zeros.
		return login_CMD2_0(sessionId, system_type, 2, app_version, app_name, phoneMac, bssid, ip, login_type, new byte[] {}, new byte[]{}, uid,
				weight, height, (int)phone.getHeartRound(), login_time, new byte[]{});
	}
	/**
	 * Packs the 134-byte login payload and wraps it in local_head and service_head. Field sizes
	 * are fixed; every input array must fit its slot or the copy throws
	 * ArrayIndexOutOfBoundsException. The limits are 16 for system_type, 8 for app_name, 2 for
	 * app_version, 6 for BSSID, 4 for IP, 16 for userName and password, and 8 for uid and
	 * login_time.
	 */
	private byte[] login_CMD2_0(long sessionID,byte[] system_type,int version,byte[] app_version,byte[] app_name,byte[] phoneMac,byte[] BSSID,byte[] IP,int login_type,byte[] userName,byte[] password,byte[] uid,int weight,int height,int heart_size,byte[] login_time,byte[] DeviceToken){
		//APP登录信息
		
		byte[] info=new byte[134];
		byte[] system=little_intToByte(1, 2);
		byte[] system_type_date=new byte[16];
		for(int i=0;i<system_type_date.length;i++){
			system_type_date[i]=0;
		}
		for(int i=0;i<system_type_date.length;i++){
			// This loop reads 16 bytes from system_type regardless of its length, so a shorter
			// array throws; getOsVersion always returns exactly 16.
			system_type_date[i]=system_type[i];
		}
		byte[] version_date=little_intToByte(version, 2);
		byte[] app_version_date=new byte[2];
		for(int i=0;i<app_version_date.length;i++){
			app_version_date[i]=0;
		}
		for(int i=0;i<app_version.length;i++){
			app_version_date[i]=app_version[i];
		}
		byte[] app_name_date=new byte[8];
		for(int i=0;i<app_name_date.length;i++){
			app_name_date[i]=0;
		}
		for(int i=0;i<app_name.length;i++){
			app_name_date[i]=app_name[i];
		}
		byte[] phonemac_date=new byte[6];
		for(int i=0;i<phonemac_date.length;i++){
			phonemac_date[i]=0;
		}
		// The phone MAC is stored reversed and must be exactly 6 bytes: a shorter array reads past
		// its end through 5-i, and a longer one reaches a negative index.
		for(int i=0;i<phoneMac.length;i++){
			phonemac_date[i]=phoneMac[5-i];
		}
		byte[] BSSID_date=new byte[6];
		for(int i=0;i<BSSID_date.length;i++){
			BSSID_date[i]=0;
		}
		for(int i=0;i<BSSID.length;i++){
			BSSID_date[i]=BSSID[i];
		}
		byte[] IP_date=new byte[4];
		for(int i=0;i<IP_date.length;i++){
			IP_date[i]=0;
		}
		for(int i=0;i<IP.length;i++){
			IP_date[i]=IP[i];
		}
		byte[] login_type_date=little_intToByte(login_type, 2);
		byte[] userName_date=new byte[16];
		for(int i=0;i<userName_date.length;i++){
			userName_date[i]=0;
		}
		for(int i=0;i<userName.length;i++){
			userName_date[i]=userName[i];
		}
		byte[] password_date=new byte[16];
		for(int i=0;i<password_date.length;i++){
			password_date[i]=0;
		}
		for(int i=0;i<password.length;i++){
			password_date[i]=password[i];
		}
		byte[] uid_date=new byte[8];
		for(int i=0;i<uid_date.length;i++){
			uid_date[i]=0;
		}
		for(int i=0;i<uid.length;i++){
			uid_date[i]=uid[i];
		}
		byte[] weight_date=little_intToByte(weight, 2);
		byte[] height_date=little_intToByte(height, 2);
		byte[] heart_date=little_intToByte(heart_size, 2);
		byte[] login_time_date=new byte[8];
		for(int i=0;i<login_time_date.length;i++){
			login_time_date[i]=0;
		}
		for(int i=0;i<login_time.length;i++){
			login_time_date[i]=login_time[i];
		}
		byte[] DeviceToken_date=new byte[32];
		for(int i=0;i<DeviceToken_date.length;i++){
			DeviceToken_date[i]=0;
		}
		// The copy places app_name at 20-27 and app_version at 28-29, then the other fields
		// follow. The reversed MAC is at 30-35, BSSID at 36-41, IP at 42-45 and login_type at
		// 46-47; user name and password fill 48-79. uid is at 80-87, width, height and heart
		// period at 88-93, login time at 94-101, and bytes 102-133 are zeros.
		for(int i=0;i<info.length;i++){
			if(i<2){
				info[i]=system[i];
			}else if(i>1&&i<2+16){
				info[i]=system_type_date[i-2];
			}else if(i>17&&i<20){
				info[i]=version_date[i-18];
			}else if(i>19&&i<28){
				info[i]=app_name_date[i-20];
			}else if(i>27&&i<30){
				info[i]=app_version_date[i-28];
			}else if(i>29&&i<36){
				info[i]=phonemac_date[i-30];
			}else if(i>35&&i<42){
				info[i]=BSSID_date[i-36];
			}else if(i>41&&i<46){
				info[i]=IP_date[i-42];
			}else if(i>45&&i<48){
				info[i]=login_type_date[i-46];
			}else if(i>47&&i<64){
				info[i]=userName_date[i-48];			
			}else if(i>63&&i<80){
				info[i]=password_date[i-64];
			}else if(i>79&&i<88){
				info[i]=uid_date[i-80];
			}else if(i>87&&i<90){
				info[i]=weight_date[i-88];
			}else if(i>89&&i<92){
				info[i]=height_date[i-90];
			}else if(i>91&&i<94){
				info[i]=heart_date[i-92];
			}else if(i>93&&i<102){
				info[i]=login_time_date[i-94];
			}else{
				info[i]=DeviceToken_date[i-102];
			}
			
		}
		//头
		
		byte[] head_info = buildCMD(local_head(1, LOGIN_CMD, 1, 0,
				190, sessionID, phoneMac), info);
		
		// 190 = 56 + 134, the inner length; 230 = 40 + 56 + 134, the whole packet. Byte 3 of
		// service_head stores 190 as a single byte (0xBE).
		byte[] login_cmd = buildCMD(service_head(1, 190, phoneMac,
				40 + 56 + 134), head_info);
		return login_cmd;	
	}
	
	
	public byte[] getLogout_CMD_2_0(long sessionId,long uid,byte[] phoneMac){
		return logout_CMD_2_0(sessionId, uid, phoneMac);
	}
	/**
	 * Logout payload is 16 bytes, sessionId then uid, each little-endian; inner length 72 = 56 +
	 * 16, total 112.
	 */
	private byte[] logout_CMD_2_0(long sessionId,long uid,byte[] phoneMac){
		byte[] info=new byte[16];
		byte[] arg=longToByte(sessionId);
		for(int i=0;i<arg.length;i++){
			info[i]=arg[i];
		}
		byte[] arg1=longToByte(uid);
		for(int i=0;i<arg1.length;i++){
			info[i+8]=arg1[i];
		}
		byte[] head_info = buildCMD(local_head(1, LOGIN_OUT_CMD, 1, 0,
				72, sessionId, phoneMac), info);
		byte[] logout_cmd = buildCMD(service_head(0, 72, phoneMac,
				40 + 56 + 16), head_info);
		return logout_cmd;
	
	}
	public byte[] getHeart_CMD_2_0(long sessionId,byte[] phoneMac){
		return heart_CMD_2_0(sessionId,phoneMac);
	}
	/**
	 * Heartbeat payload is 2 zero bytes, giving inner length 58 and total 98; remote_type is 2,
	 * unlike logout and the data requests, which use 0.
	 */
	private byte[] heart_CMD_2_0(long sessionId,byte[] phoneMac){
		byte[] info=new byte[2];
		byte[] head_info = buildCMD(local_head(1, HEARTBEAT_CMD, 1, 0,
				58, sessionId, phoneMac), info);
		byte[] logout_cmd = buildCMD(service_head(2, 58, phoneMac,
				40 + 56 + 2), head_info);
		return logout_cmd;
	}
	
	/**
	 * Builds a 96-byte reply with no payload: local_head type 2 carrying the caller's command code
	 * and serialNum, inside a service_head.
	 */
	public byte[] getNull_CMD2_0(long sessionId,byte code,byte[] phoneMac,int serialNum) {
		byte[] info=new byte[0];
		byte[] head_info = buildCMD(local_head(2, code, 1, serialNum,
				56, sessionId, phoneMac), info);
		// serial must be set before service_head runs so that the outer header carries the same
		// serialNum. The field keeps that value for later service_head calls on this instance.
		serial = serialNum;
		byte[] logout_cmd = buildCMD(service_head(0, 56, phoneMac,
				40 + 56), head_info);
		return logout_cmd;	
	}
	
	/**
	 * Both helpers catch their own exceptions, so the declared exceptions are not thrown by the
	 * shown code.
	 */
	public byte[] getService_App_Version_CDM_2_0(long sessionId,Activity activity,Phone phone,byte[] phoneMac) throws UnsupportedEncodingException, Resources.NotFoundException{
		byte[] app_name=getAppName(activity);
		byte[] app_version=getAppVersion(activity);
		return service_App_Version_CDM_2_0(sessionId, app_name, app_version, phoneMac);
	}
	/**
	 * Payload is 10 bytes: app name at 0-7 and the 2 version bytes at 8-9. Inner length 66 = 56 +
	 * 10, total 106; a name longer than 8 bytes throws.
	 */
	private byte[] service_App_Version_CDM_2_0(long sessionId,byte[] app_name,byte[] app_version,byte[] phoneMac){
		byte[] info=new byte[8+2];
		for(int i=0;i<app_name.length;i++){
			info[i]=app_name[i];
		}
		for(int i=0;i<app_version.length;i++){
			info[i+8]=app_version[i];
		}
		byte[] head_info = buildCMD(local_head(1, UPDATE_INFO_CMD, 1, 0,
				66, sessionId, phoneMac), info);
		byte[] app_cmd = buildCMD(service_head(0, 66, phoneMac,
				40 + 66), head_info);
		return app_cmd;
	}

	/**
	 * Answers a request for phone data. Group codes are expanded first, and the payload is a
	 * 2-byte count N, the N 2-byte codes, N 2-byte data lengths, then all data in the same order.
	 * E.g. [1028] gives 01 00, 04 04, 02 00 and the 2 heart-period bytes: 8 bytes, inner length
	 * 64, total 104.
	 */
	public byte[] get0x59_CMD2_0(Long sessionId,ArrayList<Integer> list,byte[] phoneMac,Activity activity,Phone phone){
		ArrayList<Integer> realList=new ArrayList<Integer>();
		realList=getCodeList(list);
		ArrayList<Byte> dataList=new ArrayList<Byte>();
		dataList.add(little_intToByte(realList.size(),2)[0]);
		dataList.add(little_intToByte(realList.size(),2)[1]);
		for(Integer code:realList){
			dataList.add(little_intToByte(code.intValue(),2)[0]);
			dataList.add(little_intToByte(code.intValue(),2)[1]);
			
		}
		// getDateByCode runs once here for the lengths and again below for the data; the length
		// table only matches if both calls return arrays of equal length.
		for(Integer code:realList){
			byte[] data=getDateByCode(code, activity, phone);
			byte[] len=little_intToByte(data.length,2);
			dataList.add(len[0]);
			dataList.add(len[1]);
		}
		int i;
		for(Integer code:realList){
			byte[] data=getDateByCode(code, activity, phone);
			for(i=0;i<data.length;i++){
				dataList.add(data[i]);
			}
		}
		byte[] info=new byte[dataList.size()];
		for(i=0;i<info.length;i++){
			info[i]=dataList.get(i).byteValue();
		}
		// service_head keeps only the low byte of 56 + info.length, so payloads longer than 199
		// bytes wrap in byte 3; local_head's 2-byte field and the total keep the full value.
		byte[] head_info = buildCMD(local_head(1, GETPHONE_INFO, 1, 0,
				56+info.length, sessionId, phoneMac), info);
		byte[] cmd = buildCMD(service_head(0, 56+info.length, phoneMac,
				40 + 56+info.length), head_info);
		return cmd;
	}
	/**
	 * Single-code form of get0x59_CMD2_0; a group code such as 1024 is still expanded.
	 */
	public byte[] get0x57_CMD2_0(Long sessionId,Integer code,byte[] phoneMac,Activity activity,Phone phone){
		ArrayList<Integer> list=new ArrayList<Integer>();
		list.add(code);
		return get0x59_CMD2_0(sessionId, list, phoneMac, activity, phone);
	}
	// a group code (multiple of 256) expands to its member codes
	private ArrayList<Integer> getCodeList( ArrayList<Integer> _list){
		ArrayList<Integer> list=new ArrayList<Integer>();
		for(Integer code:_list){
			// Group codes expand to fixed ranges. 256 gives 257-270 (14 codes), 512 gives 513-515,
			// 768 gives 769-771, 1024 gives 1025-1029, 1280 gives 1281-1282, 1536 gives 1537-1540
			// and 1792 gives 1793-1795. Any other value is kept as is, and duplicates are not
			// removed. A null element throws when the switch unboxes it.
			switch(code){
			case 256:
				for(int i=1;i<15;i++){
					list.add(Integer.valueOf(code.intValue()+i));
				}
				break;
			case 512:
				for(int i=1;i<4;i++){
					list.add(Integer.valueOf(code.intValue()+i));
				}
				break;
			case 768:
				for(int i=1;i<4;i++){
					list.add(Integer.valueOf(code.intValue()+i));
				}
				break;
			case 1024:
				for(int i=1;i<6;i++){
					list.add(Integer.valueOf(code.intValue()+i));
				}
				break;
			case 1280:
				for(int i=1;i<3;i++){
					list.add(Integer.valueOf(code.intValue()+i));
				}
				break;
			case 1536:
				for(int i=1;i<5;i++){
					list.add(Integer.valueOf(code.intValue()+i));
				}
				break;
			case 1792:
				for(int i=1;i<4;i++){
					list.add(Integer.valueOf(code.intValue()+i));
				}
				break;
			default:
				list.add(code);
				break;
			}
		}
		
		return list;
	}
	/**
	 * Maps a data code to its bytes, mostly fixed-size fields. 257 gives [1, 0] and 258 16 OS
	 * bytes; 262 gives the reversed 6-byte MAC, 263 and 264 16 bytes each, 265 32 and 266 16. 267
	 * gives the 8-byte uid, 268 32 zeros, and 269/270 the 2-byte display width and height.
	 * 1028/1029 give the 2-byte heart period and timeout, 1537 32 and 1538 6 bytes, 1539 and 1540
	 * zeros, 1793-1795 32-byte keys. Unknown codes give an empty array.
	 */
	public byte[] getDateByCode(int code,Activity activity,Phone phone){
		byte[] bytes=null;
		switch(code){
		case 257:
			bytes=new byte[2];
			bytes[0]=1;
			break;
		case 258:
			bytes=getOsVersion();
			break;
		case 259:
			bytes = little_intToByte(VERSION_TWO, 2);
			break;
		case 260:
			bytes = getAppName(activity);
			break;
		case 261:
			bytes = getAppVersion(activity);
			break;
		case 262:
			// Reversed like the MAC in the login payload; getPhoneMac returns 6 bytes, or fewer
			// parsed parts padded with zeros.
			byte[] phoneMac=getPhoneMac(activity);
			bytes= new byte[6];
			for(int i=0;i< 6;i++){
				bytes[i]=phoneMac[5-i];
			}
			break;
		case 263:
			bytes = getPhoneNum(activity);
			break;
		case 264:
			bytes=getAccount(phone);
			break;
		case 265:
			bytes = getEmail(phone);
			break;
		case 266:
			bytes = getPassword(phone);
			break;
		case 267:	
			bytes = longToByte(phone.getUid());
			break;
		case 268:
			bytes = new byte[32];
			break;
		case 269:
			bytes = little_intToByte(getPhoneWeight(activity), 2);
			break;
		case 270:
			bytes = little_intToByte(getPhoneHeight(activity), 2);
			break;
		case 513:
		case 514:
		case 515:
		case 769:
		case 770:
		case 771:
		case 1025:
		case 1026:
		case 1027:
		case 1281:
		case 1282:
			// Gateway, standby gateway, service and web endpoints come from Phone; an encoding
			// failure sends an empty array, and the count and length tables stay consistent with
			// that.
			try {
				bytes=getServiceInfoByCode(phone,code);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				bytes=new byte[]{};
			}
			break;
		case 1028:
			bytes=little_intToByte((int)phone.getHeartRound(), 2);
			break;
		case 1029:
			bytes=little_intToByte((int)phone.getTimeout(), 2);
			break;
		case 1537:
			bytes = getSsid(activity);
			break;
		case 1538:
			bytes = getBssid(activity);
			break;
		case 1539:
			bytes = getRoutePassword(activity);
			break;
		case 1540:
			bytes = getRouteSecurityMode(activity);
			break;
		case 1793:
			bytes = getGlobalKey(phone);
			break;
		case 1794:
			bytes = getCommunicationKey(phone);
			break;
		case 1795:
			bytes = getUsingKey(phone);
			break;
		default:
			bytes=new byte[]{};
			break;
		}
		
		return bytes;
	}
	
	/**
	 * Build.VERSION.RELEASE as UTF-8, zero-padded to 16 bytes; a longer release string would throw
	 * while copying.
	 */
	private byte[] getOsVersion(){
		byte[] os=new byte[16];
		String androidVersion = Build.VERSION.RELEASE;
		try {
			byte[] cos=androidVersion.getBytes(CODE_TYPE);
			for(int i=0;i<cos.length;i++){
				os[i]=cos[i];
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		android.util.Log.i("ico_TDO_getOsVersion", "android版本："+androidVersion+Arrays.toString(os));
		return os;
	}
	
	/**
	 * Returns the UTF-8 bytes of the fixed literal, 8 ASCII characters and thus 8 bytes, the exact
	 * width of the name slots in login_CMD2_0 and service_App_Version_CDM_2_0. The activity is not
	 * read.
	 */
	private byte[] getAppName(Activity activity) {
		byte[] app_name=new byte[0];
		try {
			app_name="wf5lWSCP".getBytes(CODE_TYPE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return app_name;
	}
	
	/**
	 * Splits versionName at its last dot and returns [after, before]; e.g. "3.12" gives [12, 3].
	 * Each part must parse as a byte (-128..127). "1.2.3" fails on "1.2", and any exception leaves
	 * the unparsed parts 0.
	 */
	private byte[] getAppVersion(Activity activity) {
		byte versionname1=0;
		byte versionname2=0;
         PackageInfo info;
		try {
			info = activity.getApplication().getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0);
			 String versionname=info.versionName;
	         versionname1=Byte.parseByte(versionname.substring(0, versionname.lastIndexOf(".")));
	         versionname2=Byte.parseByte(versionname.substring(versionname.lastIndexOf(".")+1, versionname.length()));
		} catch (Exception e) {
			e.printStackTrace();
		}
       
		return new byte[]{versionname2,versionname1};
	}
	
	/**
	 * Uses the stored "mac" preference, or GetLocalMac when it is a placeholder, and returns 6
	 * bytes in textual order; a null address leaves 6 zero bytes.
	 */
	private byte[] getPhoneMac(Activity activity){
		WIFIAdmin Wifi = new WIFIAdmin(activity);
		Wifi.Init();
		SharedPreferences shp = activity.getSharedPreferences("loginSp", 0); 
		String phoneMacString = shp.getString("mac", "1");
		if("00:00:00:00:00:00".equals(phoneMacString)||phoneMacString==null||"1".equals(phoneMacString))
		{
			phoneMacString =  GetLocalMac.getLocalMacAddressFromIp(activity);
		}
		byte[] phoneMac = new byte[6];
		if(phoneMacString!=null)
	    {
			phoneMac = getMacBytes(phoneMacString);
	    }
		return phoneMac;
	}

	/**
	 * The line number as UTF-8 is cut or zero-padded to 16 bytes, or all zeros when the platform
	 * returns null. getLine1Number throws SecurityException when the app lacks the phone-state
	 * permission.
	 */
	private byte[] getPhoneNum(Activity activity){
		byte[] phoneNum=new byte[16];
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
		String phoneNo = tm.getLine1Number();
		if (phoneNo == null){
			phoneNum=new byte[16];
		}else{
			try {
				byte[] cphoneNum = phoneNo.getBytes(CODE_TYPE);
				for(int i=0;i<phoneNum.length && i<cphoneNum.length;i++){
					phoneNum[i]=cphoneNum[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		}
		return phoneNum;
	}
	
	/**
	 * Account as UTF-8, zero-padded to 16 bytes; longer input throws
	 * ArrayIndexOutOfBoundsException. getPassword (16) and getEmail (32) follow the same pattern.
	 */
	private byte[] getAccount( Phone phone){
		byte[] account;
		if(phone.getAccount()==null){
			account=new byte[16];
		}else{
			account=new byte[16];
			byte[] cacccount;
			try {
				cacccount = phone.getAccount().getBytes(CODE_TYPE);
				for(int i=0;i<cacccount.length;i++){
					account[i]=cacccount[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		}
		return account;
	}
	
	private byte[] getPassword(Phone phone){
		byte[] password;
		if(phone.getPassword()==null){
			password=new byte[16];
		}else{
			password=new byte[16];
			byte[] cpassword;
			try {
				cpassword = phone.getPassword().getBytes(CODE_TYPE);
				for(int i=0;i<cpassword.length;i++){
					password[i]=cpassword[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		}
		return password;
	}
	
	private byte[] getEmail(Phone phone){
		byte[] email;
		if(phone.getEmail()==null){
			email=new byte[32];
		}else{
			email=new byte[32];
			byte[] cemail;
			try {
				cemail = phone.getEmail().getBytes(CODE_TYPE);
				for(int i=0;i<cemail.length;i++){
					email[i]=cemail[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		}
		return email;
	}
	
	/**
	 * Returns the default display width in pixels; getPhoneHeight returns its height. Both go out
	 * as 2-byte little-endian fields, so values above 65535 wrap.
	 */
	private int getPhoneWeight(Activity activity){
		WindowManager wm = activity.getWindowManager(); 
		int width = wm.getDefaultDisplay().getWidth(); 
		return width;
	}
	private int getPhoneHeight(Activity activity){
		WindowManager wm = activity.getWindowManager(); 
		int height = wm.getDefaultDisplay().getHeight(); 
		return height;
	}
	
	/**
	 * Address codes (513, 769, 1281) give a 32-byte zero-padded UTF-8 string, or zeros for null;
	 * port and communication-type codes give 2 little-endian bytes. 1025 instead parses the
	 * service address as a dotted quad into 4 bytes. Other codes give an empty array.
	 */
	private byte[] getServiceInfoByCode(Phone phone,int code) throws UnsupportedEncodingException{
		byte[] ip1=new byte[32];
		byte[] cip2 ;
		byte[] ip2 = new byte[4];
		switch(code){
		case 513:
			String ipStr2=phone.getGatewaySevice().getIp();
			if(ipStr2==null){
				ip1=new byte[32];
			}else{
				cip2 = ipStr2.getBytes(CODE_TYPE);
				for(int i=0;i<cip2.length;i++){
					ip1[i]=cip2[i];
				}
			}
			break;
		case 514:
			ip1=little_intToByte(phone.getGatewaySevice().getPort(), 2);
			break;
		case 515:
			ip1=little_intToByte(phone.getGatewaySevice().getCommunicationType(), 2);
			break;
		case 769:
			String ipStr1=phone.getStandbyGatewaySevice().getIp();
			if(ipStr1==null){
				ip1=new byte[32];
			}else{
				cip2 = ipStr1.getBytes(CODE_TYPE);
				for(int i=0;i<cip2.length;i++){
					ip1[i]=cip2[i];
				}
			}
			break;
		case 770:
			ip1=little_intToByte(phone.getStandbyGatewaySevice().getPort(), 2);
			break;
		case 771:
			ip1=little_intToByte(phone.getStandbyGatewaySevice().getCommunicationType(), 2);
			break;
		case 1025:
			// A null service address throws NullPointerException inside getIpBytes; this branch
			// has no null check like the others.
			cip2=getIpBytes( phone.getSevice().getIp());
			for(int i=0;i<cip2.length;i++){
				ip2[i]=cip2[i];
			}
			ip1=ip2;
			break;
		case 1026:
			ip1=little_intToByte(phone.getSevice().getPort(), 2);
			break;
		case 1027:
			ip1=little_intToByte(phone.getSevice().getCommunicationType(), 2);
			break;
		case 1281:
			String ipStr=phone.getWebSevice().getIp();
			if(ipStr==null){
				ip1=new byte[32];
			}else{
				cip2 = ipStr.getBytes(CODE_TYPE);
				for(int i=0;i<cip2.length;i++){
					ip1[i]=cip2[i];
				}
			}
			break;
		case 1282:
			ip1=little_intToByte(phone.getWebSevice().getPort(), 2);
			break;	
		default:
			ip1=new byte[]{};
			break;
		}
		
		return ip1;
	}
	
	/**
	 * Wi-Fi SSID as UTF-8, zero-padded to 32 bytes; null gives 32 zeros, and an SSID longer than
	 * 32 bytes throws.
	 */
	private byte[] getSsid(Activity activity){
		byte[] ssid;
		WIFIAdmin Wifi = new WIFIAdmin(activity);
		Wifi.Init();
		if(Wifi.GetSSID()==null){
			ssid=new byte[32];
		}else{
			try {
				byte[] cssid=Wifi.GetSSID().getBytes(CODE_TYPE);
				ssid=new byte[32];
				for(int i = 0 ; i<cssid.length ; i++){
					ssid[i]=cssid[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ssid=new byte[32];
			}
		}
		return ssid;
	}
	
	/**
	 * BSSID parsed like a MAC into 6 bytes in textual order; null gives 6 zeros.
	 */
	private byte[] getBssid(Activity activity){
		byte[] bssid;
		WIFIAdmin Wifi = new WIFIAdmin(activity);
		Wifi.Init();

		if(Wifi.GetBSSID()==null){
			bssid=new byte[6];
		}else{
			String bssidString = Wifi.GetBSSID();
			bssid = new byte[6];
			if(bssidString!=null){
				bssid = getMacBytes(bssidString);
			}
		}
		return bssid;
	}
	/**
	 * Always 32 zero bytes (code 1539); getRouteSecurityMode always gives 2 zero bytes (code
	 * 1540).
	 */
	private byte[] getRoutePassword(Activity activity) {
		return new byte[32];
	}

	private byte[] getRouteSecurityMode(Activity activity) {
		return new byte[2];
	}
	
	/**
	 * Key string as UTF-8, zero-padded to 32 bytes, or 32 zeros when null; an encoding failure
	 * gives an empty array. getCommunicationKey and getUsingKey work the same way.
	 */
	private byte[] getGlobalKey(Phone phone){
		byte[] gk;
		String gkStr=phone.getGlobalKey();
		if(gkStr==null){
			gk=new byte[32];
		}else{
			gk=new byte[32];
			try {
				byte[] cgk=gkStr.getBytes(CODE_TYPE);
				for(int i=0;i<cgk.length;i++){
					gk[i]=cgk[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				gk=new byte[]{};
			}
		}
		return gk;
	}
	
	private byte[] getCommunicationKey(Phone phone){
		byte[] ck;
		String ckStr=phone.getCommunicationKey();
		if(ckStr==null){
			ck=new byte[32];
		}else{
			ck=new byte[32];
			try {
				byte[] cck=ckStr.getBytes(CODE_TYPE);
				for(int i=0;i<cck.length;i++){
					ck[i]=cck[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ck=new byte[]{};
			}
		}
		return ck;
	}
	
	private byte[] getUsingKey(Phone phone){
		byte[] uk;
		String ukStr=phone.getUsingKey();
		if(ukStr==null){
			uk=new byte[32];
		}else{
			uk=new byte[32];
			try {
				byte[] cuk=ukStr.getBytes(CODE_TYPE);
				for(int i=0;i<cuk.length;i++){
					uk[i]=cuk[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				uk=new byte[]{};
			}
		}
		return uk;
	}
	
	/**
	 * Builds the 66-byte download request: FE FC, length 66, service 01 00, FC FE, firmware type
	 * 2, then appname (up to 8 bytes), appVersion (up to 2), coad (up to 32) and phonemac (6).
	 * Packet size, packet interval and the 5C 6C 5C 6C check come last. Oversized inputs throw,
	 * and phonemac needs at least 6 bytes.
	 */
	public byte[] sedTCPdown(String coad,String appname,byte[] appVersion,byte[] phonemac) {
		byte[] star=new byte[2];
		star[0]=(byte) 0xfe;
		star[1]=(byte) 0xfc;
		
		byte[] servicecode=new byte[2];
		servicecode[0]=(byte) 0x01;
		
		byte[] end={(byte) 0xfc,(byte) 0xfe};
		
		byte[] firmwareID=new byte[8];
		byte[] authorization=new byte[32];
	
		byte[] mac=new byte[6];
		
		byte[] bagsize=new byte[2];
		// Read little-endian, 00 28 is 0x2800 = 10240; the interval below reads as 1.
		bagsize[1]=(byte) 0x28;
		
		byte[] baginterval=new byte[2];
		baginterval[0]=(byte) 0x01;
		
		byte[] checkcode={0x5C,0x6C,0x5C,0x6C};
		
		byte[] head=new byte[2+2+2+2+2+8+2+32+6+2+2+4];
		for(int i=0;i<star.length;i++){
			head[i]=star[i];
		}
		// The sum is 66, so the length field is 42 00; it counts the whole header including
		// itself.
		byte[] coadlength=little_intToByte(2+2+2+2+2+8+2+32+6+2+2+4,2);
		for(int i=0;i<coadlength.length;i++){
			head[i+2]=coadlength[i];
		}
		
		for(int i=0;i<servicecode.length;i++){
			head[i+4]=servicecode[i];
		}
		
		for(int i=0;i<end.length;i++){
			head[i+6]=end[i];
		}
		
		byte[] firmwaretype=little_intToByte(2,2);
		for(int i=0;i<firmwaretype.length;i++){
			head[i+8]=firmwaretype[i];
		}
		
		try {
			firmwareID=appname.getBytes("utf-8");
		} catch (UnsupportedEncodingException e3) {
			e3.printStackTrace();
		}
		for(int i=0;i<firmwareID.length;i++){
			head[i+10]=firmwareID[i];
		}
		for(int i=0;i<appVersion.length;i++){
			head[i+10+8]=appVersion[i];
		}
		try {
			authorization=coad.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		for(int i=0;i<authorization.length;i++){
			head[i+10+8+2]=authorization[i];
		}
		
		// The loop bound is the 6-byte local mac array, but the bytes come from phonemac in the
		// given order.
		for(int i=0;i<mac.length;i++){
			head[i+10+8+2+32]=phonemac[i];
		}	
		for(int i=0;i<bagsize.length;i++){
			head[i+10+8+2+32+6]=bagsize[i];
		}	
		for(int i=0;i<baginterval.length;i++){
			head[i+10+8+2+32+6+2]=baginterval[i];
		}	
		for(int i=0;i<checkcode.length;i++){
			head[i+10+8+2+32+6+2+2]=checkcode[i];
		}	
		return head;
	}
	
	/**
	 * Builds the 18-byte upload header: FE FC, length 18, service 02 00, FC FE, the 2-byte type,
	 * then size from offset 10, and the check pattern at 14-17.
	 */
	public byte[] sedTCPUP(long size,int type) {
		byte[] star={(byte) 0xfe,(byte) 0xfc};
		byte[] servicecode=new byte[2];
		servicecode[0]=(byte) 0x02;
		byte[] end={(byte) 0xfc,(byte) 0xfe};
		byte[] checkcode={0x5C,0x6C,0x5C,0x6C};
		
		byte[] head=new byte[18];
		for(int i=0;i<star.length;i++){
			head[i]=star[i];
		}
		byte[] coadlength=little_intToByte(18,2);
		for(int i=0;i<coadlength.length;i++){
			head[i+2]=coadlength[i];
		}
		for(int i=0;i<servicecode.length;i++){
			head[i+4]=servicecode[i];
		}
		for(int i=0;i<end.length;i++){
			head[i+6]=end[i];
		}
		byte[] recivetpye=little_intToByte(type,2);
		
		for(int i=0;i<recivetpye.length;i++){
			head[i+8]=recivetpye[i];
		}	
		byte[] receivesize=longToByte(size);
		
		for(int i=0;i<receivesize.length;i++){
			head[i+10]=receivesize[i];
		}
		
		// The order of writes matters: size's 8 bytes occupied 10-17, and the check code now
		// overwrites 14-17. Only the low four bytes of size remain, at 10-13.
		for(int i=0;i<checkcode.length;i++){
			head[i+14]=checkcode[i];
		}
		return head;
	}

	/**
	 * Builds the 144-byte Wi-Fi join command: 56-byte headdata with command 2, then save 1, mode
	 * 0, auth, encryption and channel 0, and key index 1. SSID and password follow as UTF-8
	 * zero-padded to 32 bytes each, and a longer value throws. The last 16 bytes, 128-143, are
	 * copied from the zeroed ip_data buffer whatever ip, mark, gw and dns hold.
	 */
	public byte[] connect(String SSID, String Password, String LocalMac, String ip, String mark, String gw, String dns) 
	{
		byte[] connect_data = new byte[144];
		byte enath_mode = 0;
		byte enencrypt_mode = 0;
		byte channel = 0;
		byte index_key = 1;
		byte[] ssid_num = new byte[32];
		byte[] passwd_num = new byte[32];
		byte[] ssid_num_1 = new byte[32];
		byte[] passwd_num_1 = new byte[32];
		byte[] ip_data = new byte[4];
		
		TDO mtm = new TDO();
		
		byte[] save_data = mtm.little_intToByte(1, 2);
		byte[] made_data = mtm.little_intToByte(0, 2);
		for(int i = 0;i<4;i++)
		{
			ip_data[i] = (byte)0;
		}
		for(int i = 0;i<32;i++)
		{
			ssid_num[i] = 0;
			passwd_num[i] = 0;
		}
		try 
		{
			ssid_num_1 = SSID.getBytes("utf-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}	
		try 
		{
			passwd_num_1 = Password.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		for(int i = 0;i < ssid_num_1.length;i++)
		{
			ssid_num[i] = ssid_num_1[i];
		}
		for(int i = 0;i < passwd_num_1.length;i++)
		{
			passwd_num[i] = passwd_num_1[i];
		}
		byte[] macbyte = mtm.getMacBytes(LocalMac);
		byte[] local_head_len = mtm.headdata((byte)1, (byte)1, (byte)2, (byte)1, 144, 1, "", macbyte);
		for(int i=0;i<connect_data.length;i++)
		{
			if(i < 56)
			{
				connect_data[i] = local_head_len[i];
			}
			else if(i >= 56 && i< 56+2)
			{
				connect_data[i] = save_data[i-56];
			}
			else if(i >= 56+2 && i< 56+4)
			{
				connect_data[i] = made_data[i-56-2];
			}
			else if(i == 56+4)
			{
				connect_data[i] = enath_mode;
			}
			else if(i == 56+5)
			{
				connect_data[i] = enencrypt_mode;
			}
			else if(i == 56+6)
			{
				connect_data[i] = channel;
			}
			else if(i == 56+7)
			{
				connect_data[i] = index_key;
			}
			else if(i >= 56+8 && i <56+8+32)
			{
				connect_data[i] = ssid_num[i-56-8];
			}
			else if(i >= 56+8+32 &&  i <56+8+32+32)
			{
				connect_data[i] = passwd_num[i-(56+8+32)];
			}
			else if(i >= 56+8+32+32 &&  i <56+8+32+32+4)
			{	
				// The four 4-byte blocks from 128 to 143 all read from ip_data, which stays zero,
				// so the packet always ends in 16 zero bytes.
				connect_data[i] = ip_data[i-(56+8+32+32)];
			}
			else if(i >= 56+8+32+32+4 &&  i <56+8+32+32+4+4)
			{	
				connect_data[i] = ip_data[i-(56+8+32+32+4)];
			}
			else if(i >= 56+8+32+32+4+4 &&  i <56+8+32+32+4+4+4)
			{
				connect_data[i] = ip_data[i-(56+8+32+32+4+4)];
			}
			else if(i >= 56+8+32+32+4+4+4 &&  i <56+8+32+32+4+4+4+4)
			{
				connect_data[i] = ip_data[i-(56+8+32+32+4+4+4)];
			}
		}	
		return connect_data;
	}
}
