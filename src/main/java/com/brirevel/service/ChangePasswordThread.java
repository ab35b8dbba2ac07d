/*
 * Puts username, password and code into requestMap for the change-password address and reduces the
 * JSON reply to a Bundle with msg and success.
 */
package com.brirevel.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.calterel.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ChangePasswordThread extends HttpPostThread {
	/**
	 * The three pairs go into requestMap in a fixed order: username, password, code.
	 */
	public ChangePasswordThread(Context context, Handler handler,
			String username, String password,String code) {
		url =  RequestSetting.HttpHandleAddress.CHANGEPASSWORD;
		mContext = context;
		this.handler = handler;
		dialogStr1 = null;
		dialogStr2 = context.getResources().getString(
				R.dimen.pb_list_item_height);
		requestMap.add(new Pair<String, String>("username", username));
		requestMap.add(new Pair<String, String>("password", password));
		requestMap.add(new Pair<String, String>("code", code));
	}

    @Override
    public  Bundle parserResponse(String xmlstr){
    	Bundle bl = new Bundle();
    	
    	JsonParser parser = new JsonParser();
    	
    	JsonElement je = parser.parse(xmlstr);
    	
    	JsonObject jo = je.getAsJsonObject();
    	
    	// Both keys are required. A missing key throws NullPointerException, and a reply that is
    	// not a JSON object throws from getAsJsonObject.
    	bl.putString("msg", jo.get("msg").getAsString());
    	bl.putBoolean("success",jo.get("success").getAsBoolean());
    	
    	return bl;
    }
	
}
