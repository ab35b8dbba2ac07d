/*
 * Sends one fixed "multicastmsg" datagram to a multicast group address built from two numbers, on
 * port 7070, from a socket bound to local port 7777. A static counter totals successful sends
 * across all instances.
 */
package com.example.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public class UDPMuc {
	private static final int SERVER_PORT = 7070;
	String destAddressStr;
	int number;
	static int sendCount = 0;
	private DatagramSocket dSocket = null;
	static int destPortInt = SERVER_PORT;
	static int TTLTime = 4;

	public void send(byte mesg,int num) {
		InetAddress destAddress = null;
		int mm = 0;
		// Maps the signed byte to the range 0-255 for the address, so num 1 with mesg -1 gives
		// 239.1.255.254.
		if (mesg < 0) {
			mm = 256+mesg;
		}else {
			mm = mesg;
		}
	    
		destAddressStr = "239." + String.valueOf(num) +"."+ mm+".254";
		System.out.println("destAddressStr===" + destAddressStr);
			try {
				destAddress = InetAddress.getByName(destAddressStr);
			} catch (UnknownHostException uhe) {
				uhe.printStackTrace();
			}
			int destPort = destPortInt;
			
            MulticastSocket multiSocket = null;
			try {
				multiSocket = new MulticastSocket(7777);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			byte[] sendMSG = "multicastmsg".getBytes();// 组播发送内容设置
			DatagramPacket dp = new DatagramPacket(sendMSG, sendMSG.length,
					destAddress, destPort);
			try {
				try {
					// Pauses 20 ms before each send; an interrupt is only printed, and the send
					// still goes ahead.
					Thread.sleep(20);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				multiSocket.send(dp);
				sendCount++;
				System.out.println("a====" + sendCount);
			} catch (IOException e) {
				e.printStackTrace();
			}
			multiSocket.close();
	}
}
