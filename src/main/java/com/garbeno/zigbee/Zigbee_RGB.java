/*
 * Drives the remote-control screen for one color light reached through a Zigbee gateway: the user
 * picks a color, sets a level from 0 to 255 and toggles power. onCreate must run init before
 * inteven, because inteven writes the launch extras into the views it looks up and attaches the
 * listeners. Each user action builds a command string through ZigbeeGW, keyed by the stored index,
 * and sends it through ZgwManage to the gateway MAC held by Zigbee_Activity. Replies arrive as
 * broadcasts; those from that gateway close the sending dialog and refresh the picker and slider
 * from the reply's PL object.
 */
package com.garbeno.zigbee;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.colorpicker.ColorPicker;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Zigbee_RGB extends SwipeBackActivity{
	
	/**
	 * Index, Type, Name and isOnoff are static, so every instance shares them and they hold
	 * whatever the most recently created screen read from its intent.
	 */
	private static int Index=0;
	private RelativeLayout theme_table;
	private RelativeLayout set_layout;
	private static int Type;
	private TextView textname;
	 private ImageButton imgback ;
	 private ImageButton imgok;
	 private CustomProgressDialog progressDialog = null;
	 private static boolean isOnoff=false;
	 /**
	  * Holds the raw bytes of the last pipe broadcast received, even one whose MAC did not match
	  * the current gateway.
	  */
	 byte[] pipeData;
	 private static String Name;
	 private Button onoff,on,off;
	 /**
	  * Set only after registerReceiver succeeds, so onDestroy never unregisters a receiver that
	  * was not registered, which Android rejects with an exception.
	  */
	 private boolean isRegisterBroadcast = false;
	 private ColorPicker colorPicker;
	 private SeekBar rgb_level;
	 private TextView text_light;
	 @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.zigbee_rgb); 
	        CloseActivityClass.activityList.add(this);
            // init must come first: inteven calls setText, setColor and setProgress on the views
            // that init finds.
            init();
	        inteven();
	        initTheme();
	        regFilter(); 
	       


	    }
		 /**
		  * Creates the dialog on first use and reuses it until stopProgressDialog clears it; any
		  * exception from showing it is swallowed.
		  */
		 private void startProgressDialog() {
				 try{
				        if (progressDialog == null) {
				            progressDialog = CustomProgressDialog.createDialog(this);
				            progressDialog.setMessage(getResources().getString(R.string.sending));
				        }
				        progressDialog.show();
				 }catch (Exception e){}
		    }

		    /**
		     * Nulling the field makes the next start build a fresh dialog, and calling this with
		     * no dialog open does nothing.
		     */
		    private void stopProgressDialog() {
		    	 try{
		        if (progressDialog != null) {
		            progressDialog.dismiss();
		            progressDialog = null;
		        }
		    	 }catch (Exception e){}
		   }
		@Override
		protected void onDestroy(){
			 Log.e("test", "LifeCycleActivity1====onDestroy");
			 if(isRegisterBroadcast)
					{
					unregisterReceiver(mBroadcastReceiver);
					}
			super.onDestroy();

			
		}

		private void regFilter()
		{
		//registe receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		intentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		registerReceiver(mBroadcastReceiver, intentFilter);
		isRegisterBroadcast =true;
		}
		/**
		 * Both pipe actions are handled the same way: decode the bytes as UTF-8, and only for the
		 * current gateway close the dialog and apply color, level and power in that order.
		 */
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if(action.equals(Constants.BROADCAST_RECVPIPE))
			{
			byte[] data =  intent.getByteArrayExtra("data");
			try {
				String res=new String(data,"UTF-8");
				// A reply from another gateway, or one with no MAC extra, fails this test and
				// leaves the screen and dialog untouched.
				if(Zigbee_Activity.getMac().equals(mac)){
				stopProgressDialog();
				// Each parser catches its own JSONException, so a reply missing the level key
				// still updates the color, and the reverse.
				ChageRGB(res,mac);
				ChageLigh(res,mac);
				ONoff(res,mac);
				}
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
			pipeData=data;
			}
			else if(action.equals(Constants.BROADCAST_RECVPIPE_SYNC))
			{
			byte[] data =  intent.getByteArrayExtra("data");
			try {
				String res=new String(data,"UTF-8");
				if(Zigbee_Activity.getMac().equals(mac)){
				stopProgressDialog();
				ChageRGB(res,mac);
				ChageLigh(res,mac);
				ONoff(res,mac);	
				}
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
			pipeData=data;
			}
			}
			};
			/**
			 * Reads the power flag whose key is the prefix plus the index, so index 3 gives
			 * "2.1.1.3.1.8.3".
			 */
			private void ONoff(String res, String mac) {
				JSONObject  PLjson;
				try {
					PLjson = new JSONObject(res).getJSONObject("PL");
					Boolean ONOFF=PLjson.getBoolean("2.1.1.3.1.8."+String.valueOf(getIndex()));
				
				} catch (JSONException e) {
				
					e.printStackTrace();
				}
				
			}

			/**
			 * Uses key suffix 9 plus the index. The value goes straight into a slider whose max is
			 * 255, so larger values are clamped. Setting progress from code does not call
			 * onStopTrackingTouch, so an incoming level is never sent back.
			 */
			private void ChageLigh(String res, String mac) {
				JSONObject  PLjson;
				try {
					PLjson = new JSONObject(res).getJSONObject("PL");
					int LEVEL=PLjson.getInt("2.1.1.3.1.9."+String.valueOf(getIndex()));
					rgb_level.setProgress(LEVEL);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
			}

			/**
			 * Suffixes 11, 12 and 13 carry red, green and blue for this index. The divide shown
			 * below drops the low byte: 65280/256 and 65535/256 both give 255.
			 */
			private void ChageRGB(String res, String mac) {
				JSONObject  PLjson;
				try {
					PLjson = new JSONObject(res).getJSONObject("PL");
					int R=PLjson.getInt("2.1.1.3.1.11."+String.valueOf(getIndex()));
					int G=PLjson.getInt("2.1.1.3.1.12."+String.valueOf(getIndex()));
					int B=PLjson.getInt("2.1.1.3.1.13."+String.valueOf(getIndex()));
					//设备端颜色分量为 8 位值乘以 256
		            int color=Color.rgb(R/256, G/256, B/256);
		            colorPicker.setColor(color);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
			}

			private void initTheme() {
				theme_table=(RelativeLayout)findViewById(R.id.theme_table);
				set_layout=(RelativeLayout)findViewById(R.id.set_layout);
				ThemeUtils.Theme currentTheme  = ThemeUtils.getCurrentTheme(this);		
				theme_table.setBackgroundColor(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
				set_layout.setBackgroundColor(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
				// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque
				// status bar while the tint manager still gets the theme color.
				if(Build.VERSION.SDK_INT>=19){
					setTranslucentStatus(true);
				}
				SystemBarTintManager tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));//通知栏所需颜色
				setEdgeFromLeft();
				setOverrideExitAniamtion(false);		
			}
			@SuppressLint("InlinedApi")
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
			private void inteven() {
				final Intent intent=getIntent();
				// getExtras must not be null here; Bundle.getInt returns 0 for a missing key, so
				// index, type and level default to 0.
				int a= intent.getExtras().getInt("Index");
				setIndex(a);
				 a=intent.getExtras().getInt("Type");
				String name=intent.getStringExtra("Name");
				setName(name);
				setType(a);
				// Only the value 1 counts as on; a missing or other value shows the switch as off.
				a=intent.getExtras().getInt("onoff");
				if(a==1){
				    setOnoff(true);
				}else{
					setOnoff(false);
				}
				textname.setText(getName());
				if(isOnoff()){
					onoff.setBackgroundDrawable(getResources().getDrawable(R.drawable.remote_contro_switch_normal_2));
				}else{
					onoff.setBackgroundDrawable(getResources().getDrawable(R.drawable.remote_contro_switch_normal));
				}
				imgok = (ImageButton)findViewById(R.id.zigbee_ok);
				imgok.setVisibility(View.VISIBLE);
				imgok.setImageResource(R.drawable.um_more_pressed);
				// Swaps the icon on press and release and opens the log screen on release;
				// returning false leaves the event to the view's default handling.
				imgok.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							imgok.setImageResource(R.drawable.um_more_normal);

						} else if (event.getAction() == MotionEvent.ACTION_UP) {

							imgok.setImageResource(R.drawable.um_more_pressed);
							Bundle b = getIntent().getExtras();
					        Bundle c = new Bundle();
					        // The log screen gets the gateway MAC, the device name, a fixed type
					        // of 1 and the zigbeeMac extra carried over from this screen's own
					        // intent.
					        c.putSerializable("gateway-mac", Zigbee_Activity.getMac());
					        c.putSerializable("device-name", getName());
					        c.putSerializable("device-type", 1);
					        c.putSerializable("zigbeeMac",b.getString("zigbeeMac"));
					        Intent inten = new Intent();
					        inten.putExtras(c);
					        
							inten.setClass(Zigbee_RGB.this, Zigbee_Controldiary.class);
							startActivity(inten);
					        
						}
						return false;
					}
				});
				try{
					// Launch components use the same scaled form as replies, so R=32768 becomes
					// 128; missing extras give 0 (black), and any exception leaves the picker's
					// default color.
					int color=Color.rgb(intent.getExtras().getInt("R")/256,intent.getExtras().getInt("G")/256,intent.getExtras().getInt("B")/256);
					colorPicker.setColor(color);
				}
				catch (Exception e1){
					
				}
				// Each color the picker reports is sent at once, with no progress dialog.
				colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						updateColor(color);
					}
				});
			
				imgback=(ImageButton)findViewById(R.id.zigbee_back);
				imgback.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							imgback.setImageResource(R.drawable.top_back);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// Finishing on release while the icon is reset means the press image
							// shows only while the finger is down.
							finish();
							imgback.setImageResource(R.drawable.top_back1);
						}
						return false;
					}
				});
				// The switch image and stored state flip as soon as the command is sent, without
				// waiting for a reply; the progress dialog stays up until a matching broadcast
				// arrives.
				onoff.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startProgressDialog();
						if(isOnoff()){
							String RGB=ZigbeeGW.MibGet_ZigbeeGW_RGB_onoff(Json.mgetSN(),"999",getIndex(),false);
							Log.i("RGB",RGB);
							onoff.setBackgroundDrawable(getResources().getDrawable(R.drawable.remote_contro_switch_normal));
							RGB=ZigbeeGW.MibGet_ZigbeeGW_RGB_onoff(Json.mgetSN(),"999",getIndex(),false);
							ZgwManage.getInstance().sendData(RGB,null,Zigbee_Activity.getMac());
							setOnoff(false);
						}else{
							String RGB=ZigbeeGW.MibGet_ZigbeeGW_RGB_onoff(Json.mgetSN(),"999",getIndex(),true);
							Log.i("RGB",RGB);
							onoff.setBackgroundDrawable(getResources().getDrawable(R.drawable.remote_contro_switch_normal_2));
							RGB=ZigbeeGW.MibGet_ZigbeeGW_RGB_onoff(Json.mgetSN(),"999",getIndex(),true);
							ZgwManage.getInstance().sendData(RGB,null,Zigbee_Activity.getMac());
							setOnoff(true);
						}
					}
				});
				on.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//button on
						
					}
				});
				off.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//button off
						
					}
				});
				
				// The 0 to 255 range matches the level values handled by ChageLigh and sent in
				// onStopTrackingTouch.
				rgb_level.setMax(255);
				rgb_level.setProgress(intent.getExtras().getInt("level"));
				rgb_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Sends one level command when the finger lifts, not one per step of the
						// drag.
						int tmpInt = seekBar.getProgress();  
						String RGB=ZigbeeGW.MibGet_ZigbeeGW_RGB_level(Json.mgetSN(),"999",getIndex(),tmpInt);
						ZgwManage.getInstance().sendData(RGB,null,Zigbee_Activity.getMac());
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						
					}
				});

			}
			private void init() {
				textname=(TextView)findViewById(R.id.zigbee_title);
				onoff=(Button)findViewById(R.id.onoff);  
				on=(Button)findViewById(R.id.on); 
				off=(Button)findViewById(R.id.off); 
				colorPicker=(ColorPicker)findViewById(R.id.colorPicker);
				rgb_level=(SeekBar)findViewById(R.id.rgb_level);
				text_light=(TextView)findViewById(R.id.text_light);
			}
			 String[] pallete=new String[]{"#b8c847","#67bb43","#41b691","#4182b6","#4149b6","#7641b6","#b741a7","#c54657","#d1694a"};
			 /**
			  * Scales each 8-bit component by 256 to the device's form, the inverse of ChageRGB:
			  * red 128 becomes 32768. The values are passed in R, G, B order.
			  */
			 private void updateColor(int color) {
			        // send the picked color to the gateway
			        String hex = Integer.toHexString(color);
			        hex.toUpperCase();
			        long	R = android.graphics.Color.red(color)*256;
			        long	B = android.graphics.Color.blue(color)*256;
			        long	G = android.graphics.Color.green(color)*256;
			        String RGB=ZigbeeGW.MibGet_ZigbeeGW_RGB_GRB(Json.mgetSN(),"999",getIndex(),R,G,B);
					ZgwManage.getInstance().sendData(RGB,null,Zigbee_Activity.getMac());
			    }
			/**
			 * Back finishes with a slide-right animation and returns true so the default back
			 * handling does not run as well.
			 */
			@Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
		        //返回键关闭页面
		        if(keyCode == KeyEvent.KEYCODE_BACK){  
		            this.finish(); 
		            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
		            return true;
		        } 
		        return super.onKeyDown(keyCode, event);
			}
			public static int getIndex() {
				return Index;
			}
			public static void setIndex(int index) {
				Index = index;
			}
			public static int getType() {
				return Type;
			}
			public static void setType(int type) {
				Type = type;
			}
			public static String getName() {
				return Name;
			}
			public static void setName(String name) {
				Name = name;
			}
			public static boolean isOnoff() {
				return isOnoff;
			}
			/**
			 * Although an instance method, it writes the static flag that every instance shares.
			 */
			public void setOnoff(boolean isOnoff) {
				this.isOnoff = isOnoff;
			}
		
}
