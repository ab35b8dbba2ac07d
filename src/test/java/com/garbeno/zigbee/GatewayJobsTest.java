package com.garbeno.zigbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garbeno.ChoiceAddDeviceActivity;
import com.garbeno.modle.MessageModle;
import com.garbeno.smarplug.time.WheelView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.junit.runner.RunWith;

import java.time.Duration;

import io.xlink.wifi.sdk.StubDevices;

/** The jobs on the gateway's own screens: home, adding a sensor, rename/remove, settings. */
@RunWith(AppRunner.class)
public class GatewayJobsTest {
    @After
    public void close() {
        Gateway.close();
    }


    /**
     * A tab's text colour tells its state in these tests: R.color.tatten_bg when active,
     * R.color.bottom_text otherwise.
     */
    private static int color(Zigbee_Activity z, int id) {
        return ((TextView) z.findViewById(id)).getCurrentTextColor();
    }

    /** The sub-device list with its alarm badge; light, arm at home, arm away and disarm follow the gateway. */
    @Test
    public void gatewayHome() throws Exception {
        Zigbee_Activity z = Gateway.open();
        String screen = Run.screen(z);
        // newActAlm true on the door sensor gives the new-alarm line, 23.46 degrees is shown
        // rounded to 23.5, and the lamp's onoff 1 gives the light line.
        assertTrue(screen, screen.contains("Door or window open (new alarm)"));
        assertTrue(screen, screen.contains("Temperature: 23.5"));
        assertTrue(screen, screen.contains("Light turned on"));
        int armed = z.getResources().getColor(R.color.tatten_bg), plain = z.getResources().getColor(R.color.bottom_text);

        Run.tap(z, "Arm at home");
        // Each tap writes to the gateway before any wait: 2 for at home, then 1 for away, and 0
        // when away is tapped a second time, which disarms.
        assertEquals("2", Gateway.held("2.1.1.3.240"));
        Run.until(() -> color(z, R.id.id_tab_zigbeeHome_text) == armed);
        Run.tap(z, "Away");
        // Arming away also clears the at-home tab, so the wait covers both colours.
        Run.until(() -> color(z, R.id.id_tab_zigbeeOut_text) == armed && color(z, R.id.id_tab_zigbeeHome_text) == plain);
        assertEquals("1", Gateway.held("2.1.1.3.240"));
        Run.tap(z, "Away");
        Run.until(() -> color(z, R.id.id_tab_zigbeeOut_text) == plain);
        assertEquals("0", Gateway.held("2.1.1.3.240"));

        // The gateway light starts on (gwlightonoff true), so the test first waits for the tab to
        // show it lit before the tap turns it off.
        Run.until(() -> color(z, R.id.id_tab_zigbeeLight_text) != plain);
        Run.tap(z, "Lights");
        Run.until(() -> color(z, R.id.id_tab_zigbeeLight_text) == plain);
        // This object is read once but checked again after the second tap, so the final check
        // passes only if the held settings change in place; gwlightlevel must stay 50 when only
        // the switch changes.
        JSONObject settings = (JSONObject) Gateway.gateway.get("2.1.1.3.248");
        assertFalse(settings.getBoolean("gwlightonoff"));
        assertEquals(50, settings.getInt("gwlightlevel"));
        Run.tap(z, "Lights");
        Run.until(() -> color(z, R.id.id_tab_zigbeeLight_text) != plain);
        assertTrue(settings.getBoolean("gwlightonoff"));

        // Armed at the gateway itself: its report moves the screen.
        StubDevices.report(Gateway.MAC, new JSONObject().put("2.1.1.3.240", 2));
        Run.until(() -> color(z, R.id.id_tab_zigbeeHome_text) == armed);

        // An alarm reaching the cloud while this screen is open is stored (for the alerts tab too)
        // and shows in the sensor's log.
        Gateway.message(Gateway.DOOR, "Door", "ALRMING_17", "2024-03-07 07:45:00");
        // The wait is on the database rather than the screen: the row is stored while the
        // gateway's screen is open, without the alerts tab ever being opened.
        Run.until(() -> DataSupport.where("Zigbeemac == ?", Gateway.DOOR).find(MessageModle.class).size() == 1);
        assertEquals(1, DataSupport.where("Zigbeemac == ? and ids == ?", Gateway.DOOR, "true").find(MessageModle.class).size());
        Run.tap(z, "Door");
        // The log opens from home, so next() stops home; the alarm time from the message's
        // argument must appear in the log.
        Zigbee_Controldiary log = Gateway.next(z, Zigbee_Controldiary.class);
        Run.until(() -> Run.screen(log).contains("07:45"));
    }

