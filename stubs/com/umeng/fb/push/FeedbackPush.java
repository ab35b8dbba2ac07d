// Stand-in for the Umeng feedback SDK's FeedbackPush (com.umeng.fb.push): pushes of replies to the
// user's feedback. There is no feedback server here, so no reply is ever pushed and init has
// nothing to switch.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {
    private static FeedbackPush instance;

    public static synchronized FeedbackPush getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackPush();
        }
        return instance;
    }

    public void init(boolean inAppPush) {
    }
}
