/*
 * Every command is the envelope from head (SN, CID, SID, TEID) plus a PL. get puts the OIDs to
 * read in a PL.OID array; set puts OID-to-value pairs in a PL object. Timer commands nest a
 * one-entry list, built by timerEntry and timer, under "2.1.1.2.2". Countdown commands nest an
 * object from countDown under "2.1.1.2.3". SN and SNn are separate wrapping counters guarded by
 * the class lock, and SIDD stays fixed for the whole process.
 */
package com.garbeno.json;

import com.evtera.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Builds the JSON pipe commands for the Wi-Fi plug, and keeps the SN counters and the SID shared
 * by every builder in this package. Reads use CID 30021 with the OIDs listed under PL.OID, writes
 * use CID 30011 with one "OID": value pair per setting. Each builder returns null if a
 * JSONException is thrown while building. As in the other builders, the TEID sent is the appid of
 * the logged-in user, not the TEID argument.
 */
public class Json {
    /* 读取 */
    static final int CID_GET = 30021;
    /* 设置 */
    static final int CID_SET = 30011;

    /**
     * Holds the last number handed out by mgetSN. It starts at 0, so the first command gets 1.
     */
    private static int SN = 0;
    private static int SNn = 0;
    /** One session id per app run. */
    private static final int SIDD = new Random().nextInt(0x7FFF) + 1;

    /* 命令序号 */
    public static synchronized int mgetSN() {
        // Incrementing before the check keeps results in 1..65535: after 65535 the counter becomes
        // 65536 and is reset to 1, so 0 is never returned.
        SN++;
        if (SN > 0xFFFF) {
            SN = 1;
        }
        return SN;
    }

    /* 第二个命令序号，列表与定时器的命令使用 */
    public static synchronized int getSNn() {
        // Same wrap rule as mgetSN. Both methods are static synchronized and so share the Json
        // class lock, which means concurrent callers never get the same number from one counter.
        SNn++;
        if (SNn > 0xFFFF) {
            SNn = 1;
        }
        return SNn;
    }

    /**
     * nextInt(0x7FFF) gives 0..32766 and one is added, so the SID is always 1..32767. It is chosen
     * once when the class loads and is the same in every command until the process ends.
     */
    public static int getSIDD() {
        return SIDD;
    }

    static String getTEIDS() {
        // The concatenation turns the appid into text, e.g. 12345 becomes "12345", so TEID is sent
        // as a JSON string.
        return "" + MyApp.getApp().getAppid();
    }

