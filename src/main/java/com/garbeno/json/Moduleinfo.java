/*
 * Builds JSON command strings for a table of scheduled robot entries kept under the OID prefix
 * 2.1.1.2.252: one query for the table, and writes that add an entry, switch one on or off, or
 * delete one. Each method fills the same envelope of SN, CID, SID from Json.getSIDD(), TEID from
 * the shared TEIDS and a PL payload, then returns the serialized text, or null if org.json throws
 * a JSONException.
 */
package com.garbeno.json;

import com.evtera.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Moduleinfo {
    /**
     * Converted to a string once, when the class is first loaded, so MyApp.getApp() must already
     * be usable then; every message here sends this value as TEID.
     */
    private static String TEIDS = ""+MyApp.getApp().getAppid();

    /* 获取执行项目列表 */
    public static String Get_robotCmd(){
        // Stays null if building the object throws, so callers get null instead of a message.
        String sString = null;
        try {
            JSONObject SubString = new JSONObject();
            SubString.put("SN",Json.getSNn());
            // The query uses CID 30021, while the write methods below use 30011.
            SubString.put("CID", 30021);
            SubString.put("SID", Json.getSIDD());
            SubString.put("TEID", TEIDS);
            JSONObject Getsub = new JSONObject();
            JSONArray tableoid=new JSONArray();
            // PL carries a list of OIDs to read; here it holds only the table prefix.
            tableoid.put("2.1.1.2.252");
            Getsub.put("OID", tableoid);
            SubString.put("PL", Getsub);
            sString = SubString.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sString;
    }
   //单个控制启用
    public static String robotTable_Enable(int SN,String TEID,int i,boolean ON) {
        String sString = null;
        try {
            JSONObject JString = new JSONObject();
            JString.put("SN", SN);
            JString.put("CID", 30011);
            JString.put("SID", Json.getSIDD());
            JString.put("TEID", TEIDS);
            JSONObject Getsub = new JSONObject();
            // The entry index is appended to the key, so i = 4 gives "2.1.1.2.252.3.4" mapped to
            // ON.
            Getsub.put("2.1.1.2.252.3."+i, ON);
            JString.put("PL", Getsub);
            sString = JString.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sString;
    }
    //删除执行项目
    public static String robotTable_Remove_Timer(int SN,String TEID,int i) {
        String sString = null;
        try {
            JSONObject JString = new JSONObject();
            JString.put("SN", SN);
            JString.put("CID", 30011);
            JString.put("SID", Json.getSIDD());
            JString.put("TEID", TEIDS);
            JSONObject Getsub = new JSONObject();
            // Index 255 under the table prefix marks the delete, so i = 2 sends
            // "2.1.1.2.252.255.2": true.
            Getsub.put("2.1.1.2.252.255."+i, true);
            JString.put("PL", Getsub);
            sString = JString.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sString;
    }
        //添加执行项目
        public static String robotTable(String ID,String name,int SH,int SM,int EH,int EM,int wk,String OID,boolean ONOFF,String EID,int delay,String OIDOUT,boolean ONOFFOUT) {
            String sString = null;
        try {
            JSONObject JString = new JSONObject();
            JString.put("SN", Json.getSNn());
            JString.put("CID", 30011);
            JString.put("SID", Json.getSIDD());
            JString.put("TEID", TEIDS);
            JSONObject PL = new JSONObject();
            JSONObject robotTable = new JSONObject();
            JSONObject robotCmd = new JSONObject();
            JSONObject time = new JSONObject();
            JSONObject input = new JSONObject();
            JSONObject output = new JSONObject();
                JSONObject outCmd = new JSONObject();
            JSONArray arrayRobotCmd=new JSONArray();
            // Children are attached before they are filled, which works because org.json keeps
            // these instances and serializes the tree only at toString().
            robotTable.put("robotCmd",robotCmd);
            robotTable.put("enable", true);
            robotCmd.put("ID", ID);
            robotCmd.put("name", name);
            robotCmd.put("time", time);
            robotCmd.put("input", input);
            robotCmd.put("output", arrayRobotCmd);
            time.put("SH", SH);
            time.put("SM", SM);
            time.put("EH", EH);
            time.put("EM", EM);
            time.put("wk", wk);
            input.put(OID, ONOFF);
            arrayRobotCmd.put(output);
            output.put("EID", EID);
            output.put("delay", delay);
            output.put("PL", outCmd);
            outCmd.put(OIDOUT, ONOFFOUT);
            // New entries are written to slot 2.1.1.2.252.0.0 with enable set to true.
            PL.put("2.1.1.2.252.0.0", robotTable);
            JString.put("PL", PL);
            sString = JString.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sString;
    }
}
