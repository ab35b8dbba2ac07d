/*
 * Parses raw byte packets from devices and splits buffers that hold several packets back to back,
 * using a length field in each packet header. receive_buffer, receive_buffer2 and receive_buffer3
 * each take one packet off the front, hand it to a decoder, then recurse on the bytes left over.
 * Decoders read MAC, switch-bit and lock fields at fixed offsets. Some find the device by its
 * colon-separated MAC through Alarms and push a DeviceList with Alarms.setDevice22, some also set
 * the status column of the device_service_state table, and others return their findings in a
 * Bundle. concat and formatting convert bytes to two-digit lowercase hex and back.
 */
package com.brirevel.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brirevel.network.Alarms;
import com.brirevel.network.DeviceList;
import com.brirevel.network.GetLocalMac;
import com.brirevel.network.SceneHelper;
import com.brirevel.network.TDO;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the fields below are shared by every caller and every recursive
 * parse.
 */
public class BufferAnalysis {
	/**
	 * Holds the last value written by Equipment_offline: the two-digit hex form of byte 43 of the
	 * most recent offline packet. Each new packet overwrites it.
	 */
	static String bString43;
	/**
	 * Shared Alarms instance, used only for its isexists lookup before a device row is updated.
	 */
	private static Alarms alarms = new Alarms();
	private static String ip = null;
	
	/**设备本地设置，遥控设置，状态查询三种指令返回识别*/
	public static int Cmdjudgment(byte[] buffer){
		// Checks run in a fixed order and each match overwrites a, so the last matching check
		// wins. For example, buffer[2] = 0x01 with buffer[42] = 0x06 returns 6, not 1. With no
		// match the result stays 0.
		int a = 0;
		// Index 42 is read by every check below, so any buffer of 42 bytes or fewer returns 0
		// before indexing.
		if(buffer.length <= 42){
			return a;
		}
		//以下为本地设置指令
        if(buffer[2] == 0x01 || buffer[42] == 0x01){
        	a = 1;
        }
        //以下为下发+本地配置指令
        if(buffer[2] == 0x02 || buffer[42] == 0x02){
        	a = 2;
        }
        //以下为本地状态查询指令
        if(buffer[2] == 0x03 || buffer[42] == 0x03){
        	// Code 3 is split by byte 1 or byte 41: 0x02 in either gives 3, anything else gives 4.
        	if(buffer[1] == 0x02 || buffer[41] == 0x02){
        		a = 3; //本地状态查询指令
        	}else {
        		a = 4;
        	}
        }
        //以下为密码设置指令
        if(buffer[2] == 0x06 || buffer[42] == 0x06){
        	a = 6;
        }
        // Unlike the checks above, this one looks only at byte 42, and byte 41 alone picks 9 (when
        // it is 0x02) or 7.
        if(buffer[42] == 0x09){
        	if(buffer[41] == 0x02){
        		a =9;//请求设备状态信息应答
        	}else {
				a = 7;//内存恢复出厂设置指令应答
			}
        }
		return a;
	}
	/**   处理设备离线包
     */
    public static void Equipment_offline(byte[] buffer,Context context){
    	
    	// Bytes 32..35 are decoded with TDO.little_bytesToInt, and bytes 4..11 are then gathered
    	// into an 8-byte id for TDO.byteToLong.
    	byte[] bytes = new byte[4];
    	for(int i=0;i<4;i++){
    		bytes[i] = buffer[i+32];
    	}
    	int sq = TDO.little_bytesToInt(bytes);
    	//包标识---device_id
    	byte[] device_bytes = new byte[8];
    	for(int i=0;i<8;i++){
    		device_bytes[i] = buffer[i+4];
    	}
    	
		long device_id = TDO.byteToLong(device_bytes);
    	
    	//mac地址设置
		byte[] res = new byte[4];
		String result = "ok";
		
		// The MAC string is built from bytes 9 down to 4, so byte 9 comes first. Each byte becomes
		// two lowercase hex digits through the & 0xff mask and concat, e.g. byte value -1 gives
		// "ff".
		String byToStr1 = concat(Integer.toHexString(buffer[9] & 0xff));//十六进制mac地址第6位
		String byToStr2 = concat(Integer.toHexString(buffer[8] & 0xff));//十六进制mac地址第5位
		String byToStr3 = concat(Integer.toHexString(buffer[7] & 0xff));//十六进制mac地址第4位
		String byToStr4 = concat(Integer.toHexString(buffer[6] & 0xff));//十六进制mac地址第3位
		String byToStr5 = concat(Integer.toHexString(buffer[5] & 0xff));//十六进制mac地址第2位
		String byToStr6 = concat(Integer.toHexString(buffer[4] & 0xff));//十六进制mac地址第1位
		
		// Byte 43 is the last byte of a 44-byte packet, so this read stays in range for the
		// packets receive_buffer passes here.
		bString43 = concat(Integer.toHexString(buffer[43] & 0xff));
		
		
		if(byToStr1.length() == 1){
			byToStr1 = "0"+byToStr1;
		}
		if(byToStr2.length() == 1){
			byToStr2 = "0"+byToStr2;
		}
		if(byToStr3.length() == 1){
			byToStr3 = "0"+byToStr3;
		}
		if(byToStr4.length() == 1){
			byToStr4 = "0"+byToStr4;
		}
		if(byToStr5.length() == 1){
			byToStr5 = "0"+byToStr5;
		}
		if(byToStr6.length() == 1){
			byToStr6 = "0"+byToStr6;
		}
		
		// Joins the six hex pairs with colons, giving a form like "0a:1b:2c:3d:4e:5f". This string
		// is the key for the device lookup below.
		String sss = new StringBuilder().append(byToStr1).append(":").append(byToStr2).append(":").append(byToStr3).append(":").append(byToStr4).append(":").append(byToStr5).append(":").append(byToStr6).toString();
		// The length guard keeps the reads of bytes 96..99 in range. Those four bytes hold a code
		// where -10000 maps to "passerror" and -10001 to "macerror"; any other value leaves "ok".
		if (buffer[41] == 0x03 && buffer.length >= 100) {
			for(int i=0;i<4;i++){//提取返回的数值判断当前返回的是否是密码值
	    		res[i] = buffer[i+96];
	    	}
			new TDO();
			int ff = TDO.little_bytesToInt(res);
			
			//判断返回的密码是否为空
			if (ff == -10000) {//返回的密码为空时，返回为-10000
				result = "passerror";
			}else if(ff == -10001){//密码不正确时，返回为-10001
				result = "macerror";
			}
		}else if(buffer[41] == 0x02){
			result = "ok";
		}
		
		Cursor cursor = null;
		try {
			// The cursor is opened before the try so that the finally block can close it on every
			// path, including when a DeviceList constructor throws.
			cursor = Alarms.getDevicesaaCursor(context.getContentResolver(), sss);
			DeviceList any1 = new DeviceList(cursor, 1, 1);
			
			// DeviceList(cursor, 1, 1) is read only for its status and mac fields. A non-zero
			// status selects the branch that also pushes a DeviceList carrying result to
			// Alarms.setDevice22.
			if(any1.status != 0 ){//本地已经存在设备，判断设备是否是在线状态
				DeviceList any = new DeviceList(cursor, 1, result);
				//更新广播设备列表中的在线离线状态
				Alarms.setDevice22(context, any);
				
				SceneHelper dbHelper = new SceneHelper(context);
				SQLiteDatabase dbe = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				String where = "mac=?";
				// Both branches write status 1 to the device_service_state row whose mac equals
				// any1.mac. Each opens and closes its own writable database.
				values.put("status", 1);
				dbe.update("device_service_state", values, where, new String[]{String.valueOf(any1.mac)});
				dbe.close();
			}else{
				//数据库修改信息
				SceneHelper dbHelper = new SceneHelper(context);
				SQLiteDatabase dbe = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				String where = "mac=?";
				values.put("status", 1);
				dbe.update("device_service_state", values, where, new String[]{String.valueOf(any1.mac)});
				dbe.close();
			}
		}finally{
			// Only the cursor is closed here. The database handles were already closed inside the
			// branches, so an exception before dbe.close() would leave that handle open.
			if(cursor != null){
				cursor.close();
			}
		}
    }
    
