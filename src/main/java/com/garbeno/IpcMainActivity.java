// Stand-in, in the app's own package com.garbeno, for the camera SDK's main screen (IpcMainActivity):
// adding a camera from DeviceListFragment. Shows what it stands in for.
package com.garbeno;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Builds its screen in code from one TextView with id android.R.id.text1, so no layout resource is
 * used.
 */
public class IpcMainActivity extends Activity {
    /** Whether the phone is on the camera's own access point; DeviceListFragment passes it back as an extra. */
    public static boolean isConnectApWifi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent, the static keeps the value left by the previous launch,
        // because it is shared by every instance.
        isConnectApWifi = getIntent().getBooleanExtra("isConnectApWifi", isConnectApWifi);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText("Add a camera (stand-in for the camera SDK's IpcMainActivity)");
        setContentView(text);
    }
}
