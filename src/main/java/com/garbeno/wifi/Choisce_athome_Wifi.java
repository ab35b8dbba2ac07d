/*
 * On create, it reads the saved names first. It then builds the list shown from the connected
 * network, the last scan and the saved names, in that order, and shows it with a check per row.
 * names and checked are shared by the click handler and the adapter. A tap toggles a name in
 * checked, rewrites the whole stored value and redraws. getStoreName and getTitleId are protected,
 * so a subclass can keep a separate list under another file and title.
 */
package com.garbeno.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirevel.network.WIFIAdmin;
import com.calterel.R;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.NetUtils;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the home Wi-Fi names: the connected network, the networks of the last scan and the names
 * already saved are listed; a tap marks or unmarks one. The marked names are saved at once under
 * "json" in the "at_home_wifi" preferences as {"Wifi_Name":[{"name":...}]}, the form Choisce_Wifi
 * and HeimanServer read.
 */
public class Choisce_athome_Wifi extends SwipeBackActivity implements AdapterView.OnItemClickListener {
	private ImageButton back;
	private TextView title;
	private ListView list;
	/** Every name shown. */
	private ArrayList<String> names;
	/** The names marked, in the order they are saved. */
	private ArrayList<String> checked;
	private WifiNameAdapter m_adaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choisce_athome_wifi);
		CloseActivityClass.activityList.add(this);
		init();
		inteven();
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
		// The translucent status flag used by the helper below needs API level 19 or higher.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.bg);
	}

	/** The preferences file the names are kept in. */
	protected String getStoreName() {
		return "at_home_wifi";
	}

	protected int getTitleId() {
		return R.string.choice_home_wifi;
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.choisce_wifi_back);
		title = (TextView) findViewById(R.id.choisce_wifi_title);
		list = (ListView) findViewById(R.id.choisce_wifi_list);
		title.setText(getTitleId());
		// Saved names are read before the list is built, so the checks are right on the first
		// draw. They are also added last, so a saved network that is out of range still shows and
		// can be unmarked.
		checked = readSaved();
		names = new ArrayList<String>();
		if (NetUtils.isWifiConnected(this)) {
			WIFIAdmin wifiAdmin = new WIFIAdmin(this);
			wifiAdmin.Init();
			addName(wifiAdmin.GetSSID());
		}
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			// Uses whatever the last scan found; no new scan is started here, so the list may be
			// stale or empty.
			List<ScanResult> results = wifiManager.getScanResults();
			if (results != null) {
				for (ScanResult result : results) {
					addName(result.SSID);
				}
			}
		}
		for (String name : checked) {
			addName(name);
		}
		m_adaper = new WifiNameAdapter();
		list.setAdapter(m_adaper);
		list.setOnItemClickListener(this);
	}

	private void addName(String name) {
		// "<unknown ssid>" is what Android reports when the name may not be read.
		if (name == null || name.length() == 0 || name.equals("<unknown ssid>") || names.contains(name)) {
			return;
		}
		// Duplicates were skipped above, so each name has one row, placed where its first source
		// put it.
		names.add(name);
	}

	private ArrayList<String> readSaved() {
		ArrayList<String> saved = new ArrayList<String>();
		SharedPreferences read = getSharedPreferences(getStoreName(), Context.MODE_PRIVATE);
		// With nothing saved yet, the parse fails and the catch below returns an empty list.
		String value = read.getString("json", "");
		try {
			JSONArray jsonArray = new JSONObject(value).getJSONArray("Wifi_Name");
			for (int i = 0; i < jsonArray.length(); i++) {
				String name = jsonArray.getJSONObject(i).getString("name");
				// Repeated names in the stored value are dropped.
				if (!saved.contains(name)) {
					saved.add(name);
				}
			}
		} catch (JSONException e) {
			// Nothing saved yet.
		}
		// If an entry has no name, reading stops there, and the names read before it are kept.
		return saved;
	}

	/**
	 * Rebuilds the whole value from checked each time, so the stored order is the order in which
	 * names were marked.
	 */
	private void save() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (String name : checked) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("name", name);
				jsonArray.put(jsonObj);
			}
			JSONObject json = new JSONObject();
			json.put("Wifi_Name", jsonArray);
			SharedPreferences.Editor editor = getSharedPreferences(getStoreName(), Context.MODE_PRIVATE).edit();
			editor.putString("json", json.toString());
			// commit writes synchronously, so the value is stored before the list redraws.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight onto names because the adapter shows names in list order.
		String name = names.get(position);
		if (checked.contains(name)) {
			// Removes by value, since the argument is a String, not an index.
			checked.remove(name);
		} else {
			checked.add(name);
		}
		save();
		m_adaper.notifyDataSetChanged();
	}

	private void inteven() {
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed image while the finger is down.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Finishes on any ACTION_UP, even one that ends outside the button.
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);
				}
				// Returning false lets the touch go on to the button's normal handling.
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			// Consumes Back so the slide animation above replaces the default exit.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One row per name, checked when it is marked.
	 */
	private class WifiNameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; the text and the check image are both set every time, so a reused
			// row never keeps an old state.
			if (convertView == null) {
				convertView = LayoutInflater.from(Choisce_athome_Wifi.this).inflate(
						R.layout.choisce_athome_wifi_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.choisce_wifi_name);
			ImageView check = (ImageView) convertView.findViewById(R.id.choisce_wifi_check);
			name.setText(names.get(position));
			if (checked.contains(names.get(position))) {
				check.setImageResource(R.drawable.checkbox_on);
			} else {
				check.setImageResource(R.drawable.checkbox_off);
			}
			return convertView;
		}
	}
}
