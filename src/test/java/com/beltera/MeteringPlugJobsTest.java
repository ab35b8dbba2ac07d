/*
 * Drives the app's smart-plug screens end to end under Robolectric, with MeteringPlug, CloudServer
 * and RelayServer from the standin package playing the plugs and servers. Each test seeds plugs
 * with MeteringPlug.add and logs in through Run.login. Most tests then reach the control screen
 * through openPlug, which waits for LAN discovery, pulls the device list until the plug's row is
 * online and taps it. Screens started for a result are built by hand from the recorded intent, and
 * their result is fed back with receiveResult. Controllers kept in fields are torn down after each
 * test, and the default time zone is restored.
 */
package com.beltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brirevel.network.Phone;
import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.MyApp;
import com.evtera.Run;
import com.garbeno.MainActivity;
import com.garbeno.Nextactivity;
import com.garbeno.Nowifictivity;
import com.garbeno.bean.Device;
import com.garbeno.manage.DeviceManage;
import com.github.mikephil.charting.charts.LineChart;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import standin.CloudServer;
import standin.MeteringPlug;
import standin.RelayServer;

@RunWith(AppRunner.class)
public class MeteringPlugJobsTest {
    /**
     * MAC strings in colon form; row strips the colons before comparing with Device.getMacAddress.
     */
    static final String PLUG = "ac:cf:23:00:00:01", HEATER = "ac:cf:23:00:00:03";
    private ActivityController<MainActivity> main;
    private ActivityController<EquipmentControlActivity> control;
    private ActivityController<TimeSwitchActivity> timerList;
    /**
     * Set once the timer test has paused and stopped the control screen itself, so tearDown
     * destroys it without stopping it a second time.
     */
    private boolean controlStopped;
    /**
     * Captured when the test instance is made, before any test changes it; the timer test switches
     * to Asia/Shanghai and tearDown puts this zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Run.standIns();
        DeviceManage.getInstance().clearAllDevice(); // the app's memory as in a new process
        // The static device map outlives a single test in the same JVM, and openPlug waits for
        // PLUG to appear in it.
        MainActivity.deviceMap.clear();
        // Every test logs in with this account; loggedIn uses the same credentials.
        CloudServer.addUser("plug@example.com", "secret1", "Plug owner");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // The newest screen is released first; the control screen is stopped here only if the test
        // did not already stop it.
        if (timerList != null) timerList.pause().stop().destroy();
        if (control != null && !controlStopped) control.pause().stop();
        if (control != null) control.destroy();
        if (main != null) main.pause().stop().destroy();
    }

    /** Logs in on the launcher and opens the MainActivity it starts; with network, the system says the phone is online. */
    private MainActivity loggedIn(boolean network) throws Exception {
        main = Run.login("plug@example.com", "secret1");
        // Tests that later wait for the relay login and RelayServer heartbeats send this broadcast
        // first; openPlug(false) leaves it out.
        if (network) RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return main.get();
    }

    /** Pulls the device list down as a user does to refresh it. */
    private static void pullToRefresh(ListView list) {
        // A long downward drag at x 10, from y 0 to y 2000 over 20 ms: one down, one move and one
        // up event.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    /** From the start: logged in, the plug PLUG found on the LAN, its row in the device list tapped. */
    private EquipmentControlActivity openPlug(boolean network) throws Exception {
        final MainActivity activity = loggedIn(network);
        // Discovery runs in the background; the list rows are read only once the plug is in
        // MainActivity.deviceMap.
        Run.until(() -> MainActivity.deviceMap.containsKey(PLUG));
        final ListView list = (ListView) activity.findViewById(R.id.Lstv_Device);
        pullToRefresh(list);
        // what a user taps: the plug's row, online (pulled again while it is not)
        Run.again(() -> pullToRefresh(list), () -> row(list) > 0 && ((Device) list.getAdapter().getItem(row(list))).isDevicestate());
        int at = row(list);
        // Clicking the row records the started intent. The test checks that intent and uses it to
        // build the control activity by hand, because Robolectric records started activities
        // without launching them.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquipmentControlActivity.class.getName(), open.getComponent().getClassName());
        control = Robolectric.buildActivity(EquipmentControlActivity.class, open).setup();
        return control.get();
    }

    /** The device list's row of the plug PLUG, -1 while it has none. */
    private static int row(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // For example, ac:cf:23:00:00:01 becomes accf23000001, the form the Device rows carry.
            if (item instanceof Device && PLUG.replace(":", "").equals(((Device) item).getMacAddress())) return i;
        }
        return -1;
    }

