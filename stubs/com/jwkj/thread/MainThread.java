// Stand-in for the camera SDK's MainThread (com.jwkj.thread): the SDK's background loop. No such
// loop runs here, so kill() has nothing to stop.
package com.jwkj.thread;

import android.content.Context;

public class MainThread {
    private static MainThread instance;

    public static synchronized MainThread getInstance(Context context) {
        if (instance == null) {
            instance = new MainThread();
        }
        return instance;
    }

    public void kill() {
    }
}
