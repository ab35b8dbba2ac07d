/*
 * Helpers for Robolectric tests of the devices tab. reset clears shared state, stored and user
 * seed the cloud's UserDevices row, plug registers a bound device, and login drives the login
 * screen through to a running main screen. Every screen opened through login or open is kept in a
 * map from activity to controller, which open, leaveAndReturn and close use to move its lifecycle,
 * so close must run after each test. All waiting goes through until, which steps the main looper
 * one task at a time; find, row and spinning walk view trees depth-first to locate text, list rows
 * and visible progress bars.
 */
package com.garbeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calterel.R;
import com.evtera.Run;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import org.robolectric.shadows.ShadowDialog;

import io.xlink.wifi.sdk.StubDevice;
import io.xlink.wifi.sdk.StubDevices;
import standin.CloudServer;

/** Test support for the devices tab and the Wi-Fi plug: the user, the plug, and finding things on screens. */
final class Screens {
    static final String USER = "plug@example.com", PW = "secret1";
    static final String PLUG = "ACCF23000001";
    /**
     * Device id the plug is registered under in plug().
     */
    static final int PLUG_ID = 501;

    private Screens() {
    }

    /** The stand-ins empty, and no devices left in the app from an earlier test. */
    static void reset() throws Exception {
        // DeviceManage is reached through getInstance, so its device list outlives a test unless
        // it is cleared here.
        Run.standIns();
        DeviceManage.getInstance().clearAllDevice();
    }

    /** What the cloud's UserDevices table keeps for one device. */
    static JSONObject stored(String mac, String productId, int deviceId, int type, String name) throws Exception {
        // deviceName is always the mac and accesskey is always 8888, the key plug() sets; the name
        // the user sees goes in the outer devicename instead.
        JSONObject dev = new JSONObject().put("macAddress", mac).put("productID", productId).put("deviceID", deviceId)
                .put("version", 2).put("mcuHardVersion", 0).put("deviceName", mac).put("accesskey", 8888);
        return new JSONObject().put("device", dev).put("protocol", 1).put("devicetype", type).put("devicename", name);
    }

    /** A user whose cloud row holds these devices. */
    static CloudServer.User user(JSONObject... devices) throws Exception {
        // With no arguments the row still exists, holding an empty list "[]".
        CloudServer.User u = CloudServer.addUser(USER, PW, "Plug user");
        JSONArray list = new JSONArray();
        for (JSONObject d : devices) list.put(d);
        // Devices is stored as the array's JSON text, a string inside the row, not as a nested
        // array.
        CloudServer.addRow("UserDevices", new JSONObject().put("User", USER).put("Devices", list.toString()).toString());
        return u;
    }

