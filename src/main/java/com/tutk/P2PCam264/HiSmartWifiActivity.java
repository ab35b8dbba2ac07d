/*
 * Sends the phone's current Wi-Fi name and a typed password to a camera through HiSmartWifiSet's
 * smart connection, then hands off to AddDeviceActivity. onCreate reads the connected SSID and
 * works out an authentication mode byte from the matching scan result. The start button passes the
 * SSID, password and that byte to HiStartSmartConnection and starts a progress bar that ticks
 * through mHandler. At 98, mHandler posts message 1 to handler, which stops the broadcast and
 * opens AddDeviceActivity; an OK result from it is passed back to this activity's caller.
 */
package com.tutk.P2PCam264;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.hichip.HiSmartWifiSet;
import com.jiongbull.jlog.JLog;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.HidablePasswordEditText;
import com.garbeno.view.loading.HorizontalProgressBarWithNumber;

import java.util.List;

public class HiSmartWifiActivity extends Activity
{
	private WifiManager mWifiManager;
	/**
	 * The first three octets of the phone's IPv4 address with the last one replaced by 255, set in
	 * wifiSetting.
	 */
	private String ip;
    private String mConnectedSsid;
    private String mAuthString;
    private HidablePasswordEditText editPwd;
    private ImageButton btnStart;
    private TextView WIFI_txt;
    /**
     * Set in wifiSetting to a value from 0x00 to 0x0E and sent with the password; it stays 0 if no
     * scan result matches the connected SSID.
     */
    private byte mAuthMode;
    private static final int MSG_PROGRESS_UPDATE = 0x110;
    private HorizontalProgressBarWithNumber mProgressBar;
    Thread thread;
    private CustomProgressDialog progressDialog = null;
    /**
     * Polled by MyThread; set in onCreate and cleared in onPause and onDestroy.
     */
    boolean isthread =true;
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Each tick raises the bar by one and schedules the next tick 900 ms later. From 0,
            // the first tick runs at once, so the 98th tick reaches 98 about 87 seconds after the
            // start button.
            int progress = mProgressBar.getProgress();
            mProgressBar.setProgress(++progress);
            // At 98 control passes to handler, which stops the broadcast and opens the add-device
            // screen.
            if (progress == 98) {
            	 Message message = new Message();
                 message.what = 1;
                 handler.sendMessage(message);
			}
            if (progress >= 100) {
                mHandler.removeMessages(MSG_PROGRESS_UPDATE);
            }
            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 900);
        }

    };
    
    /**
     * Handles only what == 1. The progress tick, scheduleDismiss and MyThread all send that
     * message here.
     */
    final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Stops the broadcast before leaving, so it does not keep running while the user
				// adds the camera.
				HiSmartWifiSet.HiStopSmartConnection();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("addMode", 1);
				bundle.putInt("addModes", 2);
				intent.putExtras(bundle);
				intent.setClass(HiSmartWifiActivity.this,AddDeviceActivity.class);
				// Request code 0 is the one onActivityResult checks before relaying the result.
				HiSmartWifiActivity.this.startActivityForResult(intent, 0);


				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
    /**
     * Builds the dialog only once and reuses it on later calls until stopProgressDialog clears it.
     */
    private void startProgressDialog(Context context){
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setMessage(getResources().getString(R.string.Wificonnectcloud));
		}
		progressDialog.show();
	}
    
    
    private void stopProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
			// Clearing the field lets the next startProgressDialog build a new dialog.
			progressDialog = null;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        
        ActionBar mActionBar = getActionBar();  
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
      
        mActionBar.setCustomView(R.layout.titlebar);
        // bar_text and title_bar_layout belong to the custom title view set just above, not to the
        // content layout.
        TextView tv = (TextView)findViewById(R.id.bar_text);
        RelativeLayout title_bar_layout=(RelativeLayout)findViewById(R.id.title_bar_layout);
        
        ThemeUtils.Theme theme =  ThemeUtils.getCurrentTheme(HiSmartWifiActivity.this);
        title_bar_layout.setBackgroundColor(getResources().getColor( ThemeUtils.changeTheme(theme)));                  
        tv.setText(getText(R.string.txtAddCamera));
        
        setContentView(R.layout.easy_setting_wifi_selectap_password);
        WIFI_txt =(TextView)findViewById(R.id.WIFI_txt);
        
         
        btnStart = (ImageButton)findViewById(R.id.btn_add);
        editPwd = (HidablePasswordEditText)findViewById(R.id.password_edit);
        isthread=true;

        
        
        // wifiSetting writes into WIFI_txt, so it must run after WIFI_txt is looked up.
        wifiSetting();
		
		
        mProgressBar = (HorizontalProgressBarWithNumber) findViewById(R.id.id_ProgressBar);

		btnStart.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				String Password = editPwd.getText().toString(); 
				// mConnectedSsid and mAuthMode come from wifiSetting. If Wi-Fi was off, they were
				// never set.
				HiSmartWifiSet.HiStartSmartConnection(mConnectedSsid,  Password, mAuthMode);
				// Disabling the button stops a second click from starting another broadcast and
				// another chain of progress ticks.
				btnStart.setEnabled(false);
				JLog.i("tag","Start Connection ssid:" + mConnectedSsid + " mode:" + mAuthString);
				mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
			}
		});
		   
    }
        
    /**
     * Ninety seconds after it is called, this raises the bar by one and posts message 1, which
     * leads to the same hand-off as reaching 98.
     */
    private void scheduleDismiss() {
    	Handler handlers = new Handler();  
    	handlers.postDelayed(new Runnable() {  
            public void run() {  
            	int progress = mProgressBar.getProgress();
                mProgressBar.setProgress(++progress);
                 Message message = new Message();
                 message.what = 1;
                 handler.sendMessage(message);
            }  
        },90000);  
		
	}
    
    @Override
    protected void onDestroy() {
    	// Removing pending messages from both handlers stops the tick chain and any queued
    	// hand-off from running on a destroyed activity.
    	mHandler.removeCallbacksAndMessages(null);
    	handler.removeCallbacksAndMessages(null);
    	HiSmartWifiSet.HiStopSmartConnection();
    	super.onDestroy();
		isthread=false;
    }
    
    protected void onPause() {
    	super.onPause();
		isthread=false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == 0) {
			switch (resultCode) {
			// -1 is RESULT_OK. The add-device extras are copied into this activity's own result so
			// its caller receives them, and then this screen closes.
			case -1:
				Bundle bundle = data.getExtras();
				Intent myIntent = new Intent();
				myIntent.putExtras(bundle);
				this.setResult(-1, myIntent);
				finish();
			default:
				break;
			}
		}
    }
    
    
    /**
     * While isthread is true, this loops forever: it waits 9 seconds, then posts message 1 to
     * handler.
     */
    public  class MyThread implements Runnable {  
        public MyThread() { 
        } 

        @Override  
        public void run() {
        	
        	while (true) {
        		
        		if (isthread) {
				try {
					Thread.sleep(9*1000);
					
				} catch (Exception e) {
				}
        		Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
        		}
           } 
        
        }  		
    
 }  
    
    
