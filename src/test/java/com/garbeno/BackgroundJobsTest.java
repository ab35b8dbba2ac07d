/*
 * Checks the work the app does off screen: notifications for new firmware, share invites, alarms
 * and low battery, the log of arriving at and leaving home and office Wi-Fi, and push token
 * registration. Set-up empties devices, stored alarms and stored Wi-Fi log rows, then seeds the
 * CloudServer user and a gateway that already lists one door sensor. Tests feed reports and events
 * through StubDevices and set the current network with network. They read results from the shadow
 * NotificationManager, the stored models and the activities the notification intents open.
 * PlayServices makes Play services appear present, but only in pushRegistration.
 */
package com.garbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.HeimanServer;
import com.evtera.RegistrationIntentService;
import com.evtera.Run;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.modle.MoblieWifibase;
import com.garbeno.modle.Moblie_travel_diaary_base;
import com.garbeno.wifi.Choisce_Wifi;
import com.garbeno.wifi.Choisce_athome_Wifi;
import com.garbeno.wifi.Choisce_atoffice_Wifi;
import com.garbeno.wifi.Moblie_travel_diaary;
import com.garbeno.zigbee.Zigbee_Controldiary;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import io.xlink.wifi.sdk.StubDevices;
import push.PushTokenSource;
import standin.CloudServer;

/** What runs in the background: firmware and alarm notifications, pushes, the Wi-Fi arrival log, push registration. */
@RunWith(AppRunner.class)
public class BackgroundJobsTest {
    /**
     * The account, the gateway MAC and a plug MAC used across the tests.
     */
    static final String USER = "home@example.com", GW = "ACCF23000021", PLUG = "ACCF23000022";

    @After
    public void tearDown() {
        // Each test logs in through Run, so Run.close ends it.
        Run.close();
    }

    @Before
    public void setUp() throws Exception {
        Run.standIns();
        DeviceManage.getInstance().clearAllDevice();
        DataSupport.deleteAll(MessageModle.class);
        DataSupport.deleteAll(MoblieWifibase.class);
        CloudServer.addUser(USER, "secret1", "Ann");
        // The gateway starts with a door sensor, type 17, on zigbeeMac Z1 at index 3, listed under
        // the "2.1.1.3.4" key.
        Run.device(USER, GW, Constants.Zigbee_PRODUCTID, 41, 769, "Gateway", new JSONObject()
                .put("2.1.1.3.4", new JSONArray("[{deviceType:17,name:'Door',zigbeeMac:'Z1',index:3}]")));
    }

