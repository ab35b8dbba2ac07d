/*
 * Exercises the scenes tab and gateway linkages under Robolectric: listing, running, disabling and
 * deleting scenes, building scenes and linkages through New_intelligent_scene and its sub-screens,
 * and linkages fired by HeimanServer on sensor reports. setUp seeds one gateway, GW, through
 * Run.device with two alarm sensors, a plug, a lamp and one timed scene. StubDevices then holds
 * the gateway values that the app writes and the tests read. Linkages are kept in shared
 * preferences under GW followed by the linkage id; linkage writes one with id 7. The static
 * helpers open screens for a result, pass the result back and confirm dialogs.
 */
package com.garbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterel.R;
import com.brirevel.network.Alarms;
import com.brirevel.network.DeviceList;
import com.evtera.AppRunner;
import com.evtera.HeimanServer;
import com.evtera.Run;
import com.garbeno.adalink.Conditional_choice;
import com.garbeno.adalink.Execution_condition;
import com.garbeno.adalink.GatewaySceneActivity;
import com.garbeno.adalink.New_intelligent_scene;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ExcutionManage;
import com.garbeno.modle.ZigbeeModle;
import com.garbeno.smarplug.time.WheelView;
import com.garbeno.util.SharedPreferencesLink;


import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import io.xlink.wifi.sdk.StubDevice;
import io.xlink.wifi.sdk.StubDevices;
import standin.CloudServer;
import standin.MeteringPlug;

/** The scenes tab, creating scenes and linkages, and linkages that run by themselves. */
@RunWith(AppRunner.class)
public class ScenesJobsTest {
    /**
     * MACs in upper case without colons; PLUG is the same address as the metering plug
     * AC:CF:23:00:00:02 in linkageRunsOnSensorReport.
     */
    static final String USER = "scenes@example.com", GW = "ACCF23000001", PLUG = "ACCF23000002";

    @After
    public void tearDown() {
        Run.close();
    }

    @Before
    public void setUp() throws Exception {
        Run.standIns();
        // The device manager and FrdFragment's static map are emptied, so no device or scene from
        // an earlier test shows in the list.
        DeviceManage.getInstance().clearAllDevice();
        FrdFragment.frdMap.clear();
        CloudServer.addUser(USER, "secret1", "Ann");
        // Seeded values: Door (type 17, index 3) and Hall (type 19, index 4) under one key, ZPlug
        // (index 5) and Lamp (index 6) under another, and the scene Evening with sceneID 1 at
        // 19:30.
        Run.device(USER, GW, Constants.Zigbee_PRODUCTID, 11, 769, "Gateway", new JSONObject()
                .put("2.1.1.3.253", "Gateway")
                .put("2.1.1.3.4", new JSONArray("[{deviceType:17,name:'Door',zigbeeMac:'Z1',index:3},"
                        + "{deviceType:19,name:'Hall',zigbeeMac:'Z2',index:4}]"))
                .put("2.1.1.3.1", new JSONArray("[{deviceType:67,name:'ZPlug',zigbeeMac:'Z3',index:5},"
                        + "{deviceType:1,name:'Lamp',zigbeeMac:'Z4',index:6}]"))
                .put("2.1.1.3.3.250", new JSONArray("[{sceneID:1,name:'Evening',timeEnable:1,countTime:0,"
                        + "time:{type:2,wkflag:159,month:1,day:1,hour:19,min:30},load:['5.65281']}]")));
    }

