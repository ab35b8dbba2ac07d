// Stand-in for the push service's token source (the Google Cloud Messaging registration token the
// app sends to its cloud): a token for this app instance, made once and kept in SharedPreferences.
package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushTokenSource {
    private static final String PREFS = "push_token";

    private PushTokenSource() {
    }

    /**
     * The token is made on the device from a random UUID, unlike a GCM token, which Google's
     * servers issue.
     */
    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
