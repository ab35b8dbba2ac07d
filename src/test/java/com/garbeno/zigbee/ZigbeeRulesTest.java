/*
 * Robolectric tests of the rules the screens depend on. One test parses the JSON commands ZigbeeGW
 * builds and checks the CID and, under "PL", the OID keys and values. The others drive screens:
 * the day-mask pickers, the light countdown, the home list's sensor rows and the
 * temperature/humidity statistics. Each screen test first opens the home list or stores messages,
 * then reads back what the screens wrote into Gateway.gateway or show on screen. Gateway.close
 * runs after each test.
 */
package com.garbeno.zigbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;
import com.garbeno.seekcircle.SeekCircle;
import com.garbeno.json.ZigbeeGW;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import io.xlink.wifi.sdk.StubDevices;
import lecho.lib.hellocharts.view.ColumnChartView;

/** The rules group E rests on: the gateway commands, the day masks, sensor reports, a day's readings. */
@RunWith(AppRunner.class)
@Config(qualifiers = "h1200dp")
public class ZigbeeRulesTest {
    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void close() {
        Gateway.close();
    }


    /**
     * Parses a command string and returns its "PL" object, which is keyed by OID. It throws
     * JSONException if the string is not JSON or has no "PL".
     */
    private static JSONObject pl(String command) throws Exception {
        return new JSONObject(command).getJSONObject("PL");
    }

