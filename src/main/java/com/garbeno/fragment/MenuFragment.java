/*
 * Builds the side menu: it inflates the layout, binds its views and sends every wired click to one
 * onClick switch, which opens an activity or a browser page, loads the user profile, or toggles a
 * day/night look. The isyejian flag is shared by initView and onClick, so a view that is built
 * again starts in the last chosen look for as long as this fragment instance lives. A broadcast
 * receiver is registered in onAttach and unregistered in onDetach. It keeps the nickname and
 * weather labels current. Two static helpers download a URL's bytes and decode them into a Bitmap.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.MainActivity;
import com.garbeno.SetupActivity;
import com.garbeno.UserManagement;
import com.garbeno.bean.Userbean;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.Open_Url;
import com.garbeno.wifi.Moblie_travel_diaary;
import com.garbeno.zigbee.Intelligent_scene;
import com.evtera.MyApp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment implements View.OnClickListener {
	private View view;

	private RelativeLayout PersonalCenter;
	private TextView HeimanMall;
	private TextView Intelligentscene;
	private TextView Mobiletraveldiary;
	private TextView name;
	private TextView textweather;
	private ImageView imgweather;
	private ImageView img_yejian;
	private TextView tvKeyboard;
	private TextView tvMySettings;//点击跳转设置界面
	private TextView tvUtils;//功能

	Bitmap bmImg;
	/**
	 * True means the night look: the night handle image and heng_text colours. onClick flips it
	 * and initView reads it when the view is built.
	 */
	boolean isyejian = true;
	protected static final String TAG = "MenuFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.layout_menu, container, false);

		// initView must run before initEvent, because initEvent sets listeners on fields that only
		// initView assigns; in the other order those fields are still null and initEvent throws a
		// NullPointerException.
		initView();
		initEvent();
		return view;
	}

	/**
	 * 单击事件
	 */
	private void initEvent() {
		PersonalCenter.setOnClickListener(this);
		HeimanMall.setOnClickListener(this);
		Intelligentscene.setOnClickListener(this);
		Mobiletraveldiary.setOnClickListener(this);
		tvMySettings.setOnClickListener(this);
		tvKeyboard.setOnClickListener(this);
		tvUtils.setOnClickListener(this);
		img_yejian.setOnClickListener(this);
	}

	private void initView() {
		PersonalCenter = (RelativeLayout) view.findViewById(R.id.PersonalCenter);
		HeimanMall = (TextView) view.findViewById(R.id.HeimanMall);
		Intelligentscene = (TextView) view.findViewById(R.id.Intelligentscene);
		Mobiletraveldiary = (TextView) view.findViewById(R.id.Mobiletraveldiary);
		tvMySettings = (TextView)view.findViewById(R.id.tvMySettings);
		name = (TextView) view.findViewById(R.id.name);
		tvKeyboard = (TextView)view.findViewById(R.id.tvKeyboard);
		tvUtils = (TextView)view.findViewById(R.id.tvUtils);

		// The nickname is read from Userbean once, when the view is created; later changes arrive
		// through mBroadcastReceiver.
		name.setText(Userbean.getNickName());
		imgweather = (ImageView) view.findViewById(R.id.imgweather);
		textweather = (TextView) view.findViewById(R.id.textweather);
		img_yejian = (ImageView) view.findViewById(R.id.img_yejian);

		// Applies the colours for the current isyejian value, so that a new view matches the last
		// toggle.
		if (isyejian) {
			img_yejian.setImageResource(R.drawable.datepicker_handle_night);

			name.setTextColor(getResources().getColor(R.color.heng_text));
			HeimanMall.setTextColor(getResources().getColor(R.color.heng_text));
			Intelligentscene.setTextColor(getResources().getColor(
					R.color.heng_text));
			Mobiletraveldiary.setTextColor(getResources().getColor(
					R.color.heng_text));
			tvKeyboard.setTextColor(getResources().getColor(R.color.heng_text));
			tvUtils.setTextColor(getResources().getColor(R.color.heng_text));
		} else {
			img_yejian.setImageResource(R.drawable.datepicker_handle_day);
			name.setTextColor(getResources().getColor(R.color.white));
			HeimanMall.setTextColor(getResources().getColor(R.color.white));
			Intelligentscene.setTextColor(getResources()
					.getColor(R.color.white));
			Mobiletraveldiary
					.setTextColor(getResources().getColor(R.color.white));
			tvKeyboard.setTextColor(getResources().getColor(R.color.white));
			tvUtils.setTextColor(getResources().getColor(R.color.white));

		}
	}

    // / 广播接收者

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// CHANGE_NAME takes the new name from the "username" extra, while "UserName" reads it
			// again from Userbean. "weather" copies the text from the static getter on
			// MainActivity.
			String action = intent.getAction();
			if (action.equals(Constants.CHANGE_NAME)) {
				String data = intent.getStringExtra("username");
				name.setText(data);

			}
			
			else if (action.equals("UserName")) {
				name.setText(Userbean.getNickName());

			}

			else if(intent.getAction().equals("weather")){
				Log.i(TAG,MainActivity.getWeatherurl());
				textweather.setText(MainActivity.getWeather());
			}
			
		}
	};

	/**
	 * 注册广播
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// These three actions must match the ones tested in onReceive; an action that is added in
		// only one of the two places either never arrives or is ignored.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.CHANGE_NAME);
		myIntentFilter.addAction("UserName");
		myIntentFilter.addAction("weather");
		// Registering on the activity in onAttach keeps the receiver alive from attach to detach,
		// so it survives the view being destroyed and created again.
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDetach() {
		// Unregisters before super.onDetach, while getActivity still returns the host that
		// registered the receiver in onAttach.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.PersonalCenter:// 个人中心
			SharedPreferences mPref = getActivity().getSharedPreferences(
					"userInfo", Context.MODE_PRIVATE);
			String USER_NAME = mPref.getString("USER_NAME", "");

			// The profile request is asynchronous; startActivity below runs at once without
			// waiting, and the response later updates Userbean and broadcasts the nickname.
			HttpAgent2.getInstance().onGetuser(
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Log.i("onGetuser:", responseString.toString());
							try {
								JSONObject json = new JSONObject(
										responseString);	
								// A missing "phone" or "nickname" key throws JSONException, which
								// is caught below, so no broadcast is sent; a missing email is
								// caught separately and still lets the broadcast go out.
								Userbean.setUserName(json.getString("phone"));
								Userbean.setNickName(json.getString("nickname"));
								
								try {
									Userbean.setCellPhone(json.getString("phone"));
								} catch (Exception e) {
								}
								try {
									Userbean.setEmail(json.getString("email"));
								} catch (Exception e) {
								}
				
								
								// Broadcasts CHANGE_NAME with the new nickname so that this
								// fragment's receiver, and any other receiver of that action,
								// updates its label.
								MyApp.getInstance().sendBroad(Constants.CHANGE_NAME, 2, json.getString("nickname"));

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			startActivity(new Intent(getActivity(), UserManagement.class));
			break;

		case R.id.HeimanMall:// 商城
			Open_Url.startBrower(getActivity(),
					"https://store.example/shop/view_shop.htm");
			break;
		case R.id.Intelligentscene:// 智能场景
			startActivity(new Intent(getActivity(), Intelligent_scene.class));

			break;
		case R.id.Mobiletraveldiary:// 移动旅游日记
			startActivity(new Intent(getActivity(), Moblie_travel_diaary.class));
			break;
		case R.id.tvMySettings:
			startActivity(new Intent(getActivity(),SetupActivity.class));
			break;
		case R.id.img_yejian:// 夜间模式

			// Leaving the night look broadcasts "yejian" with 0, and entering it broadcasts 1; the
			// images, colours and flag are then switched to match.
			if (isyejian) {

				MyApp.getApp().sendBroad("yejian", 0);
				img_yejian.setImageResource(R.drawable.datepicker_handle_day);
				HeimanMall.setTextColor(getResources().getColor(R.color.white));
				Intelligentscene.setTextColor(getResources().getColor(
						R.color.white));
				Mobiletraveldiary.setTextColor(getResources().getColor(
						R.color.white));
				tvKeyboard.setTextColor(getResources().getColor(R.color.white));
				tvUtils.setTextColor(getResources().getColor(R.color.white));

				isyejian = false;

			} else {
				MyApp.getApp().sendBroad("yejian", 1);
				img_yejian.setImageResource(R.drawable.datepicker_handle_night);
				HeimanMall.setTextColor(getResources().getColor(R.color.heng_text));
				Intelligentscene.setTextColor(getResources().getColor(
						R.color.heng_text));
				Mobiletraveldiary.setTextColor(getResources().getColor(
						R.color.heng_text));
				tvKeyboard.setTextColor(getResources().getColor(R.color.heng_text));
				tvUtils.setTextColor(getResources().getColor(R.color.heng_text));

				isyejian = true;
			}

			break;

		default:
			break;
		}

	}
	/**
	 * 根据URL得到Bitmap对象
	 */
	public static Bitmap getBitmapFromUrl(String imgUrl)
    {
        // Returns null when the URL is malformed or any IO step fails; BitmapFactory also returns
        // null for bytes it cannot decode. The connection opens on the calling thread, so on
        // Android this must not run on the main thread.
        Bitmap bitmap = null;
        try
        {
            URL url = new URL(imgUrl);
            //建立http连接
            InputStream is = url.openConnection().getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            //组装字节流
            byte[] b = getBytes(is);        
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);        
            // Closing the buffered wrapper also closes the connection stream is.
            bis.close();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return bitmap;
    }
	
	/**
	 * Reads chunks of up to 1024 bytes until read returns -1, so a 2500-byte body might arrive as
	 * 1024, 1024 and 452 bytes and come back as one 2500-byte array. An empty stream gives a
	 * zero-length array. The stream is left open; the caller owns it.
	 */
	public static byte[] getBytes(InputStream is) throws IOException { 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		while (true) {
			int len = is.read(b, 0, 1024);
			if (len == -1) {
				break;
			}
			baos.write(b, 0, len);
			baos.flush();
		}
		byte[] bytes = baos.toByteArray();
		return bytes;
	}

		

}