    /** The gateway's scene and the phone's linkage are listed; run, disable, delete both. */
    @Test
    public void scenesTab() throws Exception {
        // Key GW + 7 carries the linkage id 7 that is also passed to setLinkage; together with the
        // gateway's Evening scene, the list shows two rows.
        SharedPreferencesLink.keepShared(RuntimeEnvironment.getApplication(), GW + 7, ZigbeeGW.setLinkage("Door alarm",
                true, 7, 0, 0, 1, GW, 17, "Door", 3, new JSONArray(), new JSONArray().put(GW + "_769_1_65281")));
        ActivityController<MainActivity> home = Run.login(USER, "secret1");
        MainActivity main = home.get();
        Run.online(main, GW, "Gateway");
        main.findViewById(R.id.id_tab_mall).performClick();
        Run.until(() -> main.findViewById(R.id.main_list) != null);
        final ListView list = (ListView) main.findViewById(R.id.main_list);
        Run.until(() -> list.getAdapter().getCount() == 2);
        assertTrue(text(row(list, 0)).contains("Evening"));
        assertTrue(text(row(list, 1)).contains("Door alarm"));

        StubDevice gateway = StubDevices.get(GW);
        row(list, 0).findViewById(R.id.primary_button).performClick();
        // Evening's run button makes the app write 2 under that scene's key on the gateway.
        Run.until(() -> "2".equals(String.valueOf(gateway.get("2.1.1.3.3.250.1"))));

        // Disabling rewrites the stored JSON, and isenable is read straight back from the
        // preferences.
        row(list, 1).findViewById(R.id.isenables).performClick();
        assertFalse(new JSONObject(SharedPreferencesLink.queryValue(main, GW + 7, "")).getBoolean("isenable"));

        // Deleting the gateway scene empties the gateway's scene array. Deleting the linkage next
        // removes its preference, which queryValue then returns as the given default.
        row(list, 0).performLongClick();
        ok();
        Run.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, gateway.getValues().getJSONArray("2.1.1.3.3.250").length());

        row(list, 0).performLongClick();
        ok();
        Run.until(() -> list.getAdapter().getCount() == 0);
        assertEquals("", SharedPreferencesLink.queryValue(main, GW + 7, ""));

