/*
 * Every builder picks an OID, adds the device index or scene ID to it by string concatenation,
 * wraps any structured value in org.json objects, and returns what Json.get or Json.set makes of
 * the SN, the OID and the value. Reads and writes pair up on the same OID. For example,
 * "2.1.1.3.1.15.3" is both the key Get_Timer reads for index 3 and the key the timer builders
 * write. Methods with an SN parameter use the caller's number, and no method keeps state between
 * calls.
 */
package com.garbeno.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON pipe commands for the Zigbee gateway and its sub-devices, with the envelope and
 * SN counters of Json. Sub-device keys end with the device index, for example "2.1.1.3.1.8.3" is
 * the on/off of the light at index 3. Builders without an SN argument take the next
 * Json.mgetSN(). Each builder returns null if a JSONException is thrown while building.
 * setLinkage is the exception: its record is kept on the phone and never piped.
 */
public class ZigbeeGW {
    /* 网关设置(灯、音量、语言、报警时长) */
    public static final String ZIGBEE = "2.1.1.3.248";
    /* 布防状态 */
    public static final String ZIGBEEW = "2.1.1.3.240";

    /* 查询网关基本信息与名称 */
    public static String MibGet_ZigbeeGW(String TEID) {
        // Takes its own SN and reads the basic-info OID, where the time zone also lives, together
        // with the name OID that Chage_ZigbeeGW_Name writes.
        return Json.get(Json.mgetSN(), "2.1.1.2.1", "2.1.1.3.253");
    }

    /* 查询网关名称与已加入的设备(执行器、传感器) */
    public static String MibGet_ZigbeeGW_Nameand_Include(int SN, String TEID) {
        // Reads the name, the light and plug list "2.1.1.3.1" and the sensor list "2.1.1.3.4" in
        // one request; Chage_SubDevice_Name renames entries of those two lists.
        return Json.get(SN, "2.1.1.3.253", "2.1.1.3.1", "2.1.1.3.4");
    }

    /** Reads one or two gateway OIDs, such as ZIGBEE and ZIGBEEW; an empty OID is left out. */
    public static String Get_ZigbeeGW(String OID1, String OID2) {
        // A null or empty OID2 sends only OID1, so Get_ZigbeeGW(ZIGBEE, "") reads just the
        // settings; OID1 is passed on unchecked.
        if (OID2 == null || OID2.length() == 0) {
            return Json.get(Json.mgetSN(), OID1);
        }
        return Json.get(Json.mgetSN(), OID1, OID2);
    }

    /**
     * Writes the name as a plain string on the same OID that both query builders read the name
     * from.
     */
    public static String Chage_ZigbeeGW_Name(int SN, String TEID, String name) {
        return Json.set(SN, "2.1.1.3.253", name);
    }