    /** "+" → the Zigbee device types → door sensor: permit join with its countdown, the joined sensor shows; cancel. */
    @Test
    public void addSensor() throws Exception {
        Zigbee_Activity z = Gateway.open();
        Gateway.touch(z.findViewById(R.id.zigbee_ok));
        ChoiceAddDeviceActivity choice = Gateway.next(z, ChoiceAddDeviceActivity.class);
        Run.tap(choice, z.getString(R.string.door_sensor));
        Zigbee_Add add = Gateway.next(choice, Zigbee_Add.class);
        // Opening the add screen writes 1 to 2.1.1.3.254 as it is created, before any wait.
        assertEquals("1", Gateway.held("2.1.1.3.254"));
        // After five seconds of main-looper time, the countdown (its number comes first) must read
        // 53 to 55, leaving a tick's slack either way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String countdown = ((TextView) add.findViewById(R.id.texttime_TimeCount)).getText().toString();
        int left = Integer.parseInt(countdown.split(" ")[0]);
        assertTrue(countdown, left >= 53 && left <= 55);

        // A new door sensor joins: the gateway lists it and reports the join.
        JSONArray sensors = (JSONArray) Gateway.gateway.get("2.1.1.3.4");
        sensors.put(new JSONObject().put("deviceType", 17).put("name", "Back door").put("onlineStatus", true)
                .put("index", 5).put("zigbeeMac", "00124B0005")
                .put("sensor", new JSONObject().put("batteryAlm", false).put("newActAlm", false)
                        .put("setActAlmEn", new JSONObject().put("enable", false).put("sh", 0).put("sm", 0)
                                .put("eh", 0).put("em", 0).put("wf", 0x80))
                        .put("actAlm", new JSONArray())));
        // A report of 254 set to 2 ends the join: the add screen finishes itself, and the next
        // assertion shows it wrote 0 back.
        StubDevices.report(Gateway.MAC, new JSONObject().put("2.1.1.3.4", sensors).put("2.1.1.3.254", 2));
        Run.until(add::isFinishing);
        assertEquals("0", Gateway.held("2.1.1.3.254"));
        // next() stopped home when the choice screen opened, so home must be brought back before
        // its list is pulled.
        Gateway.back();
        Run.again(Gateway::pull, () -> Run.screen(z).contains("Back door"));

        // Opened again and cancelled: joining is closed.
        Gateway.touch(z.findViewById(R.id.zigbee_ok));
        choice = Gateway.next(z, ChoiceAddDeviceActivity.class);
        Run.tap(choice, z.getString(R.string.door_sensor));
        add = Gateway.next(choice, Zigbee_Add.class);
        assertEquals("1", Gateway.held("2.1.1.3.254"));
        // Cancel finishes the screen and writes 0 within the click itself, so the assertions right
        // after need no wait.
        add.findViewById(R.id.btn_cancel_add_zigbee).performClick();
        assertTrue(add.isFinishing());
        assertEquals("0", Gateway.held("2.1.1.3.254"));
    }