    /**   处理本地设置+遥控设置的返回包
     */
    public static void Remote_equipment(byte[] buffer,Context context){
		// Here the MAC is read from bytes 88..93 in forward order, unlike the reversed bytes 9..4
		// of the offline packet.
		TDO tdo = new TDO();
    	//mac地址设置
    		String byToStr1 = concat(Integer.toHexString(buffer[88] & 0xff));//十六进制mac地址第6位
    		String byToStr2 = concat(Integer.toHexString(buffer[89] & 0xff));//十六进制mac地址第5位
    		String byToStr3 = concat(Integer.toHexString(buffer[90] & 0xff));//十六进制mac地址第4位
    		String byToStr4 = concat(Integer.toHexString(buffer[91] & 0xff));//十六进制mac地址第3位
    		String byToStr5 = concat(Integer.toHexString(buffer[92] & 0xff));//十六进制mac地址第2位
    		String byToStr6 = concat(Integer.toHexString(buffer[93] & 0xff));//十六进制mac地址第1位
    		
    		if(byToStr1.length() == 1){
    			byToStr1 = "0"+byToStr1;
    		}                                    
    		
    		String power_type = "0";
    		String power_side;
    		// power_type depends only on total packet length: "1" for exactly 100 bytes, "0"
    		// otherwise.
    		if(buffer.length == 100){
    			power_type = "1";
    		}else{
    			power_type = "0";
    		}
    		
    		// ORing in 1 changes the value only when bit 0 is clear, so equality tests bit 0. 0x05
    		// gives "1", 0x04 gives "0", and -1 gives -1|1 = -1, so "1".
    		int sh = buffer[96]|1;
    		int b6 = buffer[96];
    		if(sh == b6){
    			power_side = "1";
    		}else{
    			power_side = "0";
    		}
    		String sss = new StringBuilder().append(byToStr1).append(":").append(byToStr2).append(":").append(byToStr3).append(":").append(byToStr4).append(":").append(byToStr5).append(":").append(byToStr6).toString();
    		
    		// Bit 1 of byte 43 marks that bytes 56..61 carry a phone MAC, which is formatted the
    		// same way as the device MAC.
    		if((buffer[43]&0x02) == 0x02){//回包中包含mac地址时，判断mac地址
    			String byToStr11 = concat(Integer.toHexString(buffer[56] & 0xff));
    			String byToStr22 = concat(Integer.toHexString(buffer[57] & 0xff));
    			String byToStr33 = concat(Integer.toHexString(buffer[58] & 0xff));
    			String byToStr44 = concat(Integer.toHexString(buffer[59] & 0xff));
    			String byToStr55 = concat(Integer.toHexString(buffer[60] & 0xff));
    			String byToStr66 = concat(Integer.toHexString(buffer[61] & 0xff));
    			
    			if(byToStr11.length() == 1){
    				byToStr11 = "0"+byToStr11;
    			}
    			
    			String phone = new StringBuilder().append(byToStr11).append(":").append(byToStr22).append(":").append(byToStr33).append(":").append(byToStr44).append(":").append(byToStr55).append(":").append(byToStr66).toString();
    			String deo = "00:00:00:00:00:00";
    			// The stored "mac" defaults to "1". An all-zero value, the default, or null
    			// triggers GetLocalMac.getLocalMacAddressFromIp. Here its return value is not
    			// stored.
    			SharedPreferences sp = context.getSharedPreferences("loginSp", Context.MODE_PRIVATE);
    			String phoneMac = sp.getString("mac", "1");
    				if(deo.equals(phoneMac) || phoneMac == null || ("1").equals(phoneMac)){
    				GetLocalMac.getLocalMacAddressFromIp(context);
    			}
    			if(phone.equals(deo)){
    			}
    		}
    		String sssa = new StringBuilder().append(byToStr1).append(":").append(byToStr2).append(":").append(byToStr3).append(":").append(byToStr4).append(":").append(byToStr5).append(":").append(byToStr6).toString();
			byte[] ty = new byte[2];
    		for(int i=0;i<2;i++){
    			ty[i] = buffer[i+46];
    		}
    		
    		tdo.BytesToShort(ty);
    		
    		// Nothing below runs unless the device MAC is already known to Alarms. Unknown devices
    		// are ignored.
    		if(alarms.isexists(context.getContentResolver(), sssa)){//判断设备是否存在，存在进行update操作
    			Cursor mCursor = null;
    			try {
    				mCursor = Alarms.getDevicesaaCursor(context.getContentResolver(), sssa);
    				
    				DeviceList any1 = new DeviceList(mCursor, 1, 1);
    				// A non-zero status means the device row is active. Only then are the history,
    				// online and permission bytes decoded and pushed through Alarms.setDevice22.
    				if(any1.status != 0)
    				{//本地已经存在设备，更新广播设备列表中的在线离线状态
    					// Each byte's two hex digits are parsed as a decimal number, so 0x12 gives
    					// 12. A byte containing a hex letter, such as 0x1a, makes parseInt throw;
    					// the empty catch absorbs it, and the push and table update in this branch
    					// are skipped.
    					int lishi = Integer.parseInt(concat(Integer.toHexString(buffer[66] & 0xff)));
    					int zaixian = Integer.parseInt(concat(Integer.toHexString(buffer[65] & 0xff)));
    					int quanxian = Integer.parseInt(concat(Integer.toHexString(buffer[64] & 0xff)));
    					// The trailing 2 is the same value written to device_service_state.status
    					// just below.
    					DeviceList any = new DeviceList(mCursor, lishi, zaixian, quanxian, power_type, power_side, 2);
    					Alarms.setDevice22(context, any);
    					
    					SceneHelper dbHelper = new SceneHelper(context);
    					SQLiteDatabase dbe = dbHelper.getWritableDatabase();
    					ContentValues values = new ContentValues();
    					String where = "mac=?";
    					// Both branches set status 2 for the device's row; status 1 comes from the
    					// offline-packet path.
    					values.put("status", 2);
    					dbe.update("device_service_state", values, where, new String[]{any1.mac.toString()});
    					dbe.close();
    				}
    				else
    				{
    					//修改广播列表中的信息,将设备在线离线状态修改
    					SceneHelper dbHelper = new SceneHelper(context);
    					// When status is 0, only the table row is changed and nothing is pushed to
    					// Alarms.setDevice22.
    					SQLiteDatabase dbe = dbHelper.getWritableDatabase();
    					ContentValues values = new ContentValues();
    					String where = "mac=?";
    					values.put("status", 2);
    					dbe.update("device_service_state", values, where, new String[]{any1.mac.toString()});
    					dbe.close();
    					
    					SceneHelper dbHelper1 = new SceneHelper(context);
    					SQLiteDatabase db = dbHelper1.getReadableDatabase();
    					Cursor cs = db.query("device_service_state", new String[]{"mac","version","type"}, null, null, null, null, null);
    					while(cs.moveToNext()){
    						String mac = cs.getString(cs.getColumnIndex("mac"));
    					}
    					cs.close();
    					db.close();
    					
    				}
    			}catch(Exception e){
    			}finally{
    				// Any exception from the lookup, the parsing or the database is swallowed by
    				// the catch above, and the cursor is still closed here.
    				if(mCursor != null){
    					mCursor.close();
    				}
    			}
    		}
    }

