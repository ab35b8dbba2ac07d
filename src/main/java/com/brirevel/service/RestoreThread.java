/*
 * Fetches one page of a user's backups through HttpGetThread and flattens the JSON reply into a
 * Bundle. The Bundle holds the page fields and a serialisable list of maps. Each backup map holds
 * its name, time and id, a list of device maps, and a list of SceneData objects built from its
 * scenes.
 */
package com.brirevel.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.calterel.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brirevel.network.SceneData;

import java.util.ArrayList;
import java.util.HashMap;

public class RestoreThread extends HttpGetThread{

	public RestoreThread(Context context,Handler handler,String userId,String pageSize,String pageNum){
		
		
		url = RequestSetting.HttpHandleAddress.RESTORE;
		mContext = context;
		this.handler = handler;
		
		dialogStr1="";
		dialogStr2=mContext.getResources().getString(R.dimen.pb_list_item_height);
		
		requestMap.add(new Pair<String, String>("userId",userId));
		requestMap.add(new Pair<String, String>("pageSize",pageSize));
		// The caller's pageNum is sent under the key "pageNo".
		requestMap.add(new Pair<String, String>("pageNo",pageNum));
	}
	@Override
	public Bundle parserResponse(String resMsg) {
		ArrayList<HashMap<String,Object>> result=new ArrayList();
		Bundle bundle = new Bundle();
		// 解析响应
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(resMsg).getAsJsonObject();
		// pageNo, pageSize and totalCount are read before the list, so a reply lacking any of them
		// fails before anything is built.
		int pageNo=json.get("pageNo").getAsInt();
		int pageSize=json.get("pageSize").getAsInt();
		int totalCount=json.get("totalCount").getAsInt();
		JsonArray jsonObject=null;
		// A missing or non-array "list" leaves jsonObject null. The result is then an empty list,
		// while the three page fields are still returned.
		try {
			jsonObject=json.get("list").getAsJsonArray();
		} catch (Exception e) {
			// no usable backup list in the response
		}
		if(jsonObject!=null){
			if(jsonObject.size()>0){
				for(int index=0;index<jsonObject.size();index++){
					HashMap<String, Object> map=new HashMap<String, Object>();
					JsonObject ob=jsonObject.get(index).getAsJsonObject();
					// Keys are renamed on the way in: "name" becomes "backName", and for each
					// device "deviceName" becomes "devName" and "deviceMac" becomes "devMac".
					map.put("backName", ob.get("name").getAsString());
					map.put("backTime", ob.get("backTime").getAsString());
					map.put("id", ob.get("id").getAsString());
					JsonArray deviceArr=ob.get("deviceList").getAsJsonArray();
					ArrayList<HashMap<String, Object>> deviceList=new ArrayList<HashMap<String, Object>>();
					for(int i=0;i<deviceArr.size();i++){
						HashMap<String, Object> deviceMap=new HashMap<String, Object>();
						JsonObject deviceOb=deviceArr.get(i).getAsJsonObject();
						deviceMap.put("id", deviceOb.get("id").getAsString());
						deviceMap.put("devName", deviceOb.get("deviceName").getAsString());
						deviceMap.put("devMac", deviceOb.get("deviceMac").getAsString());
						deviceList.add(deviceMap);
					}
					map.put("deviceList", deviceList);
					JsonArray sceneArr=ob.get("sceneList").getAsJsonArray();
					ArrayList<SceneData> sceneList=new ArrayList<SceneData>();
					for(int i=0;i<sceneArr.size();i++){
						SceneData scenes=new SceneData();
						ArrayList<String> scemac=new ArrayList<String>();
						ArrayList<String> scestatus=new ArrayList<String>();
						ArrayList<String> scename=new ArrayList<String>();
						JsonObject sceOb=sceneArr.get(i).getAsJsonObject();
						scenes.setId(sceOb.get("id").getAsString());
						scenes.setName(sceOb.get("name").getAsString());
						JsonArray sceneDataArr=sceOb.get("sceneDataList").getAsJsonArray();
						for(int j=0;j<sceneDataArr.size();j++){
							JsonObject deviceOb=sceneDataArr.get(j).getAsJsonObject();
							scemac.add(deviceOb.get("deviceMac").getAsString());
							scename.add(deviceOb.get("deviceName").getAsString());
						}
						scenes.setDevsMac(scemac);
						// scestatus receives no entries, so every scene's status list is empty.
						scenes.setDevsStatus(scestatus);
						sceneList.add(scenes);
					}
					// The scenes are stored under "backlist", and callers must read that key.
					map.put("backlist", sceneList);
					result.add(map);
				}
			}
		}
		bundle.putInt("pageNo", pageNo);
		bundle.putInt("pageSize", pageSize);
		bundle.putInt("totalCount", totalCount);
		// A reply listing two backups yields a "list" of two maps, whatever totalCount says.
		bundle.putSerializable("list", result);
		return bundle;
	}

}
