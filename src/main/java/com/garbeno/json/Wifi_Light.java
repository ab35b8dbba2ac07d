package com.garbeno.json;

import com.evtera.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class Wifi_Light {
    /**
     * Read once at class load from MyApp.getApp(), which must therefore be ready before any method
     * here is first called.
     */
    private static String TEIDS = ""+MyApp.getApp().getAppid();
    //wifi_light(int,string,boolean)
    public static String Wifi_Light_onof(int SN,String TEID,boolean com){
        // Returned as null when the put calls throw.
        String jsonString=null;
        try{
            JSONObject json = new JSONObject();
            json.put("SN", SN);
            json.put("CID", 30011);
            json.put("SID", Json.getSIDD());
            json.put("TEID", TEIDS);
            JSONObject wifi_light = new JSONObject();
            // A boolean under 2.1.1.9.1, so true produces PL {"2.1.1.9.1":true}.
            wifi_light.put("2.1.1.9.1", com);
            json.put("PL", wifi_light);
            jsonString = json.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return jsonString;
    }
    public static String Wifi_Light_level(int SN,String TEID,int level){
        String jsonString=null;
        try{
            JSONObject json = new JSONObject();
            json.put("SN", SN);
            json.put("CID", 30011);
            json.put("SID", Json.getSIDD());
            json.put("TEID", TEIDS);
            JSONObject wifi_light = new JSONObject();
            // Level goes out as given, with no range check, under 2.1.1.9.2.
            wifi_light.put("2.1.1.9.2", level);
            json.put("PL", wifi_light);
            jsonString = json.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return jsonString;
    }
    public static String Wifi_Light_ct(int SN,String TEID,int ct){
        String jsonString=null;
        try{
            JSONObject json = new JSONObject();
            json.put("SN", SN);
            json.put("CID", 30011);
            json.put("SID", Json.getSIDD());
            json.put("TEID", TEIDS);
            JSONObject wifi_light = new JSONObject();
            // Colour temperature under 2.1.1.9.3, also passed through unchanged.
            wifi_light.put("2.1.1.9.3", ct);
            json.put("PL", wifi_light);
            jsonString = json.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return jsonString;
    }
    public static String Wifi_Light_color(int SN,String TEID,int color){
        String jsonString=null;
        try{
            JSONObject json = new JSONObject();
            json.put("SN", SN);
            json.put("CID", 30011);
            json.put("SID", Json.getSIDD());
            json.put("TEID", TEIDS);
            JSONObject wifi_light = new JSONObject();
            // The colour travels as one int under 2.1.1.9.4; any packing of channels into it is
            // left to the caller.
            wifi_light.put("2.1.1.9.4", color);
            json.put("PL", wifi_light);
            jsonString = json.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return jsonString;
    }
    public static String Wifi_Light_mode(int SN,String TEID,boolean mode){
        String jsonString=null;
        try{
            JSONObject json = new JSONObject();
            json.put("SN", SN);
            json.put("CID", 30011);
            json.put("SID", Json.getSIDD());
            json.put("TEID", TEIDS);
            JSONObject wifi_light = new JSONObject();
            // Mode is a boolean flag under 2.1.1.9.5.
            wifi_light.put("2.1.1.9.5", mode);
            json.put("PL", wifi_light);
            jsonString = json.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return jsonString;
    }
    public static String Wifi_Light_name(int SN,String TEID,String name){
        String jsonString=null;
        try{
            JSONObject json = new JSONObject();
            json.put("SN", SN);
            json.put("CID", 30011);
            json.put("SID", Json.getSIDD());
            json.put("TEID", TEIDS);
            JSONObject wifi_light = new JSONObject();
            wifi_light.put("2.1.1.9.253", name);
            json.put("PL", wifi_light);
            jsonString = json.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return jsonString;
    }
}