    /** The stand-in Wi-Fi plug, bound (key 8888), on, USB off. */
    static StubDevice plug() throws Exception {
        // The values are handed to the device as given, one per key; "2.1.1.2.1" is the only one
        // that holds a nested object rather than a scalar.
        JSONObject values = new JSONObject().put("2.1.1.4.1", true).put("2.1.1.4.5", false)
                .put("2.1.1.4.253", "Desk plug").put("2.1.1.4.2", "12.5").put("2.1.1.4.3", "230").put("2.1.1.4.4", "0.05")
                .put("2.1.1.4.7", "1.2")
                .put("2.1.1.2.1", new JSONObject().put("softwareVer", "3").put("type", 1041).put("timeZone", "+08"));
        // setAccessKey(8888) matches the accesskey that stored writes, so a cloud row from stored
        // and this device agree on the key.
        return StubDevices.add(PLUG, Constants.Socket_PRODUCTID, PLUG_ID, values).setAccessKey(8888);
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    static MainActivity login() throws Exception {
        // setup() takes the screen through create, start and resume, so its views exist before the
        // fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ET_ID_two)).setText(USER);
        ((EditText) login.findViewById(R.id.ET_PWD_two)).setText(PW);
        login.findViewById(R.id.btn_login_two).performClick();
        // Clicking login only starts the main screen by intent; next waits for that intent so its
        // extras can be handed on below.
        Intent next = next(login);
        // the login screen keeps the account before the main screen reads it
        until(() -> USER.equals(login.getSharedPreferences("userInfo", 0).getString("USER_NAME", "")));
        // Built from the login's intent so it sees the same extras, and registered so that close
        // stops it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** The next screen an activity starts (waits for it). */
    static Intent next(Activity from) throws Exception {
        // A one-element array because the lambda may only capture effectively final locals, and
        // getNextStartedActivity removes the intent it returns, so the first non-null result has
        // to be held.
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the main looper one task at a time until the condition holds (as Run.until, but a screen
     * with endless animations never lets the looper go idle).
     */
    static void until(Run.Condition condition) throws Exception {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Thirty seconds of wall-clock time, after which the test fails instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // An idle looper gets 20 ms for other threads to post work; otherwise exactly one task
            // runs and the condition is checked again after it.
            if (looper.isIdle()) Thread.sleep(20); else looper.runOneTask();
        }
    }

    /** Opens the next screen an activity starts. */
    static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        Intent next = next(from);
        // Only screens opened here have a controller; a finishing screen started some other way is
        // left as it is.
        if (from.isFinishing() && controllers.containsKey(from)) {
            // Animations are cleared before destroy so the finished screen stops posting frames to
            // the looper.
            stopAnimations(from.getWindow().getDecorView()); // a finished screen's endless animations
            controllers.remove(from).pause().stop().destroy();
        }
        // The intent was already taken from the queue, so a mismatch cannot be retried and fails
        // at once.
        if (!next.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /**
     * Keyed by activity instance; entries are removed by open when a screen finishes and all at
     * once by close.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    /**
     * Ends the screens the test opened, so that their polls (a countdown's timer) stop with it; the
     * main screen only stops, as when the user leaves the app (its fragments still take late replies).
     */
    static void close() {
        // The main screen is only paused and stopped, never destroyed, so its fragments stay alive
        // for replies that arrive late.
        for (ActivityController<?> c : controllers.values()) {
            if (c.get() instanceof MainActivity) {
                c.pause().stop();
            } else {
                stopAnimations(c.get().getWindow().getDecorView());
                c.close();
            }
        }
        // The map is static, so clearing it keeps one test's screens from being closed again by
        // the next.
        controllers.clear();
    }

    /** The user leaves the screen and comes back to it. */
    static void leaveAndReturn(Activity a) {
        // Throws NullPointerException for a screen not opened through login or open, since it has
        // no controller.
        controllers.get(a).pause().stop().restart().start().resume();
    }

    static void waitFor(Activity a, String text) throws Exception {
        try {
            // A contains test, so part of a line on the screen is enough.
            until(() -> Run.screen(a).contains(text));
        } catch (AssertionError e) {
            // The message carries the screen's text as it was at the timeout.
            throw new AssertionError("no \"" + text + "\" on\n" + Run.screen(a));
        }
    }

    /**
     * Clears this view and then every descendant, depth-first.
     */
    private static void stopAnimations(View v) {
        v.clearAnimation();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) stopAnimations(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The view showing this text (first found), or null. */
    static View find(View root, String text) {
        // The root is checked before its children, and any TextView counts, buttons included; a
        // partial match is enough.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the button of the latest dialog that shows this text. */
    static void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " in the dialog");
        v.performClick();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The row of a list showing this text. */
    static int row(ListView list, String text) {
        // populateItems lays out rows, and only laid-out children are searched, so the position is
        // first visible plus child index: first visible 3, child 2 gives 5.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getFirstVisiblePosition() + i;
        }
        throw new AssertionError("no row with " + text);
    }

    /** True when a row of the list (laid out afresh) shows this text. */
    static boolean shows(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return true;
        }
        return false;
    }

    static View rowView(ListView list, int position) {
        // The inverse of row: position 5 with first visible 3 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tapRow(ListView list, String text) {
        int p = row(list, text);
        // The position is passed as the item id as well.
        list.performItemClick(rowView(list, p), p, p);
    }

    static void longPressRow(ListView list, String text) {
        int p = row(list, text);
        // Calls the long-click listener directly, so it throws NullPointerException when the list
        // has none set.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, p), p, p);
    }

    /** A finger pulling the list down far enough to refresh it. */
    static void pull(ListView list) throws Exception {
        // A pull made while a refresh is running is ignored, so this waits, for up to until's
        // thirty seconds, until no ProgressBar is shown.
        until(() -> !spinning(list)); // a refresh still running takes no new pull
        Run.pull(list);
    }

    private static boolean spinning(View v) {
        // Any shown ProgressBar counts, wherever it sits in the tree.
        if (v instanceof android.widget.ProgressBar) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (spinning(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** A touch (down, up) on a view that acts on its touch listener. */
    static void touch(View v) {
        // Down at time 0 and up at time 10, both at point (1, 1); sending them through
        // dispatchTouchEvent lets an OnTouchListener see both.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
