/*
 * A request thread for the power-statistics endpoint that fills the fields it inherits from
 * HttpGetThread and parses the reply into an energy string plus a list of year/month/power maps.
 * It builds the same Bundle shape as ElectricityActivity.parserResponse.
 */
package com.beltera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.calterel.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jiongbull.jlog.JLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ElectricityThread extends HttpGetThread{

	public ElectricityThread(Context context,Handler messageHandler,ArrayList<String> macs) {
		url = "http://web.plug-server.example/CommSocket/rest/powerStatistics";
		mContext = context;
		this.handler = messageHandler;
		dialogStr1 = "";
		dialogStr2 = mContext.getResources().getString(R.string.connstus_connecting);
		// An empty MAC list still sends a single empty devMac parameter. Otherwise one devMac pair
		// is added per MAC, in order, and duplicates are kept.
		if (macs.size() == 0) {
			requestMap.add(new Pair<String, String>("devMac", ""));
		}
		for (int i=0 ;i < macs.size(); i++) {
			requestMap.add(new Pair<String, String>("devMac", macs.get(i).toString()));
			JLog.i("initViewmac:" + macs.get(i).toString());
		}
	}
	
	@Override
	public Bundle parserResponse(String response) {
		Bundle bundle = new Bundle();		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JsonParser parser = new JsonParser();
		// Malformed JSON is not caught here, so the parse exception reaches the caller, unlike the
		// activity's version. Missing list fields still yield a null bundle.
		JsonObject root = parser.parse(response).getAsJsonObject();
		JsonElement object = root.get("energy");
		if (object.isJsonNull()) {
			bundle.putString("energy", null);
			bundle.putSerializable("list", null);
		} else {
			String energy = root.get("energy").getAsString();
			try{	
				JsonArray jsonArray = root.get("list").getAsJsonArray();
				if(jsonArray!=null && jsonArray.size()>0){
				}
				for(int i=0; i<jsonArray.size();i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					JsonObject items=jsonArray.get(i).getAsJsonObject();
					item.put("year", items.get("year").getAsString());
					item.put("month", items.get("month").getAsString());
					item.put("power", items.get("power").getAsString());
					list.add(item);
	
				}
				bundle.putString("energy", energy);
				bundle.putSerializable("list", list);
			}catch(Exception e){
				bundle = null;
			}
		}
		return bundle;
	}
}