    /**   判断设备是否是远程锁定的设备
     */
    public static void Device_remote_lock(byte[] buffer,Context context){
		// Same MAC offsets (88..93) and formatting as Remote_equipment. power_type and power_side
		// both start at "0" and change only on the specific byte patterns checked below.
		TDO tdo = new TDO();
    	//mac地址设置
    		String byToStr1 = concat(Integer.toHexString(buffer[88] & 0xff));//十六进制mac地址第6位
    		String byToStr2 = concat(Integer.toHexString(buffer[89] & 0xff));//十六进制mac地址第5位
    		String byToStr3 = concat(Integer.toHexString(buffer[90] & 0xff));//十六进制mac地址第4位
    		String byToStr4 = concat(Integer.toHexString(buffer[91] & 0xff));//十六进制mac地址第3位
    		String byToStr5 = concat(Integer.toHexString(buffer[92] & 0xff));//十六进制mac地址第2位
    		String byToStr6 = concat(Integer.toHexString(buffer[93] & 0xff));//十六进制mac地址第1位
    		
    		if(byToStr1.length() == 1){
    			byToStr1 = "0"+byToStr1;
    		}                                    
    		String saa = "";
    		String power_type = "0";
    		String power_side = "0";
    		// saa joins the signed decimal values of bytes 96..99 with no separator; bytes 1, 2,
    		// 3, 4 would give "1234". Negative bytes keep their minus sign, so the match patterns
    		// below carry their own "-" separators.
    		byte[] bya = new byte[4];//判断回包的判定值从96到99位的值
    		for(int i=0;i<4;i++){
    			bya[i] = buffer[i+96];
    			
    			saa += bya[i];
    		}
    		// Either of these two fixed four-byte patterns sets power_type to "1". Any other
    		// content leaves it "0".
    		if(saa.equals("-17-40-1-1")){
    			power_type ="1";//锁定状态下
    			
    		}
    		if(saa.equals("-25-40-1-1")){
    			power_type ="1";//锁定状态下
    			
    		}
    		// The power bit (bit 0 of byte 96) is only read when byte 42 is 0x01. Otherwise
    		// power_side stays "0".
    		if(buffer[42] == 0x01){//本地定制未锁定
    			int sh = buffer[96]|1;
        		int b6 = buffer[96];
        		if(sh == b6){
        			power_side = "1";//上电动作开
        		}else
        			power_side = "0";//上电动作关
    		}
    		
    		String sss = new StringBuilder().append(byToStr1).append(":").append(byToStr2).append(":").append(byToStr3).append(":").append(byToStr4).append(":").append(byToStr5).append(":").append(byToStr6).toString();
    		String result = "ok";//记录回包中的密码错误的string类型返回值
    		
    		// result becomes "macerror" unless the phone MAC in bytes 56..61 equals the stored one
    		// or the locally resolved one. Without bit 1 of byte 43, result stays "ok".
    		if((buffer[43]&0x02) == 0x02){//回包中包含mac地址时，判断mac地址
    			String byToStr11 = concat(Integer.toHexString(buffer[56] & 0xff));
    			String byToStr22 = concat(Integer.toHexString(buffer[57] & 0xff));
    			String byToStr33 = concat(Integer.toHexString(buffer[58] & 0xff));
    			String byToStr44 = concat(Integer.toHexString(buffer[59] & 0xff));
    			String byToStr55 = concat(Integer.toHexString(buffer[60] & 0xff));
    			String byToStr66 = concat(Integer.toHexString(buffer[61] & 0xff));
    			
    			if(byToStr11.length() == 1){
    				byToStr11 = "0"+byToStr11;
    			}
    			
    			String phone = new StringBuilder().append(byToStr11).append(":").append(byToStr22).append(":").append(byToStr33).append(":").append(byToStr44).append(":").append(byToStr55).append(":").append(byToStr66).toString();
    			SharedPreferences sp = context.getSharedPreferences("loginSp", Context.MODE_PRIVATE);
    			String mac = sp.getString("mac", "1");
    				if("00:00:00:00:00:00".equals(mac) || mac == null || ("1").equals(mac)){
    				mac = GetLocalMac.getLocalMacAddressFromIp(context);
    			}
    				// phone is built from toHexString output, so it is lowercase. A stored MAC
    				// written in uppercase would not match.
    				if(phone.equals(mac)){
    				result = "ok";
    			}else{
    				result = "macerror";
    			}
    		}
    		String st = sss+"/"+ip+"/"+result+"/"+power_side;
			String sssa = new StringBuilder().append(byToStr1).append(":").append(byToStr2).append(":").append(byToStr3).append(":").append(byToStr4).append(":").append(byToStr5).append(":").append(byToStr6).toString();
			byte[] ty = new byte[2];
    		for(int i=0;i<2;i++){
    			ty[i] = buffer[i+46];
    		}
    		
    		tdo.BytesToShort(ty);
    		
    		// As in Remote_equipment, an unknown MAC skips the update. Here only a non-zero status
    		// leads to a push, and no table row is written.
    		if(alarms.isexists(context.getContentResolver(), sssa)){//判断设备是否存在，存在进行update操作
    			Cursor mCursor = null;
    			try {
    				mCursor = Alarms.getDevicesaaCursor(context.getContentResolver(), sssa);
    				
    				DeviceList any1 = new DeviceList(mCursor, 1, 1);
    				if(any1.status != 0)
    				{//本地已经存在设备，判断设备是否是在线状态
    					
    					//更新广播设备列表中的在线离线状态
    					DeviceList any = new DeviceList(mCursor, power_type, power_side, 2);
    					Alarms.setDevice22(context, any);
    					
    				}
    			}catch(Exception e){
    			}finally{
    				if(mCursor != null){
    					mCursor.close();
    				}
    			}
    		}
    }

