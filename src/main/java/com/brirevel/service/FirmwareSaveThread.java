/*
 * Posts firmware details (sign, info, phone number and two MACs) through HttpHardwarePostThread
 * and checks only that the reply is a JSON object.
 */
package com.brirevel.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class FirmwareSaveThread extends HttpHardwarePostThread{
	/**
	 * No dialog strings are set here, unlike the HttpGetThread and HttpPostThread subclasses. The
	 * five pairs go into requestMap in a fixed order.
	 */
	public FirmwareSaveThread(Context context, Handler handler,
			String sign, String info, String phoneNo,String deviceMac,String phoneMac) {
		url =  RequestSetting.HttpHandleAddress.firmwareSave;

		mContext = context;
		this.handler = handler;
		requestMap.add(new Pair<String, String>("sign", sign));
		requestMap.add(new Pair<String, String>("info", info));
		requestMap.add(new Pair<String, String>("phoneNo", phoneNo));
		requestMap.add(new Pair<String, String>("deviceMac", deviceMac));
		requestMap.add(new Pair<String, String>("phoneMac", phoneMac));
	}

    @Override
    public  Bundle parserResponse(String xmlstr){
    	// The returned Bundle is always empty, so a caller can learn of a bad reply only through
    	// the exception thrown by parse or getAsJsonObject.
    	Bundle bl = new Bundle();
    	
    	JsonParser parser = new JsonParser();
    	
    	JsonElement je = parser.parse(xmlstr);
    	
    	// only checks that the response is a JSON object
    	je.getAsJsonObject();
    	return bl;
    }
}