    /** With a second plug on the LAN: the opened plug shows its own power and its switch turns only it. */
    @Test
    public void switchingThePlugOnAndOffShowsItsState() throws Exception {
        // The heater draws 2000 W beside the plug's 100 W. The screen must still show 0100.000 W,
        // and heater.isOn() after the first tap shows that the switch reached only PLUG.
        MeteringPlug heater = MeteringPlug.add(HEATER);
        heater.setOn(true);
        heater.setPower(2000);
        MeteringPlug plug = MeteringPlug.add(PLUG);
        plug.setOn(true);
        plug.setPower(100);
        // 12.5 kWh recorded for 2024-05 appears as 0012.500 kWh: four integer and three decimal
        // digits, as 100 W appears as 0100.000.
        plug.use(2024, 5, 12.5);
        final EquipmentControlActivity screen = openPlug(false);
        Run.until(() -> Run.screen(screen).contains("Power:  0100.000  W"));
        assertTrue(Run.screen(screen), Run.screen(screen).contains("The plug is on"));
        assertTrue(Run.screen(screen), Run.screen(screen).contains("0012.500  kWh"));
        // Each tap flips the plug; the wait checks both the plug's own state and the label text.
        screen.findViewById(R.id.open_plug).performClick();
        Run.until(() -> !plug.isOn() && Run.screen(screen).contains("The plug is off"));
        assertTrue(heater.isOn());
        screen.findViewById(R.id.open_plug).performClick();
        Run.until(() -> plug.isOn() && Run.screen(screen).contains("The plug is on"));
    }