    /**   返回远程状态。
     */
    public static Bundle Remote_switch_lock_cotrol(byte[] buffer,Context context){
    	
    	//mac地址设置
		String byToStr1 = concat(Integer.toHexString(buffer[88] & 0xff));//十六进制mac地址第6位
		// MAC bytes 88..93 are read in order and formatted as in the other remote decoders.
		// context is not read by this method.
		String byToStr2 = concat(Integer.toHexString(buffer[89] & 0xff));//十六进制mac地址第5位
		String byToStr3 = concat(Integer.toHexString(buffer[90] & 0xff));//十六进制mac地址第4位
		String byToStr4 = concat(Integer.toHexString(buffer[91] & 0xff));//十六进制mac地址第3位
		String byToStr5 = concat(Integer.toHexString(buffer[92] & 0xff));//十六进制mac地址第2位
		String byToStr6 = concat(Integer.toHexString(buffer[93] & 0xff));//十六进制mac地址第1位
		if(byToStr1.length() == 1){
			byToStr1 = "0"+byToStr1;
		}                                    
		String sss = new StringBuilder().append(byToStr1).append(":").append(byToStr2).append(":").append(byToStr3).append(":").append(byToStr4).append(":").append(byToStr5).append(":").append(byToStr6).toString();
		// "receive" carries bytes 96..99 as joined signed decimals, the same encoding
		// Device_remote_lock compares against.
		String saa = "";
		for(int i=0;i<4;i++){
			saa += buffer[i+96];
		}
		
		// seton stays true unless byte 42 is 0x01 and bit 0 of byte 96 is clear.
		Boolean s1 = true;
		int sh = buffer[96]|1;
		int b6 = buffer[96];
		if(buffer[42] == 0x01){//本地定制未锁定
			if(sh == b6){
				s1 = true;//根据不同指令的抓包判定状态
			}else{
				s1 = false;//根据不同指令的抓包判定状态
			}
		}
		
		int l = buffer.length;
		// The Bundle always carries mac, length, receive and seton.
		Bundle bd = new Bundle();
		bd.putString("mac", sss);
		bd.putInt("length", l);
		bd.putString("receive", saa);
		bd.putBoolean("seton", s1);
		return bd;
    }
    
    /**   返回远程状态查询结果
     */
    public static Bundle Remote_state_query(byte[] buffer,Context context){
    	
    	// Bytes 32..35 decode to sq. Only the value 100 counts, and then only with byte 2 equal to
    	// 0x00; in the other case under 100 no "sq" key is written at all.
    	TDO tp = new TDO();
    	Bundle bundle = new Bundle();
		byte[] rt = new byte[4];
		byte[] tt = new byte[8];

		byte[] bytes = new byte[4];
		byte lock = 0;
		for(int i=0;i<4;i++){
			bytes[i] = buffer[i+32];
		}
		int sq = TDO.little_bytesToInt(bytes);
		if(sq == 100){
			if(buffer[2] == 0x00){
				bundle.putBoolean("sq", true);
			}
		}else{
			bundle.putBoolean("sq", false);
			// The length > 96 check guards the read of byte 96. Byte 42 must be 0x03 and bytes
			// 52..55 must hold the 5c 6c 5c 6c marker before any state is decoded.
			if(buffer.length > 96 && buffer[42] == 0x03){
				if(buffer[52] == 0x5c&&buffer[53] == 0x6c&&buffer[54] == 0x5c&&buffer[55] == 0x6c){
					int sh = buffer[96]|1;
					int b6 = buffer[96];
					if(sh == b6){
						bundle.putBoolean("seton", true);
					}else{
						bundle.putBoolean("seton", false);
					}
					// b5 ends at 1 if any of bytes 100..107 is non-zero, because the loop breaks
					// on the first one. Buffers shorter than 108 bytes therefore report lock
					// false.
					int b5 = 0;
					if(buffer.length >= 100+8){
						for(int i=0;i<8;i++){
							lock = buffer[i+100];
							if(lock != 0){
								b5 = b5 + 1;
								break;
							}else{
								b5 = 0;
							}
						}
					}
					if(b5 != 0){
						bundle.putBoolean("lock", true);
					}else{
						bundle.putBoolean("lock", false);
					}
					// The real-time and total-time fields are read only for packets of at least
					// 996 bytes: bytes 992..995 give "rt" and bytes 984..991 give "tp".
					if(buffer.length >= 100+896){
						for(int i=0;i<4;i++){
							rt[i] = buffer[i+992];
						}
						for(int j=0;j<8;j++){
							tt[j] = buffer[j+984];
						}
						int Real_time = TDO.little_bytesToInt(rt);
						long total_time = TDO.byteToLong(tt);
						bundle.putInt("rt", Real_time);
						bundle.putLong("tp", total_time);
					}
				}
			}
		}
		
		// "length" is written on every path, so callers can always read it. The other keys may be
		// absent, and Bundle.getBoolean returns false for a missing key.
		int s = buffer.length;
    	bundle.putInt("length", s);
    	return bundle;
    }
    
