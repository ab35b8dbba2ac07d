// Stand-in for the Umeng feedback SDK's FeedbackAgent (com.umeng.fb). There is no feedback server
// here: the conversation stays on the phone (FeedbackActivity keeps what the user sends), so
// sync, audio, push and user info have nothing to do.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
    }

    public void openAudioFeedback() {
    }

    public void openFeedbackPush() {
    }

    public void updateUserInfo() {
    }

    /** Opens the feedback screen. */
    public void startFeedbackActivity() {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