    /** The OIDs and values the gateway commands carry. */
    @Test
    public void commands() throws Exception {
        // Set_THP passes its figures through unchanged, so 3500 and -1000 go out as given. This
        // command's CID is 30011 whatever the figures are.
        JSONObject thp = pl(ZigbeeGW.Set_THP(2, 3500, -1000, 8000, 2000, 1)).getJSONObject("2.1.1.3.4.22.2");
        assertEquals(3500, thp.getInt("t_ckup"));
        assertEquals(-1000, thp.getInt("t_cklow"));
        assertEquals(1, thp.getInt("ckvalid"));
        assertEquals("[\"2.1.1.3.4.22.2\"]", pl(ZigbeeGW.Get_THP(2)).getJSONArray("OID").toString());
        assertEquals(30011, new JSONObject(ZigbeeGW.Set_THP(2, 0, 0, 0, 0, 0)).getInt("CID"));

        // The day mask passes through as 0x80 | 0x41 = 0xC1. With timerFlag 2 the command carries
        // both timer1, switching on (1), and timer2, switching off (0).
        JSONObject week = pl(ZigbeeGW.TimeTable_timeCmd_week_timeFlag2(1, "999", 0x80 | 0x41, 7, 5, 22, 30, 4, 3))
                .getJSONArray("2.1.1.3.1.15.3").getJSONObject(0);
        assertEquals(4, week.getInt("timerId"));
        JSONObject cmd = week.getJSONObject("timerCmd");
        assertEquals("week", cmd.getString("type"));
        assertEquals(0xC1, cmd.getInt("wkFlag"));
        assertEquals(2, cmd.getInt("timerFlag"));
        assertEquals(1, cmd.getJSONObject("timer1").getJSONObject("PL").getInt("onoff"));
        assertEquals(0, cmd.getJSONObject("timer2").getJSONObject("PL").getInt("onoff"));
        // A single timer carries no wkFlag; timer1 holds the date given (9), and false becomes
        // onoff 0.
        JSONObject once = pl(ZigbeeGW.TimeTable_timeCmd_single_timeFlag1(1, "999", 3, 9, 6, 0, false, 0, 3))
                .getJSONArray("2.1.1.3.1.15.3").getJSONObject(0).getJSONObject("timerCmd");
        assertFalse(once.has("wkFlag"));
        assertEquals(9, once.getJSONObject("timer1").getInt("date"));
        assertEquals(0, once.getJSONObject("timer1").getJSONObject("PL").getInt("onoff"));
        // leftTime goes out as 600 unchanged. The countdown's onoff is read as a boolean, while
        // the timers' onoff is read as 0 or 1.
        JSONObject countdown = pl(ZigbeeGW.CountDown_ONOFF(1, "999", 600, true, 3)).getJSONObject("2.1.1.3.1.16.3");
        assertEquals(600, countdown.getInt("leftTime"));
        assertTrue(countdown.getJSONObject("PL").getBoolean("onoff"));

        // The arguments 22, 0, 6, 30 give an overnight window from 22:00 to 6:30, with sh 22 and
        // em 30, and wf is the mask 0xFF.
        JSONObject arming = pl(ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(1, "999", 5, true, 22, 0, 6, 30, 0xFF))
                .getJSONObject("2.1.1.3.4.20.5.5");
        assertEquals(22, arming.getInt("sh"));
        assertEquals(30, arming.getInt("em"));
        assertEquals(0xFF, arming.getInt("wf"));
        // Plug endpoint 2 becomes the OID suffix .2, and true becomes 1.
        assertEquals(1, pl(ZigbeeGW.SetZigbeeGW_Plug(4, 2, true)).getInt("2.1.1.3.1.30.4.2"));
        // Permit join puts 1 and cancel puts 0 under the same OID, 2.1.1.3.254.
        assertEquals(1, pl(ZigbeeGW.MibGet_ZigbeeGW_permitJoin(1, "999")).getInt("2.1.1.3.254"));
        assertEquals(0, pl(ZigbeeGW.MibGet_ZigbeeGW_Cancel_permitJoin(1, "999")).getInt("2.1.1.3.254"));
        assertTrue(pl(ZigbeeGW.MibGet_ZigbeeGW_Sensor_remove(1, "999", 5)).getBoolean("2.1.1.3.4.255.5"));
        // The night-light object holds exactly three keys: 90 as lgtimer, and the false argument
        // as lgenable_door 0.
        JSONObject night = pl(ZigbeeGW.SetZigbeeGW_light_time(90, true, false)).getJSONObject("2.1.1.3.248");
        assertEquals(3, night.length());
        assertEquals(90, night.getInt("lgtimer"));
        assertEquals(0, night.getInt("lgenable_door"));
        assertEquals("+3", pl(ZigbeeGW.MibGet_ZigbeeGW_set_GMT(1, "999", "+3")).getJSONObject("2.1.1.2.1").getString("timeZone"));
        // A rename sends a one-entry array under the list's OID holding the index and the new
        // name.
        JSONObject entry = pl(ZigbeeGW.Chage_SubDevice_Name(1, "999", "2.1.1.3.1", 3, "Hall")).getJSONArray("2.1.1.3.1").getJSONObject(0);
        assertEquals(3, entry.getInt("index"));
        assertEquals("Hall", entry.getString("name"));
    }

