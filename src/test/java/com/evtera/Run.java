package com.evtera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.LoginActivity;
import com.garbeno.MainActivity;
import com.garbeno.manage.DeviceManage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import io.xlink.wifi.sdk.StubDevices;
import standin.CloudServer;
import standin.MeteringPlug;
import standin.RelayServer;

/** Test support: the stand-ins' state per test, waiting on the app's asynchronous answers, and a screen's text. */
public final class Run {
    private Run() {
    }

    /** The cloud stand-in empty (AppRunner starts it), and no stand-in devices, metering plugs or relay logins. */
    public static void standIns() throws Exception {
        close();
        CloudServer.reset();
        StubDevices.clear();
        MeteringPlug.clear();
        RelayServer.reset();
    }

    /**
     * A bound device of the account: a stand-in device with access key 8888 and the row the app keeps
     * for it in the cloud's UserDevices table (type 769 gateway, 1041 Wi-Fi plug, ...).
     */
    public static void device(String account, String mac, String productId, int deviceId, int type, String name,
                              JSONObject values) throws Exception {
        StubDevices.add(mac, productId, deviceId, values).setAccessKey(8888).setName(name);
        JSONObject device = new JSONObject().put("macAddress", mac).put("productID", productId)
                .put("deviceID", deviceId).put("version", 2).put("accesskey", 8888).put("deviceName", name);
        JSONArray devices = new JSONArray().put(new JSONObject().put("device", device).put("protocol", 1)
                .put("devicetype", type).put("devicename", name));
        // Devices is kept as a JSON string inside the row and lists only this device; a second
        // call makes a second addRow call rather than extending this array.
        CloudServer.addRow("UserDevices", new JSONObject().put("User", account).put("Devices", devices.toString()).toString());
    }

    /** Logs in on the login screen (the account exists in the cloud stand-in) and opens the main screen it starts. */
    public static ActivityController<MainActivity> login(String account, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ET_ID_two)).setText(account);
        ((EditText) login.findViewById(R.id.ET_PWD_two)).setText(password);
        login.findViewById(R.id.btn_login_two).performClick();
        // The login reply is asynchronous, so this waits for a started screen before checking the
        // preferences.
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // as on a phone, the main screen opens after the login screen has kept the account it reads
        until(() -> account.equals(login.getSharedPreferences("userInfo", 0).getString("USER_NAME", "")));
        // getNextStartedActivity consumes the intent peeked above, and the main screen is built
        // from that same intent.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return main;
    }

    /**
     * Only the latest screen is held: a second login() without close() replaces it, and close()
     * then stops only that one.
     */
    private static ActivityController<MainActivity> main;

    /**
     * Stops the main screen that login() opened, so that its message sync timer stops with the test
     * (as when the user leaves the app; its fragments still take late replies).
     */
    public static void close() {
        // A screen already destroyed is skipped; the rest are paused and stopped, not destroyed.
        if (main != null && !main.get().isDestroyed()) main.pause().stop();
        main = null;
    }

    /** Creates and starts the service of this class that the app asked to start last (startService is only recorded). */
    public static <T extends Service> ServiceController<T> startedService(Class<T> cls) {
        Intent started;
        // Each getNextStartedService call takes one recorded intent away, so intents for other
        // services met before the match are used up.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(cls.getName())) {
                // Created, then one onStartCommand with flags 0 and start id 1.
                return Robolectric.buildService(cls, started).create().startCommand(0, 1);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    public static void until(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling before each test of the condition runs what other threads posted; between
            // rounds it sleeps 20 ms.
            shadowOf(Looper.getMainLooper()).idle();
            // An exception from the condition ends the wait at once and reaches the caller.
            if (condition.holds()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    public interface Action {
        void run() throws Exception;
    }

    /**
     * Waits a second for the condition, then does again what a user does (pulls a list, say) and
     * waits again, until it holds: a list that the app refills from replies parsed on threads of its
     * own can be overwritten by an older reply, and such a lost update never arrives.
     */
    public static void again(Action action, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass polls for one second; only a pass that ends without success checks the
            // deadline and repeats the action, so it first runs after about a second and at most
            // about 29 times.
            long next = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < next) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.holds()) return;
                Thread.sleep(20);
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            action.run();
        }
    }

    /** A finger pulls the list down far enough to refresh it. */
    public static void pull(View list) {
        // Three events 10 ms apart at x 100, down at y 10, move and up at y 600, a 590-pixel drag;
        // the shared down time 0 makes them one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Waits for what a user sees before opening anything: the devices tab shows the device by its name, online. */
    public static void online(Activity main, String mac, String name) throws Exception {
        try {
            // All three at once: the name visible anywhere, the device known to DeviceManage, and
            // its isDevicestate true.
            until(() -> find(main.getWindow().getDecorView(), name) != null && DeviceManage.getInstance().getDevice(mac) != null
                    && DeviceManage.getInstance().getDevice(mac).isDevicestate());
        } catch (AssertionError e) {
            // Rethrown with the screen's texts so a failure shows what was visible.
            throw new AssertionError(name + " not online on\n" + screen(main));
        }
    }

    /** Clicks the view under root that shows this text. */
    public static void click(View root, String text) {
        // Clicks the text view itself, not an ancestor; tap is for listeners on a row or
        // container.
        View view = find(root, text);
        if (view == null) throw new AssertionError("nothing shows " + text);
        view.performClick();
    }

    /** Taps the visible text: its list row (item click) or its nearest clickable ancestor. */
    public static void tap(Activity activity, String text) {
        // Checked here first so the error can list the screen's texts.
        if (find(activity.getWindow().getDecorView(), text) == null) {
            throw new AssertionError("no visible text " + text + " in\n" + screen(activity));
        }
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the visible text under root (a screen, dialog or popup view). */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no visible text " + text);
        // Walks up from the text view and clicks the first clickable view, itself included, unless
        // the view reached is a direct child of an AdapterView, which is then handled as that
        // list's row. The walk ends at the root, whose parent is not a View.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            View p = (View) c.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(c);
                // A row with its own click listener is clicked; otherwise the list's item click
                // gets the row's position and id.
                if (c.hasOnClickListeners()) c.performClick();
                else list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    /** The visible text view showing exactly this text under view, null when none. */
    public static View find(View view, String text) {
        // An invisible or gone view hides its subtree; matching is exact, case included, and the
        // first hit in depth-first child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The texts a user sees on the screen, one line per visible text view. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The visible texts of a view and what it holds (a dialog's window, a list row). */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // An empty text falls back to the hint; a view with neither adds no line.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append(view.getClass().getSimpleName()).append(": ").append(s).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }
}
