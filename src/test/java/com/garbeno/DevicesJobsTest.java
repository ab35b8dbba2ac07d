/*
 * Drives the devices tab of MainActivity under Robolectric, with device state held in StubDevice
 * objects and the account, subscriptions and UserDevices rows held by CloudServer. Each test first
 * builds the account with user(...) and stored(...) and creates the StubDevices that should
 * answer. It then logs in and waits for list text before acting, because the list fills
 * asynchronously. Actions go through the Screens helpers (tapRow, longPressRow, tapInDialog,
 * pull), and results are checked on three sides: the screen text, the StubDevice values and the
 * CloudServer records. reset() in setUp and Screens.close() in tearDown bracket every test.
 */
package com.garbeno;

import static com.garbeno.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;
import com.garbeno.http.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import io.xlink.wifi.sdk.StubDevice;
import io.xlink.wifi.sdk.StubDevices;
import standin.CloudServer;

/** The devices tab (AddressFragment) against the stand-in Wi-Fi plug and the cloud stand-in. */
@RunWith(AppRunner.class)
public class DevicesJobsTest {
    /**
     * GONE is stored for the user in several tests but never given a StubDevice, so it is the
     * device that stays off line. GW is the MAC that gateway() registers and that the tests store.
     */
    static final String GONE = "ACCF23000002", GW = "ACCF23000009";

