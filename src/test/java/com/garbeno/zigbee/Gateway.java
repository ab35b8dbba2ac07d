package com.garbeno.zigbee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calterel.R;
import com.evtera.Run;
import com.garbeno.MainActivity;
import com.garbeno.http.Constants;
import com.garbeno.modle.MessageModle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.xlink.wifi.sdk.StubDevice;
import io.xlink.wifi.sdk.StubDevices;
import standin.CloudServer;

/**
 * The run for group E: an account whose cloud device list holds the stand-in Zigbee gateway (type
 * 769, index 1 door sensor, 2 temperature/humidity sensor, 3 RGB light, 4 Zigbee plug), logged in
 * from the login screen and opened from the devices tab.
 */
final class Gateway {
    /**
     * MAC ties together the cloud's device row, the stub device and every report; ACCOUNT and
     * PASSWORD are registered in start() and used again by login().
     */
    static final String ACCOUNT = "13800000000", PASSWORD = "secret1", MAC = "ACCF23000001";
    static final int DEVICE_ID = 501;
    /**
     * The four sub-devices' Zigbee MACs; message() and the tests' database queries use them to tie
     * a cloud message to one sub-device.
     */
    static final String DOOR = "00124B0001", CLIMATE = "00124B0002", LAMP = "00124B0003", PLUG = "00124B0004";
    /** When the door sensor last alarmed, in seconds. */
    static final long ALARM_TIME = 1700000000L;
    /**
     * gateway is replaced by each start(), and main and home by each login(); close() clears the
     * controllers, so these fields hold only the current test's run.
     */
    static StubDevice gateway;
    static ActivityController<MainActivity> main;
    static ActivityController<Zigbee_Activity> home;
    /** Whether the gateway's screen is in front (resumed) rather than stopped under another. */
    static boolean homeShown;

    private Gateway() {
    }

    /**
     * The sensor list under one OID. The door sensor (type 17, index 1) has a new alarm, battery
     * 90 % and arming from 8:00 to 18:30 on the days the low five bits of wf mark, which the alarm
     * screen shows as Mon to Fri, plus one alarm at ALARM_TIME. The climate sensor (type 21, index
     * 2) reads 23.46 degrees and 45 %, with its check limits and checking on.
     */
    static JSONObject sensors() throws Exception {
        return new JSONObject()
                .put("2.1.1.3.4", new JSONArray()
                        .put(new JSONObject().put("deviceType", 17).put("name", "Door").put("onlineStatus", true)
                                .put("index", 1).put("zigbeeMac", DOOR)
                                .put("sensor", new JSONObject().put("batteryAlm", false).put("newActAlm", true)
                                        .put("batteryPercent", 90)
                                        .put("setActAlmEn", new JSONObject().put("enable", true).put("sh", 8).put("sm", 0)
                                                .put("eh", 18).put("em", 30).put("wf", 0x80 | 0x1F))
                                        .put("actAlm", new JSONArray().put(new JSONObject().put("onoff", 1).put("time", ALARM_TIME)))))
                        .put(new JSONObject().put("deviceType", 21).put("name", "Climate").put("onlineStatus", true)
                                .put("index", 2).put("zigbeeMac", CLIMATE)
                                .put("THP", new JSONObject().put("temperature", "23.46").put("humidity", "45").put("batteryAlm", false)
                                        .put("batteryPercent", 80).put("t_ckup", 30).put("t_cklow", 10).put("h_ckup", 80)
                                        .put("h_cklow", 20).put("ckvalid", 1).put("onoff", 0))));
    }

    static JSONObject values() throws Exception {
        JSONObject values = sensors()
                .put("2.1.1.2.1", new JSONObject().put("softwareVer", "1.0").put("type", 769).put("timeZone", "+8"))
                .put("2.1.1.3.253", "Gateway")
                .put("2.1.1.3.240", 0)
                .put("2.1.1.3.248", new JSONObject().put("gwlightonoff", true).put("gwlightlevel", 50)
                        .put("beepsoundlevel", 3).put("gwlanguage", "US").put("betimer", 30).put("lgtimer", 60)
                        .put("lgenable", 1).put("lgenable_door", 0))
                .put("2.1.1.3.1", new JSONArray()
                        .put(new JSONObject().put("deviceType", 1).put("name", "Lamp").put("onlineStatus", true).put("index", 3)
                                .put("zigbeeMac", LAMP).put("level", 100).put("onoff", 1)
                                .put("colorRed", 255 * 256).put("colorGreen", 0).put("colorBlue", 0))
                        .put(new JSONObject().put("deviceType", 0x43).put("name", "Plug").put("onlineStatus", true).put("index", 4)
                                .put("zigbeeMac", PLUG).put("relayonoff", true).put("usbonoff", false)));
        return values;
    }

    /** The stand-ins with the account, its cloud device list and the gateway; then login() and open it. */
    static Zigbee_Activity open() throws Exception {
        start();
        return login();
    }

    static void start() throws Exception {
        Run.standIns();
        CloudServer.addUser(ACCOUNT, PASSWORD, "Tester");
        // The device row as the cloud lists it for the account; its access key 8888 matches the
        // one set on the stub device below.
        JSONObject device = new JSONObject().put("device", new JSONObject().put("macAddress", MAC)
                .put("productID", Constants.Zigbee_PRODUCTID).put("deviceID", DEVICE_ID).put("version", 2)
                .put("accesskey", 8888)).put("protocol", 1).put("devicetype", 769).put("devicename", "Gateway");
        // Devices is stored as JSON text rather than an array, inside a row that is itself JSON
        // text.
        CloudServer.addRow("UserDevices", new JSONObject().put("User", ACCOUNT)
                .put("Devices", new JSONArray().put(device).toString()).toString());
        // values() builds new objects on each call, so changes one test makes to the held values
        // don't reach the next start().
        gateway = StubDevices.add(MAC, Constants.Zigbee_PRODUCTID, DEVICE_ID, values()).setAccessKey(8888);
    }

