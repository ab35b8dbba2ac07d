/*
 * Exercises the plug's own screens, opened from SocketControl, against a StubDevice. Each action
 * is checked on two sides: the values the plug keeps under its OIDs and the text the screens draw.
 * setUp logs in with Desk plug on line and Hall plug off line, and keeps the StubDevice and
 * MainActivity in fields for every test; control() then taps the row to open SocketControl. Two
 * tests skip the screens. One checks the JSON that Json builds for each command against the fields
 * the parsers read; the other feeds framed pipe data to MyApp.onRecvPipeData and checks the
 * broadcasts it sends. The helpers at the end build frames, count the recorded pipe broadcasts and
 * drive the time picker.
 */
package com.garbeno;

import static com.garbeno.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.MyApp;
import com.evtera.Run;
import com.garbeno.fragment.SowerSupplyFragment;
import com.garbeno.fragment.USBSowerSupplyFragment;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import io.xlink.wifi.sdk.StubDevice;
import io.xlink.wifi.sdk.StubDevices;
import standin.CloudServer;

import java.util.ArrayList;
import java.util.List;

/** The Wi-Fi plug's screens (SocketControl and what it opens) against the stand-in plug. */
@RunWith(AppRunner.class)
public class PlugJobsTest {
    /**
     * Stored for the user but given no StubDevice; the unbind in moreMenu must leave its cloud row
     * in place.
     */
    static final String GONE = "ACCF23000002";
    private StubDevice plug;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        reset();
        // The account and its devices must exist before plug() and login(), so the list loads both
        // rows on its first read.
        user(stored(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, 1041, "Desk plug"),
                stored(GONE, Constants.Socket_PRODUCTID, 502, 1041, "Hall plug"));
        plug = plug();
        main = login();
        // Every test starts only once the plug is connected and showing power on, USB off.
        waitFor(main, "Power on, USB off");
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    private SocketControl control() throws Exception {
        tapRow((ListView) main.findViewById(R.id.Lstv_Device), "Desk plug");
        return open(main, SocketControl.class);
    }

