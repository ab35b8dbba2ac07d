/*
 * Robolectric tests of the settings screen, message storage, feedback and the cameras tab. Each
 * starts from setUp's state: a user with one gateway device in the cloud, an empty device manager
 * and an empty local message table. A test logs in, clicks its way to a screen, then builds the
 * activity from the intent that was started. The helpers open, push, alarm and notifications are
 * shared among the tests, and tearDown closes everything through Run.close.
 */
package com.garbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.jwkj.activity.AddContactActivity;
import com.jwkj.activity.RadarAddFirstActivity;
import com.tutk.P2PCam264.DELUX.MultiViewActivity;
import com.umeng.fb.FeedbackActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import io.xlink.wifi.sdk.StubDevices;
import standin.CloudServer;

/** H and I: the app settings and what they change, storage, feedback, and the cameras tab. */
@RunWith(AppRunner.class)
public class SettingsJobsTest {
    static final String USER = "settings@example.com", GW = "ACCF23000031";

    @After
    public void tearDown() {
        Run.close();
    }

    @Before
    public void setUp() throws Exception {
        Run.standIns();
        DeviceManage.getInstance().clearAllDevice();
        // Stored messages outlive a test, and manageStorage counts them exactly, so the table is
        // emptied first.
        DataSupport.deleteAll(MessageModle.class);
        CloudServer.addUser(USER, "secret1", "Ann");
        // Device id 51 is the one the messages in manageStorage are added for.
        Run.device(USER, GW, Constants.Zigbee_PRODUCTID, 51, 769, "Gateway", null);
    }

    /**
     * The settings are kept and shown again; the theme colour is applied here and on the main screen;
     * notifications, sound and vibration decide the alarm notifications.
     */
    @Test
    public void settings() throws Exception {
        MainActivity main = Run.login(USER, "secret1").get();
        Run.online(main, GW, "Gateway");
        // The controller is kept so the screen can be destroyed and opened again later.
        ActivityController<SetupActivity> setup = open(main);
        SetupActivity screen = setup.get();
        // Each toggle is clicked once, flipping it from its starting state.
        for (int toggle : new int[] {R.id.Notification_display, R.id.Sound, R.id.Vibration, R.id.heng_toggle}) {
            screen.findViewById(toggle).performClick();
        }
        screen.findViewById(R.id.download).performClick();
        // Chooses the second item of the dialog; after reopening, the screen shows "Never" for
        // this setting.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_item2).performClick();
        screen.findViewById(R.id.backgroundset).performClick();
        GridView colours = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Item 0 of the colour grid, the colour the asserts below expect to be red.
        colours.performItemClick(null, 0, 0);
        Run.until(() -> true);
        int red = main.getResources().getColor(R.color.red);
        assertEquals(red, ((ColorDrawable) screen.findViewById(R.id.theme_table).getBackground()).getColor());
        // The main screen, open the whole time, also takes on the new colour.
        assertEquals(red, ((ColorDrawable) main.findViewById(R.id.tattentable).getBackground()).getColor());
        // Destroyed so the next screen reads the settings back rather than reusing this one's
        // views.
        setup.pause().stop().destroy();

        screen = open(main).get();
        assertEquals(main.getString(R.string.Never), ((TextView) screen.findViewById(R.id.text_setdown)).getText().toString());
        screen.findViewById(R.id.backgroundset).performClick();
        colours = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The check mark on item 0 shows that the chosen colour was saved.
        assertEquals(View.VISIBLE, colours.getAdapter().getView(0, null, colours).findViewById(R.id.color_list_check).getVisibility());

        // Gives the activity manager an empty process list before any alarms are pushed.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        push("08:10:00");
        // Notifications were toggled once above, and this push shows none.
        assertTrue(notifications().getAllNotifications().isEmpty());
        // A second click flips notifications back, so the next push has to show one.
        screen.findViewById(R.id.Notification_display).performClick();
        push("08:11:00");
        Run.until(() -> notifications().getAllNotifications().size() == 1);
        Notification shown = notifications().getAllNotifications().get(0);
        // Only the lights flag is set, which shows that the sound and vibration toggles took
        // effect.
        assertEquals(Notification.DEFAULT_LIGHTS, shown.defaults);
    }