    /**   返回本地锁定后的状态。
     */
    public static Bundle Local_switch_lock_change_cotrol(byte[] buffer,Context context){
    	// The switch bit sits at byte 56 in these local 60-byte packets, so "receive" is built
    	// from bytes 56..59 in the same signed-decimal form.
    	String saa = "";
		Bundle bd = new Bundle();
		for(int i=0;i<4;i++){
			saa += buffer[i+56];
		}
		bd.putString("receive", saa);
		// Together with the next block, this sets seton to bit 0 of byte 56, but only when byte 2
		// is 0x01. For other command bytes the key is absent.
		if(buffer[2] == 0x01){
			int sh = buffer[56]|1;
			int b6 = buffer[56];
			if(sh == b6){
				bd.putBoolean("seton", true);
			}
		}
		
		if(buffer[2] == 0x01){
			int sh = buffer[56]|1;
			int b6 = buffer[56];
			if(sh != b6){
				bd.putBoolean("seton", false);
			}
		}
		// config_send is true only for command byte 0x02, and it is written for every packet.
		byte s8 = 0;
		s8 = buffer[2];
		if(s8 == 0x02){
			bd.putBoolean("config_send", true);
		}else{
			bd.putBoolean("config_send", false);
		}
		
		int l = buffer.length;
		bd.putInt("length", l);
    	return bd;
    }
    
    /**   返回本地锁定后的状态。用于设备的状态返回
     */
    public static Bundle Local_state_query(byte[] buffer,Context context){
    	
    	TDO tp = new TDO();
    	Bundle bundle = new Bundle();
		byte[] rt = new byte[4];
		byte[] tt = new byte[8];

		byte lock  = 0;
		
		// This is the local counterpart of Remote_state_query with every offset 40 lower: marker
		// at 12..15, switch bit at 56, lock bytes 60..67, times at 952..955 and 944..951. It
		// requires command byte 0x03.
		if(buffer[2] == 0x03){
			if(buffer[12] == 0x5c&&buffer[13] == 0x6c&&buffer[14] == 0x5c&&buffer[15] == 0x6c){
				int sh = buffer[56]|1;
				int b6 = buffer[56];
				if(sh == b6){
					bundle.putBoolean("seton", true);
				}else{
					bundle.putBoolean("seton", false);
				}
				int b5 = 0;
				// Lock is true when any of bytes 60..67 is non-zero. Buffers under 68 bytes leave
				// b5 at 0.
				if(buffer.length >= 60+8){
					for(int i=0;i<8;i++){
						lock = buffer[i+60];
						if(lock != 0){
							b5 = b5 + 1;
							break;
						}else{
							b5 = 0;
						}
					}
				}
				if(b5 != 0){
					bundle.putBoolean("lock", true);
				}else{
					bundle.putBoolean("lock", false);
				}
				// Only a full 956-byte packet reaches the time fields, which is the size
				// receive_buffer2 passes in.
				if(buffer.length >= 60+896){
					for(int i=0;i<4;i++){
						rt[i] = buffer[i+952];
					}
					for(int j=0;j<8;j++){
						tt[j] = buffer[j+944];
					}
					int Real_time = TDO.little_bytesToInt(rt);
					long total_time = TDO.byteToLong(tt);
					bundle.putInt("rt", Real_time);
					bundle.putLong("tp", total_time);
				}
			}
		}
		
		int s = buffer.length;
    	bundle.putInt("length", s);
    	return bundle;
    }
    