    /**
     * Days chosen one by one: each day its own bit above the 0x80 mark (a light timer with only an
     * off time), and a new alarm schedule screen starts from the gateway's days only.
     */
    @Test
    public void dayMasks() throws Exception {
        Zigbee_Activity z = Gateway.open();
        Run.tap(z, "Lamp");
        Zigbee_RGB rgb = Gateway.next(z, Zigbee_RGB.class);
        // onTimeSet is called directly with 21:00 as the off time. Only timer1 is set, so
        // timerFlag is 1.
        Light_Period_Activity period = Robolectric.buildActivity(Light_Period_Activity.class).setup().get();
        period.findViewById(R.id.off_time_set).performClick();
        period.onTimeSet(null, 21, 0);
        period.findViewById(R.id.repeat_period).performClick();
        Run.tap(Gateway.dialog(), "Custom Defined");
        View days = Gateway.dialog();
        Run.tap(days, "Tuesday");
        Run.tap(days, "Friday");
        Run.tap(days, "Sunday");
        Run.tap(days, z.getString(R.string.ok));
        Gateway.touch(period.findViewById(R.id.img_ok_period));
        JSONObject cmd = ((JSONArray) Gateway.gateway.get("2.1.1.3.1.15.3")).getJSONObject(0).getJSONObject("timerCmd");
        // Day bits run from Monday at 0x01 to Sunday at 0x40. Tuesday, Friday and Sunday give 0x80
        // | 0x02 | 0x10 | 0x40 = 0xD2.
        assertEquals(0x80 | 0x02 | 0x10 | 0x40, cmd.getInt("wkFlag"));
        assertEquals(1, cmd.getInt("timerFlag"));
        assertEquals(21, cmd.getJSONObject("timer1").getInt("hour"));
        assertEquals(0, cmd.getJSONObject("timer1").getJSONObject("PL").getInt("onoff"));
        // The English "Weekdays" preset is Monday to Friday.
        Light_Period_Activity weekdays = Robolectric.buildActivity(Light_Period_Activity.class).setup().get();
        weekdays.findViewById(R.id.off_time_set).performClick();
        weekdays.onTimeSet(null, 22, 0);
        weekdays.findViewById(R.id.repeat_period).performClick();
        Run.tap(Gateway.dialog(), "Weekdays");
        // The day picker opened and cancelled keeps the preset.
        weekdays.findViewById(R.id.repeat_period).performClick();
        Run.tap(Gateway.dialog(), "Custom Defined");
        // The day picker is cancelled, yet the second timer, at index 1 of the array, still
        // carries the preset 0x80 | 0x1F = 0x9F.
        Run.tap(Gateway.dialog(), z.getString(R.string.cancel));
        Gateway.touch(weekdays.findViewById(R.id.img_ok_period));
        assertEquals(0x80 | 0x1F, ((JSONArray) Gateway.gateway.get("2.1.1.3.1.15.3")).getJSONObject(1).getJSONObject("timerCmd").getInt("wkFlag"));

        // The door sensor's schedule: Sunday ticked on one screen and left unsaved does not reach the next.
        Intent intent = new Intent(z, Zigbee_Enable_Alarm.class).putExtra("index", 1);
        // Every schedule screen uses the same intent with index 1, so all of them read and write
        // 2.1.1.3.4.20.1.5.
        Zigbee_Enable_Alarm first = Robolectric.buildActivity(Zigbee_Enable_Alarm.class, intent).setup().get();
        Run.until(() -> Run.screen(first).contains("18:30"));
        // Sunday is ticked on this screen but never saved.
        first.findViewById(R.id.Sunday).performClick();
        Zigbee_Enable_Alarm second = Robolectric.buildActivity(Zigbee_Enable_Alarm.class, intent).setup().get();
        Run.until(() -> Run.screen(second).contains("18:30"));
        second.findViewById(R.id.Monday).performClick();
        // The saved mask is 0x80 | 0x1E = 0x9E, without the Sunday bit 0x40 from the unsaved
        // screen. The hours 8 and 18 come back as the gateway holds them.
        second.findViewById(R.id.btn_Preservation).performClick();
        JSONObject arming = (JSONObject) Gateway.gateway.get("2.1.1.3.4.20.1.5");
        assertEquals(0x80 | 0x1E, arming.getInt("wf"));
        assertEquals(8, arming.getInt("sh"));
        assertEquals(18, arming.getInt("eh"));
        // Days with no case of their own (Monday, Wednesday, Thursday) are ticked from the gateway's mask.
        Run.until(() -> true);
        // The object read above is set to Monday, Wednesday and Thursday, 0x01 | 0x04 | 0x08 =
        // 0x0D, before the third screen opens.
        arming.put("wf", 0x80 | 0x0D);
        Zigbee_Enable_Alarm third = Robolectric.buildActivity(Zigbee_Enable_Alarm.class, intent).setup().get();
        Run.until(() -> Run.screen(third).contains("18:30"));
        third.findViewById(R.id.Saturday).performClick();
        third.findViewById(R.id.btn_Preservation).performClick();
        // Ticking Saturday (0x20) gives 0x80 | 0x0D | 0x20 = 0xAD, so all three days came through
        // from the stored mask.
        assertEquals(0x80 | 0x0D | 0x20, ((JSONObject) Gateway.gateway.get("2.1.1.3.4.20.1.5")).getInt("wf"));
    }

