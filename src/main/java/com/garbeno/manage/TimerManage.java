/*
 * Keeps Sockettimer objects in a static, process-wide ConcurrentHashMap keyed by the timer id as a
 * string, and stores each added or updated timer's key string in XTGlobals under that same id. A
 * lazily created singleton owns a SQLite helper built from the application context, while the map
 * and listDev are static and shared by every caller. getDevices copies the map's values into
 * listDev, and clearAllDevice reads that copy before wiping the map, the XTGlobals entries and the
 * XlinkAgent device list. weekToByte packs weekday numbers into one flag byte.
 */
package com.garbeno.manage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garbeno.bean.Sockettimer;
import com.garbeno.http.XlinkUtils;
import com.garbeno.util.XTGlobals;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimerManage {
    public static ConcurrentHashMap<String, Sockettimer> timerMap = new ConcurrentHashMap<String, Sockettimer>();


    static {
        // Runs once at class load, before any instance exists, so the map starts with one new
        // Sockettimer under this fixed key.
        Sockettimer ide3 = new Sockettimer();
        Log.e(TimerManage.TAG, "get sockettimer :" + ide3);
        timerMap.put("2.1.1.4.2", ide3);
    }


    public static final ArrayList<Sockettimer> listDev = new ArrayList<Sockettimer>();
    private DbHelper dbHelper;
    private static String PASSWORD = "password";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String TABLE = "cmd";
    private static TimerManage instance;

    /**
     * Creates the instance on the first call; later calls return the same object and so the same
     * DbHelper.
     */
    public static TimerManage getInstance() {
        if (instance == null) {
            instance = new TimerManage();
        }
        return instance;
    }

    private static final String TAG = "TimerManage";

    private TimerManage() {
        dbHelper = new DbHelper(MyApp.getApp());
    }

    /**
     * Returns listDev itself rather than a new list, so each call clears and refills what earlier
     * callers hold; order follows the map's iteration order.
     */
    public synchronized ArrayList<Sockettimer> getDevices() {
        listDev.clear();
        for (Iterator<Map.Entry<String, Sockettimer>> iter = timerMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, Sockettimer> entry = iter.next();
            listDev.add(entry.getValue());
        }
        return listDev;
    }

    /**
     * Looks up by MAC address, so it finds only entries stored under that string, not under a
     * timer id.
     */
    public Sockettimer getDevice(XDevice xd) {
        return timerMap.get(xd.getMacAddress());
    }

    //保存定时器的时间设置
    public void saveDevice(Sockettimer device, String devicePassword) {
        // The timer id becomes the string key and the given password string is stored as its
        // value.
        XTGlobals.setProperty(
                device.getTimerId() + "",
                devicePassword
        );
    }

    public synchronized void clearAllDevice() {
        // Ids are read from the map before it is cleared below; clearing first would leave the
        // XTGlobals entries behind.
        for (Sockettimer mDevice : getDevices()) {
            XTGlobals.deleteProperty(mDevice.getTimerId() + "");
        }
        timerMap.clear();

        listDev.clear();
        XlinkAgent.getInstance().removeAllDevice();
    }

    public void addDevice(Sockettimer dev, String Ka) {
        timerMap.put(dev.getTimerId() + "", dev);
        saveDevice(dev, Ka);
    }

    public void updateDevice(Sockettimer device, String ss) {
        // Removing then putting under the same key leaves one entry holding the new object.
        timerMap.remove(device.getTimerId() + "");
        timerMap.put(device.getTimerId() + "", device);
        saveDevice(device, ss);
    }

    public void updateNoSaveDevice(Sockettimer device) {
        timerMap.remove(device.getTimerId() + "");
        timerMap.put(device.getTimerId() + "", device);
    }

    /**
     * The same string is used as map key, XlinkAgent device key and XTGlobals key.
     */
    public void removeDevice(String macAddress) {
        timerMap.remove(macAddress);
        XlinkAgent.getInstance().removeDevice(macAddress);
        XTGlobals.deleteProperty(macAddress);
    }

    public Sockettimer getDevice(String macAddress) {
        return timerMap.get(macAddress);
    }

    //一个字节存储7天的每一天设置，为一个bit；有设置时第7位置1
    public static byte weekToByte(ArrayList<Integer> _week) {
        // Days 0 to 6 each set their own bit and larger values are skipped; if any day bit is set,
        // bit 7 is set too. For example [0, 2] sets bits 0, 2 and 7, while [7, 9], an empty list
        // or null gives 0.
        byte weekval = 0;
        if (_week == null || _week.size() == 0) {
            return weekval;
        }
        for (Integer i : _week) {
            if (i <= 6) {
                weekval = XlinkUtils.setByteBit(i, weekval);
            }
        }
        if (weekval != 0) {
            weekval = XlinkUtils.setByteBit(7, weekval);
        }
        return weekval;
    }

    public String getWeekList(ArrayList<Integer> intlist) {
        // Each day is followed by one space, so [1, 3] gives "1 3 ".
        StringBuffer sb = new StringBuffer();
        for (Integer day : intlist) {
            sb.append(day + " ");
        }
        return sb.toString();
    }

    /**
     * Inner, non-static class, so it needs a TimerManage to be built; the private constructor does
     * this with the application context.
     */
    public class DbHelper extends SQLiteOpenHelper {
        private static final String TAG = "SQLiteHelper";

        // 数据库版本号
        private static final int VERSION = 1;
        private static final String name = "timer.db";

        public DbHelper(Context context) {
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name) {
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // 该函数是在第一次创建的时候执行，
        // 实际上是第一次得到SQLiteDatabase对象的时候才会调用这个方法
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database has no schema yet; the name column is the primary key,
            // so each name is unique.
            db.execSQL("CREATE TABLE " + TABLE + "(" + NAME + " varchar(100) primary key, " + VALUE + " TEXT)");
        }

        /**
         * With VERSION at 1 this only logs, so raising the version would leave the existing table
         * unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "properties's db onUpgrade!");
        }

    }// end class DbHelper

}