    /** The envelope shared by every command of this package. */
    static JSONObject head(int SN, int CID) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("SN", SN);
        json.put("CID", CID);
        json.put("SID", getSIDD());
        json.put("TEID", getTEIDS());
        return json;
    }

    /** A read of the given OIDs. */
    static String get(int SN, String... oids) {
        String jsonString = null;
        try {
            JSONObject json = head(SN, CID_GET);
            JSONArray OID = new JSONArray();
            // With no OIDs the array is empty. Example: get(7, "2.1.1.2.1") gives
            // {"SN":7,"CID":30021,"SID":…,"TEID":"…","PL":{"OID":["2.1.1.2.1"]}}.
            for (String oid : oids) {
                OID.put(oid);
            }
            JSONObject PL = new JSONObject();
            PL.put("OID", OID);
            json.put("PL", PL);
            jsonString = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /** A write of a single OID. */
    static String set(int SN, String oid, Object value) {
        String jsonString = null;
        try {
            JSONObject PL = new JSONObject();
            // In org.json, put with a null value removes the key, so a null value yields an empty
            // PL. A non-finite number throws, and the method then returns null.
            PL.put(oid, value);
            // Delegates to the JSONObject overload. For example, set(5, "2.1.1.4.1", true) gives
            // PL {"2.1.1.4.1":true} with CID 30011.
            jsonString = set(SN, PL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /** A write of all the OIDs held by PL. */
    static String set(int SN, JSONObject PL) {
        String jsonString = null;
        try {
            // Every write, whether for one OID or many, goes through here, so the envelope is the
            // same for all setters.
            JSONObject json = head(SN, CID_SET);
            json.put("PL", PL);
            jsonString = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /** One switch point of a timer: {hour, min, PL:{onoff}}, plus month and date for single. */
    static JSONObject timer(int month, int date, int hour, int min, int onoff, boolean single)
            throws JSONException {
        // Example: timer(6, 15, 8, 30, 1, true) gives
        // {"month":6,"date":15,"hour":8,"min":30,"PL":{"onoff":1}}.
        JSONObject timer = new JSONObject();
        // Month and date are written only for single timers. Week callers pass 0 for both, and
        // those values are ignored.
        if (single) {
            timer.put("month", month);
            timer.put("date", date);
        }
        timer.put("hour", hour);
        timer.put("min", min);
        JSONObject PL = new JSONObject();
        PL.put("onoff", onoff);
        timer.put("PL", PL);
        return timer;
    }

    /**
     * A timer table entry as the timer lists read it back:
     * {timerId, enable, timerCmd:{type, timerFlag, wkFlag, timer1, timer2}}. wkFlag is only
     * written for the "week" type; timer2 is null for one switch point.
     */
    static JSONArray timerEntry(int timerId, String type, int wkFlag, JSONObject timer1,
            JSONObject timer2) throws JSONException {
        JSONObject timerCmd = new JSONObject();
        timerCmd.put("type", type);
        // timerFlag counts the switch points: 1 when timer2 is null, 2 when it is present.
        timerCmd.put("timerFlag", timer2 == null ? 1 : 2);
        // type must not be null, because equals is called on it; the private builders pass only
        // the literals "week" and "single".
        if (type.equals("week")) {
            timerCmd.put("wkFlag", wkFlag);
        }
        timerCmd.put("timer1", timer1);
        if (timer2 != null) {
            timerCmd.put("timer2", timer2);
        }
        JSONObject entry = new JSONObject();
        entry.put("timerId", timerId);
        // New and edited entries are always sent enabled; SmartPlug_Enable changes that later with
        // a partial entry.
        entry.put("enable", true);
        entry.put("timerCmd", timerCmd);
        JSONArray timers = new JSONArray();
        timers.put(entry);
        // The list OID takes an array, so one entry goes out as a one-element array.
        return timers;
    }

    /** A countdown: {leftTime, PL:{key: onoff}}. */
    static JSONObject countDown(int time, String key, boolean onoff) throws JSONException {
        JSONObject countDown = new JSONObject();
        countDown.put("leftTime", time);
        JSONObject PL = new JSONObject();
        PL.put(key, onoff);
        countDown.put("PL", PL);
        return countDown;
    }

    /* 查询插座基本信息、开关、USB与名称 */
    public static String MibGet_SmartPlug(String TEID) {
        // Unlike most builders here, this one takes its SN from mgetSN itself, so each call
        // advances the shared sequence.
        return get(mgetSN(), "2.1.1.2.1", "2.1.1.4.1", "2.1.1.4.5", "2.1.1.4.253");
    }

    /* 查询功率、电压、电流与电量 */
    public static String MibGet_SmartPlug_PVC() {
        return get(mgetSN(), "2.1.1.4.2", "2.1.1.4.3", "2.1.1.4.4", "2.1.1.4.7");
    }

    /* 查询基本信息(softwareVer, type, timeZone) */
    public static String MibGet_basiclnfo(int SN, String TEID) {
        // Reads only the first OID that MibGet_SmartPlug reads, using the caller's SN.
        return get(SN, "2.1.1.2.1");
    }

    public static String SmartPlug_On(int SN, String TEID) {
        // The relay state is sent as a JSON boolean: true here, false in SmartPlug_Off.
        return set(SN, "2.1.1.4.1", true);
    }

    public static String SmartPlug_Off(int SN, String TEID) {
        return set(SN, "2.1.1.4.1", false);
    }

    public static String SmartPlugUSBONOFF(int SN, String TEID, boolean onoff) {
        return set(SN, "2.1.1.4.5", onoff);
    }

    public static String Chage_SmartPlug_Name(int SN, String TEID, String name) {
        return set(SN, "2.1.1.4.253", name);
    }

    /**
     * Firmware update answer under the new-firmware flag: 2 starts the update, 666 declines it.
     * The device reports the flag back as a boolean with CID 30012.
     */
    public static String SmartPlug_updata(int SN, String TEID, int updata) {
        // updata is sent as a JSON number and is not checked against the two values the callers
        // use.
        return set(SN, "2.1.1.4.6", updata);
    }

    /* 获取定时列表 */
    public static String SmartPlug_Get_Timer(int SN, String TEID) {
        return get(SN, "2.1.1.2.2");
    }

    /** Enables or disables one timer: a partial entry {timerId, enable} of the timer list. */
    public static String SmartPlug_Enable(int SN, String TEID, int timerId, boolean enable) {
        String jsonString = null;
        try {
            JSONObject entry = new JSONObject();
            entry.put("timerId", timerId);
            entry.put("enable", enable);
            JSONArray timers = new JSONArray();
            timers.put(entry);
            // Example: timerId 3 with enable false gives PL
            // {"2.1.1.2.2":[{"timerId":3,"enable":false}]}, without the timerCmd that timerEntry
            // adds.
            jsonString = set(SN, "2.1.1.2.2", timers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /* 删除定时 */
    public static String SmartPlug_Remove_Timer(int SN, String TEID, int timerId) {
        // The timer id goes into the OID itself; for example, timerId 4 gives PL
        // {"2.1.1.2.2.255.4":true}.
        return set(SN, "2.1.1.2.2.255." + timerId, true);
    }

    /** Weekly timer with one switch point; onoff true switches on (1), false off (0). */
    public static String SmartPlug_TimeTable_timeCmd_week_timeFlag1(int SN, String TEID, int wkFlag,
            int hour, int min, boolean onoff, int timerId) {
        // The boolean is mapped to the relay codes 1 (on) and 0 (off) before the shared builder
        // runs.
        return weekTimer1(SN, wkFlag, hour, min, onoff ? 1 : 0, timerId);
    }

    /** Weekly timer switching on at hour1:min1 and off at hour2:min2. */
    public static String SmartPlug_TimeTable_timeCmd_week_timeFlag2(int SN, String TEID, int wkFlag,
            int hour1, int min1, int hour2, int min2, int timerId) {
        // The order is fixed: the first point always switches on and the second off, so an
        // off-then-on timer cannot be built here.
        return weekTimer2(SN, wkFlag, hour1, min1, 1, hour2, min2, 0, timerId);
    }

    /** One-time timer with one switch point. */
    public static String SmartPlug_TimeTable_timeCmd_single_timeFlag1(int SN, String TEID, int month,
            int date, int hour, int min, boolean onoff, int timerId) {
        // Same mapping as the weekly one-point timer; month and date are written because the type
        // is "single".
        return singleTimer1(SN, month, date, hour, min, onoff ? 1 : 0, timerId);
    }

    /** One-time timer switching on, then off. */
    public static String SmartPlug_TimeTable_timeCmd_single_timeFlag2(int SN, String TEID, int month1,
            int date1, int hour1, int min1, int month2, int date2, int hour2, int min2, int timerId) {
        // Each switch point carries its own month and date, so the on and off points may fall on
        // different days.
        return singleTimer2(SN, month1, date1, hour1, min1, 1, month2, date2, hour2, min2, 0, timerId);
    }

    /** USB weekly timer with one switch point; onoff is 3 for USB on and 2 for USB off. */
    public static String USBSmartPlugTimeTabletimeCmdweektimeFlag1(int SN, String TEID, int wkFlag,
            int hour, int min, int onoff, int timerId) {
        // onoff is passed through unchanged, so the caller must supply 3 or 2.
        return weekTimer1(SN, wkFlag, hour, min, onoff, timerId);
    }

    public static String USBSmartPlugTimeTabletimeCmdweektimeFlag2(int SN, String TEID, int wkFlag,
            int hour1, int min1, int hour2, int min2, int timerId) {
        // Same fixed order as the relay version, using the USB codes 3 then 2 in place of 1 then
        // 0.
        return weekTimer2(SN, wkFlag, hour1, min1, 3, hour2, min2, 2, timerId);
    }

    public static String USBSmartPlugTimeTabletimeCmdsingletimeFlag1(int SN, String TEID, int month,
            int date, int hour, int min, int onoff, int timerId) {
        return singleTimer1(SN, month, date, hour, min, onoff, timerId);
    }

    public static String USBSmartPlugTimeTabletimeCmdsingletimeFlag2(int SN, String TEID, int month1,
            int date1, int hour1, int min1, int month2, int date2, int hour2, int min2, int timerId) {
        return singleTimer2(SN, month1, date1, hour1, min1, 3, month2, date2, hour2, min2, 2, timerId);
    }

    private static String weekTimer1(int SN, int wkFlag, int hour, int min, int onoff, int timerId) {
        String jsonString = null;
        try {
            // single is false here, so the zero month and date are not written.
            jsonString = set(SN, "2.1.1.2.2", timerEntry(timerId, "week", wkFlag,
                    timer(0, 0, hour, min, onoff, false), null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    private static String weekTimer2(int SN, int wkFlag, int hour1, int min1, int onoff1, int hour2,
            int min2, int onoff2, int timerId) {
        String jsonString = null;
        try {
            jsonString = set(SN, "2.1.1.2.2", timerEntry(timerId, "week", wkFlag,
                    timer(0, 0, hour1, min1, onoff1, false), timer(0, 0, hour2, min2, onoff2, false)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    private static String singleTimer1(int SN, int month, int date, int hour, int min, int onoff,
            int timerId) {
        String jsonString = null;
        try {
            // The 0 wkFlag is never written, because timerEntry writes wkFlag only for "week".
            jsonString = set(SN, "2.1.1.2.2", timerEntry(timerId, "single", 0,
                    timer(month, date, hour, min, onoff, true), null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    private static String singleTimer2(int SN, int month1, int date1, int hour1, int min1, int onoff1,
            int month2, int date2, int hour2, int min2, int onoff2, int timerId) {
        String jsonString = null;
        try {
            jsonString = set(SN, "2.1.1.2.2", timerEntry(timerId, "single", 0,
                    timer(month1, date1, hour1, min1, onoff1, true),
                    timer(month2, date2, hour2, min2, onoff2, true)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /* 获取倒计时 */
    public static String SmartPlug_Get_Countdown(int SN, String TEID) {
        return get(SN, "2.1.1.2.3");
    }

    /** Countdown of time seconds, after which the relay switches on. */
    public static String SmartPlug_CountDown_ON(int SN, String TEID, int time) {
        // This four-argument call resolves to the private String countDown below, not to the
        // JSONObject builder of the same name.
        return countDown(SN, time, "onoff", true);
    }

    /** Countdown of time seconds, after which the relay switches off. */
    public static String SmartPlug_CountDown_OFF(int SN, String TEID, int time) {
        return countDown(SN, time, "onoff", false);
    }

    /** Countdown of time seconds for the USB port; 0 clears it. */
    public static String USBCountDown_ONOFF(int SN, String TEID, int time, boolean onoff) {
        // Differs from the relay countdowns only in the PL key, which is "usbonoff" instead of
        // "onoff".
        return countDown(SN, time, "usbonoff", onoff);
    }

    /* 取消倒计时 */
    public static String Remove_CountDown(int SN, String TEID) {
        String jsonString = null;
        try {
            JSONObject countDown = new JSONObject();
            // Only leftTime 0 is sent, with no PL or switch key: PL {"2.1.1.2.3":{"leftTime":0}}.
            countDown.put("leftTime", 0);
            jsonString = set(SN, "2.1.1.2.3", countDown);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    private static String countDown(int SN, int time, String key, boolean onoff) {
        String jsonString = null;
        try {
            // Example: time 60, key "onoff" and true give PL
            // {"2.1.1.2.3":{"leftTime":60,"PL":{"onoff":true}}}.
            jsonString = set(SN, "2.1.1.2.3", countDown(time, key, onoff));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
