/*
 * Sends an on/off control request whose parameters come from a caller-built map, and reduces the
 * JSON reply to a Bundle with success and msg.
 */
package com.brirevel.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

public class EquipmentControlThread extends HttpGetThread1{

	/**
	 * No handler is assigned here. Each map entry becomes one pair through toString; HashMap
	 * iteration order is unspecified, so the pair order can vary, and a null key or value throws
	 * NullPointerException.
	 */
	public EquipmentControlThread(Context context,
			HashMap<String, Object> controParaMap) {
		url =  RequestSetting.HttpHandleAddress.ON_OFF;
		mContext = context;
		dialogStr1 = "";
		dialogStr2 = "正在提交，请稍候...";
		for (Object key : controParaMap.keySet()) {
			Object value = controParaMap.get(key);
			Pair<String, String> pair = new Pair<String, String>(
					key.toString(), value.toString());
			requestMap.add(pair);
		}
	}

	@Override
	public Bundle parserResponse(String xmlstr) {
		
		Bundle bl = new Bundle();
		
    	JsonParser parser = new JsonParser();
    	
    	JsonElement je = parser.parse(xmlstr);
    	
    	JsonObject jo = je.getAsJsonObject();
    	
    	// success and msg must both be present, or get returns null and the chained call throws.
    	bl.putBoolean("success", jo.get("success").getAsBoolean());
    	
    	bl.putString("msg", jo.get("msg").getAsString());
		return bl;
	}


}
