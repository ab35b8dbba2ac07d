/*
 * Builds a backup request from a user id, a backup name, two string lists and an optional
 * scene-data string, and reduces the JSON reply to a Bundle holding success and msg. The
 * constructor only fills fields inherited from HttpPostThread, and parserResponse maps the
 * response text.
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

import java.util.ArrayList;

/**
 * 备份数据网络交互线程
 * 
 */
public class BackUpThread extends HttpPostThread {

	/**
	 * Each list element becomes a pair of its own, so keys repeat: two entries in aproSencName
	 * give two "devices" pairs. A null list or null element throws NullPointerException.
	 */
	public BackUpThread(Context context, Handler handler, String userId,
			String backName, ArrayList<String> aproSencName,
			ArrayList<String> aproSencMac, String proSceDatas) {

		url = RequestSetting.HttpHandleAddress.BACKUP;
		mContext = context;
		this.handler = handler;
		dialogStr1 = "";
		dialogStr2 = context.getResources().getString(
				R.dimen.pb_list_item_height);
		requestMap.add(new Pair<String, String>("userId", userId));
		requestMap.add(new Pair<String, String>("backName", backName));
		for(int j=0;j<aproSencName.size();j++){
		requestMap.add(new Pair<String, String>("devices", aproSencName.get(j).toString()));
		}
		for(int i=0;i<aproSencMac.size();i++){
		requestMap.add(new Pair<String, String>("scenes", aproSencMac.get(i).toString()));
		}
		// sceneDatas is added only for a non-empty string; a null proSceDatas throws
		// NullPointerException here.
		if(!proSceDatas.equals("")){
		requestMap.add(new Pair<String, String>("sceneDatas", proSceDatas));
		}
	}

	/**
	 * 解析返回的json数据
	 */
	@Override
	public Bundle parserResponse(String xmlstr) {
		Bundle bl = new Bundle();


		JsonParser parser = new JsonParser();

		JsonElement je = parser.parse(xmlstr);

		JsonObject jo = je.getAsJsonObject();

		// If the reply lacks success or msg, jo.get returns null and the chained call throws
		// NullPointerException; malformed text already fails in parse.
		bl.putBoolean("success", jo.get("success").getAsBoolean());
		
		bl.putString("msg", jo.get("msg").getAsString());
		
		
		return bl;
	}

}
