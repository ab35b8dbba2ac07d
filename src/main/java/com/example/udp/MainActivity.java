/*
 * Activity that shows the activity_add_waite layout when created and handles action-bar menu
 * creation and item clicks.
 */
package com.example.udp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.calterel.R;

public class MainActivity extends ActionBarActivity {		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_waite);
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.integer.abs__max_action_buttons, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.color.clr_dialog_caption) {
			// Returning true marks the item as handled; any other item falls through to the
			// superclass default.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
