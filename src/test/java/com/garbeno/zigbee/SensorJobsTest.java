/*
 * Robolectric tests that drive the gateway's sub-device screens and check two things: the values
 * each screen puts under the gateway's OIDs, and what it shows once the gateway answers, reports
 * on its own or holds stored messages. Two tests open the home list with Gateway.open and tap a
 * device. The other two first store messages with Gateway.start and Gateway.message and only then
 * call Gateway.login, so the screen computes its figures from those readings. Gateway.next yields
 * the screen the tap opened, and Run.until waits for conditions that settle later.
 */
package com.garbeno.zigbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;
import com.garbeno.view.colorpicker.ColorPicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import lecho.lib.hellocharts.view.ColumnChartView;

/** The jobs on the sub-devices' screens: RGB light, temperature/humidity, plug, event log. */
@RunWith(AppRunner.class)
@Config(qualifiers = "h1200dp")
public class SensorJobsTest {
    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void close() {
        Gateway.close();
    }


    /** The RGB light's switch, level and colour go to the gateway, and its answer moves the level and colour back. */
    @Test
    public void rgbLight() throws Exception {
        Zigbee_Activity z = Gateway.open();
        Run.tap(z, "Lamp");
        Zigbee_RGB rgb = Gateway.next(z, Zigbee_RGB.class);
        // One click on the switch puts "false" under the switch OID 2.1.1.3.1.8.3.
        rgb.findViewById(R.id.onoff).performClick();
        assertEquals("false", Gateway.held("2.1.1.3.1.8.3"));
        SeekBar level = (SeekBar) rgb.findViewById(R.id.rgb_level);
        assertEquals(100, level.getProgress());
        // The level starts at 100, and dragging the bar to 200 sends 200 unchanged under
        // 2.1.1.3.1.9.3.
        Gateway.drag(level, 200);
        assertEquals("200", Gateway.held("2.1.1.3.1.9.3"));

        // A tap on the ring at 120 degrees picks green.
        ColorPicker picker = (ColorPicker) rgb.findViewById(R.id.colorPicker);
        assertEquals(Color.RED, picker.getColor());
        // The touch point sits at 0.9 of half the smaller side, for example 0.9 × 500 / 2 = 225 px
        // on a 500×500 view. Because the screen's y axis points down, 120° lands below and to the
        // left of centre.
        float r = 0.9f * Math.min(picker.getWidth(), picker.getHeight()) / 2;
        float x = picker.getWidth() / 2f + r * (float) Math.cos(Math.toRadians(120));
        float y = picker.getHeight() / 2f + r * (float) Math.sin(Math.toRadians(120));
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap. Each channel goes out under
        // its own OID as value × 256, so full green is 255 × 256 = 65280 under 12.3, with red
        // (11.3) and blue (13.3) at 0.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("0", Gateway.held("2.1.1.3.1.11.3"));
        assertEquals("65280", Gateway.held("2.1.1.3.1.12.3"));
        assertEquals("0", Gateway.held("2.1.1.3.1.13.3"));

        // The gateway reports another level and colour by itself.
        io.xlink.wifi.sdk.StubDevices.report(Gateway.MAC, new org.json.JSONObject().put("2.1.1.3.1.9.3", 40)
                .put("2.1.1.3.1.11.3", 0).put("2.1.1.3.1.12.3", 0).put("2.1.1.3.1.13.3", 255 * 256));
        // The report sends blue as 255 × 256 under 13.3, the same scale the picker sends. The wait
        // ends only once both the bar reads 40 and the picker reads blue.
        Run.until(() -> level.getProgress() == 40 && picker.getColor() == Color.BLUE);
    }