    /**
     * Renames a sub-device: a partial entry {index, name} of the list that holds it, "2.1.1.3.4"
     * for sensors or "2.1.1.3.1" for lights and plugs, as timers are changed in their list.
     */
    public static String Chage_SubDevice_Name(int SN, String TEID, String list, int index, String name) {
        String jsonString = null;
        try {
            // The entry holds only index and name, so no other field of that list entry is in the
            // command. Example: list "2.1.1.3.4", index 3 and name "Door" give the value
            // [{"index":3,"name":"Door"}].
            JSONObject entry = new JSONObject();
            entry.put("index", index);
            entry.put("name", name);
            JSONArray entries = new JSONArray();
            entries.put(entry);
            jsonString = Json.set(SN, list, entries);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /* 查询时区 */
    public static String MibGet_ZigbeeGW_Get_GMT(int SN, String TEID) {
        // Reads the whole basic-info object; the time zone is its timeZone field, which
        // MibGet_ZigbeeGW_set_GMT writes.
        return Json.get(SN, "2.1.1.2.1");
    }

    /** Sets the time zone, such as "+8", as the timeZone of the basic info. */
    public static String MibGet_ZigbeeGW_set_GMT(int SN, String TEID, String GMT) {
        // GMT goes in as a JSON string, not a number, and is not checked.
        return setting(SN, "2.1.1.2.1", "timeZone", GMT);
    }

    /* 允许设备加入 */
    public static String MibGet_ZigbeeGW_permitJoin(int SN, String TEID) {
        // Opens joining on the same OID that MibGet_ZigbeeGW_Cancel_permitJoin sets back to 0.
        return Json.set(SN, "2.1.1.3.254", 1);
    }

    /* 停止设备加入 */
    public static String MibGet_ZigbeeGW_Cancel_permitJoin(int SN, String TEID) {
        return Json.set(SN, "2.1.1.3.254", 0);
    }

    /** Arms or disarms: 0 disarmed, 1 armed away, 2 armed at home. */
    public static String SetZigbeeGW_defence(int defence) {
        // Writes the same OID as ZIGBEEW, which Get_ZigbeeGW can read back; defence is not
        // checked, so values outside 0 to 2 reach the gateway as they are.
        return Json.set(Json.mgetSN(), "2.1.1.3.240", defence);
    }

    /* 网关灯开关 */
    public static String SetZigbeeGW_light_onoff(boolean onoff) {
        // This overload sends a JSON boolean and the String one a JSON string, so
        // {"gwlightonoff":true} and {"gwlightonoff":"true"} are different commands.
        return setting(Json.mgetSN(), ZIGBEE, "gwlightonoff", onoff);
    }

    public static String SetZigbeeGW_light_onoff(String onoff) {
        return setting(Json.mgetSN(), ZIGBEE, "gwlightonoff", onoff);
    }

    /* 网关灯亮度 */
    public static String SetZigbeeGW_light_level(int level) {
        // Each single-field setter writes one key of the ZIGBEE settings object; example:
        // SetZigbeeGW_light_level(80) sends the value {"gwlightlevel":80}, with no range check.
        return setting(Json.mgetSN(), ZIGBEE, "gwlightlevel", level);
    }

    /* 音量 */
    public static String SetZigbeeGW_Sound(int level) {
        return setting(Json.mgetSN(), ZIGBEE, "beepsoundlevel", level);
    }

    /* 报警声时长(秒) */
    public static String SetZigbeeGW_Sound_time(int time) {
        return setting(Json.mgetSN(), ZIGBEE, "betimer", time);
    }

    /* 语言 "US" 或 "CN" */
    public static String SetZigbeeGW_language(String language) {
        return setting(Json.mgetSN(), ZIGBEE, "gwlanguage", language);
    }

    /** Night light: lights for time seconds; the two enables are sent as 1 or 0. */
    public static String SetZigbeeGW_light_time(int time, boolean enable, boolean doorEnable) {
        String jsonString = null;
        try {
            // All three fields go in one object under ZIGBEE, so they change in one command;
            // unlike gwlightonoff, the enables are sent as 1 or 0, not as JSON booleans.
            JSONObject light = new JSONObject();
            light.put("lgtimer", time);
            light.put("lgenable", enable ? 1 : 0);
            light.put("lgenable_door", doorEnable ? 1 : 0);
            jsonString = Json.set(Json.mgetSN(), ZIGBEE, light);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /** Zigbee plug: channel 1 is the relay and 2 the USB port, sent as 1 (on) or 0 (off). */
    public static String SetZigbeeGW_Plug(int index, int channel, boolean onoff) {
        // Example: index 5, channel 2 and onoff true write 1 under "2.1.1.3.1.30.5.2"; channel is
        // not limited to 1 or 2.
        return Json.set(Json.mgetSN(), "2.1.1.3.1.30." + index + "." + channel, onoff ? 1 : 0);
    }

    /** Zigbee plug: relay and USB port together. */
    public static String SetZigbeeGW_Plug(int index, boolean relay, boolean usb) {
        String jsonString = null;
        try {
            // The object maps two full OIDs to values and is passed with no separate OID, so both
            // channels change in one command, under the same keys the single-channel overload
            // writes.
            JSONObject PL = new JSONObject();
            PL.put("2.1.1.3.1.30." + index + ".1", relay ? 1 : 0);
            PL.put("2.1.1.3.1.30." + index + ".2", usb ? 1 : 0);
            jsonString = Json.set(Json.mgetSN(), PL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /* 灯开关 */
    public static String MibGet_ZigbeeGW_RGB_onoff(int SN, String TEID, int index, boolean onoff) {
        // onoff is sent as a JSON boolean here, whereas the plug builders send 1 or 0.
        return Json.set(SN, "2.1.1.3.1.8." + index, onoff);
    }

    /* 灯亮度 */
    public static String MibGet_ZigbeeGW_RGB_level(int SN, String TEID, int index, int level) {
        return Json.set(SN, "2.1.1.3.1.9." + index, level);
    }

    /** Light colour: R, G and B each under its own key. */
    public static String MibGet_ZigbeeGW_RGB_GRB(int SN, String TEID, int index, long R, long G,
            long B) {
        String jsonString = null;
        try {
            JSONObject PL = new JSONObject();
            // Keys 11, 12 and 13 take R, G and B in that order, whatever the method name. Example:
            // index 2 with R 255 gives "2.1.1.3.1.11.2":255. The values are longs and are not
            // range-checked.
            PL.put("2.1.1.3.1.11." + index, R);
            PL.put("2.1.1.3.1.12." + index, G);
            PL.put("2.1.1.3.1.13." + index, B);
            jsonString = Json.set(SN, PL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Removes a light. The gateway reports every removal under the sensor key, which is the one
     * read back, so the same key as MibGet_ZigbeeGW_Sensor_remove is written.
     */
    public static String MibGet_ZigbeeGW_RGB_rmove(int SN, String TEID, int index) {
        return Json.set(SN, "2.1.1.3.4.255." + index, true);
    }

    /* 删除传感器 */
    public static String MibGet_ZigbeeGW_Sensor_remove(int SN, String TEID, int index) {
        // The value is true, not 1, on the key shared with MibGet_ZigbeeGW_RGB_rmove.
        return Json.set(SN, "2.1.1.3.4.255." + index, true);
    }

    /* 查询报警器状态 */
    public static String MibGet_ZigbeeGW_Alarm(int SN, String TEID, int index) {
        // Reads the sensor's whole alarm object; its ".5" child is the active period that the two
        // builders below read and write.
        return Json.get(SN, "2.1.1.3.4.20." + index);
    }

    /* 查询报警器布防时段 */
    public static String MibGet_ZigbeeGW_SetActAlmEN(int SN, String TEID, int index) {
        return Json.get(SN, "2.1.1.3.4.20." + index + ".5");
    }

    /** Alarm enable with its active period {enable, sh, sm, eh, em, wf}. */
    public static String MibGet_ZigbeeGW_Sensor_SetActAlmEn(int SN, String TEID, int index,
            boolean enable, int hour1, int min1, int hour2, int min2, int wkFlag) {
        String jsonString = null;
        try {
            JSONObject setActAlmEn = new JSONObject();
            // enable goes in as a JSON boolean. hour1:min1 become sh/sm and hour2:min2 become
            // eh/em, with no range check, and wkFlag goes in unchanged as wf.
            setActAlmEn.put("enable", enable);
            setActAlmEn.put("sh", hour1);
            setActAlmEn.put("sm", min1);
            setActAlmEn.put("eh", hour2);
            setActAlmEn.put("em", min2);
            setActAlmEn.put("wf", wkFlag);
            jsonString = Json.set(SN, "2.1.1.3.4.20." + index + ".5", setActAlmEn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /* 查询温湿度 */
    public static String THP(int SN, String TEID, int index) {
        // Same key as Get_THP, which differs only in drawing its own SN; the object read is the
        // one Set_THP writes.
        return Json.get(SN, "2.1.1.3.4.22." + index);
    }

    public static String Get_THP(int index) {
        return Json.get(Json.mgetSN(), "2.1.1.3.4.22." + index);
    }

    /** Temperature and humidity limits, already multiplied by 100 by the caller. */
    public static String Set_THP(int index, int t_ckup, int t_cklow, int h_ckup, int h_cklow,
            int ckvalid) {
        String jsonString = null;
        try {
            // All five fields are sent together, replacing the whole limits object. Example: an
            // upper temperature limit of 30.5 arrives as 3050 and a lower humidity limit of 40 as
            // 4000; ckvalid is put as given.
            JSONObject thp = new JSONObject();
            thp.put("t_ckup", t_ckup);
            thp.put("t_cklow", t_cklow);
            thp.put("h_ckup", h_ckup);
            thp.put("h_cklow", h_cklow);
            thp.put("ckvalid", ckvalid);
            jsonString = Json.set(Json.mgetSN(), "2.1.1.3.4.22." + index, thp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /* 获取灯的定时列表 */
    public static String Get_Timer(int SN, String TEID, int index) {
        // Reads the timer list that the four TimeTable builders write for this index.
        return Json.get(SN, "2.1.1.3.1.15." + index);
    }

    /** Weekly light timer with one switch point; onoff true switches on (1), false off (0). */
    public static String TimeTable_timeCmd_week_timeFlag1(int SN, String TEID, int wkFlag, int hour,
            int min, boolean onoff, int timerId, int index) {
        String jsonString = null;
        try {
            // The month and date slots are 0 for a weekly entry, the last timer argument is false
            // as in both weekly builders, and the second timer is null because there is only one
            // switch point.
            jsonString = Json.set(SN, "2.1.1.3.1.15." + index, Json.timerEntry(timerId, "week",
                    wkFlag, Json.timer(0, 0, hour, min, onoff ? 1 : 0, false), null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Two switch points in one weekly entry: hour1:min1 always switches on (1) and hour2:min2
     * always off (0).
     */
    public static String TimeTable_timeCmd_week_timeFlag2(int SN, String TEID, int wkFlag, int hour1,
            int min1, int hour2, int min2, int timerId, int index) {
        String jsonString = null;
        try {
            jsonString = Json.set(SN, "2.1.1.3.1.15." + index, Json.timerEntry(timerId, "week",
                    wkFlag, Json.timer(0, 0, hour1, min1, 1, false),
                    Json.timer(0, 0, hour2, min2, 0, false)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * One dated switch point: wkFlag is 0 for "single", and the last timer argument is true, as in
     * both single builders.
     */
    public static String TimeTable_timeCmd_single_timeFlag1(int SN, String TEID, int month, int date,
            int hour, int min, boolean onoff, int timerId, int index) {
        String jsonString = null;
        try {
            jsonString = Json.set(SN, "2.1.1.3.1.15." + index, Json.timerEntry(timerId, "single",
                    0, Json.timer(month, date, hour, min, onoff ? 1 : 0, true), null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Two dated switch points, each with its own month and date: the first always switches on and
     * the second always off.
     */
    public static String TimeTable_timeCmd_single_timeFlag2(int SN, String TEID, int month1,
            int date1, int hour1, int min1, int month2, int date2, int hour2, int min2, int timerId,
            int index) {
        String jsonString = null;
        try {
            jsonString = Json.set(SN, "2.1.1.3.1.15." + index, Json.timerEntry(timerId, "single",
                    0, Json.timer(month1, date1, hour1, min1, 1, true),
                    Json.timer(month2, date2, hour2, min2, 0, true)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /* 获取灯的倒计时 */
    public static String Get_Countdown(int SN, String TEID, int index) {
        // Reads the countdown object that CountDown_ONOFF writes for this index.
        return Json.get(SN, "2.1.1.3.1.16." + index);
    }

    /** Light countdown of time seconds, after which the light switches to onoff. */
    public static String CountDown_ONOFF(int SN, String TEID, int time, boolean onoff, int index) {
        String jsonString = null;
        try {
            // onoff and time go to Json.countDown with the key name "onoff"; time is not checked.
            jsonString = Json.set(SN, "2.1.1.3.1.16." + index, Json.countDown(time, "onoff", onoff));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /* 获取场景列表 */
    public static String GetScene() {
        // Reads the whole scene list, the OID under which SetScene writes one entry.
        return Json.get(Json.mgetSN(), "2.1.1.3.3.250");
    }

    /** Triggers a scene: the value (2 from the scene list) goes under the scene's key. */
    public static String EnableScene(int sceneID, int value) {
        // value is passed unchecked; example: sceneID 4 and value 2 write 2 under
        // "2.1.1.3.3.250.4".
        return Json.set(Json.mgetSN(), "2.1.1.3.3.250." + sceneID, value);
    }

    /** Removes a scene; the gateway answers under the same key with 1 when done. */
    public static String RemoveScene(int sceneID, boolean remove) {
        // remove false sends 0 on the same key.
        return Json.set(Json.mgetSN(), "2.1.1.3.3.250." + sceneID + ".255", remove ? 1 : 0);
    }

    /**
     * Adds or replaces a scene, as one entry of the scene list:
     * {sceneID, name, timeEnable, time:{type, wkflag, month, day, hour, min}, countTime, load}.
     * load holds the "index.action" strings of the gateway devices to run.
     */
    public static String SetScene(int sceneID, String name, int timeEnable, int type, int wkflag,
            int month, int day, int hour, int min, int countTime, JSONArray load) {
        String jsonString = null;
        try {
            // The schedule fields go in as given; type, wkflag and the date parts are not checked
            // against each other.
            JSONObject time = new JSONObject();
            time.put("type", type);
            time.put("wkflag", wkflag);
            time.put("month", month);
            time.put("day", day);
            time.put("hour", hour);
            time.put("min", min);
            JSONObject scene = new JSONObject();
            scene.put("sceneID", sceneID);
            scene.put("name", name);
            scene.put("timeEnable", timeEnable);
            scene.put("time", time);
            scene.put("countTime", countTime);
            // load is put as given, and org.json leaves a key out when its value is null, as it
            // would for a null name.
            scene.put("load", load);
            JSONArray scenes = new JSONArray();
            // As in Chage_SubDevice_Name, the entry goes as a one-element array under the list
            // OID, so each call writes one scene.
            scenes.put(scene);
            jsonString = Json.set(Json.mgetSN(), "2.1.1.3.3.250", scenes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * The linkage record the phone stores (under gateway MAC + linkid) and runs itself when a
     * sensor reports: {isenable, linkid, linkname, linkinput:{linttype, condition, value,
     * devicetype, index, devicemac, devicename}, linkoutput:{Plugdevice, GWdevice}}. The output
     * arrays hold "mac_type_index_action" strings. Nothing is sent to the gateway.
     */
    public static String setLinkage(String linkname, boolean isenable, int linkid, int linttype,
            int condition, int value, String devicemac, int devicetype, String devicename,
            int index, JSONArray Plugdevice, JSONArray GWdevice) {
        String jsonString = null;
        try {
            // The key names, linttype included, are spelled as written here, and whatever reads
            // the stored record must use the same spelling.
            JSONObject linkinput = new JSONObject();
            linkinput.put("linttype", linttype);
            linkinput.put("condition", condition);
            linkinput.put("value", value);
            linkinput.put("devicetype", devicetype);
            linkinput.put("index", index);
            linkinput.put("devicemac", devicemac);
            linkinput.put("devicename", devicename);
            JSONObject linkoutput = new JSONObject();
            // Both output arrays are put as given, so a null array leaves its key out.
            linkoutput.put("Plugdevice", Plugdevice);
            linkoutput.put("GWdevice", GWdevice);
            JSONObject link = new JSONObject();
            link.put("isenable", isenable);
            link.put("linkid", linkid);
            link.put("linkname", linkname);
            link.put("linkinput", linkinput);
            link.put("linkoutput", linkoutput);
            // Returned as plain text, with no Json.get or Json.set wrapping and no Json.mgetSN()
            // call.
            jsonString = link.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /** A write of one field of a settings object, such as {"2.1.1.3.248":{"betimer":30}}. */
    private static String setting(int SN, String oid, String key, Object value) {
        String jsonString = null;
        try {
            // value is an Object, so ints, booleans and strings keep their own JSON type; on a
            // JSONException the result is null.
            JSONObject setting = new JSONObject();
            setting.put(key, value);
            jsonString = Json.set(SN, oid, setting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
