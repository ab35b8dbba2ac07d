package com.beltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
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

    /** Logs in on the launcher and opens the MainActivity it starts, with the phone's network up. */
    private MainActivity loggedIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ET_ID_two)).setText("plug@example.com");
        ((EditText) login.findViewById(R.id.ET_PWD_two)).setText("secret1");
        ((Button) login.findViewById(R.id.btn_login_two)).performClick();
        final Intent[] next = new Intent[1];
        Run.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return main.get();
    }

    @Test
    public void discoveryFindsThePlugAndTheRelayLoginCompletes() throws Exception {
        MeteringPlug.add(PLUG);
        MainActivity activity = loggedIn();
        Run.until(() -> MainActivity.deviceMap.containsKey(PLUG));
        Run.until(() -> MyApp.getApp().isLogin() && RelayServer.heartbeats() > 0);
        assertEquals(RelayServer.session(), MyApp.getApp().getSessionId());
        assertTrue(activity != null);
    }
}
