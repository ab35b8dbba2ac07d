// Stand-in for the camera SDK's AddContactActivity (com.jwkj.activity): the screen to add a camera
// by hand. Shows what it stands in for.
package com.jwkj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AddContactActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText("Add a camera by hand (stand-in for the camera SDK's AddContactActivity)");
        setContentView(text);
    }
}
