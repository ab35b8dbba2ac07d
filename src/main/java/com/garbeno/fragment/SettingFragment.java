/*
 * Runs the personal settings screen: it shows the user's nickname, the number of bound devices and
 * a round avatar, and opens a different activity for each row that is tapped. A broadcast receiver
 * is registered in onAttach and removed in onDestroy. It keeps the name and device-count labels
 * current and starts new avatar downloads. For the avatar, a bundled placeholder is rounded and
 * shown at once. MyTask then downloads the remote picture off the main thread, rounds it and swaps
 * it in. Log-off wipes the stored password and cached device data, asks the server to drop the
 * push registration, stops XlinkAgent and restarts at the login screen.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calterel.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.fb.FeedbackAgent;
import com.garbeno.AboutActivity;
import com.garbeno.ChagePWMactivity;
import com.garbeno.LoginActivity;
import com.garbeno.MainActivity;
import com.garbeno.SetupActivity;
import com.garbeno.UserManagement;
import com.garbeno.bean.Userbean;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.Fragment_Value;
import com.garbeno.modle.MessageModle;
import com.garbeno.util.GetIPMac;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.wifi.Moblie_travel_diaary;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SettingFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "SettingFragment";
	private RelativeLayout user_management, contextual_model, help_personal,mobliet_set;
	private RelativeLayout version_updating;  
	private View view;
	private String Equipment_quantity_Value;
	private TextView Equipment_quantity_text, name;
	private ImageView iv_set_avator;
	private FButton  btn_log_off;
	private RelativeLayout  Set;	
	// whether the broadcast receiver has been registered
	private boolean isRegisterBroadcast = false;	
	private	String Url = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json&ip=";
	
	/**
	 * Picks its branch by action string. The four actions handled here are exactly those added to
	 * the filter in onAttach. It runs on the main thread, so it may touch views directly.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override 
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();		
			if(action.equals(Constants.CHANGE_NAME)){
				String data = intent.getStringExtra("username");
				name.setText(data);
			}else if(action.equals("UserName")){
				name.setText(Userbean.getNickName());
			}else if(action.equals("value")){
				// Fragment_Value holds the shared device count. If the value is "3", the label
				// reads the Altogether string, " 3 ", then the Intelligent_device string. A null
				// value means nothing is bound, and any exception leaves the label unchanged.
				Equipment_quantity_Value = Fragment_Value.getValue();
				try{
					if (Equipment_quantity_Value != null) {  
						Equipment_quantity_text.setText(getResources().getString(R.string.Altogether) + " " + Equipment_quantity_Value + " " + getResources().getString(R.string.Intelligent_device));
					} else {
						Equipment_quantity_text.setText(R.string.Did_not_bind_anysmart_device);
					}
				}catch(Exception e){}
				
			}else if(action.equals("ChangeUrl")){
				// For this action the "username" extra carries an image URL, not a name. A new
				// MyTask is created each time because an AsyncTask instance can only be executed
				// once.
				String data = intent.getStringExtra("username");
				MyTask task = new MyTask();
				task.execute(data);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// initView must run before initEvent, because initEvent attaches listeners to the
			// views that initView looks up. The feedback agent is set up last, once the views
			// exist.
			view = inflater.inflate(R.layout.activity_personal, container, false);	
			Log.e(TAG, "getIP:"+GetIPMac.getLocalIpAddress());
			
			initView();
			initEvent();
			com.umeng.fb.util.Log.LOG = true;
			setUpUmengFeedback();
	        return view;  
	}

	private void initEvent() {
		user_management.setOnClickListener(this);
		mobliet_set.setOnClickListener(this);
		contextual_model.setOnClickListener(this);
		help_personal.setOnClickListener(this);
		version_updating.setOnClickListener(this);
		btn_log_off.setOnClickListener(this);
		Set.setOnClickListener(this);
	}

	// Register broadcast
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);	
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("value");	
		myIntentFilter.addAction(Constants.CHANGE_NAME);
		myIntentFilter.addAction("UserName");
		myIntentFilter.addAction("ChangeUrl");
		
		// The receiver is registered on the activity handed to onAttach, which is the same one
		// getActivity() returns when it is unregistered in onDestroy.
		isRegisterBroadcast = true;
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	// Remove broadcast
	@Override 
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		if(isRegisterBroadcast){		
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	private void initView() {		
		user_management = (RelativeLayout) view.findViewById(R.id.user_management);
		contextual_model = (RelativeLayout) view.findViewById(R.id.contextual_model);
		help_personal = (RelativeLayout) view.findViewById(R.id.help_personal);
		version_updating = (RelativeLayout) view.findViewById(R.id.version_updating);
		mobliet_set = (RelativeLayout) view.findViewById(R.id.Mobliet_set);
		Equipment_quantity_text = (TextView) view.findViewById(R.id.Equipment_quantity_text);
		name = (TextView) view.findViewById(R.id.name);
		iv_set_avator = (ImageView) view.findViewById(R.id.iv_set_avator);
		btn_log_off = (FButton) view.findViewById(R.id.log_off);
		btn_log_off.setShadowEnabled(false);
		// Gives the log-off button a flat red look with no shadow.
		btn_log_off.setButtonColor(getResources().getColor(R.color.accent_red));
							
		Set = (RelativeLayout) view.findViewById(R.id.Set);

		
		// If reading the nickname or device count throws, it is swallowed, and the labels keep
		// their layout defaults instead of crashing the screen.
		try {		

			name.setText(Userbean.getNickName());
			Equipment_quantity_Value = Fragment_Value.getValue();			
			if (Equipment_quantity_Value != null) {				
				Equipment_quantity_text.setText(getResources().getString(R.string.Altogether) + " " + Equipment_quantity_Value + " " + getResources().getString(R.string.Intelligent_device));
			} else {
				Equipment_quantity_text.setText(R.string.Did_not_bind_anysmart_device);
			}
			
		} catch (Exception e) {

		}
	
		// The rounded placeholder stays visible until the download finishes. The download only
		// starts when a non-empty image URL is stored.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pepople_on); 
		iv_set_avator.setImageBitmap(toRoundBitmap(bmp));
		if(Userbean.getIamgeURL()!= null && !Userbean.getIamgeURL().equals("")){
			MyTask task = new MyTask();
			task.execute(Userbean.getIamgeURL());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.user_management: 	
			SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
			String username = preferences.getString("USER_NAME", "");		
			// This request and the property request below are sent asynchronously. UserManagement
			// is started straight away without waiting for them, so their results reach the static
			// Userbean fields only later. On failure, the status and body are passed to
			// HttpAgent2.Login.
			HttpAgent2.getInstance().onGetuser( new TextHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					HttpAgent2.getInstance().Login(getActivity(), statusCode, responseString);	
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Log.i("onGetuser:", responseString.toString());	
					JSONObject json;
					try {
						json = new JSONObject( responseString);
						Userbean.setUserName(json.getString("id"));
						Userbean.setNickName(json.getString("nickname"));
						// Phone and email are optional in the response. getString throws when a
						// key is absent, and these inner try blocks let parsing continue so the
						// CHANGE_NAME broadcast is still sent.
						try{
							Userbean.setCellPhone(json.getString("phone"));
						}catch(Exception e){
							
						}
						try{
							Userbean.setEmail(json.getString("email"));
						}catch(Exception e){	
							
						}
						// Broadcasting the new nickname lets this fragment's own receiver refresh
						// the name label.
						MyApp.getInstance().sendBroad(Constants.CHANGE_NAME,2 , json.getString("nickname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});	
			
			// Fetches the Birthday and Gender fields into Userbean. Its failure handling is the
			// same as for the user request.
			HttpAgent2.getInstance().GetProperty( new TextHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					HttpAgent2.getInstance().Login(getActivity(), statusCode, responseString);	
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Log.i("onGetuser:", responseString.toString());	
					JSONObject json;
					try {
						json = new JSONObject( responseString);
						Userbean.setBirthday(json.getString("Birthday"));
						Userbean.setGender(json.getString("Gender"));
					
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});	
			startActivity(new Intent(getActivity(), UserManagement.class));
			break;	
			
		case R.id.contextual_model:	
			startActivity(new Intent(getActivity(), ChagePWMactivity.class));
			break;
		case R.id.help_personal:		
			fb.startFeedbackActivity();
			break;
		case R.id.version_updating:		
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.Mobliet_set:
			startActivity(new Intent(getActivity(), Moblie_travel_diaary.class));
			break;
		case R.id.Set:
			startActivity(new Intent(getActivity(), SetupActivity.class));
			break;		
		case R.id.log_off:
			DialogTips dialog = new DialogTips(view.getContext(), getResources().getString(R.string.tips), getResources().getString(R.string.are_log_off),getResources().getString(R.string.ok), true,true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
													
								SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								// The saved username is written back unchanged, so it survives
								// log-off. Only the password is emptied, which means the next
								// launch cannot log in silently.
								editor.putString("USER_NAME", sp.getString("USER_NAME", ""));
								editor.putString("PASSWORD", "");
								editor.commit();
								
								// Removes every stored MessageModle row through LitePal before the
								// device caches are cleared.
								DataSupport.deleteAll(MessageModle.class);
								SharedPreferences zigbeemac = getActivity().getSharedPreferences("zigbeemac",Context.MODE_PRIVATE);  
								SharedPreferences.Editor zigbeemaceditor = zigbeemac.edit();
								// The "zigbeemac" and "main" preference files are cleared
								// completely, not key by key.
								zigbeemaceditor.clear();
								zigbeemaceditor.commit();
								
								SharedPreferences zigbeemacs = getActivity().getSharedPreferences("main",Context.MODE_PRIVATE);  
								SharedPreferences.Editor zigbeemaceditors = zigbeemacs.edit();
								zigbeemaceditors.clear();
								zigbeemaceditors.commit();

								// Clears the in-memory device list held by DeviceManage so the
								// next account starts empty.
								DeviceManage.getInstance().clearAllDevice();								
								
								// Sent without waiting for a reply; navigation continues at once.
								// A failure is logged and passed to HttpAgent2.Login like the
								// other requests.
								HttpAgent2.getInstance().onDeleteGCM(new TextHttpResponseHandler(){
									@Override
									public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
										Log.e("failure", "onDeleteGCM:"+responseString);
										HttpAgent2.getInstance().Login(getActivity(), statusCode, responseString);
									}

									@Override
									public void onSuccess(int statusCode, Header[] headers, String responseString) {
										Log.i("onSuccess:", "onDeleteGCM:"+responseString.toString());
										
									}
								});
								
								XlinkAgent.getInstance().stop();
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								// CLEAR_TASK with NEW_TASK empties the task before LoginActivity
								// starts, so pressing Back cannot return to the logged-in screens.
								// MainActivity is also finished explicitly.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								MainActivity.instance.finish();
							}
						});
			dialog.show();
			break;	
		default:
			break;  
		} 

	}
	
	/**
	 * Created in setUpUmengFeedback during onCreateView and used later when the help row is tapped
	 * to open the feedback screen.
	 */
	FeedbackAgent fb;
	
	
	private void setUpUmengFeedback()
	{		
		fb = new FeedbackAgent(getActivity());
		fb.sync();
		fb.openAudioFeedback(); // open audio record feature
		fb.openFeedbackPush(); // open push notification of new comments
		// updateUserInfo runs on its own thread instead of the main thread that is running
		// onCreateView.
		new Thread(new Runnable() {
            @Override
            public void run() {
                // update user information
                fb.updateUserInfo();
            }
        }).start();
	}
	/**
	 * Blocks while it connects and reads, so it must be called off the main thread; MyTask calls
	 * it from doInBackground. Only the connect step has a 5000 ms timeout. It returns null for a
	 * malformed URL, an I/O error or data that cannot be decoded, and rounds the bitmap only when
	 * decoding succeeds.
	 */
	public Bitmap getHttpBitmap(String url) {  
        Bitmap bitmap = null;  
        try {
            URL myFileUrl = new URL(url);  
        	HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
			conn.setConnectTimeout(5000);
            conn.connect();  
            InputStream is = conn.getInputStream();  
            bitmap = BitmapFactory.decodeStream(is); // get remote picture
            if (bitmap != null) {
                bitmap = toRoundBitmap(bitmap); // make it round
            }
            is.close();  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }
        
        return bitmap;  
    }  

    /* Modify the picture into a circular picture  */
    public Bitmap toRoundBitmap(Bitmap bitmap) {  
        // r is the shorter side. For a 200x300 image, r is 200. The result is a 200x300
        // transparent bitmap with a circle of diameter 200 in its top-left corner. The source is
        // scaled into that 200x200 square, so a non-square picture is squeezed.
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        int r=0;  
        if (width < height) {  
            r = width;  
        } else {  
            r = height;  
        }  
        Bitmap backgroundBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(backgroundBm);  
        Paint p = new Paint();  
        p.setAntiAlias(true);
        RectF rect = new RectF(0, 0, r, r);  
        // A rounded rectangle whose corner radii are half its side is a full circle. SRC_IN then
        // keeps the source pixels only where that circle is opaque, and everything outside stays
        // transparent.
        canvas.drawRoundRect(rect, r/2, r/2, p);  
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        canvas.drawBitmap(bitmap, null, rect, p);  
        return backgroundBm;  
    } 

    /**
     * Shows a short toast attached to the host activity.
     */
    public void toast(String msg) {  
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();  
    }
    
    /**
     * Takes the image URL as params[0]. doInBackground downloads and rounds the picture on a
     * worker thread, and onPostExecute puts the result into the avatar view on the main thread.
     */
    class MyTask extends AsyncTask<String, String, Bitmap>{  
    	  
        @Override  
        protected Bitmap doInBackground(String... params) {  
        	String url = params[0];  
        	Bitmap bm = getHttpBitmap(url);  
            return bm;  
        }  

        
        @Override  
        protected void onPostExecute(Bitmap result) {       
            iv_set_avator.setImageBitmap(result);             
        }  
    }
}
