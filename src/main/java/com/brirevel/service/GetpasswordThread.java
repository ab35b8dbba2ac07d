/*
 * Requests a password-recovery action for a phone number and state, and reduces the JSON reply to
 * a Bundle with msg and success.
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

public class GetpasswordThread extends HttpGetThread {

	/**
	 * phone and state are added as two pairs, in that order.
	 */
	public GetpasswordThread(Context context, Handler handler, String phone,
			String state) {

		url =  RequestSetting.HttpHandleAddress.GETPASSWORD;

		mContext = context;
		this.handler = handler;
		dialogStr1 = null;
		dialogStr2 = context.getResources().getString(
				R.dimen.pb_list_item_height);
		requestMap.add(new Pair<String, String>("phone", phone));
		requestMap.add(new Pair<String, String>("state", state));
	}

	@Override
	public Bundle parserResponse(String xmlstr) {
		Bundle bl = new Bundle();

		// 解析数据

		JsonParser parser = new JsonParser();
		JsonElement je = parser.parse(xmlstr);
		JsonObject jo = je.getAsJsonObject();
		// 逐一解析
		bl.putString("msg", jo.get("msg").getAsString());
		// A reply missing msg or success throws NullPointerException, and a non-object reply
		// throws from getAsJsonObject.
		bl.putBoolean("success", jo.get("success").getAsBoolean());

		return bl;
	}
}