    /** ManageStorage shows how many messages are kept and clears them. */
    @Test
    public void manageStorage() throws Exception {
        // Two alarm messages, at minute 1 and minute 2.
        for (int minute = 1; minute <= 2; minute++) {
            CloudServer.addMessage(USER, 51, alarm(String.format("2026-12-10 08:%02d:00", minute)), true);
        }
        MainActivity main = Run.login(USER, "secret1").get();
        // Login has to bring both messages into the local table before the count can be read.
        Run.until(() -> DataSupport.findAll(MessageModle.class).size() == 2);
        SetupActivity setup = open(main).get();
        setup.findViewById(R.id.Clearstorage).performClick();
        ManageStorage storage = Robolectric.buildActivity(ManageStorage.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        assertEquals("2", ((TextView) storage.findViewById(R.id.manage_storage_count)).getText().toString());
        storage.findViewById(R.id.manage_storage_clear).performClick();
        // Clearing only happens once the confirm dialog's OK button is clicked.
        Run.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.ok));
        assertEquals("0", ((TextView) storage.findViewById(R.id.manage_storage_count)).getText().toString());
        assertTrue(DataSupport.findAll(MessageModle.class).isEmpty());
    }

    /** Feedback from the personal centre (and from FeedBackactivity) goes to the feedback screen, which keeps it. */
    @Test
    public void feedback() throws Exception {
        MainActivity main = Run.login(USER, "secret1").get();
        main.findViewById(R.id.id_tab_set).performClick();
        Run.until(() -> main.findViewById(R.id.help_personal) != null);
        main.findViewById(R.id.help_personal).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(android.R.id.edit)).setText("The door sensor is slow");
        feedback.findViewById(android.R.id.button1).performClick();
        // A fresh screen with no intent still shows the text followed by a newline, so it was kept
        // and not just left on the first screen.
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("The door sensor is slow\n", ((TextView) feedback.findViewById(android.R.id.list)).getText().toString());

        FeedBackactivity more = Robolectric.buildActivity(FeedBackactivity.class).setup().get();
        // FeedBackactivity finishes at once and passes the user on to FeedbackActivity.
        assertTrue(more.isFinishing());
        assertEquals(FeedbackActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    /** The cameras tab and its "+" (radar, by hand), and the devices tab's multi-view, open the camera SDK's screens. */
    @Test
    public void cameras() throws Exception {
        MainActivity main = Run.login(USER, "secret1").get();
        main.findViewById(R.id.id_tab_ipc).performClick();
        Run.until(() -> true);
        assertTrue(Run.screen(main).contains("stand-in for the camera SDK's ContactFrag"));
        String[] items = {main.getString(R.string.radar_add), main.getString(R.string.manually_add)};
        Class<?>[] screens = {RadarAddFirstActivity.class, AddContactActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The "+" button acts on an ACTION_UP touch, not on a click, and each pass opens the
            // popup again.
            main.findViewById(R.id.img_btn_add).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Run.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), items[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // screen.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.id_tab_home).performClick();
        Run.until(() -> true);
        main.findViewById(R.id.IPC_control).performClick();
        assertEquals(MultiViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    static ActivityController<SetupActivity> open(MainActivity main) throws Exception {
        main.findViewById(R.id.id_tab_set).performClick();
        // The settings tab fills in its views after the click, so this waits for the Set entry to
        // appear.
        Run.until(() -> main.findViewById(R.id.Set) != null);
        main.findViewById(R.id.Set).performClick();
        return Robolectric.buildActivity(SetupActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The gateway's door alarm pushed at 08:mm:ss. */
    static void push(String time) throws Exception {
        // The alarm JSON is put in as a string value inside the event, not as a nested object.
        StubDevices.sendEvent(GW, new JSONObject().put("value", alarm("2026-12-10 " + time)).toString());
        Run.until(() -> true);
    }

    static String alarm(String time) throws Exception {
        // The time is the only argument of the alarm message; zigbeeMac is always "Z1".
        JSONObject notification = new JSONObject().put("title", "Door").put("body_loc_key", "ALRMING_17")
                .put("body_loc_args", new JSONArray().put(time));
        return new JSONObject().put("notification", notification).put("zigbeeMac", "Z1").toString();
    }

    static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