    /** Views under root of a type, in layout order. */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        // Pre-order depth-first walk: a parent comes before its children, which gives the layout
        // order that pick relies on for its wheel indexes.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    /** Taps the text view showing exactly that text in the dialog on top. */
    private static void tap(String text) {
        for (TextView v : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                new ArrayList<TextView>())) {
            if (v.getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        // The failure message carries the dialog's rendered text, so a missing label shows what
        // was there instead.
        throw new AssertionError("no " + text + " in " + Run.screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** Turns the wheels of the time picker on top to hh:mm and confirms. */
    private static void pick(int hour, int minute) {
        List<NumberPicker> wheels = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class,
                new ArrayList<NumberPicker>());
        // The first picker found is taken as the hour wheel and the second as the minute wheel,
        // following the dialog's layout order.
        wheels.get(0).setValue(hour);
        wheels.get(1).setValue(minute);
        tap("OK");
    }

    private static void touch(View v) {
        // A down then an up at (1,1). This is used where the test drives a view with raw touch
        // events, such as the add and OK image buttons.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void timersAreAddedListedSwitchedOffAndDeleted() throws Exception {
        // Pins the default zone for the times the app converts in this test; tearDown restores the
        // saved zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        final MeteringPlug plug = MeteringPlug.add(PLUG);
        EquipmentControlActivity screen = openPlug(false);
        screen.findViewById(R.id.add_period).performClick();
        Intent timers = shadowOf(screen).getNextStartedActivity();
        // The control screen goes to the background, as when the timer list covers it;
        // controlStopped tells tearDown not to stop it again.
        control.pause().stop();
        controlStopped = true;
        timerList = Robolectric.buildActivity(TimeSwitchActivity.class, timers).setup();
        final TimeSwitchActivity list = timerList.get();
        touch(list.findViewById(R.id.imgbtn_add));
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        // The edit screen is built from the recorded for-result intent. Its result code and intent
        // later go back to the list through receiveResult.
        AddTimeActivity edit = Robolectric.buildActivity(AddTimeActivity.class, add.intent).setup().get();
        edit.findViewById(R.id.open_time_set).performClick();
        pick(8, 30);
        edit.findViewById(R.id.off_time_set).performClick();
        pick(9, 45);
        edit.findViewById(R.id.repeat_period).performClick();
        // Custom Defined opens a day list; Friday and Saturday are ticked and OK closes it, before
        // the OK image button saves the timer.
        tap("Custom Defined");
        tap("Friday");
        tap("Saturday");
        tap("OK");
        touch(edit.findViewById(R.id.img_ok_period));
        shadowOf(list).receiveResult(add.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        final ListView rows = (ListView) list.findViewById(R.id.List_socket_control);
        Run.until(() -> rows.getAdapter().getCount() == 1);
        String row = Run.screen(rows.getAdapter().getView(0, null, rows));
        // The same timer is checked twice: as the row text the user sees and as the text of the
        // plug's own slot 0.
        assertTrue(row, row.contains("Fri Sat") && row.contains("On at  8:30") && row.contains("Off at  9:45"));
        assertTrue(plug.timer(0), plug.timer(0).startsWith("week=0x30 onoff=1 use=1"));

        // edited, with its days left as they are: the plug keeps them
        rows.getAdapter().getView(0, null, rows).performClick();
        ShadowActivity.IntentForResult change = shadowOf(list).getNextStartedActivityForResult();
        AddTimeActivity same = Robolectric.buildActivity(AddTimeActivity.class, change.intent).setup().get();
        assertTrue(Run.screen(same), Run.screen(same).contains("Fri Sat"));
        same.findViewById(R.id.off_time_set).performClick();
        pick(10, 0);
        touch(same.findViewById(R.id.img_ok_period));
        shadowOf(list).receiveResult(change.intent, shadowOf(same).getResultCode(), shadowOf(same).getResultIntent());
        // Only the off time moved, from 9:45 to 10:00, while the on time stays 8:30; 8:30 to 10:00
        // is 90 minutes, or 5400 seconds, the value awaited in the plug's slot.
        Run.until(() -> plug.timer(0).contains("last=5400"));
        assertTrue(plug.timer(0), plug.timer(0).startsWith("week=0x30 onoff=1 use=1"));

        // Toggling the row's switch leaves the week and onoff fields as they were and changes use
        // from 1 to 0 in the plug's slot.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ToggleButton_sw).performClick();
        Run.until(() -> plug.timer(0).startsWith("week=0x30 onoff=1 use=0"));

        // A long press asks for confirmation; after OK, the plug's slots empty and the list has no
        // rows.
        rows.getAdapter().getView(0, null, rows).performLongClick();
        tap("OK");
        Run.until(() -> plug.timerSlots().isEmpty());
        assertEquals(0, rows.getAdapter().getCount());

        // From here the phone is online. Once it is logged in and RelayServer sees heartbeats, the
        // plug leaves the LAN, so a new 7:00 timer has to reach it through the relay.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Run.until(() -> MyApp.getApp().isLogin() && RelayServer.heartbeats() > 0);
        plug.setOnLan(false); // only the relay reaches it now
        touch(list.findViewById(R.id.imgbtn_add));
        add = shadowOf(list).getNextStartedActivityForResult();
        edit = Robolectric.buildActivity(AddTimeActivity.class, add.intent).setup().get();
        edit.findViewById(R.id.open_time_set).performClick();
        pick(7, 0);
        touch(edit.findViewById(R.id.img_ok_period));
        shadowOf(list).receiveResult(add.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // One slot again shows that the timer arrived by the relay route.
        Run.until(() -> plug.timerSlots().size() == 1);
    }

    /** Types on the phone's keyboard into a text field. */
    private static void type(EditText field, String keys) {
        field.requestFocus();
        // The events come from the virtual keyboard's character map, so the field's input handling
        // applies as it does for a user; the keys x2 end up as 2.
        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (KeyEvent key : map.getEvents(keys.toCharArray())) field.dispatchKeyEvent(key);
    }

    @Test
    public void electricityShowsTheMonthsAndTheCostAtTheUsersPriceAndCurrency() throws Exception {
        MeteringPlug plug = MeteringPlug.add(PLUG);
        // 30.5 kWh in October and 20 in November give a total of 50.5, a peak of 30.5 and a lowest
        // of 20.0. The first cost, 25.25, is 50.5 at 0.5 per unit; after a price of 2 is submitted
        // it becomes 101.0.
        plug.use(2026, 10, 30.5);
        plug.use(2026, 11, 20);
        EquipmentControlActivity screen = openPlug(false);
        screen.findViewById(R.id.open_Electricity).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        final ElectricityActivity stats = Robolectric.buildActivity(ElectricityActivity.class, open).setup().get();
        Run.until(() -> Run.screen(stats).contains("Total:50.5"));
        String shown = Run.screen(stats);
        assertTrue(shown, shown.contains("Peak:30.5") && shown.contains("Lowest:20.0") && shown.contains("Total cost: 25.25"));
        LineChart chart = (LineChart) stats.findViewById(R.id.elctricitychart);
        // The chart's x labels are the months in year/month form, in order.
        assertEquals(Arrays.asList("2026/10", "2026/11"), chart.getData().getXVals());

        EditText price = (EditText) stats.findViewById(R.id.inputspend);
        price.setText("");
        type(price, "x2");
        assertEquals("2", price.getText().toString());
        stats.findViewById(R.id.buttonsubmit).performClick();
        assertTrue(Run.screen(stats), Run.screen(stats).contains("Total cost: 101.0"));
        price.setText(""); // no price: nothing is taken
        stats.findViewById(R.id.buttonsubmit).performClick();
        // The spinner is opened and its USD item is clicked by position, with no item view passed
        // to performItemClick.
        MaterialSpinner currency = (MaterialSpinner) stats.findViewById(R.id.spinner);
        currency.performClick();
        ListView items = currency.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("USD".equals(String.valueOf(items.getAdapter().getItem(i)))) items.performItemClick(null, i, i);
        }

        // A second screen built from the same intent reads back the stored price of 2, kept
        // despite the empty submit, and the currency USD.
        ElectricityActivity again = Robolectric.buildActivity(ElectricityActivity.class, open).setup().get();
        assertEquals("2", ((EditText) again.findViewById(R.id.inputspend)).getText().toString());
        assertEquals("USD", ((MaterialSpinner) again.findViewById(R.id.spinner)).getText().toString());
    }

    @Test
    public void aNewPlugIsAddedFromThePlusMenu() throws Exception {
        MainActivity activity = loggedIn(false);
        // The plus button opens a popup menu; its Smart plug item starts the hint screen, whose
        // intent is reused below.
        touch(activity.findViewById(R.id.img_btn_add));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (TextView item : find(menu, TextView.class, new ArrayList<TextView>())) {
            if (item.getText().toString().equals("Smart plug")) item.performClick();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        main.pause().stop();
        // Wi-Fi off: the hint asks for it first, and once it is on the plug's own setup follows
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the hint's next button leads to the no-Wi-Fi screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        Nextactivity hint = Robolectric.buildActivity(Nextactivity.class, next).setup().get();
        hint.findViewById(R.id.btn_next).performClick();
        ActivityController<Nowifictivity> noWifi =
                Robolectric.buildActivity(Nowifictivity.class, shadowOf(hint).getNextStartedActivity()).setup();
        // A connected Wi-Fi network is set, and pause then resume lets the screen see it before
        // its next button leads on to SmartplugActivity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        noWifi.pause().resume().get().findViewById(R.id.btn_nextnowifi).performClick();
        assertEquals(SmartplugActivity.class.getName(),
                shadowOf(noWifi.get()).getNextStartedActivity().getComponent().getClassName());
        noWifi.pause().stop().destroy();
        // The hint is built again from the same intent; with Wi-Fi now connected, its next button
        // goes straight to SmartplugActivity.
        hint = Robolectric.buildActivity(Nextactivity.class, next).setup().get();
        hint.findViewById(R.id.btn_next).performClick();
        ActivityController<SmartplugActivity> add =
                Robolectric.buildActivity(SmartplugActivity.class, shadowOf(hint).getNextStartedActivity()).setup();
        type((EditText) add.get().findViewById(R.id.smartplug_pwd), "wifipass");
        // Configuration starts before PLUG exists; once the plug is added, the setup screen
        // finishes and shows the Added toast.
        add.get().findViewById(R.id.smartplug_start).performClick();
        MeteringPlug.add(PLUG); // configured, it joins the Wi-Fi
        Run.until(() -> add.get().isFinishing());
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        add.pause().stop().destroy();

        // Back on the main screen, the list reaches two entries, and the second row shows Switch.
        main.restart().resume();
        final ListView list = (ListView) activity.findViewById(R.id.Lstv_Device);
        Run.until(() -> list.getAdapter().getCount() == 2);
        String row = Run.screen(list.getAdapter().getView(1, null, list));
        assertTrue(row, row.contains("Switch"));
    }

    @Test
    public void discoveryFindsThePlugAndTheRelayLoginCarriesItOffTheLan() throws Exception {
        final MeteringPlug plug = MeteringPlug.add(PLUG);
        final EquipmentControlActivity screen = openPlug(true);
        // openPlug(true) has sent the connectivity broadcast. The wait is for the relay login,
        // whose session id must equal RelayServer's.
        Run.until(() -> MyApp.getApp().isLogin() && RelayServer.heartbeats() > 0);
        assertEquals(RelayServer.session(), MyApp.getApp().getSessionId());
        // Discovery stored the plug in Phone's records with the loopback address it answered from.
        assertEquals("127.0.0.1", Phone.selectAll(main.get()).get(0).getSevice().getIp());
        // Off the LAN, the switch tap has to travel through the relay; RelayServer records it as
        // the plug's mac followed by 1.
        plug.setOnLan(false);
        screen.findViewById(R.id.open_plug).performClick();
        Run.until(() -> plug.isOn() && Run.screen(screen).contains("The plug is on"));
        assertTrue(RelayServer.relayed().contains(plug.mac + " 1"));
    }
}