    /** The light's countdown: a running one shows the time left, and the button then stops it. */
    @Test
    public void lightCountdown() throws Exception {
        Zigbee_Activity z = Gateway.open();
        Run.tap(z, "Lamp");
        Gateway.next(z, Zigbee_RGB.class);
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<Light_Custom_Time> screen = Robolectric.buildActivity(Light_Custom_Time.class).setup();
        Light_Custom_Time countdown = screen.get();
        ((SeekCircle) countdown.findViewById(R.id.seekCircle)).setProgress(5);
        TextView button = (TextView) countdown.findViewById(R.id.btn_Start);
        button.performClick();
        assertEquals(300, ((JSONObject) Gateway.gateway.get("2.1.1.3.1.16.3")).getInt("leftTime"));
        TextView left = (TextView) countdown.findViewById(R.id.textProgress);
        Run.until(() -> left.getText().toString().startsWith("0 h 5 min"));
        // While the countdown runs the button reads Stop. A second click sends leftTime 0 and
        // turns the button back to Start.
        assertEquals("Stop", button.getText().toString());
        button.performClick();
        assertEquals(0, ((JSONObject) Gateway.gateway.get("2.1.1.3.1.16.3")).getInt("leftTime"));
        assertEquals("Start", button.getText().toString());
        // Runs the screen's teardown steps in lifecycle order.
        screen.pause().stop().destroy();
    }

    /** The alarm schedule, sound, countdown and light timer screens let go of their receivers when closed. */
    @Test
    public void screensReleaseTheirReceivers() throws Exception {
        Zigbee_Activity z = Gateway.open();
        Run.tap(z, "Lamp");
        Gateway.next(z, Zigbee_RGB.class);
        for (Class<? extends Activity> screen : Arrays.asList(Zigbee_Enable_Alarm.class, Zigbee_Volume.class,
                Light_Custom_Time.class, Light_Timer_Timing.class)) {
            // Each of the four screens opens with index 1 and goes through its whole lifecycle up
            // to destroy.
            Robolectric.buildActivity(screen, new Intent(z, screen).putExtra("index", 1)).setup().pause().stop().destroy();
            // Any still-registered receiver whose class is nested in the screen fails the check,
            // with the screen's name as the message. Receivers of other classes are not checked.
            for (ShadowApplication.Wrapper receiver : shadowOf(z.getApplication()).getRegisteredReceivers()) {
                assertFalse(screen.getSimpleName(), receiver.getBroadcastReceiver().getClass().getEnclosingClass() == screen);
            }
        }
    }

