/*
 * Screen that shows the saved home and office Wi-Fi names, opens a picker for either, and confirms
 * the choice. The names come from a JSON string under key "json" in the "at_home_wifi" and
 * "at_office_wifi" preferences; each string is an object whose "Wifi_Name" array holds {"name"}
 * entries. init looks up the views and binds fresh, empty adapters. intlist then fills the backing
 * lists, and a background thread waits 650 ms before posting message 1, so that mHandler refreshes
 * both lists and sizes them to their content. Confirming closes the screen only if no name is in
 * both sets.
 */
package com.garbeno.wifi;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calterel.R;
import com.garbeno.Nowifictivity;
import com.garbeno.adapter.Wifi_At_Home_adapter;
import com.garbeno.adapter.Wifi_At_Office_adapter;
import com.garbeno.http.XlinkUtils;
import com.garbeno.modle.Atoffice_Wifi_Name;
import com.garbeno.modle.Wifi_Name;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.NetUtils;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Choisce_Wifi extends SwipeBackActivity
  implements View.OnClickListener
{
  private ListView at_home;
  private ListView at_office;
  /**
   * Backing list of m_adaper; init and onRestart replace it, so the list and its adapter are
   * always recreated together.
   */
  private ArrayList<Wifi_Name> apk_list;
  public Wifi_At_Home_adapter m_adaper;
  public Wifi_At_Office_adapter office_adaper;
  private Button btn_ok;
  private LinearLayout Home_Wifi;
  private LinearLayout Office_Wifi;
  private ArrayList<Atoffice_Wifi_Name> office_list;
  /**
   * Set during the OK check when a home name equals an office name; only the two row clicks clear
   * it.
   */
  private boolean isothername = false;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.choice_wifi);
    CloseActivityClass.activityList.add(this);
    // Order matters: inteven needs the views found by init, and intlist appends to the lists that
    // init creates.
    init();
    inteven();
    intlist();

    setEdgeFromLeft();
    setOverrideExitAniamtion(false);
    // The translucent status bar needs API 19; the tint manager then colours the bar with
    // R.color.bg.
    if (Build.VERSION.SDK_INT >= 19)
      setTranslucentStatus(true);
    SystemBarTintManager tintManager = new SystemBarTintManager(this);
    tintManager.setStatusBarTintEnabled(true);
    tintManager.setStatusBarTintResource(R.color.bg);
  }

  protected void onResume()
  {
    super.onResume();
    // Rebuilds the views and empty lists before reloading, so names saved by the picker screens
    // show up without duplicates; after onCreate this means the data is loaded a second time into
    // fresh lists.
    init();
    intlist();
  }

  // Sets or clears the translucent status bar window flag (0x4000000).
  @TargetApi(19)
  private void setTranslucentStatus(boolean on)
  {
    Window win = getWindow();
    WindowManager.LayoutParams winParams = win.getAttributes();
    // Clearing ANDs with 0xFBFFFFFF, the complement of 0x4000000, so every other flag bit is kept.
    if (on)
      winParams.flags = (0x4000000 | winParams.flags);
    else
      winParams.flags = (0xFBFFFFFF & winParams.flags);
    win.setAttributes(winParams);
  }

  public void onRestart()
  {
    // Resets the lists and adapters like init but reuses the views it already found; onResume runs
    // next and rebuilds and reloads them again.
    this.apk_list = new ArrayList();
    this.office_list = new ArrayList();
    this.m_adaper = new Wifi_At_Home_adapter(this, this.apk_list);
    this.office_adaper = new Wifi_At_Office_adapter(this, this.office_list);
    this.at_home.setAdapter(this.m_adaper);
    this.at_office.setAdapter(this.office_adaper);
    setListViewHeightBasedOnChildren(this.at_home);
    setListViewHeightBasedOnChildren(this.at_office);
    intlist();
    super.onRestart();
  }
  /**
   * Created with the activity on the main thread, so handleMessage runs there and may touch views.
   */
  public Handler mHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 1:
        Choisce_Wifi.this.m_adaper.notifyDataSetChanged();
        Choisce_Wifi.this.at_home.setAdapter(Choisce_Wifi.this.m_adaper);
        // Each list's height is recomputed after the data change, because the list is sized to fit
        // all of its rows.
        Choisce_Wifi.this.setListViewHeightBasedOnChildren(Choisce_Wifi.this.at_home);
        Choisce_Wifi.this.office_adaper.notifyDataSetChanged();
        Choisce_Wifi.this.at_office.setAdapter(Choisce_Wifi.this.office_adaper);
        Choisce_Wifi.this.setListViewHeightBasedOnChildren(Choisce_Wifi.this.at_office);
        break;
      default:
        break;
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Appends parsed names to the current lists without clearing them, so it relies on init or
   * onRestart having just made fresh lists. A missing preference or malformed JSON sends that
   * section to the empty catch; names parsed before the failure stay in the list.
   */
  private void intlist()
  {
    SharedPreferences read = getSharedPreferences("at_home_wifi", MODE_PRIVATE);
    String value = read.getString("json", "");
    JSONObject json = null;
    try
    {
      json = new JSONObject(value);
      JSONArray jsonArray = json.getJSONArray("Wifi_Name");
      int size = jsonArray.length();
      // For {"Wifi_Name":[{"name":"A"},{"name":"B"}]} this adds two Wifi_Name entries, A then B,
      // in array order.
      for (int i = 0; i < size; i++)
      {
        JSONObject jsonObj = jsonArray.getJSONObject(i);
        String name = jsonObj.getString("name");
        Wifi_Name wifiName = new Wifi_Name();
        wifiName.setWifi_name(name);
        this.apk_list.add(wifiName);
      }
    }
    catch (Exception e)
    {
    }
    // The office set is parsed in its own try, so a failure in the home JSON does not stop it.
    SharedPreferences readOffice = getSharedPreferences("at_office_wifi", MODE_PRIVATE);
    String officeValue = readOffice.getString("json", "");
    JSONObject officeJson = null;
    try
    {
      officeJson = new JSONObject(officeValue);
      JSONArray officeArray = officeJson.getJSONArray("Wifi_Name");
      int officeSize = officeArray.length();
      for (int i = 0; i < officeSize; i++)
      {
        JSONObject officeObj = officeArray.getJSONObject(i);
        String name = officeObj.getString("name");
        Atoffice_Wifi_Name officeWifiName = new Atoffice_Wifi_Name();
        officeWifiName.setWifi_name(name);
        this.office_list.add(officeWifiName);
      }
    }
    catch (Exception e)
    {
    }
    // The lists are already filled at this point; the thread only delays the redraw and hands it
    // to the main thread through mHandler. Each call to intlist starts its own thread.
    Thread getAlarmThread = new Thread(new GetAlarmThread());
    getAlarmThread.start();
  }

  // Waits briefly, then asks the handler to refresh both lists.
  class GetAlarmThread implements Runnable
  {
    GetAlarmThread()
    {
    }

    public void run()
    {
      try
      {
        // An interruption only cuts the wait short; the refresh message is still sent.
        Thread.sleep(650L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      Message message = new Message();
      message.what = 1;
      Choisce_Wifi.this.mHandler.sendMessage(message);
    }
  }

  private void inteven()
  {
    // All three clicks go to onClick, which dispatches on the view id.
    this.btn_ok.setOnClickListener(this);
    this.Home_Wifi.setOnClickListener(this);
    this.Office_Wifi.setOnClickListener(this);
  }

  /**
   * Besides finding the views, this replaces both lists and adapters, which discards any names
   * already loaded.
   */
  private void init()
  {
    this.at_home = ((ListView) findViewById(R.id.at_home_list));
    this.at_office = ((ListView) findViewById(R.id.at_office_list));
    this.btn_ok = ((Button) findViewById(R.id.btn_OK));
    this.Home_Wifi = ((LinearLayout) findViewById(R.id.at_gome_wifi));
    this.Office_Wifi = ((LinearLayout) findViewById(R.id.at_office_wifi));
    this.apk_list = new ArrayList();
    this.office_list = new ArrayList();
    this.m_adaper = new Wifi_At_Home_adapter(this, this.apk_list);
    this.office_adaper = new Wifi_At_Office_adapter(this, this.office_list);
    this.at_home.setAdapter(this.m_adaper);
    this.at_office.setAdapter(this.office_adaper);
    // At this point both lists are empty; their full heights are set later by the handler refresh.
    setListViewHeightBasedOnChildren(this.at_home);
    setListViewHeightBasedOnChildren(this.at_office);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is Back.
    if (keyCode == 4) {
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  protected void onStart()
  {
    super.onStart();
  }

  public void onClick(View v)
  {
    Intent intent;
    switch (v.getId())
    {
    // Each row opens its picker only while NetUtils reports Wi-Fi connected; otherwise it opens
    // Nowifictivity instead. Both rows clear isothername first.
    case R.id.at_gome_wifi:
      this.isothername = false;
      if (NetUtils.isWifiConnected(this))
      {
        intent = new Intent(this, Choisce_athome_Wifi.class);
        startActivity(intent);
        break;
      }
      intent = new Intent(this, Nowifictivity.class);
      startActivity(intent);
      break;
    case R.id.at_office_wifi:
      this.isothername = false;
      if (NetUtils.isWifiConnected(this))
      {
        intent = new Intent(this, Choisce_atoffice_Wifi.class);
        startActivity(intent);
        break;
      }
      intent = new Intent(this, Nowifictivity.class);
      startActivity(intent);
      break;
    // OK compares every home name with every office name; any exact match blocks closing with a
    // toast, otherwise the screen finishes.
    case R.id.btn_OK:
      SharedPreferences read = getSharedPreferences("at_home_wifi", MODE_PRIVATE);
      String value = read.getString("json", "");
      SharedPreferences readOffice = getSharedPreferences("at_office_wifi", MODE_PRIVATE);
      String officeValue = readOffice.getString("json", "");
      JSONObject json = null;
      try
      {
        json = new JSONObject(value);
        JSONArray jsonArray = json.getJSONArray("Wifi_Name");
        int size = jsonArray.length();
        for (int i = 0; i < size; i++)
        {
          JSONObject jsonObj = jsonArray.getJSONObject(i);
          String name = jsonObj.getString("name");
          // The office JSON is parsed again for each home name; a parse error in either JSON ends
          // the check early and leaves isothername as it was.
          JSONObject officeJson = new JSONObject(officeValue);
          JSONArray officeArray = officeJson.getJSONArray("Wifi_Name");
          int officeSize = officeArray.length();
          int j = 0;
          // Example: home names A and B against office name B; the B-to-B comparison sets
          // isothername, so OK shows the toast and the screen stays open.
          while (j < officeSize)
          {
            JSONObject officeObj = officeArray.getJSONObject(j);
            String officeName = officeObj.getString("name");
            if (officeName.equals(name))
              this.isothername = true;
            j++;
          }
        }
      }
      catch (Exception e)
      {
      }
      if (this.isothername)
      {
        // The tip says the home Wi-Fi and the office Wi-Fi cannot be the same.
        XlinkUtils.shortTips("家里WIFI与公司WIFI不能相同！");
        break;
      }
      finish();
      break;
    default:
      break;
    }
  }

  /**
   * Gives the list a fixed height: the sum of every row's measured height plus one divider between
   * each pair of rows, so all rows show without scrolling inside the parent. Example: three 48 px
   * rows with a 2 px divider give 144 + 2×2 = 148. With no rows, the formula yields the negative
   * of the divider height.
   */
  public void setListViewHeightBasedOnChildren(ListView listView)
  {
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null)
      return;
    int totalHeight = 0;
    for (int i = 0; i < listAdapter.getCount(); i++)
    {
      // Each row is inflated fresh, with no convertView, only so it can be measured.
      View listItem = listAdapter.getView(i, null, listView);
      // Passing 0 as both specs means UNSPECIFIED, so each row reports its natural height.
      listItem.measure(0, 0);
      totalHeight = totalHeight + listItem.getMeasuredHeight();
    }
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    params.height = (totalHeight + listView.getDividerHeight() * (-1 + listAdapter.getCount()));
    listView.setLayoutParams(params);
  }
}
