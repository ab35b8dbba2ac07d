package com.beltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Button;
import android.widget.EditText;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.MyApp;
import com.evtera.Run;
import com.garbeno.LoginActivity;
import com.garbeno.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CloudServer;
import standin.MeteringPlug;
import standin.RelayServer;

@RunWith(AppRunner.class)
public class MeteringPlugJobsTest {
    static final String PLUG = "ac:cf:23:00:00:01";
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        Run.standIns();
        CloudServer.addUser("plug@example.com", "secret1", "Plug owner");
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
    }

    /** Logs in on the launcher and opens the MainActivity it starts; with network, the system says the phone is online. */
    private MainActivity loggedIn(boolean network) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ET_ID_two)).setText("plug@example.com");
        ((EditText) login.findViewById(R.id.ET_PWD_two)).setText("secret1");
        ((Button) login.findViewById(R.id.btn_login_two)).performClick();
        final Intent[] next = new Intent[1];
        Run.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        if (network) RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return main.get();
    }

    /** Pulls the device list down as a user does to refresh it. */
    private static void pullToRefresh(ListView list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    /** From the start: logged in, the plug found on the LAN, its row in the device list tapped. */
    private EquipmentControlActivity openPlug(boolean network) throws Exception {
        final MainActivity activity = loggedIn(network);
        Run.until(() -> MainActivity.deviceMap.containsKey(PLUG));
        final ListView list = (ListView) activity.findViewById(R.id.Lstv_Device);
        pullToRefresh(list);
        Run.until(() -> list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquipmentControlActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(EquipmentControlActivity.class, open).setup().get();
    }

    @Test
    public void switchingThePlugOnAndOffShowsItsState() throws Exception {
        MeteringPlug plug = MeteringPlug.add(PLUG);
        plug.setOn(true);
        plug.setPower(100);
        plug.use(2024, 5, 12.5);
        final EquipmentControlActivity control = openPlug(false);
        Run.until(() -> Run.screen(control).contains("Power:  0100.000  W"));
        assertTrue(Run.screen(control), Run.screen(control).contains("The plug is on"));
        assertTrue(Run.screen(control), Run.screen(control).contains("0012.500  kWh"));
        control.findViewById(R.id.open_plug).performClick();
        Run.until(() -> !plug.isOn() && Run.screen(control).contains("The plug is off"));
        control.findViewById(R.id.open_plug).performClick();
        Run.until(() -> plug.isOn() && Run.screen(control).contains("The plug is on"));
    }

    @Test
    public void discoveryFindsThePlugAndTheRelayLoginCompletes() throws Exception {
        MeteringPlug.add(PLUG);
        MainActivity activity = loggedIn(true);
        Run.until(() -> MainActivity.deviceMap.containsKey(PLUG));
        Run.until(() -> MyApp.getApp().isLogin() && RelayServer.heartbeats() > 0);
        assertEquals(RelayServer.session(), MyApp.getApp().getSessionId());
        assertTrue(activity != null);
    }
}
