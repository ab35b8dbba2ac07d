/*
 * Thin wrapper over android.util.Log that tags every message with LOGTAG.
 */
package com.brirevel.network;

public class Log {
    public final static String LOGTAG = "AlarmClock"; 
    final static boolean LOGV = false; 
    /**
     * String.valueOf makes a null message print as "null".
     */
    public static void v(String logMe) { 
        android.util.Log.v(LOGTAG, String.valueOf(logMe)); 
    } 

    static void i(String logMe) { 
        android.util.Log.i(LOGTAG, logMe); 
    } 

    static void e(String logMe) { 
        android.util.Log.e(LOGTAG, logMe); 
    } 

    static void e(String logMe, Exception ex) { 
        android.util.Log.e(LOGTAG, logMe, ex); 
    }
}