    /**   返回锁定之后的状态。
     */
    public static Bundle Equipment_lock_switch(byte[] buffer,Context context){
    	
    	// Like Remote_equipment, this reads the device MAC from bytes 88..93 and the power bit
    	// from byte 96. In addition it returns the MAC and power state to the caller.
    	@SuppressWarnings("unused")
		List<DeviceList> db = new ArrayList<DeviceList>();
    	@SuppressWarnings("unused")
		List<String> mac = new ArrayList<String>();
		TDO tdo = new TDO();

		Bundle bd = new Bundle();
    	//mac地址设置
		String byToStr1 = concat(Integer.toHexString(buffer[88] & 0xff));//十六进制mac地址第6位
		String byToStr2 = concat(Integer.toHexString(buffer[89] & 0xff));//十六进制mac地址第5位
		String byToStr3 = concat(Integer.toHexString(buffer[90] & 0xff));//十六进制mac地址第4位
		String byToStr4 = concat(Integer.toHexString(buffer[91] & 0xff));//十六进制mac地址第3位
		String byToStr5 = concat(Integer.toHexString(buffer[92] & 0xff));//十六进制mac地址第2位
		String byToStr6 = concat(Integer.toHexString(buffer[93] & 0xff));//十六进制mac地址第1位
		
		if(byToStr1.length() == 1){
			byToStr1 = "0"+byToStr1;
		}                                    
		String power_side;
		// power_side is "1" when bit 0 of byte 96 is set. For example 0x03 gives "1" and 0x02
		// gives "0".
		int sh = buffer[96]|1;
		int b6 = buffer[96];
		if(sh == b6){
			power_side = "1";
		}else{
			power_side = "0";
		}
		String sss = new StringBuilder().append(byToStr1).append(":").append(byToStr2).append(":").append(byToStr3).append(":").append(byToStr4).append(":").append(byToStr5).append(":").append(byToStr6).toString();
		// If the stored phone MAC is empty, the default "1", or all zeros, it is replaced by the
		// address from GetLocalMac.
		if((buffer[43]&0x02) == 0x02){//回包中包含mac地址时，判断mac地址
			String byToStr11 = concat(Integer.toHexString(buffer[56] & 0xff));
			String byToStr22 = concat(Integer.toHexString(buffer[57] & 0xff));
			String byToStr33 = concat(Integer.toHexString(buffer[58] & 0xff));
			String byToStr44 = concat(Integer.toHexString(buffer[59] & 0xff));
			String byToStr55 = concat(Integer.toHexString(buffer[60] & 0xff));
			String byToStr66 = concat(Integer.toHexString(buffer[61] & 0xff));

			if(byToStr11.length() == 1){
				byToStr11 = "0"+byToStr11;
			}
			
			String phone = new StringBuilder().append(byToStr11).append(":").append(byToStr22).append(":").append(byToStr33).append(":").append(byToStr44).append(":").append(byToStr55).append(":").append(byToStr66).toString();
			SharedPreferences sp = context.getSharedPreferences("loginSp", Context.MODE_PRIVATE);
			String phoneMac = sp.getString("mac", "1");
			if("00:00:00:00:00:00".equals(phoneMac) || phoneMac == null || ("1").equals(phoneMac)){
				phoneMac = GetLocalMac.getLocalMacAddressFromIp(context);
			}
			if(phone.equals(phoneMac)){
			}
		}
		byte[] ty = new byte[2];
		for(int i=0;i<2;i++){
			ty[i] = buffer[i+46];
		}
		
		tdo.BytesToShort(ty);
		
		// The DeviceList push depends on the device being known. The returned Bundle does not, and
		// is filled the same way either way.
		if(alarms.isexists(context.getContentResolver(), sss)){//判断设备是否存在，存在进行update操作
			Cursor mCursor = null;
			try {
				mCursor = Alarms.getDevicesaaCursor(context.getContentResolver(), sss);
				DeviceList any1 = new DeviceList(mCursor, 1, 1);
				// Power type is fixed at "0" here. The last argument repeats the row status: 2
				// when the stored status is non-zero, 0 otherwise.
				if(any1.status != 0){
					//广播推送包
					DeviceList any = new DeviceList(mCursor, "0", power_side, 2);
					Alarms.setDevice22(context, any);
				}else{
					//广播推送包
					DeviceList any = new DeviceList(mCursor, "0", power_side, 0);
					Alarms.setDevice22(context, any);
				}
				
			}catch(Exception e){
			}finally{
				if(mCursor != null){
					mCursor.close();
				}
			}
		}
		
		// The Bundle always holds length, mac and on_off, whatever happened in the lookup.
		int l = buffer.length;
		bd.putInt("length", l);
		bd.putString("mac", sss);
		bd.putString("on_off", power_side);
		
		return bd;
    }

    /**   返回场景锁定之后的状态。
     */
    public static Bundle Scene_switch_lock(byte[] buffer,Context context){
    	
		// Scene packets use a shorter layout: MAC at bytes 48..53 and power bit at byte 56.
		TDO tdo = new TDO();
    	Bundle bd = new Bundle();
    	//mac地址设置
		String byToStr1 = concat(Integer.toHexString(buffer[48] & 0xff));//十六进制mac地址第6位
		String byToStr2 = concat(Integer.toHexString(buffer[49] & 0xff));//十六进制mac地址第5位
		String byToStr3 = concat(Integer.toHexString(buffer[50] & 0xff));//十六进制mac地址第4位
		String byToStr4 = concat(Integer.toHexString(buffer[51] & 0xff));//十六进制mac地址第3位
		String byToStr5 = concat(Integer.toHexString(buffer[52] & 0xff));//十六进制mac地址第2位
		String byToStr6 = concat(Integer.toHexString(buffer[53] & 0xff));//十六进制mac地址第1位
		
		if(byToStr1.length() == 1){
			byToStr1 = "0"+byToStr1;
		}                                    
		String power_side;
		// Bit 0 of byte 56 decides on_off. For example 0x01 gives "1" and 0x00 gives "0".
		int sh = buffer[56]|1;
		int b6 = buffer[56];
		if(sh == b6){
			power_side = "1";
		}else{
			power_side = "0";
		}
		String sss = new StringBuilder().append(byToStr1).append(":").append(byToStr2).append(":").append(byToStr3).append(":").append(byToStr4).append(":").append(byToStr5).append(":").append(byToStr6).toString();
		byte[] ty = new byte[2];
		for(int i=0;i<2;i++){
			ty[i] = buffer[i+46];
		}
		tdo.BytesToShort(ty);
		if(alarms.isexists(context.getContentResolver(), sss)){//判断设备是否存在，存在进行update操作
			Cursor mCursor = null;
			try {
				mCursor = Alarms.getDevicesaaCursor(context.getContentResolver(), sss);
				// Unlike Equipment_lock_switch, the status argument is always 0, with no status
				// check first.
				DeviceList any = new DeviceList(mCursor, "0", power_side, 0);
				Alarms.setDevice22(context, any);
				// Prints the MAC, on/off value and DeviceList to standard output on every
				// successful push.
				System.out.println("on_off_size=" + power_side + "sss=" + sss + "devicelist=" + any);
			}catch(Exception e){
			}finally{
				if(mCursor != null){
					mCursor.close();
				}
			}
		}
		int l = buffer.length;
		bd.putInt("length", l);
		bd.putString("mac", sss);
		bd.putString("on_off", power_side);
		
		return bd;
    }
    
