// Stand-in for the camera SDK's RadarAddFirstActivity (com.jwkj.activity): the screen to add a
// camera found on the Wi-Fi ("radar"). Shows what it stands in for.
package com.jwkj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RadarAddFirstActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText("Add a camera by radar (stand-in for the camera SDK's RadarAddFirstActivity)");
        setContentView(text);
    }
}
