// Stand-in for the camera SDK's SharedPreferencesManager (com.jwkj.data): its settings store.
package com.jwkj.data;

import android.content.Context;

public class SharedPreferencesManager {
    private static SharedPreferencesManager instance;

    public static synchronized SharedPreferencesManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesManager();
        }
        return instance;
    }

    public void putData(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** How the user last logged in to the camera cloud (1: e-mail). */
    public void putRecentLoginType(Context context, int type) {
        context.getSharedPreferences("gwell", Context.MODE_PRIVATE).edit()
                .putInt("recentLoginType", type).commit();
    }
}