    /**   按照包头判断分类，按包长度拆分后分别处理
     */
    public static void receive_buffer(byte[] buffer,Context context,Handler handler){
    	
    	//预处理
    	Message msg = new Message();
    	msg.what = 1110;
    	// At least 38 bytes are needed because the fallback header reads bytes 36 and 37. Shorter
    	// input, including the empty tail of a previous split, ends the recursion.
    	if(buffer.length < 38){
    		return;
    	}
    	
    	// Bytes 12..15 become hex strings. The 5c 6c 5c 6c marker selects which header position
    	// holds the size field.
    	String byToStr1 = concat(Integer.toHexString(buffer[12] & 0xff));
		String byToStr2 = concat(Integer.toHexString(buffer[13] & 0xff));
		String byToStr3 = concat(Integer.toHexString(buffer[14] & 0xff));
		String byToStr4 = concat(Integer.toHexString(buffer[15] & 0xff));
		/**
		 * 此判断包含了包头底下有宏指令的数据报，或者有遥控设置
		 */
    	if(byToStr1.equals("5c")&&byToStr2.equals("6c")&&byToStr3.equals("5c")&&byToStr4.equals("6c")){
    		
        	// With the marker, the size comes from bytes 4 and 5.
        	String byToStr5 = concat(Integer.toHexString(buffer[4] & 0xff));
            String byToStr6 = concat(Integer.toHexString(buffer[5] & 0xff));
            
            int string1 = formatting(byToStr5.charAt(0)+"");
            int string2 = formatting(byToStr5.charAt(1)+"");
            int string3 = formatting(byToStr6.charAt(0)+"");
            int string4 = formatting(byToStr6.charAt(1)+"");
            
    		// Each byte is rebuilt from its two hex digits, and the two bytes are then added, not
    		// combined as high and low parts. For example 0x88 and 0x00 give 8*16+8+0+0 = 136, and
    		// 0x2c with 0x00 gives 44.
    		int summationu_size = string1*16*1+string2*1*1+string3*16*1+string4*1*1;
    		// Any size other than 44 is handled as a 136-byte packet. A buffer shorter than the
    		// needed length is dropped whole.
    		if(buffer.length < (summationu_size == 44 ? 44 : 136)){
    			return;
    		}

    		if(summationu_size == 44){//基本数据线
    			byte[] a = new byte[44];
    			// When the buffer is exactly one packet, it is passed on without copying.
    			// Otherwise the first packet is copied out and the remainder is parsed by a
    			// recursive call.
    			if(44 == buffer.length){
    				a = buffer;
    				Equipment_offline(a, context);
    			}else{
    				byte[] b = new byte[buffer.length - 44];
    				System.arraycopy(buffer, 44, b, 0, buffer.length-44);//Bmesssage数组copy buffer
    				System.arraycopy(buffer, 0, a, 0, 44);//Amesssage数组 copy buffer
    				Equipment_offline(a,context);

    				// Recursion walks the buffer one packet at a time, so each call handles one
    				// packet and the depth grows with the number of packets.
    				receive_buffer(b, context,handler);

    			}
    		}else{
    			byte[] a = new byte[136];
    			if(136 == buffer.length){
    				a = buffer;
    				Remote_equipment(a, context);
    			}else{
    				byte[] b = new byte[buffer.length - 136];
    				System.arraycopy(buffer, 136, b, 0, buffer.length-136);//Bmesssage数组copy buffer
    				System.arraycopy(buffer, 0, a, 0, 136);//Amesssage数组 copy buffer
    				Remote_equipment(a,context);

    				receive_buffer(b, context,handler);

    			}
    		}
    	}else{
        	// Without the marker, the size comes from bytes 36 and 37 and is summed the same way.
        	String byToStr5 = concat(Integer.toHexString(buffer[36] & 0xff));
            String byToStr6 = concat(Integer.toHexString(buffer[37] & 0xff));
            
            int string1 = formatting(byToStr5.charAt(0)+"");
            int string2 = formatting(byToStr5.charAt(1)+"");
            int string3 = formatting(byToStr6.charAt(0)+"");
            int string4 = formatting(byToStr6.charAt(1)+"");
            
    		int summationu_size = (string1*16*1+string2*1*1+string3*16*1+string4*1*1);
    		// Only sizes 44, 100 and 136 are handled. A size that matches none of them, or a
    		// buffer shorter than the size, drops the whole buffer, tail included.
    		if(buffer.length < summationu_size){
    			return;
    		}

    		if(summationu_size == 44){//基本数据线
    			byte[] a = new byte[44];
    			if(44 == buffer.length){
    				a = buffer;
    				Equipment_offline(a, context);
    			}else{
    				byte[] b = new byte[buffer.length - 44];
    				System.arraycopy(buffer, 44, b, 0, buffer.length-44);//Bmesssage数组copy buffer
    				System.arraycopy(buffer, 0, a, 0, 44);//Amesssage数组 copy buffer
    				Equipment_offline(a,context);

    				receive_buffer(b, context,handler);

    			}
    		}else if(summationu_size == 100){//设备远程锁定包
    			// A 100-byte packet goes to Device_remote_lock, which reads bytes 88..99.
    			byte[] a = new byte[100];
    			if(100 == buffer.length){
    				a = buffer;
    				Device_remote_lock(a, context);
    			}else{
    				byte[] b = new byte[buffer.length - 100];
    				System.arraycopy(buffer, 100, b, 0, buffer.length-100);//Bmesssage数组copy buffer
    				System.arraycopy(buffer, 0, a, 0, 100);//Amesssage数组 copy buffer
    				Device_remote_lock(a, context);

    				receive_buffer(b, context,handler);

    			}
    		}else if(summationu_size == 136){
    			// A 136-byte packet goes to Remote_equipment, the same decoder used for the marker
    			// branch.
    			byte[] a = new byte[136];
    			if(136 == buffer.length){
    				a = buffer;
    				Remote_equipment(a, context);
    			}else{
    				byte[] b = new byte[buffer.length - 136];
    				System.arraycopy(buffer, 136, b, 0, buffer.length-136);//Bmesssage数组copy buffer
    				System.arraycopy(buffer, 0, a, 0, 136);//Amesssage数组 copy buffer
    				Remote_equipment(a,context);

    				receive_buffer(b, context,handler);
    			}
    		}
    	}
    	
    }
    
