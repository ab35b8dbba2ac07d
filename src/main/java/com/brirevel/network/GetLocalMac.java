/*
 * Finds a local MAC address in three steps: it takes the first IP address that is neither loopback
 * nor link-local, looks up the network interface that owns it, and formats that interface's
 * hardware address as six colon-separated hex pairs. Any exception along the way leaves a preset
 * fallback string.
 */
package com.brirevel.network;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class GetLocalMac {
	
	/**
	 * Any exception in the lookup chain is caught and the fallback value is returned. This
	 * includes a missing interface, or a null or too-short hardware address reaching byte2hex.
	 */
	public static String getLocalMacAddressFromIp(Context context) {

		byte[] mac;
		NetworkInterface ne;
		String mac_s = "00:00:00:00:00:00";
		try {
			ne = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
			mac = ne.getHardwareAddress();
			mac_s = byte2hex(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mac_s;
	}
	
    /**
     * 二行制转字符串
     */
    public static String byte2hex(byte[] b){
    	
    	// Masking with 0xff turns a negative byte into 0..255 before formatting, so byte -1 gives
    	// "ff" rather than "ffffffff". concat pads single digits, so byte 10 gives "a" and then
    	// "0a". Only the first six bytes are used, and an array shorter than six throws.
    	String byToStr1 = concat(Integer.toHexString(b[0]&0xff));
    	String byToStr2 = concat(Integer.toHexString(b[1]&0xff));
    	String byToStr3 = concat(Integer.toHexString(b[2]&0xff));
    	String byToStr4 = concat(Integer.toHexString(b[3]&0xff));
    	String byToStr5 = concat(Integer.toHexString(b[4]&0xff));
    	String byToStr6 = concat(Integer.toHexString(b[5]&0xff));
    	
    	return byToStr1 + ":" + byToStr2 + ":" + byToStr3 + ":" + byToStr4 + ":" + byToStr5 + ":" + byToStr6;
    }    
    
    /**
     * 得到本机的ip地址
     */
    public static String getLocalIpAddress() { 
	    try { 
	        // Returns the first address that is neither loopback nor link-local, in the order the
	        // interfaces and addresses are enumerated, which may be IPv4 or IPv6. Returns null if
	        // none is found or enumeration fails.
	        for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) { 
	        NetworkInterface intf = en.nextElement(); 
	        for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) { 
	        InetAddress inetAddress = enumIpAddr.nextElement(); 
	        if(!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) { 
	        return inetAddress.getHostAddress().toString(); 
	        } 
	        } 
	        } 
	    }
	    catch (SocketException ex){ 
	        android.util.Log.e("WifiPreference IpAddress", ex.toString()); 
	    } 
	    return null; 
	} 

    /**
     * Pads a single hex digit with a leading zero.
     */
    public static String concat(String Str){
        
        if(Str.length() == 1)
        {
            return "0"  + Str;
        }else
        {
            return Str;
        }
             
    }
    
}