    /** A long press renames a sensor, then removes it and the RGB light; the gateway's lists follow. */
    @Test
    public void renameAndRemove() throws Exception {
        Zigbee_Activity z = Gateway.open();
        // The long press opens a dialog of actions; Modify_name then opens a popup holding the
        // name field.
        Gateway.longPress(z, "Door");
        Run.tap(Gateway.dialog(), z.getString(R.string.Modify_name));
        View popup = Gateway.popup();
        Gateway.first(popup, EditText.class).setText("Front door");
        Run.tap(popup, "OK");
        // The new name must reach both the list, after pulls, and the gateway's held sensor list,
        // read as JSON text.
        Run.again(Gateway::pull, () -> Run.screen(z).contains("Front door"));
        assertTrue(Gateway.held("2.1.1.3.4").contains("\"name\":\"Front door\""));

        Gateway.longPress(z, "Front door");
        // Release_connection asks for confirmation in a second dialog, so dialog() is read again
        // to find its OK button.
        Run.tap(Gateway.dialog(), z.getString(R.string.Release_connection));
        Run.tap(Gateway.dialog(), z.getString(R.string.ok));
        // The removal is written as true at once; the sensor then leaves the screen and the held
        // list.
        assertEquals("true", Gateway.held("2.1.1.3.4.255.1"));
        Run.until(() -> !Run.screen(z).contains("Front door"));
        assertFalse(Gateway.held("2.1.1.3.4").contains("Front door"));
        // The RGB light goes the same way, from the lights' list.
        Gateway.longPress(z, "Lamp");
        Run.tap(Gateway.dialog(), z.getString(R.string.Release_connection));
        Run.tap(Gateway.dialog(), z.getString(R.string.ok));
        Run.until(() -> !Run.screen(z).contains("Lamp"));
        // Read again from the gateway when the screen comes back: they stay gone, the others stay.
        Gateway.home.pause().resume();
        Thread.sleep(1500);
        // Climate must stay, so waiting for it ensures the list has been filled again before the
        // removed names are checked absent.
        Run.until(() -> Run.screen(z).contains("Climate"));
        assertFalse(Run.screen(z).contains("Front door") || Run.screen(z).contains("Lamp"));
    }

    private static JSONObject settings() {
        // Returns the gateway's live settings object, so every call sees the latest writes.
        return (JSONObject) Gateway.gateway.get("2.1.1.3.248");
    }

