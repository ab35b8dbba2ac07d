// Stand-in for the camera SDK's DataManager (com.jwkj.data): its store of camera messages. Keeps
// the sending state of each message, by its flag.
package com.jwkj.data;

import android.content.Context;

public class DataManager {
    public static void updateMessageStateByFlag(Context context, String msgFlag, int state) {
        context.getSharedPreferences("jwkj_message_state", Context.MODE_PRIVATE).edit()
                .putInt(msgFlag, state).commit();
    }
}
