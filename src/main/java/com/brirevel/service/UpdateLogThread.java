/*
 * Posts an update-log record (app id, info, phone number, device token and phone MAC) to the
 * AppUpdateLog address through HttpHardwarePostThread. Unlike the other request threads, it sets
 * no dialog strings.
 */
package com.brirevel.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.JsonParser;

public class UpdateLogThread extends HttpHardwarePostThread{

	public UpdateLogThread(Context context,Handler handler,String appid,String info,String phoneNo,String deviceToken,String phoneMac){
		
		url = RequestSetting.HttpHandleAddress.AppUpdateLog;
		this.mContext = context;
		this.handler =  handler;
		
		requestMap.add(new Pair<String, String>("appId",appid));
		requestMap.add(new Pair<String, String>("info",info));
		requestMap.add(new Pair<String, String>("phoneNo",phoneNo));
		requestMap.add(new Pair<String, String>("deviceToken",deviceToken));
		requestMap.add(new Pair<String, String>("phoneMac",phoneMac));//手机MAC
	}
	@Override
	public Bundle parserResponse(String responsemsg) {
		
		Bundle bundle=new Bundle();
		// 解析响应
		JsonParser parser = new JsonParser();
		// The reply is parsed only to confirm it is a JSON object. A malformed or non-object body
		// throws; otherwise an empty Bundle is returned, with no fields taken from the reply.
		parser.parse(responsemsg).getAsJsonObject();
		return bundle;
	}

}