    /** Sensor reports in the gateway's list: battery low, an alarm cleared, no alarm yet, humidity as a number. */
    @Test
    public void sensorReports() throws Exception {
        Zigbee_Activity z = Gateway.open();
        // Entry 0 of the sensor list is the door sensor and entry 1 is the THP sensor.
        JSONArray sensors = Gateway.sensors().getJSONArray("2.1.1.3.4");
        JSONObject door = sensors.getJSONObject(0).getJSONObject("sensor");
        // The door sensor reports low battery, no new alarm, and one cleared alarm (onoff false) a
        // minute after ALARM_TIME.
        door.put("batteryAlm", true).put("newActAlm", false)
                .put("actAlm", new JSONArray().put(new JSONObject().put("onoff", false).put("time", Gateway.ALARM_TIME + 60)));
        // Humidity is given as the number 55 and shows as 55.0. Temperature is the string "21.04"
        // and shows with one decimal as 21.0.
        sensors.getJSONObject(1).getJSONObject("THP").put("humidity", 55).put("temperature", "21.04");
        String closed = z.getString(R.string.Doors_or_windows_closed) + z.getString(R.string.Noalarm);
        Gateway.reportUntil(new JSONObject().put("2.1.1.3.4", sensors),
                () -> Run.screen(z).contains(closed) && Run.screen(z).contains("Humidity: 55.0"));
        assertTrue(Run.screen(z).contains("Temperature: 21.0"));
        View row = Run.find(z.getWindow().getDecorView(), "Door");
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.lowbattery).getVisibility());

        // With the battery fine and the alarm list empty, the row shows the Noalarmr text instead
        // of the closed/no-alarm text, and the icon becomes GONE.
        door.put("batteryAlm", false).put("actAlm", new JSONArray());
        Gateway.reportUntil(new JSONObject().put("2.1.1.3.4", sensors),
                () -> Run.screen(z).contains(z.getString(R.string.Noalarmr)));
        assertFalse(Run.screen(z).contains(closed));
        View again = Run.find(z.getWindow().getDecorView(), "Door");
        while (!(again.getParent() instanceof android.widget.AdapterView)) again = (View) again.getParent();
        assertEquals(View.GONE, again.findViewById(R.id.lowbattery).getVisibility());
    }

    /** A day's max, min and average: none without readings (a low-battery message carries none), the readings' own otherwise. */
    @Test
    public void dayStatistics() throws Exception {
        Gateway.start();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = f.format(c.getTime());
        c.add(Calendar.DATE, -2);
        String before = f.format(c.getTime());
        // Today's only message is a low-power report with no readings, so today's max, min and
        // average all show 0.0.
        Gateway.message(Gateway.CLIMATE, "Climate", "LOW_POWER_21", today + " 00:00:05");
        Gateway.message(Gateway.CLIMATE, "Climate", "TH_OK_21", before + " 08:00:00", "30", "15.5");
        Gateway.message(Gateway.CLIMATE, "Climate", "TH_OK_21", before + " 09:00:00", "50", "16.5");
        Zigbee_Activity z = Gateway.login();
        Run.tap(z, "Climate");
        Zigbee_THP_new thp = Gateway.next(z, Zigbee_THP_new.class);
        String texts = ((TextView) thp.findViewById(R.id.temday)).getText() + "" + ((TextView) thp.findViewById(R.id.temweek)).getText()
                + ((TextView) thp.findViewById(R.id.humday)).getText();
        assertTrue(texts, texts.contains("Max temperature: 0.0°C") && texts.contains("Min temperature: 0.0°C")
                && texts.contains("Average temperature: 0.0°C") && texts.contains("Max humidity: 0.0%"));
        ColumnChartView tem = (ColumnChartView) thp.findViewById(R.id.tem_bottom);
        assertEquals(0f, tem.getColumnChartData().getColumns().get(0).getValues().get(0).getValue(), 0.01f);
        // Column 2, two days back, is (15.5 + 16.5) / 2 = 16.0 °C and (30 + 50) / 2 = 40.0 %.
        // Column 0, today, is 0.
        assertEquals(16.0f, tem.getColumnChartData().getColumns().get(2).getValues().get(0).getValue(), 0.01f);
        ColumnChartView hum = (ColumnChartView) thp.findViewById(R.id.hum_bottom);
        assertEquals(40.0f, hum.getColumnChartData().getColumns().get(2).getValues().get(0).getValue(), 0.01f);
        // today's column chosen: its hours are drawn, though the battery report has no reading
        hum.getOnValueTouchListener().onValueSelected(0, 0, hum.getColumnChartData().getColumns().get(0).getValues().get(0));
        tem.getOnValueTouchListener().onValueSelected(0, 0, tem.getColumnChartData().getColumns().get(0).getValues().get(0));
    }
}