    /** Gateway settings: light level, night light, time zone, per-sensor arming and its schedule, language and sound. */
    @Test
    public void gatewaySettings() throws Exception {
        Zigbee_Activity z = Gateway.open();
        z.findViewById(R.id.Gateway_control).performClick();
        Zigbee_Control control = Gateway.next(z, Zigbee_Control.class);
        SeekBar level = (SeekBar) control.findViewById(R.id.prss_zigbeegw);
        // The bar starts at the held gwlightlevel of 50; after the drag to 80, gwlanguage still
        // reads US, showing the write kept the other settings.
        Run.until(() -> level.getProgress() == 50);
        Gateway.drag(level, 80);
        assertEquals(80, settings().getInt("gwlightlevel"));
        assertEquals("US", settings().getString("gwlanguage"));

        // Night light: 120 s, then also on opening doors, then a custom 1 min 30 s.
        control.findViewById(R.id.Induction_setting).performClick();
        Zigbee_Night_light_Set night = Gateway.next(control, Zigbee_Night_light_Set.class);
        // With lgtimer 60 at start, img_1 marks the first option; time_2 chooses 120 s and
        // wdoor_enable turns on the door trigger.
        Run.until(() -> night.findViewById(R.id.img_1).getVisibility() == View.VISIBLE);
        night.findViewById(R.id.time_2).performClick();
        Run.until(() -> night.findViewById(R.id.img_2).getVisibility() == View.VISIBLE);
        night.findViewById(R.id.wdoor_enable).performClick();
        assertEquals(120, settings().getInt("lgtimer"));
        assertEquals(1, settings().getInt("lgenable"));
        assertEquals(1, settings().getInt("lgenable_door"));
        night.findViewById(R.id.Custom_time).performClick();
        Zigbee_Custom_time custom = Gateway.next(night, Zigbee_Custom_time.class);
        WheelView mins = (WheelView) custom.findViewById(R.id.zigbee_custom_time_min);
        // The minute wheel starts at 2 for the current 120 s; 1 minute plus 30 seconds gives 1 ×
        // 60 + 30 = 90, written at OK with lgenable_door left at 1.
        Run.until(() -> mins.getCurrentItem() == 2);
        mins.setCurrentItem(1);
        ((WheelView) custom.findViewById(R.id.zigbee_custom_time_sec)).setCurrentItem(30);
        custom.findViewById(R.id.zigbee_custom_time_ok).performClick();
        assertEquals(90, settings().getInt("lgtimer"));
        assertEquals(1, settings().getInt("lgenable_door"));
        // once the gateway's answer reached the night light screen, its door switch keeps the custom time
        Run.until(() -> night.pipeData != null && new String(night.pipeData).contains("\"lgtimer\":90"));
        night.findViewById(R.id.wdoor_enable).performClick();
        assertEquals(90, settings().getInt("lgtimer"));

        // Alarm settings: the gateway's time zone, and the door sensor's arming schedule.
        ((JSONObject) Gateway.gateway.get("2.1.1.2.1")).put("timeZone", "+8");
        control.findViewById(R.id.Alert_setting).performClick();
        Zigbee_Alert_Setting alert = Gateway.next(control, Zigbee_Alert_Setting.class);
        Run.until(() -> Run.screen(alert).contains("GMT:+8"));
        // The wheel item is the offset plus 12: +8 is item 20, item 12 + 3 writes +3 and item 12 -
        // 5 writes -5.
        assertEquals(20, ((WheelView) alert.findViewById(R.id.TimeZone_set)).getCurrentItem());
        ((WheelView) alert.findViewById(R.id.TimeZone_set)).setCurrentItem(12 + 3);
        alert.findViewById(R.id.bt_set_timezone).performClick();
        JSONObject info = (JSONObject) Gateway.gateway.get("2.1.1.2.1");
        assertEquals("+3", info.getString("timeZone"));
        ((WheelView) alert.findViewById(R.id.TimeZone_set)).setCurrentItem(12 - 5);
        alert.findViewById(R.id.bt_set_timezone).performClick();
        assertEquals("-5", ((JSONObject) Gateway.gateway.get("2.1.1.2.1")).getString("timeZone"));
        // info was fetched after the first zone write; type still being 769 shows that the zone
        // writes keep the rest of the info.
        assertEquals(769, info.getInt("type"));
        String rows = Run.screen(alert);
        // The door's row shows its days from wf and its window from sh, sm, eh and em, with
        // minutes unpadded, as in 8:0.
        assertTrue(rows, rows.contains("Door") && rows.contains("Mon Tue Wed Thu Fri") && rows.contains("8:0") && rows.contains("18:30"));
        View row = Run.find(alert.getWindow().getDecorView(), "Door");
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        // The row's switch turns arming off but keeps the window; for example, eh stays 18.
        row.findViewById(R.id.ToggleButton_sw).performClick();
        JSONObject arming = (JSONObject) Gateway.gateway.get("2.1.1.3.4.20.1.5");
        assertFalse(arming.getBoolean("enable"));
        assertEquals(18, arming.getInt("eh"));
        // Tapping the row itself, rather than its switch, opens the schedule screen showing the
        // same window.
        row.performClick();
        Zigbee_Enable_Alarm schedule = Gateway.next(alert, Zigbee_Enable_Alarm.class);
        Run.until(() -> Run.screen(schedule).contains("18:30"));
        schedule.findViewById(R.id.Saturday).performClick();
        // Adding Saturday sets bit 0x20 on top of 0x80 | 0x1F, giving 0xBF = 191; saving turns
        // arming back on and keeps 8:00 to 18:30.
        schedule.findViewById(R.id.btn_Preservation).performClick();
        arming = (JSONObject) Gateway.gateway.get("2.1.1.3.4.20.1.5");
        assertTrue(arming.getBoolean("enable"));
        assertEquals(0x80 | 0x1F | 0x20, arming.getInt("wf"));
        assertEquals(8, arming.getInt("sh"));
        assertEquals(30, arming.getInt("em"));

        // Language and alarm sound.
        control.findViewById(R.id.Volume_setting).performClick();
        Zigbee_Volume volume = Gateway.next(control, Zigbee_Volume.class);
        // 30 s comes from the held betimer. Later, gwlightlevel still at 80 from the first step
        // shows that the language, timer and sound writes don't undo earlier settings.
        Run.until(() -> Run.screen(volume).contains("30 s"));
        volume.findViewById(R.id.CN_re).performClick();
        volume.findViewById(R.id.time_60).performClick();
        Gateway.drag(Gateway.first(volume.findViewById(R.id.Sound_regulation), SeekBar.class), 100);
        assertEquals("CN", settings().getString("gwlanguage"));
        assertEquals(60, settings().getInt("betimer"));
        assertEquals(100, settings().getInt("beepsoundlevel"));
        assertEquals(80, settings().getInt("gwlightlevel"));
    }
}
