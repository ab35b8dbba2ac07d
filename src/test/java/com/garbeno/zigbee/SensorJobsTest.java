package com.garbeno.zigbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;
import com.garbeno.view.colorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Group E jobs on the sub-devices' screens: E3 RGB light, E4 temperature/humidity, E5 plug, E6 event log, E9 light timers. */
@RunWith(AppRunner.class)
@Config(qualifiers = "h1200dp")
public class SensorJobsTest {

    /** E3: the RGB light's switch, level and colour go to the gateway, and its answer moves the level and colour back. */
    @Test
    public void rgbLight() throws Exception {
        Zigbee_Activity z = Gateway.open();
        Run.tap(z, "Lamp");
        Zigbee_RGB rgb = Gateway.next(z, Zigbee_RGB.class);
        rgb.findViewById(R.id.onoff).performClick();
        assertEquals("false", Gateway.held("2.1.1.3.1.8.3"));
        SeekBar level = (SeekBar) rgb.findViewById(R.id.rgb_level);
        assertEquals(100, level.getProgress());
        Gateway.drag(level, 200);
        assertEquals("200", Gateway.held("2.1.1.3.1.9.3"));

        // A tap on the ring at 120 degrees picks green.
        ColorPicker picker = (ColorPicker) rgb.findViewById(R.id.colorPicker);
        assertEquals(Color.RED, picker.getColor());
        float r = 0.9f * Math.min(picker.getWidth(), picker.getHeight()) / 2;
        float x = picker.getWidth() / 2f + r * (float) Math.cos(Math.toRadians(120));
        float y = picker.getHeight() / 2f + r * (float) Math.sin(Math.toRadians(120));
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("0", Gateway.held("2.1.1.3.1.11.3"));
        assertEquals("65280", Gateway.held("2.1.1.3.1.12.3"));
        assertEquals("0", Gateway.held("2.1.1.3.1.13.3"));

        // The gateway reports another level and colour by itself.
        io.xlink.wifi.sdk.StubDevices.report(Gateway.MAC, new org.json.JSONObject().put("2.1.1.3.1.9.3", 40)
                .put("2.1.1.3.1.11.3", 0).put("2.1.1.3.1.12.3", 0).put("2.1.1.3.1.13.3", 255 * 256));
        Run.until(() -> level.getProgress() == 40 && picker.getColor() == Color.BLUE);
    }

    /** E5: the Zigbee plug's relay and USB port, each shown as the gateway answers. */
    @Test
    public void zigbeePlug() throws Exception {
        Zigbee_Activity z = Gateway.open();
        Run.tap(z, "Plug");
        Zigbee_ZPlug plug = Gateway.next(z, Zigbee_ZPlug.class);
        View relay = plug.getSupportFragmentManager().getFragments().get(0).getView();
        View usb = plug.getSupportFragmentManager().getFragments().get(1).getView();
        TextView relayText = (TextView) relay.findViewById(R.id.text_socket);
        TextView usbText = (TextView) usb.findViewById(R.id.text_socket);
        assertEquals(plug.getString(R.string.Smart_socket_has_been_opened), relayText.getText().toString());
        assertEquals(plug.getString(R.string.Smart_usb_has_been_closed), usbText.getText().toString());

        Gateway.touch(relay.findViewById(R.id.img_btn_conteol_on));
        assertEquals("0", Gateway.held("2.1.1.3.1.30.4.1"));
        Run.until(() -> relayText.getText().toString().equals(plug.getString(R.string.Smart_socket_has_been_closed)));
        Gateway.touch(usb.findViewById(R.id.img_btn_conteol_off));
        assertEquals("1", Gateway.held("2.1.1.3.1.30.4.2"));
        Run.until(() -> usbText.getText().toString().equals(plug.getString(R.string.Smart_usb_has_been_opened)));
        assertEquals(plug.getString(R.string.Smart_socket_has_been_closed), relayText.getText().toString());
        assertTrue(relay.findViewById(R.id.img_btn_conteol_off).getVisibility() == View.VISIBLE);
    }
}
