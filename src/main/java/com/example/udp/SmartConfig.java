/*
 * Builds and parses the byte packets a phone app exchanges with a networked switch, and broadcasts
 * Wi-Fi credentials for initial setup. StartSmartConfig encodes an 88-byte credential frame into
 * head_data, and a background SendThread replays it one byte at a time until StopSmartConfig
 * clears sendflag. The Set*, WriteQuerySwitchData and DeleteTimingControlData builders prefix a
 * 56-byte local header from TDO.headdata to a command payload. For remote use they wrap that local
 * packet in a further 40-byte header from TDO.remotehead. ReadDevice and ReadGPIOData decode
 * replies into the shared deviceinfo and gpioinfo objects, which every call updates and returns.
 */
package com.example.udp;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import com.brirevel.network.WIFIAdmin;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SmartConfig
{
	/**
	 * desbt, despass and bt are not read or written by any method in this class.
	 */
	byte[] desbt;
	String despass;
	private Thread sersend;
	private Thread smartsend = null;
	byte[] bt = new byte[64];
	/**
	 * Written only by SetTimingControlData, and it is an instance field, so each call sets it
	 * again before testing it. It is true when at least one of the open or close times is enabled.
	 */
	private boolean isuse = true;
	/**
	 * Loop condition for SendThread. StartSmartConfig sets it before starting the thread, and
	 * StopSmartConfig clears it so the loop ends after it finishes the current pass over
	 * head_data.
	 */
	boolean sendflag = false;
	/**
	 * The credential frame SendThread broadcasts. Bytes 0-3 are the plain header from head(), and
	 * bytes 4-87 are the 84 encoded data bytes, so 4 + 84 = 88, which matches the len byte 0x58.
	 */
	byte[] head_data = new byte[88];
	/**
	 * Encoded output of data(). It is replaced on every StartSmartConfig call.
	 */
	byte[] data_mask = new byte[84];
	/**
	 * ReadGPIOData updates and returns this one instance on every call. Fields a given reply does
	 * not touch keep their values from earlier replies.
	 */
	GPIOInfo gpioinfo = new GPIOInfo();
	TDO tdo = new TDO();
	/**
	 * Same reuse as gpioinfo. ReadDevice returns it unchanged when the packet matches neither
	 * accepted pattern.
	 */
	DeviceInfo deviceinfo = new DeviceInfo();
	/**
	 * Used to wrap hours with % 24 and, as 24 * 60 * 60 = 86400, to push a negative delay in
	 * seconds forward by one day.
	 */
	private final static int TIME_HOURSES = 24;//一天24小时
	private final static int TIME_NUMBERS = 60;//一小时60分钟，一分钟60秒
	private final static int TIME_MILLISECONDS  = 1000;//1秒为1000毫秒
	
	public void StopSmartConfig()
	{
		 // Does nothing when no sender is running, so it is harmless to call twice.
		 if(smartsend!=null)
		 {
			 sendflag = false;
			 smartsend.interrupt();
			 // Thread.interrupted() clears the interrupt status of the calling thread, not of
			 // smartsend.
			 Thread.interrupted();
			 // Setting the field to null lets the next StartSmartConfig start a fresh SendThread.
			 smartsend = null;
		 }
	}
	public void StartSmartConfig(String SSID, String Password)
	{
		// All link settings are fixed here: version 0, entry 1, flag 0, a length of 88 bytes, and
		// zeroed IP, mask, gateway and DNS so that nothing static is configured.
		byte[] head = new byte[]{};
		byte[] data = new byte[]{};
		byte[] ipaddress = new byte[4];
		byte[] mask = new byte[4];
		byte[] ipgetway = new byte[4];
		byte[] dns = new byte[4];
		byte ver = 0x00;
		byte entry = 0x01;
		byte flag = 0x00;
		byte len = (byte)0x58;
		byte key = (byte)0xc5;
		byte serial = 0x00;
		byte conmode = 0x00;
		byte entrymode = 0x00;
		byte passmode = 0x00;
		for(int k = 0; k < 4; k ++)
		{
			ipaddress[k] = 0x00;
			mask[k] = 0x00;
			ipgetway[k] = 0x00;
			dns[k] = 0x00;
		}
		head = head(ver,entry,flag,len);
		data = data(SSID,Password,serial,conmode,entrymode,passmode,ipaddress,mask,ipgetway,dns);
		// Only data.length bytes (84) are encoded. The key argument has no effect on the output,
		// because the encoder always uses 0xc5.
		data_mask = ogemray_encrypt(data,data.length,key);
		// Copies the header and encoded data into the existing head_data array in place. If a
		// sender is already running, it picks up the new credentials on its next pass without
		// being restarted.
		for(int i = 0; i < head_data.length;i ++)
		{
			if(i < 4)
			{
				head_data[i] = head[i];
			}
			else
			{
				head_data[i] = data_mask[i - 4];
			}
		}
		// A second call while a sender is running does not start another thread. It only refreshes
		// head_data as described above.
		if (smartsend == null) 
		{
			sendflag = true;
			smartsend = new SendThread();
			smartsend.start();
		}
	}
	/**
	 * Sends nonstop with no pause between passes, so it keeps one core busy until sendflag is
	 * cleared.
	 */
	class SendThread extends Thread
	{
		@Override
		public void run()
		{
			while(sendflag)
			{
				for(int i = 0; i < head_data.length;i ++)
				{
					// A new UDPMuc is created for every byte. Each byte is sent together with its
					// position i (0-87), so the receiver can place the byte in the frame.
					UDPMuc udpmuc = new UDPMuc();
					udpmuc.send(head_data[i], i);
				}
			}
		}
		
	}

	public static String getHour(long currentTime) // 取时间戳中的小时
	{
		// The timestamp is in milliseconds and is formatted in the device's default time zone. In
		// the fixed pattern yyyy-MM-dd HH:mm:ss the hour always sits at characters 11-12.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String hour = formatter.format(currentTime).substring(11, 13);
		return hour;
	}

	public static String getTime(long currentTime) // 取时间戳中的分钟
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Returns the minutes, characters 14-15 of the same pattern, as a two-digit string such as
		// "07".
		String min = formatter.format(currentTime).substring(14, 16);
		return min;
	}

	public static String getSec(long currentTime) // 取时间戳中的秒
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Returns the seconds, characters 17-18, which ReadGPIOData uses to round the minute.
		String sec = formatter.format(currentTime).substring(17, 19);
		return sec;
	}
	// 秒数转换为小时和分钟
	public static long[] formatTime(long seconds) {
		// Splits a duration into whole hours and leftover minutes and drops any leftover seconds.
		// Example: 5430 s gives hh = 5430 / 3600 = 1, with 1830 s left over, so mm = 1830 / 60 =
		// 30, and the result is {1, 30}.
		long[] hhmm = new long[2];
		long hh = seconds / TIME_NUMBERS / TIME_NUMBERS;
		long mm = 0;
		if (seconds - hh * TIME_NUMBERS * TIME_NUMBERS > 0) {
			mm = (seconds - hh * TIME_NUMBERS * TIME_NUMBERS) / TIME_NUMBERS;
		}
		hhmm[0] = hh;
		hhmm[1] = mm;
		return hhmm;
	}
	
	public int gpiobytetointo(byte buf)
	{
		// OR-ing in bit 0 leaves the byte unchanged only when bit 0 is already set. So 0x03 gives
		// 1, 0x02 gives 0, and every other bit is ignored.
		if((buf | 0x01) == buf)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
	public int lockbytetoint(byte[] ReadBuf,int status)
	{
		int macflag = 0;
		byte len = 0x00;
		byte offset = 0x00;
		// A remote reply carries an extra 40-byte header, so every remote offset and minimum
		// length is exactly 40 (0x28) larger than the local one: 0x3c + 40 = 0x64 and 0x44 + 40 =
		// 0x6c.
		if(status == 0)//wifi局域网
		{
			len = 0x44;
			offset = 0x3c;
		}
		else//远程广域网
		{
			len = 0x6c;
			offset = 0x64;
		}
		// A buffer shorter than the minimum length is never indexed and reports 0, meaning
		// unlocked.
		if(ReadBuf.length >= (int)len)
		{
			// Returns 1 as soon as any of the 8 bytes at the offset is non-zero. Only when all 8
			// are zero does it return 0.
			for(int i = 0; i < 8; i ++)
			{
				if(ReadBuf[offset + i] != 0)
				{
					macflag ++;
					break;
				}
				else
				{
					macflag = 0;
				}
			}
		}
		if(macflag != 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
	public String[] powerbytetostring(byte[] ReadBuf,int status)
	{
		byte[] RTPower = new byte[4];
		byte[] TotalPower = new byte[8];
		String[] Power = new String[2];
		short len = 0x00;
		short offset = 0x00;
		if(status == 0)//wifi局域网
		{
			len = (short)0x03bc;
			offset = (short)0x03ac;
		}
		else//远程广域网
		{
			len = (short)0x03e4;
			offset = (short)0x03d4;
		}
		// A buffer shorter than len returns {null, null}, and callers store those nulls in
		// gpioinfo as they are.
		if(ReadBuf.length >= (int)len)
		{
			// Within the power block, the 8-byte total-energy counter is at offset + 4 and the
			// 4-byte real-time value is at offset + 12. Locally those are bytes 944 and 952.
			for(int k = 0; k < 4; k ++)
			{
				RTPower[k] = ReadBuf[offset + 12 + k];
			}
			for(int i = 0; i < 8; i ++)
			{
				TotalPower[i] = ReadBuf[offset + 4 + i];
			}
			int rt = TDO.little_bytesToInt(RTPower);
			long tp = TDO.byteToLong(TotalPower);
			DecimalFormat   df   =new   DecimalFormat( "0.0");
			DecimalFormat   df1   =new   DecimalFormat( "0.000");
			// Example: rt = 12345 gives 12.345, which DecimalFormat's default half-even rounding
			// turns into "12.3".
			Power[0] = df.format((float)rt / 1000);
			// The counter is divided by 3,600,000 and then by 1000, with three decimals. Example:
			// tp = 7,200,000,000 gives 2000, then 2, so the result is "2.000". The float
			// arithmetic keeps only about 7 significant digits.
			Power[1] = df1.format((float)tp / 3600000 / 1000);
		}
		return Power;
	}
	public String getRemoteMac(int offset,byte[] ReadBuf)
	{
		TDO tdo = new TDO();
		// Reads six bytes starting at offset. & 0xFF turns each signed byte into 0-255 before it
		// becomes hex, so (byte)0xA0 becomes "a0" rather than "ffffffa0".
		String byToStr1 = tdo.concat(Integer.toHexString(ReadBuf[offset] & 0xFF));
		String byToStr2 = tdo.concat(Integer.toHexString(ReadBuf[offset + 1] & 0xFF));
		String byToStr3 = tdo.concat(Integer.toHexString(ReadBuf[offset + 2] & 0xFF));
		String byToStr4 = tdo.concat(Integer.toHexString(ReadBuf[offset + 3] & 0xFF));
		String byToStr5 = tdo.concat(Integer.toHexString(ReadBuf[offset + 4] & 0xFF));
		String byToStr6 = tdo.concat(Integer.toHexString(ReadBuf[offset + 5] & 0xFF));
		// Only the first group gets an explicit leading zero here.
		if(byToStr1.length() == 1)
		{
			byToStr1 = "0" + byToStr1;
		}
		// The lowercase, colon-separated form that ReadDevice compares with the caller's LocalMac
		// string using equals, which is case-sensitive.
		String s = byToStr1 + ":" + byToStr2 + ":" + byToStr3 + ":" + byToStr4 + ":" + byToStr5 + ":" + byToStr6;
		return s;
	}
	public int gettimedata_int(int i,int offset,byte[] ReadBuf)
	{
		byte[] count_int = new byte[4];
		for(int j = 0; j < 4; j ++)
		{
			// Timer record i (0-7) starts at byte 100 + 88 * i, and offset selects the field
			// inside it. Example: i = 2, offset = 4 reads bytes 280-283. Remote callers add 40 to
			// offset.
			count_int[j] = ReadBuf[i * 88 + 100 + offset + j];
		}
		int value = TDO.little_bytesToInt(count_int);
		return value;
	}
	public long gettimedata_long(int i,int offset,byte[] ReadBuf)
	{
		byte[] count_long = new byte[8];
		for(int j = 0; j < 8; j ++)
		{
			// Same record addressing as gettimedata_int, but reads an 8-byte field decoded by
			// TDO.byteToLong.
			count_long[j] = ReadBuf[i * 88 + 100 + offset + j];
		}
		long value = TDO.byteToLong(count_long);
		return value;
	}
	public String gettimedata_string(int i, int offset, byte[] ReadBuf)
	{
		String countnum_string = null;
		byte[] count_string = new byte[32];
		for(int j = 0; j < 32; j ++)
		{
			count_string[j] = ReadBuf[i * 88 + 100 + offset + j];
		}
		try {
			countnum_string = new String(count_string,"utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is guaranteed on the Java platform, so the catch is never reached in
			// practice, and the result stays null only in that case.
			e.printStackTrace();
		};
		return countnum_string;
	}
	public DeviceInfo ReadDevice(String LocalMac,byte[] temp)
	{
		//广播设备返回数据//wifi局域网
		if((temp[2] == (byte)0x09) && (temp[1] == 0x01) && ((temp[3] & 0x01)  == 0x00) && (temp[12] == (byte)0x5c) && (temp[13] == (byte)0x6c) && (temp[14] == (byte)0x5c) && (temp[15] == (byte)0x6c))
		{
			// Reply to the find packet, a local reply (command byte 9, temp[1] = 1). Bit 0 of
			// temp[3] must be clear, and bytes 12-15 must hold the fixed 5c 6c 5c 6c marker that
			// the reply parsers also check.
			byte lockStatus = 0x00;
			byte[] error = new byte[2];
			//门锁状态一个表示有连接成功，零表示没有连接成功
			if((temp[3] & 0x02) == 0x02)
			{
				String remoteMac = getRemoteMac(16,temp);
				if(remoteMac.equals(LocalMac))
				{
					lockStatus = 0x01;
				}
				else
				{
					lockStatus = 0x00;
				}
			}
			else
			{
				lockStatus = 0x00;
			}
			for(int type = 0; type < 2; type ++)
			{
				error[type] = temp[type + 6];
			}
			// The device type comes from bytes 6-7, decoded by TDO.BytesToShort.
			short deviceType = tdo.BytesToShort(error);
			deviceinfo.SetRemoteMac(getRemoteMac(48,temp));
			deviceinfo.SetGPIOStatus(gpiobytetointo(temp[56]));
			deviceinfo.SetLockStatus(lockStatus);
			deviceinfo.SetDeviceType(deviceType);
		}
		//广播设备返回数据//远程广域网
		else if((temp[2] == (byte)0x09) && ((temp[1] == 0x02) || (temp[1] == 0x03)) && ((temp[3] & 0x01)  == 0x00) && (temp[12] == (byte)0x5c) && (temp[13] == (byte)0x6c) && (temp[14] == (byte)0x5c) && (temp[15] == (byte)0x6c))
		{
			// The remote variant (temp[1] = 2 or 3) uses the same byte positions as the local one,
			// including MAC at 48 and GPIO bit at 56.
			getRemoteMac(48,temp);
			gpiobytetointo(temp[56]);
			byte lockstatus = 0x00;
			byte[] error = new byte[4];
			if(temp[1] == 0x03)//有门锁的设备
			{
				for(int type = 0; type < 4; type ++)
				{
					error[type] = temp[type + 56];
				}
				// For temp[1] = 3 the lock code is the 4-byte integer at bytes 56-59. -10000 maps
				// to 2 and -10001 maps to 1, and any other value leaves 0. Byte 56 is also the
				// byte the GPIO status reads bit 0 from.
				int numberchecked = TDO.little_bytesToInt(error);
				if(numberchecked == -10000)//正常连接
				{
					lockstatus = 0x02;
				}
				else if(numberchecked == -10001)//有人连接，但是修改失败
				{
					lockstatus = 0x01;
				}
			}
			else if(temp[1] == 0x02)//没有门锁的设备
			{
				lockstatus = 0x00;
			}
			byte[] typeBytes = new byte[2];
			for(int devicetype = 0; devicetype < 2; devicetype ++)
			{
				typeBytes[devicetype] = temp[devicetype + 6];
			}
			short deviceType = tdo.BytesToShort(typeBytes);
			deviceinfo.SetRemoteMac(getRemoteMac(48,temp));
			deviceinfo.SetGPIOStatus(gpiobytetointo(temp[56]));
			deviceinfo.SetLockStatus(lockstatus);
			deviceinfo.SetDeviceType(deviceType);
		}
		return deviceinfo;
}
	public GPIOInfo ReadGPIOData(byte[] ReadBuf,int Status)
	{
		byte[] receive_timeset = new byte[4];
		int[] use = new int[8];
		int[] week = new int[8];
		int[] onofff = new int[8];
		int[] id = new int[8];
		int[] intervalnum = new int[8];
		int[] lasttimenum = new int[8];
		long[] lasttime_near_run_time_num = new long[8];
		long[] beginnum = new long[8];
		String[] marknum = new String[8];
		boolean[] startebabled = new boolean[8];
		boolean[] stopenabled = new boolean[8];
		int[] hours = new int[8];
		int[] minutes = new int[8];
		int[] sec = new int[8];
		int[] hours2 = new int[8];
		int[] minutes2 = new int[8];
		// Status 0 selects local replies, where byte 2 is the command code and bytes 12-15 the
		// marker. Remote replies shift everything by 40, so the command is at 42, the marker at
		// 52-55 and the data at 96.
		if(Status == 0)//本地网络
		{
			// Code 1 answers SetGPIOData, and the new on/off state is bit 0 of byte 56.
			if((ReadBuf[2] == 0x01) && (ReadBuf[12] == (byte)0x5c) && (ReadBuf[13] == (byte)0x6c) && (ReadBuf[14] == (byte)0x5c) && (ReadBuf[15] == (byte)0x6c))
			{
				gpioinfo.SetOnoff(gpiobytetointo(ReadBuf[56]));
			}
			else if((ReadBuf[2] == 0x07) && (ReadBuf[12] == (byte)0x5c) && (ReadBuf[13] == (byte)0x6c) && (ReadBuf[14] == (byte)0x5c) && (ReadBuf[15] == (byte)0x6c))
			{
				// Code 7 answers SetPhoneTimeToSwitch. The 4-byte value is decoded but not stored
				// in gpioinfo.
				for(int i = 0; i < 4; i ++)
				{
					receive_timeset[i] = ReadBuf[i + 56];
				}
				TDO.little_bytesToInt(receive_timeset);
			}
			else if((ReadBuf[2] == 0x03) && (ReadBuf[12] == (byte)0x5c) && (ReadBuf[13] == (byte)0x6c) && (ReadBuf[14] == (byte)0x5c) && (ReadBuf[15] == (byte)0x6c))
			{
				// Code 3 answers WriteQuerySwitchData, and it carries the on/off, lock and power
				// fields.
				gpioinfo.SetOnoff(gpiobytetointo(ReadBuf[56]));
				gpioinfo.SetLock(lockbytetoint(ReadBuf,0));
				gpioinfo.SetRealTimePower(powerbytetostring(ReadBuf, 0)[0]);
				gpioinfo.SetTotalPower(powerbytetostring(ReadBuf, 0)[1]);
				//设置定时器
				if(ReadBuf.length == 0x03bc){
					
					//和軟件中同步
					gpioinfo.SetRemoteMac(getRemoteMac(48,ReadBuf));
					// The arrays are handed to gpioinfo before the loop fills them. Then, after
					// each record is decoded, they are set again with the values so far.
					gpioinfo.SetWeek(week);
					gpioinfo.SetUse(use);
					gpioinfo.SetId(id);
					gpioinfo.SetLabel(marknum);
					gpioinfo.SetEnableOpenTime(startebabled);
					gpioinfo.SetEnableCloseTime(stopenabled);
					gpioinfo.SetOpenHour(hours);
					gpioinfo.SetOpenMinute(minutes);
					gpioinfo.SetCloseHour(hours2);
					gpioinfo.SetCloseMinute(minutes2);
					int timedatalen = 88;
					for(int i = 0; i < 8; i ++)
					{
					    int countnum = gettimedata_int(i,4,ReadBuf);
					    // A record whose 4-byte field at offset 4 is zero is treated as empty. Its
					    // slot keeps all zeros, false and null.
					    if(countnum != 0)
					    {
					    	use[i] = ReadBuf[i * timedatalen + 100];
					    	week[i] = ReadBuf[i * timedatalen + 100 + 1];
					    	// week[i] holds the sign-extended byte, so a raw 0xff reads as -1. It
					    	// matches (byte)0xff and is reported as 0.
					    	if(week[i] == (byte)0xff)
					    	{
					    		week[i] = 0x00;
					    	}
					    	onofff[i] = ReadBuf[i * timedatalen + 100 + 2];
					    	id[i] = i;
					        intervalnum[i] = gettimedata_int(i,8,ReadBuf);
					        // The field at offset 16 is divided by 1000, so lasttimenum holds a
					        // duration in seconds, which formatTime expects.
					        lasttimenum[i] =(int) (gettimedata_int(i,16,ReadBuf) / TIME_MILLISECONDS);
					        lasttime_near_run_time_num[i] = gettimedata_long(i,20,ReadBuf);
					        // beginnum is a millisecond timestamp, which getHour, getTime and
					        // getSec format in the device's time zone.
					        beginnum[i] = gettimedata_long(i,32,ReadBuf);
					        marknum[i] = gettimedata_string(i,56,ReadBuf);
							if(i == 0)
							{
								// Only record 0 carries the field at offset 48 that is stored with
								// SetQcaTime.
								int qca_time_num = gettimedata_int(i,48,ReadBuf);
								gpioinfo.SetQcaTime(qca_time_num);
							}
					        gpioinfo.SetWeek(week);
					        gpioinfo.SetUse(use);
					        gpioinfo.SetId(id);
					        gpioinfo.SetLabel(marknum);
							// For an "on" timer the start time is the open time, and the close
							// time is the start plus the duration. When the duration is 0 the
							// close time is disabled and set to the open time plus 5 minutes.
							if(onofff[i] == 1)
							{
								if(lasttimenum[i] > 0)
								{
									startebabled[i] = true;
									stopenabled[i] = true;
									hours[i] = Integer.parseInt(getHour(beginnum[i]));
									sec[i] = Integer.parseInt(getSec(beginnum[i]));
									// A timestamp with more than 30 seconds is rounded up to the
									// next minute. So hh:mm:45 shows as hh:(mm+1), and normalizing
									// below carries the minute into the hour.
									if ((sec[i] <= 30) && (sec[i] >= 00)) {
										minutes[i] = Integer.parseInt(getTime(beginnum[i]));
									} else {
										minutes[i] = Integer
												.parseInt(getTime(beginnum[i])) + 1;
									}
									long[] hhmm =formatTime(lasttimenum[i]);
									hours2[i] = (int) (hours[i] + hhmm[0]);
									minutes2[i] = (int) (minutes[i] + hhmm[1]);
								}
								else
								{
									startebabled[i] = true;
									stopenabled[i] = false;
									hours[i] = Integer.parseInt(getHour(beginnum[i]));
									sec[i] = Integer.parseInt(getSec(beginnum[i]));
									if ((sec[i] <= 30) && (sec[i] >= 00)) {
										minutes[i] = Integer.parseInt(getTime(beginnum[i]));
									} else {
										minutes[i] = Integer.parseInt(getTime(beginnum[i])) + 1;
									}
									hours2[i] = Integer.parseInt(getHour(beginnum[i]));
									minutes2[i] = minutes[i] + 5;
								}
							}
							else
							{
								if(lasttimenum[i] > 0)
								{
									startebabled[i] = true;
									stopenabled[i] = true;
									hours2[i] = Integer.parseInt(getHour(beginnum[i]));
									sec[i] = Integer.parseInt(getSec(beginnum[i]));
									if ((sec[i] <= 30) && (sec[i] >= 00)) {
										minutes2[i] = Integer.parseInt(getTime(beginnum[i]));
									} else {
										minutes2[i] = Integer
												.parseInt(getTime(beginnum[i])) + 1;
									}
									long[] hhmm =formatTime(lasttimenum[i]);
									hours[i] = (int) (hours2[i] + hhmm[0]);
									minutes[i] = (int) (minutes2[i] + hhmm[1]);
								}
								else
								{
									startebabled[i] = false;
									stopenabled[i] = true;
									hours2[i] = Integer.parseInt(getHour(beginnum[i]));
									sec[i] = Integer.parseInt(getSec(beginnum[i]));
									if ((sec[i] <= 30) && (sec[i] >= 00)) {
										minutes2[i] = Integer.parseInt(getTime(beginnum[i]));
									} else {
										minutes2[i] = Integer.parseInt(getTime(beginnum[i])) + 1;
									}
									hours[i] = Integer.parseInt(getHour(beginnum[i]));
									minutes[i] = minutes2[i] + 5;
								}
							}
							// Carries the extra minutes into hours and wraps at 24 hours. Example:
							// start 23:58:45 with on = 1 and duration 5430 s gives an open time of
							// 23:59 and a raw close of 24:89. 89 / 60 = 1, so the close hour is
							// (24 + 1) % 24 = 1 and the close minute is 89 % 60 = 29, giving
							// 01:29.
							hours[i] = (hours[i] + minutes[i] / TIME_NUMBERS) % TIME_HOURSES;
							minutes[i] = minutes[i] % TIME_NUMBERS;
							hours2[i] = (hours2[i] + minutes2[i] / TIME_NUMBERS) % TIME_HOURSES;
							minutes2[i] = minutes2[i] % TIME_NUMBERS;
							gpioinfo.SetEnableOpenTime(startebabled);
							gpioinfo.SetEnableCloseTime(stopenabled);
							gpioinfo.SetOpenHour(hours);
							gpioinfo.SetOpenMinute(minutes);
							gpioinfo.SetCloseHour(hours2);
							gpioinfo.SetCloseMinute(minutes2);
					    }
						
					}
				}
			}
		}
		else //广域网
		{
			// Timer decoding repeats the local logic. Every field is read from the same record
			// offset plus 40, and the whole reply must be exactly 996 bytes long.
			if(ReadBuf.length > 40)
			{
				if((ReadBuf[42] == 0x01) && (ReadBuf[52] == (byte)0x5c) && (ReadBuf[53] == (byte)0x6c) && (ReadBuf[54] == (byte)0x5c) && (ReadBuf[55] == (byte)0x6c))
				{
					gpioinfo.SetOnoff(gpiobytetointo(ReadBuf[96]));
				}
				else if((ReadBuf[42] == 0x07) && (ReadBuf[52] == (byte)0x5c) && (ReadBuf[53] == (byte)0x6c) && (ReadBuf[54] == (byte)0x5c) && (ReadBuf[55] == (byte)0x6c))
				{
					for(int i = 0; i < 4; i ++)
					{
						receive_timeset[i] = ReadBuf[i + 96];
					}
					TDO.little_bytesToInt(receive_timeset);
				}
				else if((ReadBuf[42] == 0x03) && (ReadBuf[52] == (byte)0x5c) && (ReadBuf[53] == (byte)0x6c) && (ReadBuf[54] == (byte)0x5c) && (ReadBuf[55] == (byte)0x6c))
				{
					gpioinfo.SetOnoff(gpiobytetointo(ReadBuf[96]));
					gpioinfo.SetLock(lockbytetoint(ReadBuf,1));
					gpioinfo.SetRealTimePower(powerbytetostring(ReadBuf, 1)[0]);
					gpioinfo.SetTotalPower(powerbytetostring(ReadBuf, 1)[1]);
					//设置定时器
					if(ReadBuf.length==976+20){
						int timedatalen = 88;
						//和軟件中同步
						gpioinfo.SetRemoteMac(getRemoteMac(88,ReadBuf));
						gpioinfo.SetWeek(week);
						gpioinfo.SetUse(use);
						gpioinfo.SetId(id);
						gpioinfo.SetLabel(marknum);
						gpioinfo.SetEnableOpenTime(startebabled);
						gpioinfo.SetEnableCloseTime(stopenabled);
						gpioinfo.SetOpenHour(hours);
						gpioinfo.SetOpenMinute(minutes);
						gpioinfo.SetCloseHour(hours2);
						gpioinfo.SetCloseMinute(minutes2);
						for(int i = 0; i < 8; i ++)
						{
						    int countnum = gettimedata_int(i,44,ReadBuf);
						    if(countnum != 0)
						    {
						    	use[i] = ReadBuf[i * timedatalen + 100 + 40];
						    	week[i] = ReadBuf[i * timedatalen + 100 + 1 + 40];
						    	if(week[i] == (byte)0xff)
						    	{
						    		week[i] = 0x00;
						    	}
						    	onofff[i] = ReadBuf[i * timedatalen + 100 + 2 + 40];
						    	id[i] = i;
						        intervalnum[i] = gettimedata_int(i,8 + 40,ReadBuf);
						        lasttimenum[i] =(int) (gettimedata_int(i,16 + 40,ReadBuf) / TIME_MILLISECONDS);
						        lasttime_near_run_time_num[i] = gettimedata_long(i,20 + 40,ReadBuf);
						        beginnum[i] = gettimedata_long(i,32 + 40,ReadBuf);
						        marknum[i] = gettimedata_string(i,56 + 40,ReadBuf);
								if(i == 0)
								{
									int qca_time_num = gettimedata_int(i,48 + 40,ReadBuf);
									gpioinfo.SetQcaTime(qca_time_num);
								}
						        gpioinfo.SetWeek(week);
						        gpioinfo.SetUse(use);
						        gpioinfo.SetId(id);
						        gpioinfo.SetLabel(marknum);
								if(onofff[i] == 1)
								{
									if(lasttimenum[i] > 0)
									{
										startebabled[i] = true;
										stopenabled[i] = true;
										hours[i] = Integer.parseInt(getHour(beginnum[i]));
										sec[i] = Integer.parseInt(getSec(beginnum[i]));
										if ((sec[i] <= 30) && (sec[i] >= 00)) {
											minutes[i] = Integer.parseInt(getTime(beginnum[i]));
										} else {
											minutes[i] = Integer
													.parseInt(getTime(beginnum[i])) + 1;
										}
										long[] hhmm =formatTime(lasttimenum[i]);
										hours2[i] = (int) (hours[i] + hhmm[0]);
										minutes2[i] = (int) (minutes[i] + hhmm[1]);
									}
									else
									{
										startebabled[i] = true;
										stopenabled[i] = false;
										hours[i] = Integer.parseInt(getHour(beginnum[i]));
										sec[i] = Integer.parseInt(getSec(beginnum[i]));
										if ((sec[i] <= 30) && (sec[i] >= 00)) {
											minutes[i] = Integer.parseInt(getTime(beginnum[i]));
										} else {
											minutes[i] = Integer.parseInt(getTime(beginnum[i])) + 1;
										}
										hours2[i] = Integer.parseInt(getHour(beginnum[i]));
										minutes2[i] = minutes[i] + 5;
									}
								}
								else
								{
									if(lasttimenum[i] > 0)
									{
										startebabled[i] = true;
										stopenabled[i] = true;
										hours2[i] = Integer.parseInt(getHour(beginnum[i]));
										sec[i] = Integer.parseInt(getSec(beginnum[i]));
										if ((sec[i] <= 30) && (sec[i] >= 00)) {
											minutes2[i] = Integer.parseInt(getTime(beginnum[i]));
										} else {
											minutes2[i] = Integer
													.parseInt(getTime(beginnum[i])) + 1;
										}
										long[] hhmm =formatTime(lasttimenum[i]);
										hours[i] = (int) (hours2[i] + hhmm[0]);
										minutes[i] = (int) (minutes2[i] + hhmm[1]);
									}
									else
									{
										startebabled[i] = false;
										stopenabled[i] = true;
										hours2[i] = Integer.parseInt(getHour(beginnum[i]));
										sec[i] = Integer.parseInt(getSec(beginnum[i]));
										if ((sec[i] <= 30) && (sec[i] >= 00)) {
											minutes2[i] = Integer.parseInt(getTime(beginnum[i]));
										} else {
											minutes2[i] = Integer.parseInt(getTime(beginnum[i])) + 1;
										}
										hours[i] = Integer.parseInt(getHour(beginnum[i]));
										minutes[i] = minutes2[i] + 5;
									}
								}
								hours[i] = (hours[i] + minutes[i] / TIME_NUMBERS) % TIME_HOURSES;
								minutes[i] = minutes[i] % TIME_NUMBERS;
								hours2[i] = (hours2[i] + minutes2[i] / TIME_NUMBERS) % TIME_HOURSES;
								minutes2[i] = minutes2[i] % TIME_NUMBERS;
								gpioinfo.SetEnableOpenTime(startebabled);
								gpioinfo.SetEnableCloseTime(stopenabled);
								gpioinfo.SetOpenHour(hours);
								gpioinfo.SetOpenMinute(minutes);
								gpioinfo.SetCloseHour(hours2);
								gpioinfo.SetCloseMinute(minutes2);
						    }
							
						}
					}
				}
			}
		}
		return gpioinfo;
	}
	public byte[] SetLoginServerData(String LocalMac)
	{
		byte remote_login_msg_len = (byte)0x50;
		byte remote_head_msg_len = (byte)0x28;
		byte remote_data_msg_len = (byte)0x28;
		// The 80-byte (0x50) login packet is the 40-byte remote header followed by 40 bytes from
		// TDO.Login.
		byte[] remote_login_msg = new byte[remote_login_msg_len];
		byte[] remote_head_msg = new byte[remote_head_msg_len];
		byte[] remote_data_msg = new byte[remote_data_msg_len];
		byte[] src = new byte[8];
		byte[] dest = new byte[8];
		byte[] buff = new byte[4];
		byte[] checkcode = new byte[]{(byte)0x6c,(byte)0x5c,(byte)0x5c,(byte)0x6c,(byte)0x5c,(byte)0x6c,(byte)0x5c,(byte)0x6c};
		byte[] macbyte = tdo.getMacBytes(LocalMac);
		// The 8-byte source address is the local MAC reversed and then 01 00. For MAC bytes m0..m5
		// the address is m5 m4 m3 m2 m1 m0 01 00. Every remote builder uses this same layout.
		for(int group = 0; group < 8; group ++)
		{
			if(group == 7)
			{
				src[group] = 0x00;
			}
			else if(group == 6)
			{
				src[group] = 0x01;
			}
			else if(group >= 0 && group < 6)
			{
				src[group] = macbyte[5 - group];
			}
		}
		for(int group = 0; group < 8; group ++)
		{
			dest[group] = 0x00;
		}
		// Always produces the bytes 00 00 01 00, which TDO.little_bytesToInt turns into the group
		// value passed to remotehead.
		for(int group = 0; group < 4; group ++)
		{
			if(group == 0)
			{
				buff[0] = 0x00;
			}
			else if(group == 1)
			{
				buff[1] = 0x00;
			}
			else if(group == 2)
			{
				buff[2] = 0x01;
			}
			else if(group == 3)
			{
				buff[3] = 0x00;
			}
		}
		int group = TDO.little_bytesToInt(buff);
		remote_head_msg = tdo.remotehead(group,src,dest,checkcode,0,100,remote_login_msg_len);
		remote_data_msg = tdo.Login("",0,0);
		for(int i = 0 ; i < remote_login_msg_len; i ++)
		{
			if(i < remote_head_msg_len)
			{
				remote_login_msg[i] = remote_head_msg[i];
			
			}
			else
			{
				// TDO.Login must return at least 40 bytes, or this copy goes past the end of
				// remote_data_msg.
				remote_login_msg[i] = remote_data_msg[i - remote_head_msg_len];
			}
		}
		return remote_login_msg;
	
	}
	public byte[] SetFindSwitch(String LocalMac)
	
	{
	byte find_head_len = 0x38;

	byte[] find_head = new byte[find_head_len];
	byte[] macbyte = tdo.getMacBytes(LocalMac);
	// The find packet is a bare 56-byte (0x38) local header with command 9, which is the code
	// ReadDevice expects at byte 2 of a reply.
	find_head = tdo.headdata((byte)0x01, (byte)1, (byte)9, (byte)1, find_head_len, 1, "", macbyte);
	return find_head;

	}
	public byte[] SetGPIOData(int onoff,int Status,String RemoteMac,String LocalMac)
	{
		byte local_head_len = 0x38;
		byte local_data_len = 0x48;
		// The local packet is a 56-byte header plus 72 bytes of payload, 128 bytes in all. The
		// remote packet is a 40-byte header plus that whole local packet, 168 bytes.
		short Local_len = 0x80;
		short remote_len = 0x00a8;
		byte remote_head_len = 0X28;
		short remote_onoff_len = 0x00a8;
		byte[] local_head = new byte[local_head_len];
		byte[] local_data = new byte[local_data_len];
		byte[] local_onoff_msg = new byte[Local_len];
		byte[] remote_head_msg = new byte[remote_head_len];
		byte[] remote_onoff_msg = new byte[remote_onoff_len];
		byte week = (byte)0x00;
		byte enabled = (byte)0x00;
		byte[] src = new byte[8];
		byte[] dest = new byte[8];
		byte[] checkcode = new byte[8];
		checkcode[0] = (byte)0x6c;
		checkcode[1] = (byte)0x5c;
		checkcode[2] = (byte)0x5c;
		checkcode[3] = (byte)0x6c;
		checkcode[4] = (byte)0x5c;
		checkcode[5] = (byte)0x6c;
		checkcode[6] = (byte)0x5c;
		checkcode[7] = (byte)0x6c;
		long comming_run_time_num = 0x0000000000000000L;
		int intervalnum = 0x00000000;
		int lasttimenum = 0x00000000;
		int id = 0x00000000;
		int numtime = 0x00000000;
		byte[] label = new byte[32];
		byte[] macbyte = tdo.getMacBytes(LocalMac);
		// Command 1 with a 128-byte length. The payload is TDO.System_onoff with every timer field
		// zero and only onoff set, so it carries a bare switch command.
		local_head = tdo.headdata((byte)0x01, (byte)1, (byte)1, (byte)1, Local_len, 1, "", macbyte);
		local_data = tdo.System_onoff(comming_run_time_num,1,intervalnum,id,onoff,week,numtime,lasttimenum,label,enabled);
		// Both the local and the remote forms are always built. Status decides only which one is
		// returned.
		for(int group = 0; group < Local_len; group ++)
		{
			if(group < local_head_len)
			{
				local_onoff_msg[group] = local_head[group];
			}
			else
			{
				local_onoff_msg[group] = local_data[group - local_head_len];
			}
		}
		for(int group = 0; group < 8; group ++)
		{
			if(group == 7)
			{
				src[group] = 0x00;
			}
			else if(group == 6)
			{
				src[group] = 0x01;
			}
			else if(group >= 0 && group < 6)
			{
				src[group] = macbyte[5 - group];
			}
		}
		byte headFlag = 0x00;
		// The destination uses the same reversed-MAC-plus-01-00 layout as the source, taken from
		// RemoteMac.
		macbyte = tdo.getMacBytes(RemoteMac);
		for(int i = 0; i < 8; i ++)
		{
			if(i == 7)
			{
				dest[i] = 0x00;
			}
			else if(i == 6)
			{
				dest[i] = 0x01;
			}
			else if(i >= 0 && i < 6)
			{
				dest[i] = macbyte[5 - i];
			}
		}
		remote_head_msg = tdo.remotehead(headFlag,src,dest,checkcode,0,0,remote_len);
		for(int i = 0 ; i < remote_len; i ++)
		{
			if(i < remote_head_len)
			{
				remote_onoff_msg[i] = remote_head_msg[i];
			}
			else
			{
				// After the remote header, the local header goes at bytes 40-95 and the payload at
				// bytes 96-167, so the whole local packet is carried inside.
				if((i >= remote_head_len) && (i < remote_head_len + local_head_len))
				{
					remote_onoff_msg[i] = local_head[i - remote_head_len];
				}
				else
				{
					remote_onoff_msg[i] = local_data[i - remote_head_len - local_head_len];
				}
			}
		}
		if(Status == 0)
		{
			return local_onoff_msg;
		}
		else
		{
			return remote_onoff_msg;
		}
	}
	public byte[] SetLockData(boolean Lock, int Status, String RemoteMac, String LocalMac)
	{
		byte local_lock_head_len = 0X38;
		// The 62-byte (0x3e) local lock packet is the 56-byte header with command 6 plus a 6-byte
		// MAC payload. The remote form adds the 40-byte header, for 102 bytes (0x66).
		byte local_lock_data_len = 0x3e;
		byte remote_lock_len = 0x66;
		byte remote_lock_head_len = 0x28;
		byte local_lock_data_mac_len = 0x06;
		byte[] remote_lock_head = new byte[remote_lock_head_len];
		byte[] remote_lock_msg = new byte[remote_lock_len];
		byte[] datalock = new byte[local_lock_data_mac_len];
		byte[] messlock = new byte[local_lock_data_len];
		byte[] macbyte_1 = new byte[6];
		byte[] src = new byte[8];
		byte[] dest = new byte[8];
		byte[] checkcode = new byte[]{0x6c,0x5c,0x5c,0x6c,0x5c,0x6c,0x5c,0x6c};
		byte[] headlock = new byte[]{};
		byte[] macbyte_2 = tdo.getMacBytes(LocalMac);
		byte[] macbyte = tdo.getMacBytes(LocalMac);
		for(int group = 0; group < 6; group ++)
		{
			macbyte_1[group] = 0x00;
		}
		headlock = tdo.headdata((byte)0x01, (byte)1, (byte)6, (byte)1, local_lock_data_len, 1, "", macbyte_2);
		// Locking sends the phone's own MAC as the payload, and unlocking sends six zero bytes.
		// The MAC sent here is the value ReadDevice later compares with LocalMac.
		if(Lock == true)
		{
			for(int group = 0; group < 6; group ++)
			{
				datalock[group] = macbyte_2[group];
			}
		}
		else
		{
			for(int group = 0; group < 6; group ++)
			{
				datalock[group] = macbyte_1[group];
			}
		}
		for(int group = 0 ; group < local_lock_data_len; group ++)
		{
			// Bytes 0-55 come from the header and bytes 56-61 from datalock.
			if((group >= 0) && (group < local_lock_head_len))
			{
				messlock[group] = headlock[group];
			}
			else
			{
				messlock[group] = datalock[group - local_lock_head_len];
			}
		}
		for(int group = 0; group < 6; group ++)
		{
			macbyte_1[group] = 0x00;
		}
		for(int group = 0; group < 8; group ++)
		{
			if(group == 7)
			{
				src[group] = 0x00;
			}
			else if(group == 6)
			{
				src[group] = 0x01;
			}
			else if(group >= 0 && group < 6)
			{
				src[group] = macbyte[5 - group];
			}
		}
		byte headFlag = 0x00;
		macbyte = tdo.getMacBytes(RemoteMac);
		for(int i = 0; i < 8; i ++)
		{
			if(i == 7)
			{
				dest[i] = 0x00;
			}
			else if(i == 6)
			{
				dest[i] = 0x01;
			}
			else if(i >= 0 && i < 6)
			{
				dest[i] = macbyte[5 - i];
			}
		}
		remote_lock_head = tdo.remotehead(headFlag,src,dest,checkcode,0,0,remote_lock_len);
		for(int i = 0 ; i < remote_lock_len; i ++)
		{
			if(i < remote_lock_head_len)
			{
				remote_lock_msg[i] = remote_lock_head[i];
			}
			else
			{
				remote_lock_msg[i] = messlock[i - remote_lock_head_len];
			}
		}
		if(Status == 0)
		{
			return messlock;
		}
		else
		{
			return remote_lock_msg;
		}
	}
	public byte[] SetDefault(String LocalMac)
	{
		TDO tdo=new TDO();
		byte len = 0x00;
		byte[] default_head = new byte[]{};
		len = (byte)0x38;
		default_head = new byte[len];
		byte[] macbyte = tdo.getMacBytes(LocalMac);
		// A factory-default request is just the 56-byte header with command 8 and no payload.
		default_head = tdo.headdata((byte)0x01, (byte)1, (byte)8, (byte)1, len, 1, "", macbyte);
		return default_head;
	}
	public byte[] SetPhoneTimeToSwitch(int Status,String RemoteMac,String LocalMac)
	{
		byte loca_time_head_len = (byte)0x38;
		// The 64-byte local time packet is the 56-byte header with command 7 plus an 8-byte
		// timestamp. The remote form adds the 40-byte header, for 104 bytes (0x68).
		byte local_time_data_len = (byte)0x40;
		byte loca_time_data_len = (byte)0x08;
		byte remote_head_len = (byte)0x28;
		byte remote_time_len = (byte)0x68;
		byte[] loca_time_head = new byte[loca_time_head_len];
		byte[] loca_time_data = new byte[loca_time_data_len];
		byte[] local_settime = new byte[local_time_data_len];
		byte[] remote_head_msg = new byte[remote_head_len];
		byte[] remote_timer_msg = new byte[remote_time_len];
		byte[] src = new byte[8];
		byte[] dest = new byte[8];
		byte[] checkcode = new byte[8];
		checkcode[0] = (byte)0x6c;
		checkcode[1] = (byte)0x5c;
		checkcode[2] = (byte)0x5c;
		checkcode[3] = (byte)0x6c;
		checkcode[4] = (byte)0x5c;
		checkcode[5] = (byte)0x6c;
		checkcode[6] = (byte)0x5c;
		checkcode[7] = (byte)0x6c;
		byte[] macbyte = tdo.getMacBytes(LocalMac);
		loca_time_head = tdo.headdata((byte)0x01, (byte)1, (byte)7, (byte)1, local_time_data_len, 1, "", macbyte);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int year = c.get(Calendar.YEAR);
		int mon = c.get(Calendar.MONTH) + 1; // *重要点* 因为在java里获取的月份总是比当前月份少一个月，所以这里需要加一
		int day = c.get(Calendar.DAY_OF_MONTH);
		int sec = c.get(Calendar.SECOND);
		// HOUR runs 0-11, so 12 is added for PM to get a 24-hour value. 3 PM gives HOUR = 3 and
		// AM_PM = 1, so hour = 15.
		int hour = c.get(Calendar.HOUR); // 小时
		int min = c.get(Calendar.MINUTE); // 分
		if (c.get(Calendar.AM_PM) != 0) //得到的是否为下午
		  hour = hour + 12;
		String expiredate_now = (String.valueOf(year)) + "-" + mon + "-" + day
				+ "-" + hour + "-" + min + "-" + sec;
		// The parse drops milliseconds, and multiplying by 1000 gives a millisecond timestamp on a
		// whole second, read in the device's default time zone.
		long secnum_now = getSecondsFromDate(expiredate_now)*TIME_MILLISECONDS;
		System.out.println("secnum_now====="+secnum_now);
		// TDO.longToByte must return at least 8 bytes, because the loop below reads indexes 0-7 of
		// the result.
		loca_time_data = cs_time(secnum_now);
		for(int group = 0; group < local_time_data_len; group ++)
		{
			if(group < loca_time_head_len)
			{
				local_settime[group] = loca_time_head[group];
			}
			else
			{
				local_settime[group] = loca_time_data[group - loca_time_head_len];
			}
		}
		for(int group = 0; group < 8; group ++)
		{
			if(group == 7)
			{
				src[group] = 0x00;
			}
			else if(group == 6)
			{
				src[group] = 0x01;
			}
			else if(group >= 0 && group < 6)
			{
				src[group] = macbyte[5 - group];
			}
		}
		byte headFlag = 0x00;
		macbyte = tdo.getMacBytes(RemoteMac);
		for(int i = 0; i < 8; i ++)
		{
			if(i == 7)
			{
				dest[i] = 0x00;
			}
			else if(i == 6)
			{
				dest[i] = 0x01;
			}
			else if(i >= 0 && i < 6)
			{
				dest[i] = macbyte[5 - i];
			}
		}
		remote_head_msg = tdo.remotehead(headFlag,src,dest,checkcode,0,0,remote_time_len);
		for(int i = 0 ; i < remote_time_len; i ++)
		{
			if(i < remote_head_len)
			{
				remote_timer_msg[i] = remote_head_msg[i];
			}
			else
			{
				remote_timer_msg[i] = local_settime[i - remote_head_len];
			}
		}
		if(Status == 0)
		{
			return local_settime;
		}
		else
		{
			return remote_timer_msg;
		}
	}
	public byte[] WriteQuerySwitchData(int Status,String RemoteMac,String LocalMac)
	{
		// A query is the bare 56-byte header with command 3. Its reply is decoded by ReadGPIOData
		// under command code 3.
		byte local_len = 0x38;
		byte remote_head_len = 0x28;
		// 96 bytes (0x60): the 40-byte remote header followed by the 56-byte local header.
		byte remote_len = 0x60;
		byte[] find_head = new byte[]{};
		find_head = new byte[local_len];
		byte[] remote_find_head = new byte[remote_head_len];
		byte[] remote_find_msg = new byte[remote_len];
		byte[] src = new byte[8];
		byte[] dest = new byte[8];
		byte[] checkcode = new byte[]{0x6c,0x5c,0x5c,0x6c,0x5c,0x6c,0x5c,0x6c};
		byte[] macbyte = tdo.getMacBytes(LocalMac);
		find_head = tdo.headdata((byte)0x01, (byte)1, (byte)3, (byte)1, local_len, 1, "", macbyte);
		for(int group = 0; group < 8; group ++)
		{
			if(group == 7)
			{
				src[group] = 0x00;
			}
			else if(group == 6)
			{
				src[group] = 0x01;
			}
			else if(group >= 0 && group < 6)
			{
				src[group] = macbyte[5 - group];
			}
		}
		byte headFlag = 0x00;
		macbyte = tdo.getMacBytes(RemoteMac);
		for(int i = 0; i < 8; i ++)
		{
			if(i == 7)
			{
				dest[i] = 0x00;
			}
			else if(i == 6)
			{
				dest[i] = 0x01;
			}
			else if(i >= 0 && i < 6)
			{
				dest[i] = macbyte[5 - i];
			}
		}
		remote_find_head = tdo.remotehead(headFlag,src,dest,checkcode,0,0,remote_len);
		for(int i = 0 ; i < remote_len; i ++)
		{
			if(i < remote_head_len)
			{
				remote_find_msg[i] = remote_find_head[i];
			}
			else
			{
				remote_find_msg[i] = find_head[i - remote_head_len];
			}
		}
		if(Status == 0)
		{
			return find_head;
		}
		else
		{
			return remote_find_msg;
		}
	
	}
	public byte[] DeleteTimingControlData(int idnumber, int Status,String RemoteMac,String LocalMac)
	{
		byte local_head_len = 0x38;
		byte local_data_len = 0x48;
		short local_onoff_len = 0x0080;
		byte remote_head_len = 0x28;
		short remote_len = 0x00a8;
		byte[] local_head = new byte[local_head_len];
		byte[] local_data = new byte[local_data_len];
		byte[] local_onoff_msg = new byte[local_onoff_len];
		byte[] remote_head_msg = new byte[remote_head_len];
		byte[] remote_onoff_msg = new byte[remote_len];
		byte[] src = new byte[8];
		byte[] dest = new byte[8];
		byte[] checkcode = new byte[8];
		checkcode[0] = (byte)0x6c;
		checkcode[1] = (byte)0x5c;
		checkcode[2] = (byte)0x5c;
		checkcode[3] = (byte)0x6c;
		checkcode[4] = (byte)0x5c;
		checkcode[5] = (byte)0x6c;
		checkcode[6] = (byte)0x5c;
		checkcode[7] = (byte)0x6c;
		// Same 128/168-byte layout as SetGPIOData, but the payload carries the given timer id with
		// onoff 3, week 1, both counts 1 and a final argument of 2.
		long comming_run_time_num = 0x0000000000000001L;
		int intervalnum = 0x00000001;
		int lasttimenum = 0x00000000;
		int id = idnumber;
		int numtime = 0x00000001;
		int onoff = 0x00000003;
		byte week = (byte)0x01;
		byte[] label = new byte[32];
		byte[] macbyte = tdo.getMacBytes(LocalMac);
		local_head = tdo.headdata((byte)0x01, (byte)1, (byte)1, (byte)1, local_onoff_len, 1, "", macbyte);
		local_data = tdo.System_onoff(comming_run_time_num,1,intervalnum,id,onoff,week,numtime,lasttimenum,label,2);
		for(int group = 0; group < local_onoff_len; group ++)
		{
			if(group < local_head_len)
			{
				local_onoff_msg[group] = local_head[group];
			}
			else
			{
				local_onoff_msg[group] = local_data[group - local_head_len];
			}
		}
		for(int group = 0; group < 8; group ++)
		{
			if(group == 7)
			{
				src[group] = 0x00;
			}
			else if(group == 6)
			{
				src[group] = 0x01;
			}
			else if(group >= 0 && group < 6)
			{
				src[group] = macbyte[5 - group];
			}
		}
		byte headFlag = 0x00;
		macbyte = tdo.getMacBytes(RemoteMac);
		for(int i = 0; i < 8; i ++)
		{
			if(i == 7)
			{
				dest[i] = 0x00;
			}
			else if(i == 6)
			{
				dest[i] = 0x01;
			}
			else if(i >= 0 && i < 6)
			{
				dest[i] = macbyte[5 - i];
			}
		}
		remote_head_msg = tdo.remotehead(headFlag,src,dest,checkcode,0,0,remote_len);
		for(int i = 0 ; i < remote_len; i ++)
		{
			if(i < remote_head_len)
			{
				remote_onoff_msg[i] = remote_head_msg[i];
			}
			else
			{
				if((i >= remote_head_len) && (i < remote_head_len + local_head_len))
				{
					remote_onoff_msg[i] = local_head[i - remote_head_len];
				}
				else
				{
					remote_onoff_msg[i] = local_data[i - remote_head_len - local_head_len];
				}
			}
		}
		if(Status == 0)
		{
		    return local_onoff_msg;
		}
		else
		{
			return remote_onoff_msg;
		}
	}
	public byte[] SetTimingControlData(Context context,int idnumber, int Week, boolean EnableOpenTime, int OpenHour, int OpenMinute, boolean EnableCloseTime, int CloseHour, int CloseMinute, String label, int use, int Status,String RemoteMac)
	{
		byte[] ret=new byte[4];
		long carry=0x00;
		long secnum2=0x00;
		long secnum=0x00;
		long secnum_now =0x00;
		int lasttime = 0x00;
		int interver1 = 0x00;
		// (byte)0xff widens to -1 here. The value is always replaced below, with 255 or with Week.
		int week = (byte)0xff;
		byte on_off = (byte)0x00;
		byte step = (byte)0x00;
		String expiredate = "";
		String expiredate2 = "";
		String expiredate_now = "";
	    Calendar c = Calendar.getInstance();
	    c.setTimeInMillis(System.currentTimeMillis());
	    int year = c.get(Calendar.YEAR);
	    int mon = c.get(Calendar.MONTH) + 1; // *重要点* 因为在java里获取的月份总是比当前月份少一个月，所以这里需要加一
	    int day = c.get(Calendar.DAY_OF_MONTH);
	    int sec = c.get(Calendar.SECOND);
	    int hour = c.get(Calendar.HOUR); // 小时
	    int min = c.get(Calendar.MINUTE); // 分
	    // Open and close times are built with seconds fixed at 0, while the current time keeps its
	    // real seconds.
	    byte sec1 = 0;
	    if (c.get(Calendar.AM_PM) != 0) //得到的是否为下午
	      hour = hour + 12;
	    
		ContentResolver cv = context.getContentResolver();
        Settings.System.getString(cv, Settings.System.TIME_12_24);
        // Both target times use today's date. SimpleDateFormat is lenient by default, so an hour
        // or minute out of range rolls over instead of failing.
        expiredate = (String.valueOf(year)) + "-" + mon + "-" + day
				+ "-" + OpenHour + "-" + OpenMinute + "-" + sec1;
		expiredate2 = (String.valueOf(year)) + "-" + mon + "-" + day
				+ "-" + CloseHour + "-" + CloseMinute + "-" + sec1;
		expiredate_now = (String.valueOf(year)) + "-" + mon + "-" + day
				+ "-" + hour + "-" + min + "-" + sec;
		secnum2 = getSecondsFromDate(expiredate2);
		secnum = getSecondsFromDate(expiredate);
		secnum_now = getSecondsFromDate(expiredate_now);
		if(EnableOpenTime && EnableCloseTime)
		{
		    System.out.println("\u542f\u7528\u5f00 \u548c\u5173");
		    isuse = true;
		    System.out.println("secnum=="+secnum);
			System.out.println("secnum2=="+secnum2);
			// When open is not after close, the timer turns on at the open time and runs for close
			// - open seconds. Example: open 08:00 and close 09:30 give lasttime 5400, and at 10:00
			// now carry is -7200, which becomes -7200 + 86400 = 79200 seconds until tomorrow's
			// open.
			if(secnum <= secnum2)
			{
			    on_off = 0x01;
			    lasttime =(int) (secnum2 - secnum);
			    if(lasttime < 0)
			    {
			    	lasttime = -lasttime;
			    }
		    	carry = secnum - secnum_now;
		        if(carry < 0)
			    {
		        	carry = (secnum - secnum_now + TIME_HOURSES * TIME_NUMBERS * TIME_NUMBERS);
			    }
			}
			else
			{
			    on_off = (byte)0x00;
			    lasttime = (int)(secnum2 - secnum);
				if(lasttime < 0)
				{
					lasttime = -lasttime;
				}
				carry = secnum2 - secnum_now;
				if(carry < 0)
				{
					carry = (secnum2 - secnum_now + TIME_HOURSES * TIME_NUMBERS * TIME_NUMBERS);
				}
			}
		}
		else if(EnableOpenTime && (EnableCloseTime == false))
		{
		    isuse = true;
		    System.out.println("\u542f\u7528\u5f00 \u4e0d\u542f\u7528\u5173");
		    lasttime = 0x00000000;
		    on_off = 0x01;
		    carry = secnum - secnum_now;
		    if(carry < 0)
			{
		    	carry = (secnum - secnum_now + TIME_HOURSES * TIME_NUMBERS * TIME_NUMBERS);
			}
		}
		else if((EnableOpenTime == false) && EnableCloseTime)
		{
			System.out.println("/\u542f\u7528\u5173\u4e0d\u542f\u7528\u5f00");
		    isuse = true;
		    lasttime = 0x00000000;
		    on_off = 0x00;
		    carry = secnum2 - secnum_now;
		    if (carry < 0)
		    {
		    	carry = (secnum2 - secnum_now + TIME_HOURSES * TIME_NUMBERS * TIME_NUMBERS);
		    }
		}
		else
		{
			System.out.println("\u65e0\u6548\u7684\u5b9a\u65f6");
			isuse = false;
		}
		short len = 0x80;
		byte[] head = new byte[]{};
		byte[] data = new byte[]{};
		byte[] timer = new byte[len];
		byte[] labelBytes = null;
		byte[] paddedLabel = null;
		long comming_run_time_num = carry;
		int id = idnumber;
		byte step1 = 0x01;
		// Week 0 means a one-shot timer: interval 0, step 1 and week byte 0xff. Any other Week
		// repeats every 86400 seconds with step -1 and passes Week as its bit pattern.
		if(Week == 0)
		{
			interver1 = 0*TIME_HOURSES * TIME_NUMBERS * TIME_NUMBERS;
			step = 1;
		}
		else
		{
			interver1 = 1*TIME_HOURSES * TIME_NUMBERS * TIME_NUMBERS;
			step = -1;
		}
		if(Week == 0)
		{
			week = 0xff;
		}
		else
		{
			week = Week;
		}
		// The use flag is inverted for the device: 1 becomes 0, and every other value becomes 1.
		use = use == 1?0:1;
		byte nothing = 0x00;
		byte[] macbyte = new byte[6];
		WIFIAdmin wifiAdmin = new WIFIAdmin(context);
		wifiAdmin.Init();
		// Without a MAC from WIFIAdmin, the header and source address use six zero bytes.
		if(wifiAdmin.GetMacAddress() != null)
		{
			macbyte = tdo.getMacBytes(wifiAdmin.GetMacAddress());
		}
		head = tdo.headdata((byte)0x01, step1, (byte)1, (byte)1, len, 1, "", macbyte);
		labelBytes = new byte[32];
		paddedLabel = new byte[32];
		if(label != null)
		{
			try {
				labelBytes = label.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		for(int i = 0; i < 32; i ++)
		{
			paddedLabel[i] = 0;
		}
		// The label is encoded as UTF-8, then cut at 32 bytes or padded with zeros to 32. A cut
		// can split a multi-byte character. A null label stays as 32 zero bytes.
		if(labelBytes.length >= 32)
		{
			for(int i = 0; i < 32; i ++)
			{
				paddedLabel[i] = labelBytes[i];
			}
		}
		else
		{
			for(int i = 0; i < labelBytes.length  ; i ++)
			{
				paddedLabel[i] = labelBytes[i];
			}
		}
		data = tdo.System_onoff(comming_run_time_num,step,interver1,id,on_off,week,nothing,lasttime,paddedLabel,use);
		for(int i = 0; i < len; i ++)
		{
			// 56 is the header length and 72 the payload, 128 in all. The remote form below adds
			// the 40-byte header for 168 bytes.
			if(i < 56)
			{
				timer[i] = head[i];
			}
			else
			{
				timer[i] = data[i - 56];
			}
		}
		//发送的数据
		byte remote_head_msg_len = (byte)0x28;
		byte[] remote_timer_msg = new byte[remote_head_msg_len + len];
		byte[] remote_head_msg = new byte[remote_head_msg_len];
		byte[] src = new byte[8];
		byte[] dest = new byte[8];
		byte[] checkcode = new byte[8];
		checkcode[0] = (byte)0x6c;
		checkcode[1] = (byte)0x5c;
		checkcode[2] = (byte)0x5c;
		checkcode[3] = (byte)0x6c;
		checkcode[4] = (byte)0x5c;
		checkcode[5] = (byte)0x6c;
		checkcode[6] = (byte)0x5c;
		checkcode[7] = (byte)0x6c;
		short remote_len = (short)(remote_head_msg_len + len);
		for(int group = 0; group < 8; group ++)
		{
			if(group == 7)
			{
				src[group] = 0x00;
			}
			else if(group == 6)
			{
				src[group] = 0x01;
			}
			else if(group >= 0 && group < 6)
			{
				src[group] = macbyte[5 - group];
			}
		}
		byte headFlag = 0x00;
		macbyte = tdo.getMacBytes(RemoteMac);
		for(int i = 0; i < 8; i ++)
		{
			if(i == 7)
			{
				dest[i] = 0x00;
			}
			else if(i == 6)
			{
				dest[i] = 0x01;
			}
			else if(i >= 0 && i < 6)
			{
				dest[i] = macbyte[5 - i];
			}
		}
		remote_head_msg = tdo.remotehead(headFlag,src,dest,checkcode,0,0,remote_len);
		for(int i = 0 ; i < remote_len; i ++)
		{
			if(i < remote_head_msg_len)
			{
				remote_timer_msg[i] = remote_head_msg[i];
			}
			else
			{
				remote_timer_msg[i] = timer[i - remote_head_msg_len];
			}
		}
		if(isuse)
		{
			if(Status == 0)
			{
				return timer;
			}
			else
			{
				return remote_timer_msg;
			}
		}
		else
		{
			return ret;
		}
	}
	/**
	 * 
	 * @param expireDate 格式为 yyyy-MM-dd-HH-mm-ss 的时间
	 * @return 秒数，无法解析时为0
	 */
	public long getSecondsFromDate(String expireDate){
		// A null string returns 0. A string that fails to parse also returns 0 after its stack
		// trace is printed, so 0 cannot be told apart from a real epoch-zero time.
		if(expireDate != null && !(expireDate.trim().equals(" ")))
		{
			long l = 0;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			Date date;
			try {
				date = sdf.parse(expireDate);
				// The time is parsed in the default time zone, and Date.getTime gives milliseconds
				// since the epoch. Dividing by 1000 keeps whole seconds.
				l = date.getTime()/1000; // 获得原始时间戳并转换为秒数。
			} catch ( ParseException e ){
				e.printStackTrace();
			}
			return l;
		}
		else
		{
			return 0;
		}
	}
	private byte[] cs_time(long time)
	{
		byte[] cs = new byte[]{};
		TDO tdo=new TDO();
		cs = tdo.longToByte(time);
		return cs;
	}
	public byte[] head(byte ver, byte entry, byte flag, byte len)
	{
		// The four bytes are kept in argument order: ver, entry, flag, len.
		byte[] head = new byte[]{ver,entry,flag,len};
		return head;
	}
	public byte[] data(String SSID, String Password,byte serial, byte conmode, byte entrymode, byte passmode, byte[] ipaddress, byte[] mask, byte[] ipgetway, byte[] dns)
	{
		byte[] data = new byte[84];
		byte[] ssid_num = new byte[32];
		byte[] passwd_num = new byte[32];
		for(int group = 0; group < 32; group ++)
		{
			ssid_num[group] = 0;
			passwd_num[group] = 0;
		}
		// The default platform charset is used, and anything longer than 32 bytes makes the copy
		// below go out of bounds. So the SSID and password must each fit in 32 bytes, and shorter
		// values are padded with zeros.
		byte[] ssid_num_1 = SSID.getBytes();
		byte[] passwd_num_1 = Password.getBytes();
		for(int i = 0; i < ssid_num_1.length; i ++)
		{
			ssid_num[i] = ssid_num_1[i];
		}
		for(int i = 0; i < passwd_num_1.length; i ++)
		{
			passwd_num[i] = passwd_num_1[i];
		}
		// Layout of the 84 bytes: SSID 0-31, password 32-63, then serial, conmode, entrymode and
		// passmode at 64-67. After that come IP 68-71, mask 72-75, gateway 76-79 and DNS 80-83.
		for(int i = 0; i < 84; i ++)
		{
		if(i < 32)
		{
			data[i] = ssid_num[i];
		}
		else if(i >= 32 && i < 64)
		{
			data[i] = passwd_num[i - 32];
		}
		else if(i == 64)
		{
			data[i] = serial;
		}
		else if(i == 65)
		{
			data[i] = conmode;
		}
		else if(i == 66)
		{
			data[i] = entrymode;
		}
		else if(i == 67)
		{
			data[i] = passmode;
		}
		else if(i >= 68 && i < 72)
		{
			data[i] = ipaddress[i - 68];
		}
		else if(i >= 72 && i < 76)
		{
			data[i] = mask[i - 72];
		}
		else if(i >= 76 && i < 80)
		{
			data[i] = ipgetway[i - 76];
		}
		else if(i >= 80 && i < 84)
		{
			data[i] = dns[i - 80];
		}
		}
		return data;
	}
	public byte[] ogemray_encrypt(byte[] in, int len, byte mask)
	{
		byte[] out = new byte[len];
		int i;
		
		for(i = 0; i < len; ++i) 
		{
			// Each byte is XORed with 0xc5, 0xc5 is added, and the result is kept to 8 bits.
			// Example: 0x41 ^ 0xc5 = 0x84, and 0x84 + 0xc5 = 0x149, which becomes 0x49. Zero
			// becomes 0xc5 + 0xc5 = 0x18a, which becomes 0x8a.
			out[i]=(byte)((in[i] ^ 0xc5) + 0xc5);
		}
		return out;	
	}
	
	public byte[] desCrypto(byte[] datasource, String password) 
	{   
		byte[] ret = null;
		try 
		{   
		  SecureRandom random = new SecureRandom();   
		  // DESKeySpec uses the first 8 bytes of the password in the default charset. A password
		  // shorter than 8 bytes throws, and the catch below then returns null.
		  DESKeySpec desKey = new DESKeySpec(password.getBytes());   
		  SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
		  SecretKey securekey = keyFactory.generateSecret(desKey);   
		  // The bare "DES" transformation leaves mode and padding to the provider's defaults. Any
		  // failure in key setup or encryption is caught as Throwable, so callers must handle a
		  // null result.
		  Cipher cipher = Cipher.getInstance("DES"); 
		  cipher.init(Cipher.ENCRYPT_MODE, securekey, random);   
		  ret = cipher.doFinal(datasource);   
		} 
		catch (Throwable e) 
		{ 
		  e.printStackTrace(); 
		}
		return ret;  
		} 


}