    /** A stand-in gateway, new (no key yet). */
    private static StubDevice gateway() throws Exception {
        // The 601 here is the same number the tests store for GW and later expect to find on
        // screen. The values give the name the list shows and a 2.1.1.2.1 object with softwareVer
        // and type. No access key is set, so callers either set one with setAccessKey or wait for
        // the pairing flow to set it.
        return StubDevices.add(GW, Constants.Zigbee_PRODUCTID, 601, new JSONObject()
                .put("2.1.1.3.253", "Home gateway")
                .put("2.1.1.2.1", new JSONObject().put("softwareVer", "2").put("type", 769)));
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    /**
     * Looked up on every call rather than kept, so a list rebuilt after the screen is left and
     * re-entered is still found.
     */
    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.Lstv_Device);
    }

    /** The user's devices with their on-line state; a pull refreshes what they report. */
    @Test
    public void deviceListShowsStateAndRefreshes() throws Exception {
        // Only PLUG gets a StubDevice below. Hall plug has nothing to connect to and must show
        // "Device offline", while Desk plug shows the state that plug() starts it with.
        user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"),
                stored(GONE, Constants.Socket_PRODUCTID, 502, 1041, "Hall plug"));
        StubDevice plug = plug();
        MainActivity main = login();
        waitFor(main, "Power on, USB off");
        waitFor(main, "Hall plug");
        // Run.screen serves as both the failure message and the text searched, so a failure prints
        // what was on screen.
        assertTrue(Run.screen(main), Run.screen(main).contains("Device offline"));

        // Changing the StubDevice alone does not redraw the screen; only the pull below makes the
        // list read the plug again, which is why the new text is awaited after it. Power
        // (2.1.1.4.1) goes false and USB (2.1.1.4.5) true, giving "Power off, USB on".
        plug.put("2.1.1.4.1", false).put("2.1.1.4.5", true);
        pull(list(main));
        waitFor(main, "Power off, USB on");
    }

    /** A tap on an on-line plug opens SocketControl, on a gateway Zigbee_Activity; an off-line device shows its popup. */
    @Test
    public void tapOpensTheDeviceScreenOrTheOfflinePopup() throws Exception {
        user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"),
                stored(GONE, Constants.Socket_PRODUCTID, 502, 1041, "Hall plug"),
                stored(GW, Constants.Zigbee_PRODUCTID, 601, 769, "Home gateway"));
        plug();
        // 8888 is the key the app gives a key-less plug itself (see replyCodesTheListBranchesOn).
        // Setting it here lets the gateway come on line without that step.
        gateway().setAccessKey(8888);
        MainActivity main = login();
        waitFor(main, "Power on, USB off");
        // Both rows must be on line before any tap, or the taps below would meet off-line rows.
        waitFor(main, main.getString(R.string.Gateway_Online));

        tapRow(list(main), "Home gateway");
        // next(main) takes the intent the last tap started. Each tap is checked before the next
        // one, so every intent is matched to its own tap.
        assertEquals(com.garbeno.zigbee.Zigbee_Activity.class.getName(), next(main).getComponent().getClassName());

        tapRow(list(main), "Hall plug");
        // The off-line row starts no screen; its popup carries the Deviceoffline text instead.
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        assertNotNull(find(pop.getContentView(), main.getString(R.string.Deviceoffline)));

        tapRow(list(main), "Desk plug");
        Intent next = next(main);
        assertEquals(SocketControl.class.getName(), next.getComponent().getClassName());
        // The device screen learns which plug to drive from the device-mac extra, here the plug's
        // MAC.
        assertEquals(PLUG, next.getStringExtra("device-mac"));
    }

    /** Rename from the long-press menu: the plug, the list and the cloud keep the new name. */
    @Test
    public void renameReachesPlugListAndCloud() throws Exception {
        user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"));
        StubDevice plug = plug();
        MainActivity main = login();
        waitFor(main, "Power on, USB off");

        longPressRow(list(main), "Desk plug");
        tapInDialog(main.getString(R.string.Modify_name));
        PopupWindow pop = popup();
        ((EditText) findEdit(pop.getContentView())).setText("Kitchen plug");
        find(pop.getContentView(), main.getString(android.R.string.ok)).performClick();

        waitFor(main, "Kitchen plug");
        // 2.1.1.4.253 is the name OID, the same one Json.Chage_SmartPlug_Name writes in
        // PlugJobsTest.
        assertEquals("Kitchen plug", plug.get("2.1.1.4.253"));
        // The cloud side is polled with until, because its records need not be written by the time
        // the list shows the new name.
        until(() -> CloudServer.deviceRecord(Constants.Socket_PRODUCTID, PLUG_ID).contains("Kitchen plug")
                && CloudServer.rows("UserDevices").contains("Kitchen plug"));
    }

    /** Unbind from the long-press menu: the plug leaves the list, the user's subscriptions and UserDevices. */
    @Test
    public void unbindRemovesFromListAndCloud() throws Exception {
        CloudServer.User u = user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"),
                stored(GONE, Constants.Socket_PRODUCTID, 502, 1041, "Hall plug"));
        // Subscribing the plug by hand gives the unbind a subscription to remove; the check below
        // fails if it stays.
        u.subscribed.put(PLUG_ID, Constants.Socket_PRODUCTID);
        plug();
        MainActivity main = login();
        waitFor(main, "Power on, USB off");

        longPressRow(list(main), "Desk plug");
        // Two dialogs in turn: the long-press menu item, then its confirmation.
        tapInDialog(main.getString(R.string.Release_connection));
        tapInDialog(main.getString(R.string.ok));

        // GONE must still be in UserDevices, so only the chosen device's row may go.
        until(() -> !u.subscribed.containsKey(PLUG_ID) && !CloudServer.rows("UserDevices").contains(PLUG)
                && CloudServer.rows("UserDevices").contains(GONE));
        assertFalse(Run.screen(main).contains("Desk plug"));
        assertTrue(Run.screen(main).contains("Hall plug"));
    }

    /**
     * "+" → Nextactivity → (no Wi-Fi) Nowifictivity → (Wi-Fi on) Smartlinkactivity → Scanningdevice: the new
     * device gets its key, is subscribed, stored in the cloud and shown in the list. The "+" menu offers the
     * gateway and the metering plug; the Wi-Fi path through Scanningdevice is the gateway's.
     */
    @Test
    public void addDeviceThroughSmartlinkAndScan() throws Exception {
        // An account with no devices, so the gateway can reach the list only through the pairing
        // screens.
        CloudServer.addUser(USER, PW, "Plug user");
        String gw = GW;
        // The gateway starts without a key; the flow is expected to give it 8888, which the until
        // below checks.
        StubDevice stub = gateway();
        MainActivity main = login();
        touch(main.findViewById(R.id.img_btn_add));
        find(popup().getContentView(), main.getString(R.string.Intelligent_gateway)).performClick();
        Nextactivity intro = open(main, Nextactivity.class);
        intro.findViewById(R.id.btn_next).performClick();
        // With no Wi-Fi network active, btn_next leads to Nowifictivity, as this open asserts.
        Nowifictivity nowifi = open(intro, Nowifictivity.class);

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The ShadowConnectivityManager now reports a connected Wi-Fi network. leaveAndReturn
        // sends Nowifictivity away and back so it can see the change before btn_nextnowifi is
        // pressed.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        leaveAndReturn(nowifi);
        nowifi.findViewById(R.id.btn_nextnowifi).performClick();
        Smartlinkactivity link = open(nowifi, Smartlinkactivity.class);
        link.findViewById(R.id.btn_peizhi).performClick();
        Scanningdevice scan = open(link, Scanningdevice.class);
        // Scanningdevice receives the MAC to pair through the device-mac extra.
        assertEquals(gw, scan.getIntent().getStringExtra("device-mac"));

        // The expected text holds backslash-escaped quotes around devicetype, so it matches the
        // device record as it appears nested inside the UserDevices row text.
        until(() -> stub.getAccessKey() == 8888 && CloudServer.rows("UserDevices").contains(gw)
                && CloudServer.rows("UserDevices").contains("\\\"devicetype\\\":769"));
        // Going back to MainActivity lets the list load again and pick up the new gateway, whose
        // 601 must then be shown.
        leaveAndReturn(main);
        waitFor(main, main.getString(R.string.Gateway_Online));
        assertTrue(Run.screen(main).contains("601"));
    }

    /**
     * The cloud has newer firmware: the list marks the plug, More → Check firmware reads the versions from the
     * cloud, "Update now" sends the update command to the plug and Updeviceversion shows the progress until the
     * plug reports the update done; checking again finds the latest version.
     */
    @Test
    public void firmwareCheckAndUpdate() throws Exception {
        user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"));
        // The cloud is given the versions 3 and 4 and a release note. The list marker, the check
        // screen and the second check all read from this record.
        CloudServer.setFirmware(Constants.Socket_PRODUCTID, PLUG_ID, 3, 4, "Faster relay");
        plug();
        MainActivity main = login();
        waitFor(main, "Power on, USB off");
        // getChildAt takes the adapter position from row() as a child index, which holds only
        // while the list's first visible row is row 0.
        until(() -> shown(list(main).getChildAt(row(list(main), "Desk plug")).findViewById(R.id.img_new)));

        tapRow(list(main), "Desk plug");
        SocketControl control = open(main, SocketControl.class);
        touch(control.findViewById(R.id.img_btn_more));
        MoreGrayActivity more = open(control, MoreGrayActivity.class);
        more.findViewById(R.id.Check_firmware_update).performClick();
        TestFirmwareVersionActivity check = open(more, TestFirmwareVersionActivity.class);
        waitFor(check, check.getString(R.string.Newversionfound));
        waitFor(check, "Faster relay");

        // sign_define is the button that starts the update and opens Updeviceversion.
        check.findViewById(R.id.sign_define).performClick();
        Updeviceversion progress = open(check, Updeviceversion.class);
        // Updeviceversion closes itself when the plug reports the update done. The toast it leaves
        // is checked only after that.
        until(progress::isFinishing);
        assertEquals(progress.getString(R.string.gpio_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // MoreGrayActivity is still open under the finished screens, so the same menu starts the
        // second check.
        more.findViewById(R.id.Check_firmware_update).performClick();
        check = open(more, TestFirmwareVersionActivity.class);
        waitFor(check, check.getString(R.string.Firmwareisthelatestversion));
    }

    /**
     * The SDK's reply codes the list branches on: 102 (the plug was reset and has no key) sets the default key
     * 8888 and connects again; the plug then shows on line with its type and name. A plug that goes away (-2,
     * then 110 on the next connect) shows off line after a refresh, and on line again when it is back.
     */
    @Test
    public void replyCodesTheListBranchesOn() throws Exception {
        user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"));
        // Access key 0 makes the plug look reset. The list must answer by giving it the default
        // key 8888 and connecting again, which the next until waits for.
        StubDevice plug = plug().setAccessKey(0);
        MainActivity main = login();
        until(() -> plug.getAccessKey() == 8888);
        waitFor(main, "Power on, USB off");
        assertTrue(Run.screen(main).contains("Desk plug"));

        // Removing the StubDevice makes the next connect fail. After the pull the row must show
        // off line.
        StubDevices.remove(PLUG);
        pull(list(main));
        waitFor(main, main.getString(R.string.Deviceoffline));
        // plug() registers the same MAC again, so the next pull must bring the row back on line.
        plug();
        pull(list(main));
        waitFor(main, "Power on, USB off");
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * Depth-first search in child order. It returns the view itself if it is an EditText, else the
     * first EditText among its descendants, and null when the tree has none.
     */
    private static View findEdit(View v) {
        if (v instanceof EditText) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
