/*
 * Sends a sign and a version number through HttpHardwarePostThread and reads back a reply that
 * always has msg and success, plus optional sign, version, url and size. Optional fields that are
 * JSON null are left out of the Bundle, so getString on their keys returns null.
 */
package com.brirevel.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class HardwareThread extends HttpHardwarePostThread {

	/**
	 * No dialog strings are set here. The two pairs go in as sign, then version.
	 */
	public HardwareThread(Context context, Handler handler, 
			String sign,String version) {
		
		url =  RequestSetting.HttpHandleAddress.HARDWARE;
		mContext = context;
		this.handler = handler;
		requestMap.add(new Pair<String, String>("sign", sign));
		requestMap.add(new Pair<String, String>("version", version));
	}

    @Override
    public  Bundle parserResponse(String xmlstr){
    	Bundle bl = new Bundle();
    	
    	JsonParser parser = new JsonParser();
    	
    	JsonElement je = parser.parse(xmlstr);
    	
    	JsonObject jo = je.getAsJsonObject();
    	
    	// msg and success are required; if either is missing the chained call throws
    	// NullPointerException.
    	bl.putString("msg",jo.get("msg").getAsString());
    	bl.putBoolean("success",jo.get("success").getAsBoolean());
    	// Each optional member must still be present in the reply, even if only as JSON null: an
    	// absent member makes get return null, and isJsonNull then throws NullPointerException.
    	// Numeric values come back as text through getAsString.
    	if(!jo.get("sign").isJsonNull()){
        	bl.putString("sign", jo.get("sign").getAsString());	
    	}
    	if(!jo.get("version").isJsonNull()){
    		bl.putString("version", jo.get("version").getAsString());
    	}
    	if(!jo.get("url").isJsonNull()){
    		bl.putString("url", jo.get("url").getAsString());
    	}
    	if(!jo.get("size").isJsonNull()){
    		bl.putString("size", jo.get("size").getAsString());
    	}
    	
    	return bl;
    }
	
}
