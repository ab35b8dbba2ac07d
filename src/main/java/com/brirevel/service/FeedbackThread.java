/*
 * Sends user feedback built from a caller-supplied map and reduces the JSON reply to a Bundle with
 * success and msg.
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

import java.util.HashMap;

public class FeedbackThread extends HttpPostThread {

	public FeedbackThread(Context context, Handler handler,
			HashMap<String, Object> feedMap) {
		url = RequestSetting.HttpHandleAddress.FEEDBACK;
		this.handler = handler;
		mContext = context;
		dialogStr1 = "";
		dialogStr2 = context.getResources().getString(
				R.dimen.pb_list_item_height);
		// Each entry becomes a string pair through toString. The pair order follows HashMap
		// iteration and is unspecified; a null key or value throws NullPointerException.
		for (Object key : feedMap.keySet()) {
			Object value = feedMap.get(key);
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

		// Both keys are required; a missing one makes get return null and throws.
		bl.putBoolean("success", jo.get("success").getAsBoolean());
		bl.putString("msg",jo.get("msg").getAsString());
		return bl;
	}

}
