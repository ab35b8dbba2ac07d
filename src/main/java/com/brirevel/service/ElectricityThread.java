/*
 * Asks the power address about a list of device MACs and turns the JSON reply into a Bundle
 * holding an energy string and a list of maps with year, month and power. The constructor fills
 * the inherited request fields; parserResponse handles both the JSON-null energy case and the
 * populated case.
 */
package com.brirevel.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.calterel.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

public class ElectricityThread extends HttpGetThread{

	public ElectricityThread(Context context, Handler handler,
			ArrayList<String> proSencMac) {
		url = RequestSetting.HttpHandleAddress.POWER; 
		 
		mContext = context;
		this.handler = handler;
		dialogStr1 = "";
		dialogStr2 = context.getResources().getString(
				R.dimen.pb_list_item_height);
		// An empty list still adds one devMac pair with an empty value, so the key is always in
		// requestMap. Otherwise there is one pair per MAC, so three MACs give three pairs.
		if(proSencMac.size() == 0){
			requestMap.add(new Pair<String, String>("devMac", ""));
		}
		for (int i = 0; i < proSencMac.size(); i++) {
			requestMap.add(new Pair<String, String>("devMac", proSencMac.get(i)
					.toString()));
		}
	}

	@Override
	public Bundle parserResponse(String xmlstr) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		Bundle bl = new Bundle();

		JsonParser parser = new JsonParser();

		JsonElement je = parser.parse(xmlstr);

		JsonObject jo = je.getAsJsonObject();

		// A JSON-null energy gives null under both keys, so readers must check for null. A reply
		// with no energy member at all throws NullPointerException here.
		if (jo.get("energy").isJsonNull()) {
			bl.putString("energy", null);
			bl.putSerializable("list", null);
		} else {
			String strenergy = jo.get("energy").getAsString();

	        JsonArray jos = null;
			try {
				jos = jo.get("list").getAsJsonArray();
			} catch (Exception e) {
				// a missing or non-array list leaves the data empty
			}
			// Each list element must carry year, month and power. A missing field throws here and
			// is not caught, unlike a missing list.
			if (jos != null && jos.size() > 0) {
				for (int i = 0; i < jos.size(); i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					JsonObject job = jos.get(i).getAsJsonObject();
					item.put("year", job.get("year").getAsString());
					item.put("month", job.get("month").getAsString());
					item.put("power",job.get("power").getAsString());
					data.add(item);
				}
			}
			bl.putString("energy", strenergy);
			// The ArrayList of HashMaps is Serializable. When energy is present but the list is
			// absent, "list" holds an empty list, not null.
			bl.putSerializable("list",data);
		}
		return bl;
	}

}
