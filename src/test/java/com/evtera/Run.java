package com.evtera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.LoginActivity;

import org.robolectric.Robolectric;

import io.xlink.wifi.sdk.StubDevices;
import standin.CloudServer;

/** Test support: the stand-ins' state per test, waiting on the app's asynchronous answers, and a screen's text. */
public final class Run {
    private Run() {
    }

    /** The cloud stand-in empty (AppRunner starts it), and no stand-in devices. */
    public static void standIns() throws Exception {
        CloudServer.reset();
        StubDevices.clear();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    public static void until(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Logs in through the login screen (the account must exist in the cloud stand-in); gives the next screen's intent. */
    public static android.content.Intent login(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ET_ID_two)).setText(account);
        ((EditText) login.findViewById(R.id.ET_PWD_two)).setText(password);
        login.findViewById(R.id.btn_login_two).performClick();
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Taps the visible text: its list row (item click) or its nearest clickable ancestor. */
    public static void tap(Activity activity, String text) {
        if (find(activity.getWindow().getDecorView(), text) == null) {
            throw new AssertionError("no visible text " + text + " in\n" + screen(activity));
        }
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the visible text under root (a screen, dialog or popup view). */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no visible text " + text);
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            View p = (View) c.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(c);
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

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append(view.getClass().getSimpleName()).append(": ").append(s).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }
}
