package com.garbeno.zigbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import io.xlink.wifi.sdk.StubDevices;

/** Group E jobs on the gateway's own screens: E1 home, E2 adding a sensor, E7 rename/remove, E8 settings. */
@RunWith(AppRunner.class)
public class GatewayJobsTest {

    private static int color(Zigbee_Activity z, int id) {
        return ((TextView) z.findViewById(id)).getCurrentTextColor();
    }

    /** E1: the sub-device list with its alarm badge; light, arm at home, arm away and disarm follow the gateway. */
    @Test
    public void gatewayHome() throws Exception {
        Zigbee_Activity z = Gateway.open();
        String screen = Run.screen(z);
        assertTrue(screen, screen.contains("Door or window open (new alarm)"));
        assertTrue(screen, screen.contains("Temperature: 23.5"));
        assertTrue(screen, screen.contains("Light turned on"));
        int armed = z.getResources().getColor(R.color.tatten_bg), plain = z.getResources().getColor(R.color.bottom_text);

        Run.tap(z, "Arm at home");
        assertEquals("2", Gateway.held("2.1.1.3.240"));
        Run.until(() -> color(z, R.id.id_tab_zigbeeHome_text) == armed);
        Run.tap(z, "Away");
        Run.until(() -> color(z, R.id.id_tab_zigbeeOut_text) == armed && color(z, R.id.id_tab_zigbeeHome_text) == plain);
        assertEquals("1", Gateway.held("2.1.1.3.240"));
        Run.tap(z, "Away");
        Run.until(() -> color(z, R.id.id_tab_zigbeeOut_text) == plain);
        assertEquals("0", Gateway.held("2.1.1.3.240"));

        Run.until(() -> color(z, R.id.id_tab_zigbeeLight_text) == plain);
        Run.tap(z, "Lights");
        Run.until(() -> color(z, R.id.id_tab_zigbeeLight_text) != plain);
        JSONObject settings = (JSONObject) Gateway.gateway.get("2.1.1.3.248");
        assertTrue(settings.getBoolean("gwlightonoff"));
        assertEquals(50, settings.getInt("gwlightlevel"));

        // Armed at the gateway itself: its report moves the screen.
        StubDevices.report(Gateway.MAC, new JSONObject().put("2.1.1.3.240", 2));
        Run.until(() -> color(z, R.id.id_tab_zigbeeHome_text) == armed);
    }
}
