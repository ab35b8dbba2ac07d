/*
 * Asks the server, through the HttpGetThread base, to delete one backup by id at the RESTOREDELETE
 * address. The reply's success flag and msg are returned in a Bundle.
 */
package com.brirevel.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.calterel.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RestoreDeleteThread extends HttpGetThread{

	public RestoreDeleteThread(Context context,Handler handler,String id){
		
		url = RequestSetting.HttpHandleAddress.RESTOREDELETE;
		this.handler = handler;
		mContext = context;
		
		dialogStr1="";
		dialogStr2=mContext.getResources().getString(R.dimen.pb_list_item_height);
		
		// The single request parameter is the backup id, passed exactly as the caller gives it.
		requestMap.add(new Pair<String, String>("id",id));
	}
	
	@Override
	public Bundle parserResponse(String resMsg) {
		Bundle bundle = new Bundle();
		// 解析响应
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(resMsg).getAsJsonObject();
		bundle.putBoolean("success", json.get("success").getAsBoolean());
		bundle.putString("msg", json.get("msg").getAsString());
		return bundle;
	}

}