    /** The Zigbee plug's relay and USB port, each shown as the gateway answers. */
    @Test
    public void zigbeePlug() throws Exception {
        Zigbee_Activity z = Gateway.open();
        Run.tap(z, "Plug");
        Zigbee_ZPlug plug = Gateway.next(z, Zigbee_ZPlug.class);
        // The first fragment holds the relay and the second holds the USB port. Both use the same
        // layout ids, so each text view is looked up inside its own fragment's view.
        View relay = plug.getSupportFragmentManager().getFragments().get(0).getView();
        View usb = plug.getSupportFragmentManager().getFragments().get(1).getView();
        TextView relayText = (TextView) relay.findViewById(R.id.text_socket);
        TextView usbText = (TextView) usb.findViewById(R.id.text_socket);
        // Starting state: the relay is shown open and the USB port closed.
        assertEquals(plug.getString(R.string.Smart_socket_has_been_opened), relayText.getText().toString());
        assertEquals(plug.getString(R.string.Smart_usb_has_been_closed), usbText.getText().toString());

        // A touch on the relay's img_btn_conteol_on button sends 0 under 2.1.1.3.1.30.4.1. The
        // text only turns to closed when the answer comes back, hence the wait.
        Gateway.touch(relay.findViewById(R.id.img_btn_conteol_on));
        assertEquals("0", Gateway.held("2.1.1.3.1.30.4.1"));
        Run.until(() -> relayText.getText().toString().equals(plug.getString(R.string.Smart_socket_has_been_closed)));
        // The USB port's off button sends 1 under 2.1.1.3.1.30.4.2, so the OID suffix .1 is the
        // relay and .2 the USB port. The relay must stay closed, with its off button now visible.
        Gateway.touch(usb.findViewById(R.id.img_btn_conteol_off));
        assertEquals("1", Gateway.held("2.1.1.3.1.30.4.2"));
        Run.until(() -> usbText.getText().toString().equals(plug.getString(R.string.Smart_usb_has_been_opened)));
        assertEquals(plug.getString(R.string.Smart_socket_has_been_closed), relayText.getText().toString());
        assertTrue(relay.findViewById(R.id.img_btn_conteol_off).getVisibility() == View.VISIBLE);

        // Back home, the list read from the gateway shows the plug as switched.
        Gateway.back();
        // Run.again repeats Gateway.pull until the home screen's text contains the PFUN string.
        Run.again(Gateway::pull, () -> Run.screen(z).contains(z.getString(R.string.PFUN)));
    }

    /**
     * Returns the date daysAgo days before today as yyyy-MM-dd in the US locale. Calendar.add
     * rolls over month and year ends, so three days before the 2nd of a month falls in the month
     * before.
     */
    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Returns the value of the first subcolumn of column i. The tests read index 0 as the last day
     * shown and higher indexes as earlier days.
     */
    private static float column(ColumnChartView chart, int i) {
        return chart.getColumnChartData().getColumns().get(i).getValues().get(0).getValue();
    }

