/*
 * Requests one page of FAQ entries by state, page size and page number, and turns the reply into a
 * Bundle with the paging numbers and a list of title/solve maps. The constructor fills the
 * inherited request fields, and parserResponse reads the reply shape shown above it.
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

public class FAQListThread extends HttpGetThread {

	/**
	 * The paging values are sent as strings; the reply gives them back as ints.
	 */
	public FAQListThread(Context context, Handler handler,
			 String state, String pageSize, String pageNo) {
		url = RequestSetting.HttpHandleAddress.FAQ;
		mContext = context;
		this.handler = handler;
		dialogStr1 = "";
		dialogStr2 = context.getResources().getString(
				R.dimen.pb_list_item_height);
		requestMap.add(new Pair<String, String>("state", state));
		requestMap.add(new Pair<String, String>("pageSize", pageSize));
		requestMap.add(new Pair<String, String>("pageNo", pageNo));
	}

	// {"pageNo":..,"pageSize":..,"totalCount":..,"list":[{"title":..,"solve":..}]}
	@Override
	public Bundle parserResponse(String xmlstr) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		Bundle bl = new Bundle();
		JsonParser parser = new JsonParser();
		JsonElement je = parser.parse(xmlstr);
		JsonObject jo = je.getAsJsonObject();
		// These three are read before the list, so a reply missing any of them throws before any
		// list data is built.
		int pageNo = jo.get("pageNo").getAsInt();
		int pageSize = jo.get("pageSize").getAsInt();
		int totalCount = jo.get("totalCount").getAsInt();

		JsonArray jos = null;
		try {
			jos = jo.get("list").getAsJsonArray();
		} catch (Exception e) {
			// a missing or non-array list leaves the data empty
		}
		// A list of two objects yields two maps, each with title and solve. An item missing either
		// key throws and is not caught.
		if (jos != null && jos.size() > 0) {
			for (int i = 0; i < jos.size(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				JsonObject job = jos.get(i).getAsJsonObject();
				item.put("title", job.get("title").getAsString());
				item.put("solve", job.get("solve").getAsString());
				data.add(item);
			}
		}
		// "list" is always an ArrayList, empty rather than null when the reply has no items.
		bl.putInt("pageNo", pageNo);
		bl.putInt("pageSize", pageSize);
		bl.putInt("totalCount", totalCount);
		bl.putSerializable("list", data);

		return bl;
	}

}