        // A refresh (the pulled list's spinner calls onRefresh once its animation, which is not drawn
        // here, ends), and the app left before its three seconds are up: nothing fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FrdFragment) ((FrdFragment) f).onRefresh();
        }
        // The activity is destroyed first; then the main looper is advanced by the three seconds
        // and other threads get 500 ms of real time. No log under the CrashHandler tag may appear.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        assertEquals(0, ShadowLog.getLogsForTag("CrashHandler").size());
    }

    /** A timed scene made through the screens is sent with SetScene, then edited; a linkage is kept, then edited under its id. */
    @Test
    public void createAndEditSceneAndLinkage() throws Exception {
        ActivityController<MainActivity> home = Run.login(USER, "secret1");
        MainActivity main = home.get();
        Run.online(main, GW, "Gateway");
        main.findViewById(R.id.id_tab_mall).performClick();
        Run.until(() -> main.findViewById(R.id.main_list) != null);
        final ListView list = (ListView) main.findViewById(R.id.main_list);
        // Only Evening is listed, because no linkage is stored in this test yet.
        Run.until(() -> list.getAdapter().getCount() == 1);

        ActivityController<New_intelligent_scene> made = newScene(main);
        New_intelligent_scene scene = made.get();
        // Click_Start becomes the condition, a 7:45 Monday timer is set, and ZPlug power-on at
        // home becomes the task; each sub-screen returns its result to the scene screen.
        result(scene, R.id.Condition_add, (Conditional_choice c) -> c.findViewById(R.id.Click_Start).performClick());
        result(scene, R.id.set_scenetimer, (SetTimerActivity t) -> {
            ((WheelView) t.findViewById(R.id.set_timer_hour)).setCurrentItem(7);
            ((WheelView) t.findViewById(R.id.set_timer_min)).setCurrentItem(45);
            t.findViewById(R.id.set_timer_repeat).performClick();
            Run.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), t.getString(R.string.Monday));
            Run.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), t.getString(R.string.ok));
            t.findViewById(R.id.set_timer_ok).performClick();
        });
        result(scene, R.id.Task_add, (Execution_condition e) -> {
            e.findViewById(R.id.at_home_text).performClick();
            child((ExpandableListView) e.findViewById(R.id.list_execution), "ZPlug", e.getString(R.string.poweron));
            e.findViewById(R.id.sok).performClick();
        });
        keep(made, "Morning");
        StubDevice gateway = StubDevices.get(GW);
        Run.until(() -> list.getAdapter().getCount() == 2);
        // The new scene is the second entry in the gateway's scene array, numbered 2 after
        // Evening's 1.
        JSONObject sent = gateway.getValues().getJSONArray("2.1.1.3.3.250").getJSONObject(1);
        assertEquals(2, sent.getInt("sceneID"));
        assertEquals("Morning", sent.getString("name"));
        assertEquals(1, sent.getInt("timeEnable"));
        JSONObject time = sent.getJSONObject("time");
        // Hour, minute and wkflag are joined into one string so that a single assertion compares
        // all three.
        assertEquals("7:45:129", time.getInt("hour") + ":" + time.getInt("min") + ":" + time.getInt("wkflag"));
        // Load entries are sorted before comparing, so the order in which the scene screen emits
        // them does not matter.
        assertEquals(new JSONArray().put("1.65282").put("5.65281").toString(), sorted(sent.getJSONArray("load")));
        // The scene's own preference, under GW + 2 after its id, holds an empty array.
        assertEquals("[]", SharedPreferencesLink.queryValue(main, GW + 2, ""));

        // Row 1 opens the scene screen for editing; it is saved only once its task list has an
        // adapter.
        row(list, 1).performClick();
        ActivityController<New_intelligent_scene> edit = Robolectric.buildActivity(New_intelligent_scene.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Run.until(() -> ((ListView) edit.get().findViewById(R.id.Task_list)).getAdapter() != null);
        keep(edit, "Late");
        Run.until(() -> "Late".equals(gateway.getValues().getJSONArray("2.1.1.3.3.250").getJSONObject(1).getString("name")));
        // Still two scenes, so the edit rewrote entry 1 rather than adding a new one.
        assertEquals(2, gateway.getValues().getJSONArray("2.1.1.3.3.250").length());

        ActivityController<New_intelligent_scene> link = newScene(main);
        // Door's open state is the condition, and away-from-home is the task.
        result(link.get(), R.id.Condition_add, (Conditional_choice c) ->
                child((ExpandableListView) c.findViewById(R.id.list_choice), "Door", c.getString(R.string.Doors_or_windows_open)));
        result(link.get(), R.id.Task_add, (Execution_condition e) -> {
            e.findViewById(R.id.out_home_text).performClick();
            e.findViewById(R.id.sok).performClick();
        });
        keep(link, "Door alarm");
        // Stored under GW + 7: the Door sensor's type 17 and index 3 in linkinput, and the gateway
        // output in linkoutput.
        JSONObject kept = new JSONObject(SharedPreferencesLink.queryValue(main, GW + 7, "{}"));
        assertEquals("{\"linttype\":0,\"condition\":0,\"value\":1,\"devicetype\":17,\"index\":3,\"devicemac\":\"" + GW
                + "\",\"devicename\":\"Door\"}", kept.getJSONObject("linkinput").toString());
        assertEquals("[\"" + GW + "_769_1_65281\"]", kept.getJSONObject("linkoutput").getJSONArray("GWdevice").toString());

        // Pausing and resuming the main screen reloads the list, which then shows the new linkage
        // as a third row.
        home.pause().resume();
        Run.until(() -> list.getAdapter().getCount() == 3);
        row(list, 2).performClick();
        ActivityController<New_intelligent_scene> relink = Robolectric.buildActivity(New_intelligent_scene.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Run.until(() -> ((ListView) relink.get().findViewById(R.id.Task_list)).getAdapter() != null);
        keep(relink, "Door open");
        // Renamed in place under the same key, with its output unchanged.
        kept = new JSONObject(SharedPreferencesLink.queryValue(main, GW + 7, "{}"));
        assertEquals("Door open", kept.getString("linkname"));
        assertEquals("[\"" + GW + "_769_1_65281\"]", kept.getJSONObject("linkoutput").getJSONArray("GWdevice").toString());
    }

    /** The door sensor opens and the linkage arms the gateway at home, lights the lamp and switches the metering plug on. */
    @Test
    public void linkageRunsOnSensorReport() throws Exception {
        // The metering plug answers as PLUG and is registered with its IP through
        // Alarms.addDevice; the linkage's outputs name PLUG.
        MeteringPlug plug = MeteringPlug.add("AC:CF:23:00:00:02");
        Run.device(USER, PLUG, Constants.Socket_PRODUCTID, 12, 2048, "Lamp", null);
        Alarms.addDevice(RuntimeEnvironment.getApplication(),
                new DeviceList("AC:CF:23:00:00:02", plug.ip, "0", (short) 0, 0, 0, 0, "1", "0"));
        linkage(true);
        Run.online(Run.login(USER, "secret1").get(), GW, "Gateway");
        Run.startedService(HeimanServer.class);
        // The gateway's sensor list is reported to the app before Door (index 3) opens.
        StubDevices.report(GW, new JSONObject().put("2.1.1.3.4", StubDevices.get(GW).get("2.1.1.3.4")));
        alarm(3, true, 1000);
        // Three outcomes are awaited: 2 under the gateway's arm key, the lamp at index 6 set to
        // true, and the metering plug switched on.
        Run.until(() -> "2".equals(String.valueOf(StubDevices.get(GW).get("2.1.1.3.240"))));
        assertEquals(true, StubDevices.get(GW).get("2.1.1.3.1.8.6"));
        Run.until(plug::isOn);
    }

    /** A linkage kept while the service already runs, with no metering plug linked at its start, still runs. */
    @Test
    public void linkageKeptAfterTheServiceStarted() throws Exception {
        // Here the service starts before the linkage is kept, and no metering plug is added.
        Run.online(Run.login(USER, "secret1").get(), GW, "Gateway");
        Run.startedService(HeimanServer.class);
        linkage(true);
        StubDevices.report(GW, new JSONObject().put("2.1.1.3.4", StubDevices.get(GW).get("2.1.1.3.4")));
        alarm(3, true, 1000);
        Run.until(() -> "2".equals(String.valueOf(StubDevices.get(GW).get("2.1.1.3.240"))));
    }

    /** A linkage on the lower temperature limit, made through the screens, fires on a whole-degree reading. */
    @Test
    public void linkageOnTemperatureLimit() throws Exception {
        // A climate sensor at index 7, with a lower temperature limit t_cklow of 18, is added to
        // the gateway's sensor list before login.
        StubDevice gateway = StubDevices.get(GW);
        ((JSONArray) gateway.get("2.1.1.3.4")).put(new JSONObject("{deviceType:21,name:'Climate',zigbeeMac:'Z5',index:7,"
                + "THP:{temperature:'23.5',humidity:'45',t_ckup:30,t_cklow:18,h_ckup:80,h_cklow:20,ckvalid:1,onoff:0}}"));
        MainActivity main = Run.login(USER, "secret1").get();
        Run.online(main, GW, "Gateway");
        main.findViewById(R.id.id_tab_mall).performClick();
        Run.until(() -> main.findViewById(R.id.main_list) != null);
        ActivityController<New_intelligent_scene> link = newScene(main);
        result(link.get(), R.id.Condition_add, (Conditional_choice c) ->
                child((ExpandableListView) c.findViewById(R.id.list_choice), "Climate", c.getString(R.string.tempdown)));
        result(link.get(), R.id.Task_add, (Execution_condition e) -> {
            e.findViewById(R.id.at_home_text).performClick();
            e.findViewById(R.id.sok).performClick();
        });
        keep(link, "Cold");
        Run.startedService(HeimanServer.class);
        StubDevices.report(GW, new JSONObject().put("2.1.1.3.4", gateway.get("2.1.1.3.4")));
        // A reading of 18.0, equal to the limit of 18, fires the Cold linkage.
        StubDevices.report(GW, new JSONObject().put("2.1.1.3.4.22.7", new JSONObject().put("temperature", "18.0").put("humidity", "45")));
        Run.until(() -> "2".equals(String.valueOf(gateway.get("2.1.1.3.240"))));
    }

    /** The condition picker's Timer option: the time picked there becomes the scene's timer. */
    @Test
    public void aTimerPickedAsTheCondition() throws Exception {
        MainActivity main = Run.login(USER, "secret1").get();
        Run.online(main, GW, "Gateway");
        main.findViewById(R.id.id_tab_mall).performClick();
        Run.until(() -> main.findViewById(R.id.main_list) != null);
        New_intelligent_scene scene = newScene(main).get();
        // Nested results: the condition picker opens SetTimerActivity from Timer_Start, and each
        // result is passed back in turn.
        result(scene, R.id.Condition_add, (Conditional_choice c) -> result(c, R.id.Timer_Start, (SetTimerActivity t) -> {
            ((WheelView) t.findViewById(R.id.set_timer_hour)).setCurrentItem(6);
            ((WheelView) t.findViewById(R.id.set_timer_min)).setCurrentItem(20);
            t.findViewById(R.id.set_timer_ok).performClick();
        }));
        // The picked 6 and 20 appear zero-padded as 06:20 after the on-time label.
        assertEquals(scene.getString(R.string.on_time) + ":  06:20", ((TextView) scene.findViewById(R.id.Timer_scene)).getText().toString());
    }

    /** The linkage's condition: only its own sensor, its value and an enabled linkage run the actions. */
    @Test
    public void linkageCondition() throws Exception {
        // Three alarms must arm nothing: one while the linkage is disabled, one from Hall (index
        // 4), and one with the door closing. Only an enabled linkage on index 3 reporting open
        // arms the gateway.
        linkage(false);
        Run.online(Run.login(USER, "secret1").get(), GW, "Gateway");
        Run.startedService(HeimanServer.class);
        StubDevice gateway = StubDevices.get(GW);
        StubDevices.report(GW, new JSONObject().put("2.1.1.3.4", gateway.get("2.1.1.3.4")));
        // Each report carries a new time value, from 1000 to 1003.
        alarm(3, true, 1000);
        assertNull(gateway.get("2.1.1.3.240"));
        linkage(true);
        alarm(4, true, 1001);
        assertNull(gateway.get("2.1.1.3.240"));
        alarm(3, false, 1002);
        assertNull(gateway.get("2.1.1.3.240"));
        alarm(3, true, 1003);
        assertEquals(2, gateway.get("2.1.1.3.240"));
    }

    /** A linkage as the scene screens keep it: the door (index 3) opening arms the gateway at home, lights the lamp (index 6), switches the metering plug on. */
    static void linkage(boolean enabled) {
        // Id 7, with Door (type 17, index 3) as the input; the outputs are PLUG's entry and two
        // gateway entries, and enabled is stored with them.
        SharedPreferencesLink.keepShared(RuntimeEnvironment.getApplication(), GW + 7, ZigbeeGW.setLinkage("Door alarm",
                enabled, 7, 0, 0, 1, GW, 17, "Door", 3, new JSONArray().put(PLUG + "_2048_2048_65281"),
                new JSONArray().put(GW + "_769_1_65282").put(GW + "_1_6_65025")));
    }

    /** The gateway reports an alarm sensor's state (open / someone passing = true). */
    static void alarm(int index, boolean on, long time) throws Exception {
        // The report goes under the sensor's index. actAlm holds one entry with onoff and the
        // given time, and report must return true.
        assertTrue(StubDevices.report(GW, new JSONObject().put("2.1.1.3.4.20." + index, new JSONObject()
                .put("batteryAlm", false).put("setActAlmEn", new JSONObject().put("enable", true))
                .put("actAlm", new JSONArray().put(new JSONObject().put("SC", "set").put("onoff", on).put("time", time))))));
        Run.until(() -> true);
    }

    /** The metering plug on the LAN (TCP 9957, as stored by discovery): the frames it receives. */
    /** "+" on the scenes tab, then the gateway: the new-scene screen. */
    static ActivityController<New_intelligent_scene> newScene(MainActivity main) throws Exception {
        // Only an ACTION_UP event is dispatched to the add button.
        main.findViewById(R.id.img_btn_add).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        GatewaySceneActivity chooser = Robolectric.buildActivity(GatewaySceneActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView gateways = (ListView) chooser.findViewById(R.id.listView);
        // The first gateway row is clicked, passing a freshly made view for it.
        gateways.performItemClick(row(gateways, 0), 0, 0);
        return open(chooser);
    }

    /** The new-scene screen the chooser started, with the gateway's device list read. */
    static ActivityController<New_intelligent_scene> open(Activity from) throws Exception {
        ActivityController<New_intelligent_scene> scene = Robolectric.buildActivity(New_intelligent_scene.class,
                shadowOf(from).getNextStartedActivity()).setup();
        // The screen is returned only once ExcutionManage holds the gateway's devices.
        Run.until(() -> !ExcutionManage.getInstance().getDevices().isEmpty());
        return scene;
    }

    /**
     * Lets the lambdas passed to result throw checked exceptions.
     */
    interface User<T extends Activity> {
        void on(T screen) throws Exception;
    }

    /** Clicks `button` on `from`, lets the user act on the screen it opens for a result, and hands the result back. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> void result(Activity from, int button, User<T> user) throws Exception {
        // The activity class is read from the recorded intent and built with that intent. The user
        // lambda must leave the screen finishing, and its result code and intent are then
        // delivered to from.
        from.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        T screen = (T) Robolectric.buildActivity((Class<T>) Class.forName(started.intent.getComponent().getClassName()),
                started.intent).setup().get();
        user.on(screen);
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Clicks the child with this text under the group with this name. */
    static void child(ExpandableListView list, String group, String child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Groups are ZigbeeModle items matched by name, and children are compared as strings.
            if (!group.equals(((ZigbeeModle) adapter.getGroup(g)).getName())) continue;
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (!child.equals(adapter.getChild(g, c))) continue;
                // The group is expanded first, so the child has a flat list position to click.
                list.expandGroup(g);
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                return;
            }
        }
        // Fails when no group with that name has a child with that text.
        throw new AssertionError("no " + group + " / " + child);
    }

    /** Save, name it, confirm; the screen closes. */
    static void keep(ActivityController<New_intelligent_scene> scene, String name) {
        // Save opens a rename dialog; the name goes into its field and sign_define confirms. The
        // scene screen must then be finishing, and its controller is torn down.
        scene.get().findViewById(R.id.btn_keep).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText(name);
        dialog.findViewById(R.id.sign_define).performClick();
        assertTrue(scene.get().isFinishing());
        scene.pause().stop().destroy();
    }

    /**
     * Copies the strings, sorts them and builds a new array, so the resulting string does not
     * depend on the original order.
     */
    static String sorted(JSONArray array) throws Exception {
        java.util.List<String> items = new java.util.ArrayList<String>();
        for (int i = 0; i < array.length(); i++) items.add(array.getString(i));
        java.util.Collections.sort(items);
        return new JSONArray(items).toString();
    }

    static View row(ListView list, int position) {
        // Gets a new view from the adapter on each call, with no view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row) {
        // Reads a scene row's name label, sencenname.
        return ((TextView) row.findViewById(R.id.sencenname)).getText().toString();
    }

    /** The OK button of the confirmation dialog shown last. */
    static void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks the view in the latest dialog that shows the app's ok string.
        Run.click(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.ok));
    }
}