    /**
     * Returns the view of the first fragment that is an instance of cls. If no such fragment is
     * attached, it throws an AssertionError naming the class.
     */
    private static View page(SocketControl control, Class<? extends Fragment> cls) {
        for (Fragment f : control.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Power and USB on/off go to the plug, and the pages show what the plug reports. */
    @Test
    public void powerAndUsbFollowThePlug() throws Exception {
        SocketControl control = control();
        View power = page(control, SowerSupplyFragment.class), usb = page(control, USBSowerSupplyFragment.class);
        // The plug starts with power on, so the power page reads "opened" before any click.
        assertEquals(control.getString(R.string.Smart_socket_has_been_opened), text(power, R.id.text_socket));

        // open_plug switches the power: it was on, so this click must turn it off.
        power.findViewById(R.id.open_plug).performClick();
        // One condition covers both sides: the plug's kept value and the page's text.
        until(() -> Boolean.FALSE.equals(plug.get("2.1.1.4.1"))
                && text(power, R.id.text_socket).equals(control.getString(R.string.Smart_socket_has_been_closed)));

        usb.findViewById(R.id.open_plug).performClick();
        until(() -> Boolean.TRUE.equals(plug.get("2.1.1.4.5")));
        assertEquals(control.getString(R.string.Smart_usb_has_been_opened), text(usb, R.id.text_socket));

        // the plug's own button: it reports the new state by itself
        StubDevices.report(PLUG, new JSONObject().put("2.1.1.4.1", true).put("2.1.1.4.5", false));
        // No button is pressed here. The pages must follow the plug's own report alone.
        until(() -> text(power, R.id.text_socket).equals(control.getString(R.string.Smart_socket_has_been_opened))
                && text(usb, R.id.text_socket).equals(control.getString(R.string.Smart_usb_has_been_closed)));
    }

    /** Weekly and one-time timers, power and USB: add, edit, enable, delete; the lists show what the plug keeps. */
    @Test
    public void timers() throws Exception {
        // An empty timer array, so the plug's list starts empty and indices 0 and 1 below are the
        // two timers added here.
        plug.put("2.1.1.2.2", new JSONArray());
        SocketControl control = control();
        page(control, SowerSupplyFragment.class).findViewById(R.id.add_period).performClick();
        PlugTimerTiming timers = open(control, PlugTimerTiming.class);
        ListView list = (ListView) timers.findViewById(R.id.List_socket_control);

        // a weekly timer, on at 7:30 and off at 22:0, every day
        PeriodActivity edit = add(timers, PeriodActivity.class);
        pick(edit, R.id.open_time_set, 7, 30);
        pick(edit, R.id.off_time_set, 22, 0);
        edit.findViewById(R.id.repeat_period).performClick();
        tapInDialog("Daily");
        touch(edit.findViewById(R.id.img_ok_period));
        // Minutes are not zero-padded, so 22:00 shows as "22:0".
        waitFor(timers, "22:0");

        // a one-time timer, on at 8:15
        edit = add(timers, PeriodActivity.class);
        pick(edit, R.id.open_time_set, 8, 15);
        touch(edit.findViewById(R.id.img_ok_period));
        waitFor(timers, "8:15");
        // Entries keep the order they were added in. The weekly one sits at index 0, with wkFlag
        // 255 for Daily; the one-time one sits at index 1.
        JSONArray kept = (JSONArray) plug.get("2.1.1.2.2");
        assertEquals(2, kept.length());
        assertEquals("week", kept.getJSONObject(0).getJSONObject("timerCmd").getString("type"));
        assertEquals(255, kept.getJSONObject(0).getJSONObject("timerCmd").getInt("wkFlag"));
        assertEquals("single", kept.getJSONObject(1).getJSONObject("timerCmd").getString("type"));

        // edit the weekly one: on at 6:45, once
        rowView(list, row(list, "22:0")).performClick(); // the row handles its own taps
        edit = open(timers, PeriodActivity.class);
        pick(edit, R.id.open_time_set, 6, 45);
        edit.findViewById(R.id.repeat_period).performClick();
        tapInDialog("Execute one time");
        touch(edit.findViewById(R.id.img_ok_period));
        waitFor(timers, "6:45");
        kept = (JSONArray) plug.get("2.1.1.2.2");
        // Still two entries, and index 0 is now "single", so the edit replaced the weekly entry in
        // place rather than adding one.
        assertEquals(2, kept.length());
        assertEquals("single", kept.getJSONObject(0).getJSONObject("timerCmd").getString("type"));

        // switch it off
        rowView(list, row(list, "6:45")).findViewById(R.id.ToggleButton_sw).performClick();
        // The switch writes enable=false into the same entry at index 0.
        until(() -> !((JSONArray) plug.get("2.1.1.2.2")).getJSONObject(0).getBoolean("enable"));

        // delete the one-time timer
        int one = row(list, "8:15");
        rowView(list, one).performLongClick();
        tapInDialog(timers.getString(R.string.ok));
        // Both the plug's array and the list must lose the timer; the remaining one is asserted
        // below.
        until(() -> ((JSONArray) plug.get("2.1.1.2.2")).length() == 1 && !shows(list, "8:15"));
        assertTrue(shows(list, "6:45"));

        // on Monday, Wednesday and Thursday: the list names those days
        rowView(list, row(list, "6:45")).performClick();
        edit = open(timers, PeriodActivity.class);
        edit.findViewById(R.id.repeat_period).performClick();
        tapInDialog("Custom Defined");
        tapInDialog("Monday");
        tapInDialog("Wednesday");
        tapInDialog("Thursday");
        tapInDialog("OK");
        touch(edit.findViewById(R.id.img_ok_period));
        // The list names the chosen days, in week order, joined by spaces.
        waitFor(timers, "Monday Wednesday Thursday");

        // a USB timer: in the USB list only
        page(control, USBSowerSupplyFragment.class).findViewById(R.id.add_period).performClick();
        USBPlugTimerTiming usbTimers = open(control, USBPlugTimerTiming.class);
        USBPeriodActivity usbEdit = add(usbTimers, USBPeriodActivity.class);
        pick(usbEdit, R.id.open_time_set, 9, 5);
        usbEdit.findViewById(R.id.repeat_period).performClick();
        tapInDialog("Daily");
        touch(usbEdit.findViewById(R.id.img_ok_period));
        waitFor(usbTimers, "9:5");
        // The USB list shows only USB timers; the power timer at 6:45 must not appear in it.
        assertFalse(Run.screen(usbTimers).contains("6:45"));
        // The USB timer is kept in the same 2.1.1.2.2 array, after the remaining power timer, so
        // it sits at index 1. Its timer1 onoff is 3, where a power timer's timer1 carries 1 (see
        // commandsCarryWhatTheParsersRead).
        assertEquals(3, ((JSONArray) plug.get("2.1.1.2.2")).getJSONObject(1).getJSONObject("timerCmd")
                .getJSONObject("timer1").getJSONObject("PL").getInt("onoff"));
    }

    /** A countdown: the plug keeps it, the screen shows what the plug reports back; stop clears it. */
    @Test
    public void countdown() throws Exception {
        SocketControl control = control();
        page(control, SowerSupplyFragment.class).findViewById(R.id.add_delay).performClick();
        PlugCustomTime countdown = open(control, PlugCustomTime.class);
        ((com.garbeno.seekcircle.SeekCircles) countdown.findViewById(R.id.seekCircles)).setProgress(2);
        ((com.garbeno.seekcircle.SeekCircle) countdown.findViewById(R.id.seekCircle)).setProgress(30);
        TextView start = (TextView) countdown.findViewById(R.id.btn_Start);
        start.performClick();

        // 2 on seekCircles and 30 on seekCircle must give leftTime 9000, that is 2*3600 + 30*60
        // seconds. The value is null until the command arrives, so null is checked first.
        until(() -> plug.get("2.1.1.2.3") != null && ((JSONObject) plug.get("2.1.1.2.3")).getInt("leftTime") == 9000);
        // The kept countdown's PL.onoff is false.
        assertFalse(((JSONObject) plug.get("2.1.1.2.3")).getJSONObject("PL").getBoolean("onoff"));
        // the screen polls the plug and draws what it reports
        plug.put("2.1.1.2.3", new JSONObject().put("leftTime", 5400).put("PL", new JSONObject().put("onoff", false)));
        String shown = "1" + countdown.getString(R.string.Hour) + "30";
        until(() -> text(countdown.getWindow().getDecorView(), R.id.textProgress).startsWith(shown));
        // While the countdown runs the button reads Stop. The second click sends a countdown of 0,
        // and the button goes back to Start.
        assertEquals(countdown.getString(R.string.Stop), start.getText().toString());

        start.performClick();
        until(() -> ((JSONObject) plug.get("2.1.1.2.3")).getInt("leftTime") == 0);
        assertEquals(countdown.getString(R.string.Start), start.getText().toString());
    }

    /** The More menu: switch history (and clearing it), firmware, feedback, electricity, unbind. */
    @Test
    public void moreMenu() throws Exception {
        SocketControl control = control();
        // Turning the power off first gives the switch history a poweroff entry to show.
        page(control, SowerSupplyFragment.class).findViewById(R.id.open_plug).performClick();
        until(() -> Boolean.FALSE.equals(plug.get("2.1.1.4.1")));
        touch(control.findViewById(R.id.img_btn_more));
        MoreGrayActivity more = open(control, MoreGrayActivity.class);

        more.findViewById(R.id.Swichdiary).performClick();
        PlugSwitchdiary diary = open(more, PlugSwitchdiary.class);
        ListView history = (ListView) diary.findViewById(R.id.list_go_at);
        assertTrue(shows(history, diary.getString(R.string.poweroff)));
        // more_img clears the history. The list empties, and so does the SharedPreferences file
        // named after the plug's MAC, where the pipe test also finds the history's "poweroff".
        touch(diary.findViewById(R.id.more_img));
        assertEquals(0, history.getAdapter().getCount());
        assertTrue(diary.getSharedPreferences(PLUG, 0).getAll().isEmpty());

        more.findViewById(R.id.Check_firmware_update).performClick();
        TestFirmwareVersionActivity firmware = open(more, TestFirmwareVersionActivity.class);
        // The firmware screen shows the softwareVer the plug reports, "3".
        until(() -> "3".equals(text(firmware.getWindow().getDecorView(), R.id.softwareVer)));

        more.findViewById(R.id.More_Feedback).performClick();
        // Only the started intent is checked; the feedback screen itself is not opened.
        assertEquals(FeedBackactivity.class.getName(), next(more).getComponent().getClassName());
        more.findViewById(R.id.ElectricityLayout).performClick();
        com.beltera.ElectricityActivity stats = open(more, com.beltera.ElectricityActivity.class);
        assertEquals(PLUG, stats.getIntent().getStringExtra("device-mac")); // the plug it asks the statistics of

        more.findViewById(R.id.Release_connection).performClick();
        tapInDialog(more.getString(R.string.ok));
        // The plug must leave DeviceManage and its UserDevices row, while GONE's row stays. Both
        // screens on top of the list are closed as well.
        until(() -> DeviceManage.getInstance().getDevice(PLUG) == null
                && !CloudServer.rows("UserDevices").contains(PLUG)
                && CloudServer.rows("UserDevices").contains(GONE));
        assertTrue(control.isFinishing() && more.isFinishing());
    }

    /** The commands Json builds carry the CIDs, OIDs and value shapes the screens' parsers read back. */
    @Test
    public void commandsCarryWhatTheParsersRead() throws Exception {
        JSONObject read = new JSONObject(Json.MibGet_SmartPlug("999"));
        // The read command has CID 30021, carries the app id as TEID and asks for four OIDs. The
        // compared text fixes their order.
        assertEquals(30021, read.getInt("CID"));
        assertEquals(String.valueOf(MyApp.getApp().getAppid()), read.getString("TEID"));
        assertEquals("[\"2.1.1.2.1\",\"2.1.1.4.1\",\"2.1.1.4.5\",\"2.1.1.4.253\"]",
                read.getJSONObject("PL").getJSONArray("OID").toString());
        // Every write command has CID 30011; a null oid makes pl return the whole command so CID
        // can be read.
        assertEquals(30011, pl(Json.SmartPlug_Off(1, "999"), null).getInt("CID"));
        assertFalse(pl(Json.SmartPlug_Off(1, "999"), "2.1.1.4.1").getBoolean("v"));
        assertTrue(pl(Json.SmartPlugUSBONOFF(1, "999", true), "2.1.1.4.5").getBoolean("v"));
        assertEquals("Den", pl(Json.Chage_SmartPlug_Name(1, "999", "Den"), "2.1.1.4.253").getString("v"));

        // timers: what PlugTimerTiming / USBPlugTimerTiming read per entry
        JSONObject week = pl(Json.SmartPlug_TimeTable_timeCmd_week_timeFlag2(1, "999", 0x9f, 7, 30,
                22, 0, 4), "2.1.1.2.2").getJSONArray("v").getJSONObject(0);
        // As these asserts trace, 0x9f becomes wkFlag, 30 becomes timer1's min, 22 timer2's hour
        // and the last argument 4 the timerId. A new weekly timer is enabled with timerFlag 2;
        // timer1 switches to 1 and timer2 to 0.
        assertEquals(4, week.getInt("timerId"));
        assertTrue(week.getBoolean("enable"));
        JSONObject cmd = week.getJSONObject("timerCmd");
        assertEquals("week", cmd.getString("type"));
        assertEquals(2, cmd.getInt("timerFlag"));
        assertEquals(0x9f, cmd.getInt("wkFlag"));
        assertEquals(30, cmd.getJSONObject("timer1").getInt("min"));
        assertEquals(1, cmd.getJSONObject("timer1").getJSONObject("PL").getInt("onoff"));
        assertEquals(22, cmd.getJSONObject("timer2").getInt("hour"));
        assertEquals(0, cmd.getJSONObject("timer2").getJSONObject("PL").getInt("onoff"));
        JSONObject once = pl(Json.SmartPlug_TimeTable_timeCmd_single_timeFlag1(1, "999", 5, 9, 8, 15,
                false, 0), "2.1.1.2.2").getJSONArray("v").getJSONObject(0).getJSONObject("timerCmd");
        // The one-time builder gives timerFlag 1, and with the boolean false its timer1 onoff is
        // 0.
        assertEquals("single", once.getString("type"));
        assertEquals(1, once.getInt("timerFlag"));
        assertEquals(0, once.getJSONObject("timer1").getJSONObject("PL").getInt("onoff"));
        JSONObject usb = pl(Json.USBSmartPlugTimeTabletimeCmdweektimeFlag2(1, "999", 0xff, 7, 0, 8, 0,
                0), "2.1.1.2.2").getJSONArray("v").getJSONObject(0).getJSONObject("timerCmd");
        // The USB weekly timer uses 3 and 2 where the power timer uses 1 and 0.
        assertEquals(3, usb.getJSONObject("timer1").getJSONObject("PL").getInt("onoff"));
        assertEquals(2, usb.getJSONObject("timer2").getJSONObject("PL").getInt("onoff"));
        JSONObject enable = pl(Json.SmartPlug_Enable(1, "999", 4, false), "2.1.1.2.2")
                .getJSONArray("v").getJSONObject(0);
        assertEquals(4, enable.getInt("timerId"));
        assertFalse(enable.getBoolean("enable"));
        // Removing timer 4 sets the key "2.1.1.2.2.255.4", the timer OID with 255 and the id
        // appended, rather than a value under 2.1.1.2.2.
        assertTrue(new JSONObject(Json.SmartPlug_Remove_Timer(1, "999", 4)).getJSONObject("PL")
                .has("2.1.1.2.2.255.4"));

        // countdown: what PlugCustomTime reads (an object with leftTime and the switch under PL)
        JSONObject off = pl(Json.SmartPlug_CountDown_OFF(1, "999", 600), "2.1.1.2.3").getJSONObject("v");
        // A countdown is an object with leftTime and the switch under PL. The power countdown uses
        // onoff, the USB one usbonoff, and removal sends leftTime 0.
        assertEquals(600, off.getInt("leftTime"));
        assertFalse(off.getJSONObject("PL").getBoolean("onoff"));
        assertTrue(pl(Json.USBCountDown_ONOFF(1, "999", 60, true), "2.1.1.2.3").getJSONObject("v")
                .getJSONObject("PL").getBoolean("usbonoff"));
        assertEquals(0, pl(Json.Remove_CountDown(1, "999"), "2.1.1.2.3").getJSONObject("v")
                .getInt("leftTime"));
        // The update command writes the given number, 2, to 2.1.1.4.6.
        assertEquals(2, pl(Json.SmartPlug_updata(1, "999", 2), "2.1.1.4.6").getInt("v"));
    }

    /** The value a write sets for oid, as {"v": value} (or the whole command for a null oid). */
    private static JSONObject pl(String command, String oid) throws Exception {
        JSONObject json = new JSONObject(command);
        // A null oid returns the whole command so callers can read CID. Otherwise the command must
        // be a write (CID 30011), and the value under PL.oid is wrapped as "v" so booleans,
        // strings, arrays and objects all read back with the matching getter on "v".
        if (oid == null) return json;
        assertEquals(30011, json.getInt("CID"));
        return new JSONObject().put("v", json.getJSONObject("PL").get(oid));
    }

    /**
     * MyApp.getData: a whole frame gives its payload; a head and a continuation are joined before the screens
     * and the switch history read them; frames under 5 bytes are dropped.
     */
    @Test
    public void pipeFramesAreJoinedBeforeTheyAreRead() throws Exception {
        MyApp app = MyApp.getApp();
        // Frames are fed as if they came from the connected plug's XDevice.
        io.xlink.wifi.sdk.XDevice x = DeviceManage.getInstance().getDevice(PLUG).getXDevice();
        // A 38-byte payload that sets the power OID to false.
        byte[] json = "{\"CID\":30012,\"PL\":{\"2.1.1.4.1\":false}}".getBytes("UTF-8");
        // One frame with head and tail: AA 00 26 (38 is 0x0026), the 38 bytes, then FF. The
        // broadcast's data must be exactly the payload.
        app.onRecvPipeData(x, (byte) 0, frame(json, 0, json.length, true, true));
        assertArrayEquals(json, lastPipeData());

        // Robolectric keeps every broadcast of the test, so counts are taken before each step and
        // compared after it.
        int n = pipeBroadcasts();
        // The history is cleared first, so the "poweroff" entry checked below can only come from
        // the joined frames.
        app.getSharedPreferences(PLUG, 0).edit().clear().commit();
        // The payload is split at byte 12. The head frame carries AA 00 26 and bytes 0 to 11 with
        // no FF; the continuation carries bytes 12 to 37 and the FF. The two must give exactly one
        // broadcast.
        app.onRecvPipeData(x, (byte) 0, frame(json, 0, 12, true, false));
        app.onRecvPipeData(x, (byte) 0, frame(json, 12, json.length, false, true));
        assertEquals(n + 1, pipeBroadcasts());
        assertArrayEquals(json, lastPipeData());
        assertTrue(app.getSharedPreferences(PLUG, 0).getAll().containsValue("poweroff"));

        n = pipeBroadcasts();
        // Four bytes, AA 00 01 FF, are under the 5-byte minimum, so no broadcast may follow.
        app.onRecvPipeData(x, (byte) 0, new byte[] {(byte) 0xAA, 0, 1, (byte) 0xFF});
        assertEquals(n, pipeBroadcasts());
    }

    /** A frame of part of a payload: a head starts AA len-hi len-lo, the last frame ends FF. */
    private static byte[] frame(byte[] payload, int from, int to, boolean head, boolean last) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        if (head) {
            out.write(0xAA);
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits. For 38 this writes 0x00,
            // then 0x26; a payload over 65535 bytes would lose its high bits.
            out.write(payload.length >> 8);
            out.write(payload.length);
        }
        // Copies payload[from, to), with to exclusive, so frames split at the same index join
        // without overlap.
        out.write(payload, from, to - from);
        if (last) out.write(0xFF);
        return out.toByteArray();
    }

    private static List<Intent> pipes() {
        List<Intent> all = new ArrayList<Intent>();
        // getBroadcastIntents lists every intent the app broadcast during the test. Only
        // BROADCAST_RECVPIPE ones are kept, in send order.
        for (Intent i : org.robolectric.Shadows.shadowOf(MyApp.getApp()).getBroadcastIntents()) {
            if (Constants.BROADCAST_RECVPIPE.equals(i.getAction())) all.add(i);
        }
        return all;
    }

    private static int pipeBroadcasts() {
        return pipes().size();
    }

    private static byte[] lastPipeData() {
        List<Intent> all = pipes();
        // The newest broadcast is last. get throws if no pipe broadcast was sent yet.
        return all.get(all.size() - 1).getByteArrayExtra("data");
    }

    private static <T extends Activity> T add(Activity timers, Class<T> cls) throws Exception {
        touch(timers.findViewById(R.id.imgbtn_add));
        return open(timers, cls);
    }

    /** The user opens the time picker of a row and picks a time. */
    private static void pick(FragmentActivity edit, int row, int hour, int min) {
        edit.findViewById(row).performClick();
        // The picker is shown as a DialogFragment, so pending transactions run first to make the
        // tag "timepicker" findable.
        edit.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker =
                (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("timepicker");
        ((com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener) edit).onTimeSet(null, hour, min);
        // Dismissing and running transactions again makes sure the picker is gone before the next
        // step.
        picker.dismiss();
        edit.getSupportFragmentManager().executePendingTransactions();
    }
}
