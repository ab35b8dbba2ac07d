// Stand-in for the Umeng feedback SDK's Log (com.umeng.fb.util): its logging switch.
package com.umeng.fb.util;

public class Log {
    /**
     * Nothing in this stub reads the switch, so setting it changes no output; in the SDK it turns
     * the SDK's logging on.
     */
    public static boolean LOG;
}