    /** A plug (then the gateway) reporting new firmware shows a notification that opens TestFirmwareVersionActivity for it. */
    @Test
    public void firmwareUpdateNotification() throws Exception {
        Run.device(USER, PLUG, Constants.Socket_PRODUCTID, 42, 1041, "Desk plug", null);
        Run.login(USER, "secret1");
        // A firmware report for the plug: the "2.1.1.4.6" flag, its type 1041 and the new software
        // version.
        JSONObject report = new JSONObject().put("2.1.1.4.6", true).put("type", 1041).put("softwareVer", "1.1");
        // Run.until repeats the report until StubDevices accepts it.
        Run.until(() -> StubDevices.report(PLUG, report));
        // The notification id equals the reported type: 1041 for the plug and, below, 769 for the
        // gateway.
        Run.until(() -> notifications().getNotification(1041) != null);
        Notification shown = notifications().getNotification(1041);
        // The title is the device name followed directly by the Newfirmwarefound text.
        assertEquals("Desk plug" + app().getString(R.string.Newfirmwarefound), shown.extras.getString(Notification.EXTRA_TITLE));
        JSONObject gateway = new JSONObject().put("2.1.1.4.6", true).put("type", 769).put("softwareVer", "2.0");
        Run.until(() -> StubDevices.report(GW, gateway));
        Run.until(() -> notifications().getNotification(769) != null);
        // Each notification's intent carries the reporting device's MAC under "Mac", so the
        // gateway's opens the firmware screen for the gateway.
        assertEquals(GW, shadowOf(notifications().getNotification(769).contentIntent).getSavedIntent().getStringExtra("Mac"));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TestFirmwareVersionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PLUG, open.getStringExtra("Mac"));
        Robolectric.buildActivity(TestFirmwareVersionActivity.class, open).setup().close(); // its query timer ends with it
    }

    /**
     * Share invites show notifications to accept or refuse: the cloud gives the accepted device and drops both
     * invites; an alarm push shows its dialog and is stored.
     */
    @Test
    public void pushes() throws Exception {
        MainActivity main = Run.login(USER, "secret1").get();
        Run.online(main, GW, "Gateway");
        // Devices 43 and 44 are shared with the user. Each invite code is sent to the gateway as a
        // share event, and Run.until keeps trying until the send succeeds.
        for (int device : new int[] {43, 44}) {
            String code = CloudServer.share(USER, Constants.Socket_PRODUCTID, device);
            Run.until(() -> StubDevices.sendEvent(GW, "{\"invite_code\":\"" + code + "\",\"device_id\":\"" + device + "\",\"type\":\"share\"}"));
        }
        Run.until(() -> notifications().getAllNotifications().size() == 2);
        for (Notification invite : notifications().getAllNotifications()) { // accept 43, refuse 44
            // The action is chosen by how the notification text ends: text ending in "43" sends
            // action 0, and any other text sends action 1.
            invite.actions[String.valueOf(invite.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("43") ? 0 : 1].actionIntent.send();
        }
        CloudServer.User user = CloudServer.user(USER);
        Run.until(() -> user.invites.isEmpty() && notifications().getAllNotifications().isEmpty());
        assertEquals(Constants.Socket_PRODUCTID, user.subscribed.get(43));
        assertFalse(user.subscribed.containsKey(44));

        String content = alarm("2026-12-10 08:05:00");
        // The alarm is filed in the cloud as pushed, and the same JSON is sent as the "value" of a
        // gateway event.
        CloudServer.addMessage(USER, 41, content, true);
        StubDevices.sendEvent(GW, new JSONObject().put("value", content).toString());
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog shows the alarm time, two spaces, then the Doors_or_windows_open text.
        assertEquals("2026-12-10 08:05:00  " + main.getString(R.string.Doors_or_windows_open),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The pushed alarm is also stored exactly once as a MessageModle.
        Run.until(() -> DataSupport.findAll(MessageModle.class).size() == 1);
        assertEquals("ALRMING_17", DataSupport.findAll(MessageModle.class).get(0).getBody_loc_key());
    }

    /** Each sensor's low battery shows a notification that opens that sensor's log. */
    @Test
    public void lowBattery() throws Exception {
        Run.online(Run.login(USER, "secret1").get(), GW, "Gateway");
        Run.startedService(HeimanServer.class);
        // The gateway's list now holds two sensors: Door, type 17 at index 3 on Z1, and Hall, type
        // 19 at index 4 on Z2.
        StubDevices.report(GW, new JSONObject().put("2.1.1.3.4", new JSONArray("[{deviceType:17,name:'Door',zigbeeMac:'Z1',index:3},"
                + "{deviceType:19,name:'Hall',zigbeeMac:'Z2',index:4}]")));
        // Each sensor's index gets a report with batteryAlm true.
        for (int index : new int[] {3, 4}) StubDevices.report(GW, new JSONObject().put("2.1.1.3.4.20." + index, new JSONObject()
                .put("batteryAlm", true).put("actAlm", new JSONArray()).put("setActAlmEn", new JSONObject().put("enable", true))));
        // The expected ids are 100 plus the sensor index, so index 3 gives 103 and index 4 gives
        // 104.
        Run.until(() -> notifications().getNotification(103) != null && notifications().getNotification(104) != null);
        assertEquals("Z2", shadowOf(notifications().getNotification(104).contentIntent).getSavedIntent().getStringExtra("zigbeeMac"));
        Notification shown = notifications().getNotification(103);
        assertEquals("Door" + app().getString(R.string.Low_power_magnetometer), shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.raw.alarm_off, Integer.parseInt(shown.sound.getLastPathSegment())); // the raw sound, by its number
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // The intent names the sensor type under "device-type", 17 for Door, and the log built
        // from it shows Door.
        assertEquals(17, open.getIntExtra("device-type", 0));
        Zigbee_Controldiary log = Robolectric.buildActivity(Zigbee_Controldiary.class, open).setup().get();
        assertTrue(Run.screen(log), Run.screen(log).contains("Door"));
    }

    /**
     * From the personal centre's travel diary the home and office Wi-Fi names are chosen; the background
     * service logs the arrival on the home Wi-Fi and the diary lists it.
     */
    @Test
    public void wifiArrivalLog() throws Exception {
        // The phone starts on HomeNet, so the home choice list can offer it.
        network("HomeNet");
        MainActivity main = Run.login(USER, "secret1").get();
        main.findViewById(R.id.id_tab_set).performClick();
        Run.until(() -> main.findViewById(R.id.Mobliet_set) != null);
        main.findViewById(R.id.Mobliet_set).performClick();
        // Robolectric records started activities without launching them, so each screen is built
        // by hand from the intent its predecessor started.
        ActivityController<Moblie_travel_diaary> diary = Robolectric.buildActivity(Moblie_travel_diaary.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The diary's settings button is triggered by an ACTION_UP touch.
        diary.get().findViewById(R.id.travel_diaary_set).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Choisce_Wifi choose = Robolectric.buildActivity(Choisce_Wifi.class, shadowOf(diary.get()).getNextStartedActivity()).setup().get();
        choose.findViewById(R.id.at_gome_wifi).performClick();
        Choisce_athome_Wifi home = Robolectric.buildActivity(Choisce_athome_Wifi.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        ListView names = (ListView) home.findViewById(R.id.choisce_wifi_list);
        // The choice list offers the current Wi-Fi name as its first item, which is then picked.
        assertEquals("HomeNet", names.getAdapter().getItem(0));
        names.performItemClick(null, 0, 0);
        choose.findViewById(R.id.at_office_wifi).performClick();
        // The network is switched before the office list is built, so that list offers OfficeNet.
        network("OfficeNet");
        Choisce_atoffice_Wifi office = Robolectric.buildActivity(Choisce_atoffice_Wifi.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        names = (ListView) office.findViewById(R.id.choisce_wifi_list);
        assertEquals("OfficeNet", names.getAdapter().getItem(0));
        names.performItemClick(null, 0, 0);
        choose.findViewById(R.id.btn_OK).performClick();
        assertTrue(choose.isFinishing());

        // Back on HomeNet, the background service is started. The diary opened earlier is then
        // paused and resumed so its list includes the new entry.
        network("HomeNet");
        Run.startedService(HeimanServer.class);
        diary.pause().resume();
        assertEquals(List.of(app().getString(R.string.backhome)), diary(diary.get()));
    }

    /** The arrival / leave rule: each change is logged once; leaving is logged for the place last arrived at. */
    @Test
    public void wifiArrivalAndLeaveRule() throws Exception {
        // The home and office names are written straight into the preferences, as JSON with a
        // Wifi_Name array, without going through the choice screens.
        app().getSharedPreferences("at_home_wifi", 0).edit().putString("json", "{\"Wifi_Name\":[{\"name\":\"HomeNet\"}]}").commit();
        app().getSharedPreferences("at_office_wifi", 0).edit().putString("json", "{\"Wifi_Name\":[{\"name\":\"OfficeNet\"}]}").commit();
        network("HomeNet");
        Run.login(USER, "secret1");
        ServiceController<HeimanServer> server = Run.startedService(HeimanServer.class);
        // Trace: HomeNet logs arriving home. The first null logs leaving home; the second adds
        // nothing. CafeNet is neither place, so nothing. The first OfficeNet logs arriving at the
        // office; the second adds nothing. The final null logs leaving the office. That makes four
        // entries, listed newest first below.
        for (String place : new String[] {"HomeNet", null, null, "CafeNet", "OfficeNet", "OfficeNet", null}) {
            network(place);
            // Delivers a start with no intent, flags 0 and start id 2, so the service checks the
            // network again after each change.
            server.startCommand(0, 2);
        }
        ActivityController<Moblie_travel_diaary> diary = Robolectric.buildActivity(Moblie_travel_diaary.class).setup();
        assertEquals(List.of(app().getString(R.string.Leftoffice), app().getString(R.string.backtooffice),
                app().getString(R.string.Lefthome), app().getString(R.string.backhome)), diary(diary.get()));
    }

    /** Push registration sends the token to the cloud and notes that it was sent. */
    @Test
    @Config(shadows = PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void pushRegistration() throws Exception {
        Run.login(USER, "secret1");
        Run.startedService(RegistrationIntentService.class);
        // Registration ends by setting sentTokenToServer in the default preferences. The cloud
        // must then hold the same token that PushTokenSource gives.
        Run.until(() -> PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("sentTokenToServer", false));
        assertEquals(PushTokenSource.getToken(app()), CloudServer.user(USER).pushToken);
    }

    /** Play services present on the phone. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * The same door alarm shape as AlertsJobsTest uses, for any time string, returned as JSON text
     * instead of being filed.
     */
    static String alarm(String time) throws Exception {
        JSONObject notification = new JSONObject().put("title", "Door").put("body_loc_key", "ALRMING_17")
                .put("body_loc_args", new JSONArray().put(time));
        return new JSONObject().put("notification", notification).put("zigbeeMac", "Z1").toString();
    }

    /** The phone on this Wi-Fi, or on mobile data when null. */
    static void network(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // A new WifiInfo gets an SSID only for Wi-Fi. For null it keeps the shadow's default.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // Both managers are updated, so code reading either one sees the same place: a connected
        // Wi-Fi when an SSID is given, otherwise connected mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ssid != null ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The diary's entries, newest first, without their times. */
    static List<String> diary(Moblie_travel_diaary diary) {
        ListAdapter rows = ((ListView) diary.findViewById(R.id.travel_diaary_list)).getAdapter();
        List<String> texts = new ArrayList<String>();
        // Strips a leading run of digits and colons plus the spaces after it. For example,
        // "12:30:05  text" becomes "text".
        for (int i = 0; i < rows.getCount(); i++) texts.add(((Moblie_travel_diaary_base) rows.getItem(i)).getText().replaceAll("^[0-9:]+ +", ""));
        return texts;
    }

    static org.robolectric.shadows.ShadowNotificationManager notifications() {
        // The shadow lets tests look up posted notifications by id and list all of them.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
