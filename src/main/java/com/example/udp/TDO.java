/*
 * Builds little-endian binary frames for a UDP device protocol and sends each one as a single
 * datagram. Every builder fills a new fixed-size array at fixed offsets using little_intToByte or
 * longToByte, so a field's width and position are set only by that offset arithmetic. No state is
 * kept between calls.
 */
package com.example.udp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TDO {
	//udp send message
	public void udpsend(byte[] message, String IP, int port) {
		// A fresh socket is opened for each call and closed after a host failure and after the
		// send attempt, whether or not the send succeeded; if it can't be opened, nothing is sent.
		DatagramSocket dSocket = null;

		try {
			dSocket = new DatagramSocket();// bind to the anonymous port
		} catch (SocketException se) {
			se.printStackTrace();
			return;
		}

		InetAddress local = null;
		try {
			local = InetAddress.getByName(IP);
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			dSocket.close();
			return;
		}

		DatagramPacket dPacket = new DatagramPacket(message, message.length,
				local, port);

		try {
			dSocket.send(dPacket); // Send this datagram packet from the
									// socket.
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		dSocket.close();

	}

	// get mac address remotecontrol
	public byte[] getMacBytes(String mac) {
		// Parses colon-separated hex pairs, e.g. "AA:01:02:03:04:05" gives 0xAA, 0x01, ...; a
		// non-hex part throws NumberFormatException, more than six parts overrun the array, and
		// fewer leave trailing zeros.
		byte[] macAddress1 = new byte[6];
		byte[] macAddress = new byte[6];
		String[] macStrings = mac.split(":");

		for (int i = 0; i < macStrings.length; i++) {

			int macAddressTmp = Integer.parseInt(macStrings[i], 16);
			macAddress[i] = (byte) macAddressTmp;

			macAddress1[i] = bytetoint(macAddress[i]);
		}
		return macAddress1;
	}

	// change the mac from less 256
	public byte bytetoint(byte a) {
		// Trace for 0xAA: a is -86, masking the int gives 170, and the byte cast gives -86 again;
		// non-negative bytes are returned as they are.
		int intnum = 0;
		if (a < 0) {
			intnum = (int) a;
			intnum &= 0x000000FF;
			a = (byte) intnum;
		}
		return a;
	}

	// pad a single character with a leading zero
	public String concat(String tmp) {
		// "a" becomes "0a"; empty or longer strings come back unchanged, and null throws.
		if (tmp.length() == 1) {
			tmp = '0' + tmp;
		}
		return tmp;
	}

	
	public byte[] remotehead(int msg1_magic1, byte[] msg1_src, byte[] msg1_dest,
			byte[] msg1_verify, int msg1_channel, int msg1_seq, int msg1_len) {

		// Layout: 0-3 magic, 4-11 src, 12-19 dest, 20-27 verify, 28-31 channel, 32-35 seq, 36-39
		// len, with integers little-endian. Arrays shorter than 8 leave zeros; longer ones spill
		// into the next field, and a verify array over 20 bytes throws.
		byte[] remotesrc = new byte[40];
		TDO pt = new TDO();// 创建实例
		byte[] msg1_magic = pt.little_intToByte(msg1_magic1, 4);
		for (int i = 0; i < msg1_magic.length; i++) {
			remotesrc[i] = (byte) msg1_magic[i];
		}

		for (int i = 0; i < msg1_src.length; i++) {
			remotesrc[i + 4] = msg1_src[i];
		}

		for (int i = 0; i < msg1_dest.length; i++) {
			remotesrc[i + 12] = msg1_dest[i];
		}
		
		for (int i = 0; i < msg1_verify.length; i++) {
			remotesrc[i + 20] = msg1_verify[i];
		}
		
		msg1_magic = pt.little_intToByte(msg1_channel, 4);
		for (int i = 0; i < msg1_magic.length; i++) {
			remotesrc[i + 28] = (byte) msg1_magic[i];
		}
		
		msg1_magic = pt.little_intToByte(msg1_seq, 4);

		for (int i = 0; i < msg1_magic.length; i++) {
			remotesrc[i + 32] = (byte) msg1_magic[i];
		}

		msg1_magic = pt.little_intToByte(msg1_len, 4);

		for (int i = 0; i < msg1_magic.length; i++) {
			remotesrc[i + 36] = (byte) msg1_magic[i];
		}


		return remotesrc;
	}

	public byte[] Login(String pass, int out_login_status, int out_login_type) {
		
		// Layout: 0-31 password bytes in the platform default charset, zero-padded, then status at
		// 32-35 and type at 36-39, both little-endian. A password over 32 bytes throws.
		byte[] src = new byte[40];
		byte[] src_buff = new byte[32];
		for (int i = 0; i < 32; i++) {
			src_buff[i] = 0;
		}
		byte[] mBeforeBytepass = pass.getBytes();

		for (int i = 0; i < mBeforeBytepass.length; i++) {
			src_buff[i] = mBeforeBytepass[i];
		}

		for (int i = 0; i < src_buff.length; i++) {
			src[i] = src_buff[i];
		}

		byte[] little_out_login_status = little_intToByte(out_login_status, 4);
		for (int i = 0; i < little_out_login_status.length; i++) {
			src[i+32] = (byte) little_out_login_status[i];
		}

		little_out_login_status = little_intToByte(out_login_type, 4);
		for (int i = 0; i < little_out_login_status.length; i++) {
			src[i+36] = (byte) little_out_login_status[i];
		}
		return src;
	}
	
	public byte[] headdata(byte ver,byte type,byte cmd,byte flag,int len,int serial,String pass,byte[] src){
		// Layout: 0-3 ver, type, cmd, flag; 4-7 len; 8-11 serial; 12-15 fixed constant bytes;
		// 16-47 auth block; 48-55 src, zero-padded to 8.
		byte[] mm = new byte[56];
		byte[] password = new byte[32];
		byte[] verify = new byte[32];
		byte[] macsrc = new byte[8];
		
		TDO pt = new TDO();// 创建实例
		mm[0]=ver;
		mm[1]=type;
		mm[2]=cmd;
		mm[3]=flag;

		for (int i=0;i<32;i++) {
			password[i]=0;
		}

		for (int i=0;i<8;i++) {
			macsrc[i]=0;
		}
		
		byte[] b_len = pt.little_intToByte(len, 4);
		for (int i = 0; i < 4; i++) {
			mm[i+4]=b_len[i];
		}
		
		byte[] b_serial = pt.little_intToByte(serial, 4);
		for (int i = 0; i < 4; i++) {
			mm[i+8]=b_serial[i];
		}

		mm[12]=92;
		mm[13]=108;
		mm[14]=92;
		mm[15]=108;
		
		// GetMD5 yields 32 hex characters, so getBytes gives exactly the 32 bytes that the XOR and
		// copy below index.
		String passwd = pt.GetMD5(pass);
		password= passwd.getBytes();//得到的是密码
		
		// verify is the serial's four little-endian bytes followed by 28 zeros, so the XOR alters
		// only the first four hex characters; e.g. serial 1 turns a leading '3' (0x33) into '2'
		// (0x32).
		for (int i=0;i<32;i++) {
			verify[i]=0;
			if (i<4) {
				verify[i]=b_serial[i];
			}
		}
		
		password = pt.MD5(password, verify);
		for (int i=0;i<32;i++) {
			mm[i+16]=password[i];
		}
		
		// A src array over 8 bytes throws here; a shorter one leaves the rest of the field zero.
		for (int i=0;i<src.length;i++) {
			macsrc[i]=src[i];
		}
		
		for (int i=0;i<8;i++) {
			mm[i+48]=macsrc[i];
		}

		return mm;
	}
	
	//gpio下放程序
	public byte[] System_onoff(long carry,int count,int interval,int number,int onoff,int week,int Pnum,int lasttime,byte[] label,int enabled) {
		// Layout: 0-7 carry as a little-endian long, then the 4-byte little-endian count,
		// interval, number, onoff, week, Pnum and lasttime at 8-35, label at 36-67 and enabled at
		// 68-71.
		byte[] mm = new byte[72];
		TDO pt = new TDO();// 创建实例
		byte[] little_endian_qca_time = pt.longToByte(carry);
		byte[] little_endian_qca_time1 = pt.little_intToByte(count, 4);
		byte[] little_endian_qca_time2 = pt.little_intToByte(interval, 4);
		byte[] little_endian_GPIO_ID = pt.little_intToByte(number, 4);
		byte[] little_endian_onoff1 = pt.little_intToByte(onoff, 4);
		byte[] little_endian_onoff2 = pt.little_intToByte(week, 4);
		byte[] little_endian_onoff3 = pt.little_intToByte(Pnum, 4);						
		byte[] little_endian_onoff4 = pt.little_intToByte(lasttime, 4);
		byte[] little_endian_flag = pt.little_intToByte(enabled,4);
		
		for (int i = 0; i < mm.length; i++) {
			if (i<8) {
				mm[i]=little_endian_qca_time[i];
			}else if (i>=8 && i<12) {
				mm[i]=little_endian_qca_time1[i-8];
			}else if (i>=12 && i<16) {
				mm[i]=little_endian_qca_time2[i-12];
			}else if (i>=16 && i<20) {
				mm[i]=little_endian_GPIO_ID[i-16];
			}else if (i>=20 && i<24) {
				mm[i]=little_endian_onoff1[i-20];
			}else if (i>=24 && i<28) {
				mm[i]=little_endian_onoff2[i-24];
			}else if (i>=28 && i<32) {
				mm[i]=little_endian_onoff3[i-28];
			}else if (i>=32 && i<36) {
				mm[i]=little_endian_onoff4[i-32];
			}else if (i>=36 && i<68) {
				// Only label's first 32 bytes are copied; a shorter array throws.
				mm[i]=label[i-36];
			}else {
				mm[i]=little_endian_flag[i-68];
			}
		}
		return mm;
	}
		
	/**
	 * Gives the same result as little_intToByte(i, 4): 0x12345678 gives 78 56 34 12.
	 */
	public byte[] intToByte(int i) {
		byte[] abyte0 = new byte[4];
		abyte0[0] = (byte) (0xff & i);
		abyte0[1] = (byte) ((0xff00 & i) >> 8);
		abyte0[2] = (byte) ((0xff0000 & i) >> 16);
		// For a negative i the shift sign-extends, but the byte cast keeps only the low 8 bits.
		abyte0[3] = (byte) ((0xff000000 & i) >> 24);
		return abyte0;
	}

	public int bytesToInt(byte[] bytes) {
		int addr = bytes[0] & 0xFF;
		addr |= ((bytes[1] << 8) & 0xFF00);
		addr |= ((bytes[2] << 16) & 0xFF0000);
		addr |= ((bytes[3] << 24) & 0xFF000000);
		return addr;
	}

	
	//little-endian byte order
	public static byte[] little_intToByte(int value, int length) {
		
		byte[] abyte = new byte[length];
		// Lengths other than 1 and 2 always write four bytes, so a length of 0 or 3 throws and
		// bytes past index 3 stay zero.
		if (length == 1) {
			abyte[0] = (byte) (0xff & value);
		} else if (length == 2) {
			abyte[0] = (byte) (0xff & value);
			abyte[1] = (byte) ((0xff00 & value) >> 8);
		} else {
			abyte[0] = (byte) (0xff & value);
			abyte[1] = (byte) ((0xff00 & value) >> 8);
			abyte[2] = (byte) ((0xff0000 & value) >> 16);
			abyte[3] = (byte) ((0xff000000 & value) >> 24);
		}

		return abyte;
	}

	public static int little_bytesToInt(byte[] bytes) {
		int addr = 0;
		// Length 1 or 2 reads an unsigned value up to 255 or 65535; any other length reads four
		// bytes, so length 0 or 3 throws.
		if (bytes.length == 1) {
			addr = bytes[0] & 0xFF;
		} else if (bytes.length == 2) {
			addr = bytes[0] & 0xFF;
			addr |= ((bytes[1] << 8) & 0xFF00);
		} else {
			addr = bytes[0] & 0xFF;
			addr |= ((bytes[1] << 8) & 0xFF00);
			addr |= ((bytes[2] << 16) & 0xFF0000);
			addr |= ((bytes[3] << 24) & 0xFF000000);
		}

		return addr;
	}

	public byte[] ShortToByte(short s) {
		byte[] abyte2 = new byte[2];
		// -2 (0xFFFE) gives FE FF; BytesToShort turns FE FF back into -2 through the narrowing |=.
		abyte2[0] = (byte) (0xff & s);
		abyte2[1] = (byte) ((0xff00 & s) >> 8);
		return abyte2;
	}

	public short BytesToShort(byte[] bytes) {
		short addr = (short) (bytes[0] & 0xff);
		addr |= ((bytes[1] << 8) & 0xff00);
		return addr;
	}

	// long to byte
	public static byte[] longToByte(long number) {
		long temp = number;
		byte[] b = new byte[8];
		// Writes the low byte first; each step keeps only the low 8 bits, so -1 gives eight 0xFF
		// bytes.
		for (int i = 0; i < b.length; i++) {
			b[i] = new Long(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}

	public static long byteToLong(byte[] b) {
		// Needs at least eight bytes; masking keeps each byte unsigned before the shifts, the
		// inverse of longToByte.
		long s0 = b[0] & 0xff;// 最低位
		long s1 = b[1] & 0xff;
		long s2 = b[2] & 0xff;
		long s3 = b[3] & 0xff;
		long s4 = b[4] & 0xff;
		long s5 = b[5] & 0xff;
		long s6 = b[6] & 0xff;
		long s7 = b[7] & 0xff;

		// s0不变
		s1 <<= 8;
		s2 <<= 16;
		s3 <<= 24;
		s4 <<= 8 * 4;
		s5 <<= 8 * 5;
		s6 <<= 8 * 6;
		s7 <<= 8 * 7;
		long s = s0 | s1 | s2 | s3 | s4 | s5 | s6 | s7;
		return s;
	}
	
	public byte[] MD5(byte[] passwd,byte[] verify){
		
		// XORs the first 32 bytes of passwd with verify in place and returns the same array, so
		// the caller's buffer changes; both arrays need at least 32 bytes.
		for (int i=0;i<32;i++) {
			passwd[i]=(byte) (passwd[i]^verify[i]);
		}
		return passwd;
	}
	
	private  String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; ++i) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		// The 32-character hex string is cut to characters 8 to 23, giving 16 uppercase
		// characters.
		return md5StrBuff.substring(8,24).toString().toUpperCase();
	}

	public String GetMD5(String sz) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		char[] charArray = sz.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		// Each char is narrowed to its low byte, so '中' (0x4E2D) is hashed as 0x2D rather than as
		// its UTF-8 bytes.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md5.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			// Pads values below 16, so 0x0A becomes "0a" and the result stays 32 characters long.
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();

	}

}
