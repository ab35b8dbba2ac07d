/*
 * Sends a registration request to the REGISTER address through HttpPostThread. The constructor
 * converts the caller's map into string pairs, and parserResponse reads the reply's success flag
 * and msg into a Bundle.
 */
package com.brirevel.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.calterel.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Set;

public class RegisterThread extends HttpPostThread{
	
	public RegisterThread(Context context,Handler handler,HashMap<String,Object> requestMap){
		
		url = RequestSetting.HttpHandleAddress.REGISTER;
		this.handler = handler;
		mContext = context;
		
		dialogStr1="";
		dialogStr2=mContext.getResources().getString(R.dimen.pb_list_item_height);
		
		// Every value is turned into a string with toString, so a null value throws. Pair order
		// follows HashMap iteration, not the order in which the caller inserted entries.
		Set<String> keys=requestMap.keySet();
		for(Object key:keys){
			Object value=requestMap.get(key);
			this.requestMap.add(new Pair<String, String>(key.toString(),value.toString()));
		}
	}

	@Override
	public Bundle parserResponse(String resMsg) {
		Bundle  bundle = new Bundle();
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(resMsg).getAsJsonObject();
		bundle.putBoolean("success", json.get("success").getAsBoolean());
		bundle.putString("msg", json.get("msg").getAsString());
		return bundle;
	}
}
