// Stand-in for the camera SDK's MultiViewActivity (com.tutk.P2PCam264.DELUX): the multi-camera
// view. Shows what it stands in for.
package com.tutk.P2PCam264.DELUX;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MultiViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText("Camera views (stand-in for the camera SDK's MultiViewActivity)");
        setContentView(text);
    }
}
