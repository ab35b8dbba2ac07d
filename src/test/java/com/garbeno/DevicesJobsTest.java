package com.garbeno;

import static com.garbeno.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;
import com.garbeno.http.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import io.xlink.wifi.sdk.StubDevice;
import io.xlink.wifi.sdk.StubDevices;
import standin.CloudServer;

/** Jobs B1-B6: the devices tab (AddressFragment) against the stand-in Wi-Fi plug and the cloud stand-in. */
@RunWith(AppRunner.class)
public class DevicesJobsTest {
    static final String GONE = "ACCF23000002";

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.Lstv_Device);
    }

    /** B1: the user's devices with their on-line state; a pull refreshes what they report. */
    @Test
    public void b1_deviceListShowsStateAndRefreshes() throws Exception {
        user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"),
                stored(GONE, Constants.Socket_PRODUCTID, 502, 1041, "Hall plug"));
        StubDevice plug = plug();
        MainActivity main = login();
        waitFor(main, "Power on, USB off");
        waitFor(main, "Hall plug");
        assertTrue(Run.screen(main), Run.screen(main).contains("Device offline"));

        plug.put("2.1.1.4.1", false).put("2.1.1.4.5", true);
        pull(list(main));
        waitFor(main, "Power off, USB on");
    }

    /** B2: a tap on an on-line plug opens SocketControl for it; an off-line device shows its popup. */
    @Test
    public void b2_tapOpensTheDeviceScreenOrTheOfflinePopup() throws Exception {
        user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"),
                stored(GONE, Constants.Socket_PRODUCTID, 502, 1041, "Hall plug"));
        plug();
        MainActivity main = login();
        waitFor(main, "Power on, USB off");

        tapRow(list(main), "Hall plug");
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        assertNotNull(find(pop.getContentView(), main.getString(R.string.Deviceoffline)));

        tapRow(list(main), "Desk plug");
        Intent next = next(main);
        assertEquals(SocketControl.class.getName(), next.getComponent().getClassName());
        assertEquals(PLUG, next.getStringExtra("device-mac"));
    }

    /** B3: rename from the long-press menu: the plug, the list and the cloud keep the new name. */
    @Test
    public void b3_renameReachesPlugListAndCloud() throws Exception {
        user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"));
        StubDevice plug = plug();
        MainActivity main = login();
        waitFor(main, "Power on, USB off");

        longPressRow(list(main), "Desk plug");
        tapInDialog(main.getString(R.string.Modify_name));
        PopupWindow pop = popup();
        EditText box = null;
        for (android.view.View v = pop.getContentView(); box == null; ) {
            box = (EditText) findEdit(v);
        }
        box.setText("Kitchen plug");
        find(pop.getContentView(), main.getString(android.R.string.ok)).performClick();

        waitFor(main, "Kitchen plug");
        assertEquals("Kitchen plug", plug.get("2.1.1.4.253"));
        Run.until(() -> CloudServer.deviceRecord(Constants.Socket_PRODUCTID, PLUG_ID).contains("Kitchen plug")
                && CloudServer.rows("UserDevices").contains("Kitchen plug"));
    }

    /** B4: unbind from the long-press menu: the plug leaves the list, the user's subscriptions and UserDevices. */
    @Test
    public void b4_unbindRemovesFromListAndCloud() throws Exception {
        CloudServer.User u = user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"),
                stored(GONE, Constants.Socket_PRODUCTID, 502, 1041, "Hall plug"));
        u.subscribed.put(PLUG_ID, 0);
        plug();
        MainActivity main = login();
        waitFor(main, "Power on, USB off");

        longPressRow(list(main), "Desk plug");
        tapInDialog(main.getString(R.string.Release_connection));
        tapInDialog(main.getString(R.string.ok));

        Run.until(() -> !u.subscribed.containsKey(PLUG_ID) && !CloudServer.rows("UserDevices").contains(PLUG)
                && CloudServer.rows("UserDevices").contains(GONE));
        assertFalse(Run.screen(main).contains("Desk plug"));
        assertTrue(Run.screen(main).contains("Hall plug"));
    }

    private static android.view.View findEdit(android.view.View v) {
        if (v instanceof EditText) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