    /**
     * Logs in and opens the gateway from the devices tab once the app has stored the cloud's
     * messages; the devices tab is left stopped behind it.
     */
    static Zigbee_Activity login() throws Exception {
        main = Run.login(ACCOUNT, PASSWORD);
        Run.online(main.get(), MAC, "Gateway");
        // Waits until the local database holds as many messages as the cloud has for the account.
        // This way, messages a test added between start() and login() are stored before any screen
        // reads them; with no cloud messages, the wait ends once the table is empty.
        Run.until(() -> DataSupport.findAll(MessageModle.class).size() == CloudServer.messageCount(ACCOUNT));
        Run.tap(main.get(), "Gateway");
        // The tap only records the intent; the gateway's screen is built from it by hand below.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The devices tab pauses before the new screen is created and resumed, and stops after it;
        // this is the order Android uses when one activity starts another.
        main.pause();
        home = Robolectric.buildActivity(Zigbee_Activity.class, intent).setup();
        // homeShown records that home is resumed, so next() and close() stop it only once.
        homeShown = true;
        Zigbee_Activity zigbee = home.get();
        main.stop();
        // Four counts the door, climate, lamp and plug from values(); the list is pulled again on
        // each round until the screen shows all four.
        Run.again(Gateway::pull, () -> Run.screen(zigbee).contains("Connected devices: 4 devices"));
        return zigbee;
    }

    /** The gateway reports these values, again each second as a real gateway does, until the condition holds. */
    static void reportUntil(JSONObject pl, Run.Condition condition) throws Exception {
        // The first report goes out at once; Run.again repeats it while the condition is false.
        StubDevices.report(MAC, pl);
        Run.again(() -> StubDevices.report(MAC, pl), condition);
    }

    /** A finger pulls the gateway's list down to refresh it; it asks the gateway for its list again. */
    static void pull() {
        Run.pull(home.get().findViewById(R.id.zigbee_list));
    }

    /** A message of a sub-device in the cloud, as the gateway's alarms and readings reach it. */
    static void message(String zigbeeMac, String title, String key, String... args) throws Exception {
        // The localisation key and arguments carry the kind of event and its time or readings;
        // zigbeeMac ties the message to one sub-device's log and statistics.
        JSONObject notification = new JSONObject().put("title", title).put("body_loc_key", key)
                .put("body_loc_args", new JSONArray(java.util.Arrays.asList(args)));
        CloudServer.addMessage(ACCOUNT, DEVICE_ID, new JSONObject().put("notification", notification)
                .put("zigbeeMac", zigbeeMac).toString(), true);
    }

    /** The screen the activity started last, created and shown; the gateway's screen stops under it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent, or one for another class, fails the test and names what was started
        // (null when nothing was).
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        // setup() creates, starts and resumes the new screen before home is stopped, the same
        // order as in login().
        T shown = Robolectric.buildActivity(type, intent).setup().get();
        // Only a screen started from the gateway's screen stops it. One started from a deeper
        // screen finds home already stopped, and homeShown prevents a second stop.
        if (from == home.get() && homeShown) {
            home.pause().stop();
            homeShown = false;
        }
        return shown;
    }

    /** Ends the run's screens, so that their polls stop with it. */
    static void close() {
        if (home != null) {
            // The controller is paused and stopped before destroy only while it is still resumed,
            // keeping the lifecycle calls in order.
            if (homeShown) home.pause().stop();
            home.destroy();
        }
        if (main != null) main.destroy();
        // With the fields cleared, a later close() does nothing and no test sees the previous
        // test's screens.
        home = null;
        main = null;
    }

    /** Back on the gateway's screen. */
    static void back() {
        // restart() brings the stopped screen back to started and resume() brings it to the front;
        // call this only after next() has stopped it.
        home.restart().resume();
        homeShown = true;
    }

    /** A finger down and up on the view. */
    static void touch(View view) {
        touch(view, 1, 1);
    }

    static void touch(View view, float x, float y) {
        // Both events share one down time at the same point, 50 ms apart, so the view takes them
        // as one tap; idling the main looper then runs whatever the click posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on the list row showing the text. */
    static void longPress(Activity activity, String text) {
        // Climbs from the text up to the row whose parent is the AdapterView, so the long click
        // goes to the list's item handler; the text must lie inside a list row.
        View v = Run.find(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        v.performLongClick();
    }

    /** What the dialog shown last shows. */
    static View dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** What the popup shown last shows. */
    static View popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The first view of the type under root, depth first. */
    static <T extends View> T first(View root, Class<T> type) {
        // Pre-order: root is checked before its children and the first match in child order wins;
        // returns null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = first(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user drags the bar to the value and lets go. */
    static void drag(android.widget.SeekBar bar, int value) {
        // The screen must already have set the listener. It gets start, the new progress and stop
        // in the order a real drag produces, so code acting in onStopTrackingTouch sees the new
        // value.
        android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(value);
        l.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value the gateway holds for the OID, as JSON text. */
    static String held(String oid) {
        // Numbers and booleans come back as text, e.g. 2 as "2" and true as "true", and objects
        // and arrays as JSON text; returns null when nothing is held under the OID.
        Object value = gateway.get(oid);
        return value == null ? null : value.toString();
    }
}