    /**   本地返回包按长度拆分处理
     */
    public static void receive_buffer2(byte[] buffer,Context context,Handler handler){
    	
    	// A fresh Message and Bundle are built on each call, including each recursive one. A
    	// Message must not be sent twice, so each packet gets its own.
    	Message msg = new Message();
    	Bundle bundle = new Bundle();
    	
        //微处理
        TDO tdo = new TDO();
        // Bytes 4 and 5 must exist to read the length field.
        if(buffer.length < 6){
        	return;
        }
        byte[] arr = new byte[2];
        arr[0] = buffer[4];
        arr[1] = buffer[5];
        // The two bytes at 4..5 are decoded with TDO.little_bytesToInt.
        int length = TDO.little_bytesToInt(arr);
        // Only lengths 956 and 60 are handled. If the buffer is shorter than the declared length,
        // the call returns and the partial packet is dropped.
        if((length == 956 || length == 60) && buffer.length < length){
        	return;
        }
        byte[] A = null;
        // A 956-byte packet is a local state reply. It is decoded by Local_state_query and also
        // sent to the handler unchanged.
        if(length == 956){
        	byte[] a = new byte[956];
        	if(956 == buffer.length){
    			a = buffer;
    			Local_state_query(a, context);
    			bundle.putByteArray("buffer", a);
    			// Each packet reaches the handler as what 0x123 with its bytes under "buffer". A
    			// null handler skips the message but not the decoding or recursion.
    			msg.what = 0x123;
    			msg.obj = bundle;
    			if(handler != null){
					handler.sendMessage(msg);
				}
    		}else{
    			//不等于956,即大于
    			byte[] b = new byte[buffer.length - 956];
    			
    			System.arraycopy(buffer, 956, b, 0, buffer.length-956);//Bmesssage数组copy buffer

    			System.arraycopy(buffer, 0, a, 0, 956);//Amesssage数组 copy buffer
    			Local_state_query(a, context);
    			
    			bundle.putByteArray("buffer", a);
    			msg.what = 0x123;
    			msg.obj = bundle;
    			if(handler != null){
					handler.sendMessage(msg);
				}
    			
        		// The handler message for the first packet is sent before the rest is parsed, so
        		// messages arrive in packet order.
        		receive_buffer2(b, context,handler);
    		}
        }else if(length == 60){//交换机锁定
        	// A 60-byte packet is a local switch reply. It is decoded by
        	// Local_switch_lock_change_cotrol, and its bytes are sent to the handler the same way.
        	byte[] a = new byte[60];
        	if(60 == buffer.length){
    			a = buffer;
    			Local_switch_lock_change_cotrol(a, context);
    			bundle.putByteArray("buffer", a);
    			msg.what = 0x123;
    			msg.obj = bundle;
    			if(handler != null){
					handler.sendMessage(msg);
				}
    		}else{
    			//不等于60,即大于
    			byte[] b = new byte[buffer.length - 60];
    			A = b;
    			System.arraycopy(buffer, 60, b, 0, buffer.length-60);//Bmesssage数组copy buffer

    			System.arraycopy(buffer, 0, a, 0, 60);//Amesssage数组 copy buffer
    			Local_switch_lock_change_cotrol(a, context);
    			
    			bundle.putByteArray("buffer", a);
    			msg.what = 0x123;
    			msg.obj = bundle;
    			if(handler != null){
					handler.sendMessage(msg);
				}
    			
        		receive_buffer2(b, context,handler);
    		}
        }else if(A != null && A.length + buffer.length <= 956){
        	byte[] a = new byte[956];
        	System.arraycopy(A, 0, a, 0, A.length);//Amesssage数组copy buffer
        	
            System.arraycopy(buffer, 0, a, A.length, buffer.length);//Amesssage数组copy buffer
    		
    		bundle.putByteArray("buffer", a);
			msg.what = 0x123;
			msg.obj = bundle;
			if(handler != null){
				handler.sendMessage(msg);
			}
    	}
    }
    
    /**   远程返回包按长度拆分处理
     */
    @SuppressWarnings("unused")
	public static void receive_buffer3(byte[] buffer,Context context,Handler handler){
    	
        //微处理
        TDO tdo = new TDO();
        byte[] arr = new byte[2];
        if(buffer.length < 38){
        	return;
        }
        // The length field sits at bytes 36..37 in remote replies and is decoded with
        // TDO.little_bytesToInt. Other lengths are ignored.
        arr[0] = buffer[36];
        arr[1] = buffer[37];
        int length = TDO.little_bytesToInt(arr);
        if((length == 996 || length == 100) && buffer.length < length){
        	return;
        }
        // A 996-byte packet goes to Remote_state_query, which needs at least 996 bytes for its
        // time fields at 984..995.
        if(length == 996){//远程状态查询和锁定的返回值
        	byte[] a = new byte[996];
        	if(996 == buffer.length){
    			a = buffer;
    			Remote_state_query(a, context);
    		}else{
    			//远程状态查询的返回值大于待查询
    			byte[] b = new byte[buffer.length - 996];
    			System.arraycopy(buffer, 996, b, 0, buffer.length-996);//Bmesssage数组copy buffer
    			System.arraycopy(buffer, 0, a, 0, 996);//Amesssage数组 copy buffer
    			Remote_state_query(a, context);

    			receive_buffer3(b, context,handler);
    		}
        }else if(length == 100){//远程锁定开关
        	byte[] a = new byte[100];
        	if(100 == buffer.length){
    			a = buffer;
    			Remote_switch_lock_cotrol(a, context);
    		}else{
    			//不等于100,即大于
    			byte[] b = new byte[buffer.length - 100];
    			System.arraycopy(buffer, 100, b, 0, buffer.length-100);//Bmesssage数组copy buffer
    			System.arraycopy(buffer, 0, a, 0, 100);//Amesssage数组 copy buffer
    			Remote_switch_lock_cotrol(a, context);

    			receive_buffer3(b, context,handler);
    		}
        }
    }
    
	/**
	 * Pads a one-character string to two characters. toHexString of a masked byte (0..255) returns
	 * one or two characters, so the result is always two, e.g. 0x0a gives "a" and then "0a".
	 */
	public static String concat(String Str){
		
		if (Str.length()==1){
			
			Str="0"+Str;
		}
		return Str;
	}
	
	/**
	 * 将单个十六进制字符转换为数值，无法识别时返回0
	 */
	public static int formatting(String a){
		// Only the characters 0-9 and lowercase a-f are recognised, e.g. "c" gives 12. Uppercase
		// or any other input gives 0. toHexString emits lowercase, so the digits produced in this
		// class always match.
		int b = 0;
		for(int u=0;u<10;u++){
			if(a.equals(String.valueOf(u))){
				b = u;
			}
		}
		if(a.equals("a"))
			b = 10;
		if(a.equals("b"))
			b = 11;
		if(a.equals("c"))
			b = 12;
		if(a.equals("d"))
			b = 13;
		if(a.equals("e"))
			b = 14;
		if(a.equals("f"))
			b = 15;
		return b;
	}
	
}
