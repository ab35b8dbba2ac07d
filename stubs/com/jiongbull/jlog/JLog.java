// Stand-in for the JLog logger (com.jiongbull.jlog.JLog): logs through android.util.Log, with an
// optional copy to a file in the app's files dir; json() pretty-prints JSON text.
package com.jiongbull.jlog;

import android.content.Context;
import android.util.Log;

import com.jiongbull.jlog.constant.ZoneOffset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class JLog {

    private static final String DEFAULT_TAG = "JLog";

    private static Settings sSettings;

    /** The settings that init returns, set through chained calls. */
    public static class Settings {
        private final Context context;
        private boolean writeToFile;
        private String logDir = "jlog";
        private ZoneOffset zoneOffset = ZoneOffset.P0800;

        Settings(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Settings writeToFile(boolean writeToFile) {
            this.writeToFile = writeToFile;
            return this;
        }

        public Settings setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Settings setZoneOffset(ZoneOffset zoneOffset) {
            this.zoneOffset = zoneOffset;
            return this;
        }
    }

    public static Settings init(Context context) {
        sSettings = new Settings(context);
        return sSettings;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        toFile("D", tag, msg);
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        toFile("I", tag, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        toFile("E", tag, msg);
    }

    /** Logs JSON text indented; text that is not JSON is logged as it is. */
    public static void json(String json) {
        String text = json;
        if (json != null) {
            String trimmed = json.trim();
            try {
                if (trimmed.startsWith("{")) {
                    text = new JSONObject(trimmed).toString(4);
                } else if (trimmed.startsWith("[")) {
                    text = new JSONArray(trimmed).toString(4);
                }
            } catch (JSONException e) {
                text = json;
            }
        }
        d(DEFAULT_TAG, text);
    }

    private static void toFile(String level, String tag, String msg) {
        Settings s = sSettings;
        if (s == null || !s.writeToFile) {
            return;
        }
        TimeZone zone = TimeZone.getTimeZone("GMT" + s.zoneOffset.getValue());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(zone);
        dayFormat.setTimeZone(zone);
        Date now = new Date();
        File dir = new File(s.context.getFilesDir(), s.logDir);
        synchronized (JLog.class) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            String day = dayFormat.format(now);
            try {
                FileWriter w = new FileWriter(new File(dir, day + ".log"), true);
                try {
                    w.write(format.format(now) + " " + level + "/" + tag + ": " + msg + "\n");
                } finally {
                    w.close();
                }
            } catch (IOException e) {
                Log.w(DEFAULT_TAG, "log file not written", e);
            }
        }
    }
}
