package com.evtera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        CloudServer.reset();
        StubDevices.clear();
        MeteringPlug.clear();
        RelayServer.reset();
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
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append(view.getClass().getSimpleName()).append(": ").append(s).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }
}