    /**
     * Returns the text of the view with that id; the cast fails with ClassCastException if the id
     * names a view that is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The temperature/humidity sensor's day (max, min, average) and seven-day columns from the
     * stored readings, another day through the date picker, and its alarm thresholds.
     */
    @Test
    public void temperatureHumidity() throws Exception {
        // Readings are passed as humidity, then temperature. Today gets 40/50/60 % and 22/24/26
        // °C; three days back gets 70/80 % and 18/20 °C.
        Gateway.start();
        String today = day(0), before = day(3);
        Gateway.message(Gateway.CLIMATE, "Climate", "TH_OK_21", today + " 00:00:10", "40", "22.0");
        Gateway.message(Gateway.CLIMATE, "Climate", "TH_OK_21", today + " 00:00:20", "50", "24.0");
        Gateway.message(Gateway.CLIMATE, "Climate", "TH_OK_21", today + " 00:00:30", "60", "26.0");
        Gateway.message(Gateway.CLIMATE, "Climate", "TH_OK_21", before + " 12:00:00", "70", "18.0");
        Gateway.message(Gateway.CLIMATE, "Climate", "TH_OK_21", before + " 12:30:00", "80", "20.0");
        Zigbee_Activity z = Gateway.login();
        Run.tap(z, "Climate");
        Zigbee_THP_new thp = Gateway.next(z, Zigbee_THP_new.class);
        Run.until(() -> text(thp, R.id.textHumidity).equals("45.0"));
        assertEquals("23.5", text(thp, R.id.textTemperatureorHumidity));
        // Today's figures are max 26.0, min 22.0 and average (22 + 24 + 26) / 3 = 24.0 °C, and for
        // humidity max 60, min 40 and average 50 %. The four texts are joined so the checks do not
        // depend on which view holds which line.
        String dayTexts = text(thp, R.id.temday) + text(thp, R.id.humday) + text(thp, R.id.temweek) + text(thp, R.id.humweek);
        assertTrue(dayTexts, dayTexts.contains("Max temperature: 26.0°C") && dayTexts.contains("Min temperature: 22.0°C")
                && dayTexts.contains("Max humidity: 60.0%") && dayTexts.contains("Min humidity: 40.0%")
                && dayTexts.contains("Average temperature: 24.0°C") && dayTexts.contains("Average humidity: 50.0%"));
        ColumnChartView temColumns = (ColumnChartView) thp.findViewById(R.id.tem_bottom);
        // Column 0 is today at 24.0. Column 3, three days back, is (18 + 20) / 2 = 19.0. Column 1
        // has no readings and stays at 0.
        assertEquals(24.0f, column(temColumns, 0), 0.01f);
        assertEquals(19.0f, column(temColumns, 3), 0.01f);
        assertEquals(0f, column(temColumns, 1), 0.01f);

        // The date picker moves the columns to end on the day picked.
        thp.findViewById(R.id.Date_text).performClick();
        View picker = Gateway.dialog();
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DATE, -3);
        // When three days back falls in the previous month, the picker is paged back with "<"
        // before the day number is tapped.
        if (picked.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) Run.tap(picker, "<");
        Run.tap(picker, String.valueOf(picked.get(Calendar.DAY_OF_MONTH)));
        assertEquals(before, text(thp, R.id.Date_text));
        // Once that day is picked, column 0 moves to it: 19.0 °C and (70 + 80) / 2 = 75.0 %.
        assertEquals(19.0f, column(temColumns, 0), 0.01f);
        assertEquals(75.0f, column((ColumnChartView) thp.findViewById(R.id.hum_bottom), 0), 0.01f);

