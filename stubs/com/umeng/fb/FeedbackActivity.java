// Stand-in for the Umeng feedback SDK's feedback screen (com.umeng.fb): the user writes a message
// and sends it; sent messages are kept in SharedPreferences "umeng_feedback", key "messages" (a
// JSON array of {"text","time"}) and listed above the input.
// Views: android.R.id.list (sent messages), android.R.id.edit (input), android.R.id.button1 (send).
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
    private static final String PREFS = "umeng_feedback";
    private TextView list;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText("Feedback (stand-in for the Umeng feedback screen)");
        list = new TextView(this);
        list.setId(android.R.id.list);
        input = new EditText(this);
        input.setId(android.R.id.edit);
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(input.getText().toString().trim());
            }
        });
        layout.addView(title);
        layout.addView(list);
        layout.addView(input);
        layout.addView(send);
        setContentView(layout);
        showMessages();
    }

    private void send(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        JSONArray messages = messages();
        try {
            JSONObject message = new JSONObject();
            message.put("text", text);
            message.put("time", System.currentTimeMillis());
            messages.put(message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString("messages", messages.toString()).commit();
        input.setText("");
        showMessages();
    }

    private void showMessages() {
        JSONArray messages = messages();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null) {
                text.append(message.optString("text")).append('\n');
            }
        }
        list.setText(text.toString());
    }

    private JSONArray messages() {
        try {
            return new JSONArray(prefs().getString("messages", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
