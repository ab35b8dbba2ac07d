/*
 * Posts a login with username, password and phone MAC to the LOGIN address through the
 * HttpPostThread base, then turns the JSON reply into a Bundle. The constructor fills the base
 * fields url, handler, dialog strings and requestMap, and parserResponse is the hook that receives
 * the response body.
 */
package com.brirevel.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.calterel.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LoginThread extends HttpPostThread{

	public LoginThread(Context context,Handler mHandler,String username,String password,String phoneMac){
		url=RequestSetting.HttpHandleAddress.LOGIN;
		this.mContext=context;
		this.handler=mHandler;
		dialogStr1=null;
		dialogStr2=context.getResources().getString(R.dimen.pb_list_item_height);

		requestMap.add(new Pair("username",username));
		requestMap.add(new Pair("password",password));
		requestMap.add(new Pair("phoneMac",phoneMac));
	}
	@Override
	public Bundle parserResponse(String responsemsg) {
		
		Bundle bundle=new Bundle();
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(responsemsg).getAsJsonObject();
		bundle.putString("msg", json.get("msg").getAsString());
		bundle.putBoolean("success", json.get("success").getAsBoolean());
		// When the reply's userId is JSON null, the key is left out of the Bundle, so readers must
		// handle its absence.
		if(!json.get("userId").isJsonNull()){
			bundle.putString("userId", json.get("userId").getAsString());
		}
		return bundle;
	}

}