        // Thresholds in whole units as the gateway reports them; a new upper temperature limit goes
        // out x100, is held and reported back in whole units; then checking off.
        Gateway.touch(thp.findViewById(R.id.zigbee_ok));
        THP_Seting_Activity set = Gateway.next(thp, THP_Seting_Activity.class);
        // The settings screen shows the thresholds in whole units: upper 30 °C, lower 10 °C and
        // lower humidity 20 %.
        Run.until(() -> text(set, R.id.text_t_up).equals("30°C") && text(set, R.id.text_h_low).equals("20%"));
        assertEquals("10°C", text(set, R.id.text_t_low));
        set.findViewById(R.id.t_up).performClick();
        View options = Gateway.dialog();
        // The picker's value is the degree minus 11, so value 24 picks 35 °C.
        Gateway.first(options, NumberPicker.class).setValue(35 - 11);
        Run.tap(options, "OK");
        // The object saved under 2.1.1.3.4.22.2 carries 35 as the new upper limit, keeps 10 and 20
        // for the others, and sends the temperature as the string "23.46".
        JSONObject limits = (JSONObject) Gateway.gateway.get("2.1.1.3.4.22.2");
        assertEquals(35, limits.getInt("t_ckup"));
        assertEquals(10, limits.getInt("t_cklow"));
        assertEquals(20, limits.getInt("h_cklow"));
        assertEquals("23.46", limits.getString("temperature"));
        // The text is checked only after the dialog has closed, and it then shows 35 °C.
        Run.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("35°C", text(set, R.id.text_t_up));
        // Unchecking the enable box sends ckvalid 0 and leaves the 35 limit in place.
        set.findViewById(R.id.thp_enble).performClick();
        assertEquals(0, ((JSONObject) Gateway.gateway.get("2.1.1.3.4.22.2")).getInt("ckvalid"));
        assertEquals(35, ((JSONObject) Gateway.gateway.get("2.1.1.3.4.22.2")).getInt("t_ckup"));
    }

    /**
     * Counts data rows only. When a ListView has headers or footers, it wraps its adapter so that
     * getCount includes them, and they are subtracted here.
     */
    private static int rows(android.widget.ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts of all the list's rows, shown or scrolled away. */
    private static String listed(android.widget.ListView list) {
        StringBuilder out = new StringBuilder();
        // Every position, headers and footers included, is built fresh with no recycled view, so
        // rows scrolled off screen are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(Run.screen(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** The door sensor's event log: stored events ten at a time, load more, and a pull to refresh from the cloud. */
    @Test
    public void eventLog() throws Exception {
        Gateway.start();
        // Twelve door events run from 10:00 to 10:11, alarms on even minutes and resumes on odd
        // ones. One climate reading is added that does not belong in the door log.
        for (int m = 0; m < 12; m++) {
            Gateway.message(Gateway.DOOR, "Door", m % 2 == 0 ? "ALRMING_17" : "ALRM_RESUME_17", String.format(Locale.US, "2024-03-05 10:%02d:00", m));
        }
        Gateway.message(Gateway.CLIMATE, "Climate", "TH_OK_21", "2024-03-05 10:30:00", "50", "21.0");
        Zigbee_Activity z = Gateway.login();
        Run.tap(z, "Door");
        Zigbee_Controldiary diary = Gateway.next(z, Zigbee_Controldiary.class);
        android.widget.ListView list = (android.widget.ListView) diary.findViewById(R.id.list_alarm);
        // The first load lists the ten newest events, 10:11 down to 10:02, in 11 rows; 10:01 is
        // not loaded yet.
        Run.until(() -> rows(list) == 11);
        String screen = Run.screen(diary);
        assertTrue(screen, screen.contains("10:11") && screen.contains("10:02") && !screen.contains("10:01"));
        // The battery row is checked as the remaining-battery string followed by "90 %".
        assertTrue(screen, screen.contains(diary.getString(R.string.remainning_battery) + "90 %"));

        // Load more adds the last two events, 10:01 and 10:00, taking the list from 11 to 13 rows.
        Run.tap(diary, "Load more");
        Run.until(() -> rows(list) == 13);
        assertTrue(Run.screen(diary).contains("10:00"));

        // A newer alarm reached the cloud: pulling the list down fetches and stores it.
        Thread.sleep(5);
        // Two new alarms are added: one for this door and one for another sensor with a different
        // id, which this log leaves out.
        Gateway.message(Gateway.DOOR, "Door", "ALRMING_17", "2024-03-06 09:00:00");
        Gateway.message("00124B0009", "Door 2", "ALRMING_17", "2024-03-06 09:30:00"); // another door sensor's
        long now = SystemClock.uptimeMillis();
        // A drag from y 10 down to 910 in 100 px steps over one second is the pull-down that
        // starts a refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 100; y <= 900; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 50, 10 + y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 50, 910, 0));
        Run.until(() -> rows(list) == 14 && listed(list).contains("09:00"));
        assertFalse(listed(list).contains("09:30"));
        // Stored messages come to 12 door + 1 climate + 2 new = 15, so the other sensor's alarm is
        // stored even though it is not listed.
        Run.until(() -> org.litepal.crud.DataSupport.findAll(com.garbeno.modle.MessageModle.class).size() == 15);

        // Opened from the notification of an alarm not stored yet, then pulled: it and a newer one are stored.
        Gateway.message(Gateway.DOOR, "Door", "ALRMING_17", "2024-03-07 08:00:00");
        Gateway.message(Gateway.DOOR, "Door", "ALRMING_17", "2024-03-07 09:00:00");
        // The notification gives the alarm time in seconds, so the parsed milliseconds are divided
        // by 1000.
        long alarmed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-03-07 08:00:00").getTime() / 1000;
        // The screen is built from the diary's own intent plus the notification's date, alarm key
        // and device name.
        Zigbee_Controldiary notified = org.robolectric.Robolectric.buildActivity(Zigbee_Controldiary.class, new android.content.Intent(diary.getIntent())
                .putExtra("Date", alarmed).putExtra("Body_loc_key", "ALRMING_17").putExtra("device-name", "Door")).setup().get();
        android.widget.ListView alarms = (android.widget.ListView) notified.findViewById(R.id.list_alarm);
        Run.until(() -> listed(alarms).contains("08:00"));
        Run.pull(alarms);
        // The two alarms of the later day take the store from 15 to 17.
        Run.until(() -> org.litepal.crud.DataSupport.findAll(com.garbeno.modle.MessageModle.class).size() == 17);
    }
}
