// Stand-in for the camera SDK's AddDeviceActivity (com.tutk.P2PCam264): the screen that adds a
// camera after its Wi-Fi setup. Shows what it stands in for.
package com.tutk.P2PCam264;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AddDeviceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText("Add a camera (stand-in for the camera SDK's AddDeviceActivity)");
        setContentView(text);
    }
}
