/*
 * Appends timestamped debug lines to a text file whose path is passed on every call. The public
 * methods build a message and hand it to writeTotext. Messages hold MAC addresses and a length
 * read from a received UDP command, or a connection event with a phone MAC. writeTotext prefixes
 * the time and calls writeFile, which creates missing parent directories and the file before
 * appending. IOExceptions are printed there and not rethrown.
 */
package com.brirevel.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Debug_a
{
	
	private static final String DATE_TYPE = "yyyy-MM-dd HH-mm-ss-SSSS";
	
	//输出接收到手机发送的udp指令
	public static void outputSendCmdInfo(byte[] packet, String debugInfoDirPath){
		
		// Bytes 8 to 13 are read as the phone MAC and bytes 16 to 21 as the device MAC. The packet
		// needs at least 38 bytes for the reads here.
		byte[] phoneMac = new byte[]{packet[8],packet[9],packet[10],packet[11],packet[12],packet[13]};
		String phoneMacStr = getMacString(phoneMac);
		
		byte[] deviceMac = new byte[]{packet[16],packet[17],packet[18],packet[19],packet[20],packet[21]};
		String deviceMacStr = getMacString(deviceMac);
		
		// Evaluated as packet[36] & (packet[37] + 255) & 0xff00, because + binds tighter than &.
		int cmdLength = packet[36] & packet[37] + 255 & 0xff00;
		
		writeTotext("手机mac:" + phoneMacStr + ",设备mac:" + deviceMacStr + ",指令长度：" + cmdLength, debugInfoDirPath);
		
	}

	
	//输出接收到手机发送的udp指令后，返回数据给手机的时间
	public static void outputGetReturnTime(String phoneMacStr, String debugInfoDirPath){
		writeTotext("数据返回 " + phoneMacStr, debugInfoDirPath);
	}
	
	
	//输出连接建立成功的时间
	public static void outputConnTime(String phoneMacStr, String debugInfoDirPath){
		writeTotext("连接建立成功 " + phoneMacStr, debugInfoDirPath);
	}
	
	//输出连接断开的时间
	public static void outputDisConnTime(String phoneMacStr, String debugInfoDirPath){
		writeTotext("连接断开 " + phoneMacStr, debugInfoDirPath);
	}
	
	private static void writeTotext(String info, String debugInfoDirPath){
		
		Date d = new Date();

		// A new formatter is created per call, so no SimpleDateFormat instance is shared between
		// calls.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TYPE);
		String fullTime = sdf.format(d);
		String logString = fullTime + " " + info + "\n";
		
		try
		{
			// The path names the log file itself, which each line is appended to.
			writeFile(new File(debugInfoDirPath), logString, true);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
	
	private static void writeFile(File file, String log, boolean append)
			throws IOException
	{
		if (!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}

		if (!file.exists())
		{
			file.createNewFile();
		}

		FileWriter writer = null;
		try
		{
			writer = new FileWriter(file, append);
			// Both branches write the same text. The append flag takes effect only through the
			// FileWriter constructor.
			if (append)
			{
				writer.write(log);
			}
			else
			{
				writer.write(log);
			}
			writer.flush();
		}
		catch (FileNotFoundException e)
		{
			throw e;
		}
		finally
		{
			// Closes the writer even when the write fails.
			if (writer != null)
			{
				writer.close();
			}
		}
	}

	
	/**
	 * Joins bytes as two-digit lowercase hex separated by colons, for example {0x0A, 0xFF} gives
	 * "0a:ff". A null array gives null.
	 */
	private static String getMacString(byte[] mac){
		
		if (mac != null)
        {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < mac.length - 1; i++)
            {
                int macValue = mac[i] & 0xFF;
                // Pads values below 16 to two digits, so 0x0A becomes "0a" rather than "a".
                if (macValue < 16)
                {
                    sb.append("0" + Integer.toHexString(macValue));
                }
                else
                {
                    sb.append(Integer.toHexString(macValue));
                }
                sb.append(":");
            }
            int macValue = mac[mac.length - 1] & 0xFF;
            if (macValue < 16)
            {
                sb.append("0" + Integer.toHexString(macValue));
            }
            else
            {
                sb.append(Integer.toHexString(macValue));
            }
            return sb.toString();
        }

        return null;
	}
	
}