/**
 * Reads the connected network only when Wi-Fi is on. Otherwise mConnectedSsid, mAuthString and ip
 * keep their earlier values, which start as null.
 */
private void wifiSetting() {
		
		
		mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		if(mWifiManager.isWifiEnabled())
		{
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			int ipAddress = mWifiInfo.getIpAddress();
			ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."	+((ipAddress >> 16) & 0xFF) + ".255";

            // getSSID wraps a UTF-8 name in double quotes, but ScanResult.SSID has no quotes. The
            // quotes are stripped so the comparison below can match.
            mConnectedSsid = mWifiInfo.getSSID();
            int iLen = mConnectedSsid.length();
            //去掉双引号
            if(mConnectedSsid.startsWith("\"")&&mConnectedSsid.endsWith("\""))
            	mConnectedSsid = mConnectedSsid.substring(1, iLen-1);
            WIFI_txt.setText(mConnectedSsid);
            
            
			List<ScanResult> mScanResultList = mWifiManager.getScanResults();
			int len = mScanResultList.size();
			for (int i = 0; i < len; i++)
			{
				ScanResult AccessPoint = mScanResultList.get(i);

	            // Only scan entries whose SSID equals the connected one set the mode. The first
	            // such entry that gets a secured mode ends the loop.
	            if(AccessPoint.SSID.equals(mConnectedSsid))
	            {
	            	boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
	            	boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
	            	boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
	            	boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");
	            	boolean Tkip = AccessPoint.capabilities.contains("TKIP");
	            	boolean AES = AccessPoint.capabilities.contains("CCMP");
	            	
	            	// Tests run from the widest combination to the narrowest, and WEP is checked
	            	// first. For example, a network listing WPA-PSK, WPA2-PSK and CCMP without
	            	// TKIP skips 0x0E and 0x0D and gets 0x0C.
	            	if (AccessPoint.capabilities.contains("WEP"))
	            	{
	            		mAuthString = "OPEN-WEP";
	            		mAuthMode = 0x01;
	            		break;
	            	}
	            	else if (WpaPsk == true && Wpa2Psk == true && AES == true && Tkip == true)
	            	{
	            		mAuthString = "WPA-PSK WPA2-PSK TKIP AES";
	            		mAuthMode = 0x0E;
	            		break;
	            	}
	            	else if (WpaPsk == true && Wpa2Psk == true && Tkip == true)
	            	{
	            		mAuthString = "WPA-PSK WPA2-PSK TKIP";
	            		mAuthMode = 0x0D;
	            		break;
	            	}
	            	else if (WpaPsk == true && Wpa2Psk == true && AES == true)
	            	{
	            		mAuthString = "WPA-PSK WPA2-PSK AES";
	            		mAuthMode = 0x0C;
	            		break;
	            	}
	            	else if (Wpa2Psk == true && AES == true && Tkip == true)
	            	{
	            		mAuthString = "WPA2-PSK TKIP";
	            		mAuthMode = 0x0B;
	            		break;
	            	}
	            	else if (Wpa2Psk == true && Tkip == true)
	            	{
	            		mAuthString = "WPA2-PSK TKIP";
	            		mAuthMode = 0x0A;
	            		break;
	            	}
	            	else if (Wpa2Psk == true && AES == true)
	            	{
	            		mAuthString = "WPA2-PSK AES";
	            		mAuthMode = 0x09;
	            		break;
	            	}
	            	else if (WpaPsk == true && AES == true && Tkip == true)
	            	{
	            		mAuthString = "WPA-PSK TKIP";
	            		mAuthMode = 0x08;
	            		break;
	            	}
	            	else if (WpaPsk == true && Tkip == true)
	            	{
	            		mAuthString = "WPA-PSK TKIP";
	            		mAuthMode = 0x07;
	            		break;
	            	}
	            	else if (WpaPsk == true && AES == true)
	            	{
	            		mAuthString = "WPA-PSK AES";
	            		mAuthMode = 0x06;
	            		break;
	            	}
	            	else if (Wpa == true && Wpa2 == true)
	            	{
	            		mAuthString = "WPA-EAP WPA2-EAP";
	            		mAuthMode = 0x05;
	            		break;
	            	}
	            	else if (Wpa2 == true)
	            	{
	            		mAuthString = "WPA2-EAP";
	            		mAuthMode = 0x04;
	            		break;
	            	}
	            	else if (Wpa == true)
	            	{
	            		mAuthString = "WPA-EAP";
	            		mAuthMode = 0x03;
	            		break;
	            	}
	            	else
	            	{
	            		mAuthString = "OPEN";
	            		mAuthMode = 0x00;
	            	}
	            }
			}
			
			JLog.d("camera","Auth Mode  = " + mAuthString);
			
		}
		
	}
	

}
