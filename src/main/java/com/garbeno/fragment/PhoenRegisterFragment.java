/*
 * Registers an account by phone number in two stages. First a verification code is requested
 * through HttpAgent2. Then the phone, code and password go to a token-registration call, and on
 * success the returned phone, with a fixed domain suffix, becomes the email-style account passed
 * to NetManager.register on a background task. Focus listeners swap the text of one shared hint
 * TextView, getcode starts a 60-second TimeCount lockout, and btn_ok validates the passwords and
 * opens the progress dialog. The dialog is shared state: it opens once before registration, and
 * whichever outcome ends the flow closes it and decides whether a login broadcast is sent or the
 * activity finished.
 */
package com.garbeno.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calterel.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.network.NetManager;
import com.p2p.core.network.RegisterResult;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.util.T;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.MyApp;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoenRegisterFragment extends Fragment{
	/**
	 * Set only when a code is requested; registration reads the phone field again instead of this
	 * value.
	 */
	protected String PhoneorEnail;
	protected String Pwd;
	protected String Pwdag;
	private static final String TAG =  "PhoenRegisterFragment";
	private View view;
	private Button getcode, btn_ok;
	private ClearEditText pwd, pwdag, phonenume,code,Email;
	private CustomProgressDialog progressDialog = null;
	private Toast mToast;
	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_enroll, container, false);
		// initView must run first because initEvent attaches listeners to the fields it looks up,
		// which are null until then.
		initView();//初始化
		initEvent();//设置监听
		return view;
	}

	private void ongetToken(final String uid){
		Log.i(TAG,"uid"+uid+"获取验证码");
		// The request is asynchronous; success only shows the prompt with the number appended, and
		// failure is reported by Utils.showHttpConstant. Neither path stops the countdown started
		// by the caller.
		HttpAgent2.getInstance().onGetTokenCode(uid, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.i("ongetToken:", responseString.toString());
				showToast(getResources().getString(R.string.phone_verify_prompt)+uid);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {	
				Utils.showHttpConstant(getActivity(), statusCode, responseString);		
			}
			
		});
	}
	
	private void onRegisterToken(final String uid,String code,final String pwd){
		// uid is passed for both of the first two parameters. On success, the JSON body must
		// contain "phone", and RegisterTask receives version flag "1", an empty country code,
		// phone number and verify code, the password as both password and repeat, and "1" for the
		// last flag.
		HttpAgent2.getInstance().onRegisterToken(uid, uid, code, pwd, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject jo = new JSONObject(responseString);
					String phone = jo.getString("phone");
					Log.i("onRegister:", responseString.toString());
					new RegisterTask("1", phone+"@hm.com", "", "", pwd, pwd, "", "1")
					.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				try {
					// A status of 0 is treated as a network error; any other status must carry a
					// JSON body with an error.code field.
					if (statusCode != 0) {
						JSONObject jo = new JSONObject(responseString);
						jo = jo.getJSONObject("error");
						int code = jo.getInt("code");//提示请求操作
						// Only 4001005 also finishes the activity; the other codes leave the user
						// on the screen to correct the code and retry.
						if (code==4001005) {
							Toast.makeText(MyApp.getApp(), R.string.phone_used, Toast.LENGTH_SHORT).show();
							stopProgressDialog();
							getActivity().finish();
						}else if (code==4001004) {
							Toast.makeText(MyApp.getApp(), R.string.vfcode_error, Toast.LENGTH_SHORT).show();
							stopProgressDialog();
						}else if (code==4001003) {
							Toast.makeText(MyApp.getApp(), R.string.vfcode_timeout, Toast.LENGTH_SHORT).show();
							stopProgressDialog();
						}else {
							T.showShort(MyApp.getApp(), R.string.operator_error);
							stopProgressDialog();
						}
					} else {
						T.showShort(MyApp.getApp(), R.string.network_error);
						stopProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(MyApp.getApp(), R.string.operator_error);
					stopProgressDialog();
					
				}
				
			}
		});
	}


	/**
	 * The dialog is built lazily, and stopProgressDialog nulls it, so each start after a stop
	 * creates a fresh dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.User_registration));
		}
		progressDialog.show();
	}

	/**
	 * Nulling the reference makes repeated calls harmless, which matters because several
	 * RegisterTask branches call this twice.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * One Toast is reused so quick successive messages replace the current text rather than
	 * queueing.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);

		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	private void initEvent() {
		// All four focus listeners share textView: gaining focus sets that field's hint and losing
		// focus hides it, so only the focused field's hint shows.
		phonenume.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.Getphoen));
				} else {
					textView.setVisibility(View.GONE);
				}
				
			}
		});
		code.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.Getcode));
				} else {
					textView.setVisibility(View.GONE);
				}
				
			}
		});
		pwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.Gettext));
				} else {
					textView.setVisibility(View.GONE);
				}
				
			}
		});
		pwdag.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.Gettext));
				} else {
					textView.setVisibility(View.GONE);
				}
				
			}
		});
		// 60000 ms total with 1000 ms ticks; onTick divides with integer division, so 59500 ms
		// remaining displays as 59.
		time = new TimeCount(60000, 1000);
		getcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phonenume.getText())) {
					phonenume.setShakeAnimation();//如果为空，则显示抖动动画，并吐丝提示
					showToast(getResources().getString(R.string.phone_ese));
				}else {
					PhoneorEnail = phonenume.getText().toString();
					ongetToken(PhoneorEnail);
					Log.i(TAG, PhoneorEnail+"获取验证码");
					// The countdown starts as soon as the request is sent, whatever the server
					// later answers.
					time.start();
				}
				
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String user = phonenume.getText().toString();
				String pw = pwd.getText().toString();
				String codes = code.getText().toString();
				String pwag = pwdag.getText().toString() ;
				// Requires matching passwords of at least 6 characters. For example, "abc" hits
				// the too-short branch, and "abcdef" against "abcdeg" hits the mismatch branch.
				if (pw.equals(pwag)&&pw!=""&&pw.length()!=0&&pw.length()>5) {
					startProgressDialog();//设置弹出进度对话框
					// The phone field is read again here, so a number edited after requesting the
					// code is the one sent.
					onRegisterToken(user, codes, pw);
				}else if(pw.length()<6){
					Toast.makeText(MyApp.getApp(), getResources().getString(R.string.simple_password_six), Toast.LENGTH_SHORT).show();;
				}else {
					Toast.makeText(MyApp.getApp(), getResources().getString(R.string.differentpassword), Toast.LENGTH_SHORT).show();;
				}
			}
		});
	}
	private void initView() {
		pwd = (ClearEditText) view.findViewById(R.id.user_pwd_enroll);
		pwdag = (ClearEditText) view.findViewById(R.id.user_pwdag_enroll);
		phonenume = (ClearEditText) view.findViewById(R.id.user_phoen_enroll);
		code = (ClearEditText) view.findViewById(R.id.user_code_enroll);
		Email = (ClearEditText) view.findViewById(R.id.user_maill_enroll);
		textView = (TextView) view.findViewById(R.id.textView);
		getcode = (Button) view.findViewById(R.id.btn_getcode);
		btn_ok = (Button) view.findViewById(R.id.btn_ok_enroll);
		Email.setVisibility(View.GONE);//手机注册先隐藏邮箱输入
	}
	
//验证码请求
	private TimeCount time;
	/**
	 * Disables getcode during the countdown and restores it when the countdown finishes.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// getResources throws when the fragment is no longer attached; the catch lets the
			// timer keep updating the button instead of crashing after the screen is left.
			try {
				getcode.setText(getResources().getString(R.string.againgetcode));
			} catch (Exception e) {
			}
			getcode.setClickable(true);
			getcode.setBackgroundResource(R.drawable.login_submit_on);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getcode.setBackgroundResource(R.drawable.login_submit_on_off);
			getcode.setClickable(false);
			try {
				getcode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.SResend));
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The constructor arguments are kept as fields so the 998 branch can resubmit an identical
	 * task.
	 */
	class RegisterTask extends AsyncTask {

		String VersionFlag;
		String Email;
		String CountryCode;
		String PhoneNO;
		String Pwd;
		String RePwd;
		String VerifyCode;
		String IgnoreSafeWarning;

		public RegisterTask(String VersionFlag, String Email, String CountryCode, String PhoneNO, String Pwd,
				String RePwd, String VerifyCode, String IgnoreSafeWarning) {
			this.VersionFlag = VersionFlag;
			this.Email = Email;
			this.CountryCode = CountryCode;
			this.PhoneNO = PhoneNO;
			this.Pwd = Pwd;
			this.RePwd = RePwd;
			this.VerifyCode = VerifyCode;
			this.IgnoreSafeWarning = IgnoreSafeWarning;
			
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Waits one second on the background thread before calling register.
			Utils.sleepThread(1000);
			return NetManager.getInstance(MyApp.getApp()).register(VersionFlag, Email, CountryCode, PhoneNO, Pwd,
					RePwd, VerifyCode, IgnoreSafeWarning);
		}

		@Override
		protected void onPostExecute(Object object) {
			RegisterResult result = NetManager.createRegisterResult((JSONObject) object);
			// error_code is parsed as an int, so a non-numeric code throws NumberFormatException
			// on the main thread.
			switch (Integer.parseInt(result.error_code)) {
			// 注册成功
			case 0:
				stopProgressDialog();// 关闭进度，登陆在后台进行
				Intent i = new Intent();
				// setPackage limits the login broadcast to this app's own receivers; the username
				// is the email-style account built from the phone.
				i.setAction(Constants.Action.REPLACE_EMAIL_LOGIN);
				i.putExtra("username", Email);
				i.putExtra("password", Pwd);
				i.setPackage(MyApp.getApp().getPackageName());
				MyApp.getApp().sendBroadcast(i);// 此处为请求登录的action
				stopProgressDialog();
				try {
					getActivity().finish();
				} catch (Exception e) {
				}
				Log.e(TAG, "正在注册" + Email);
				break;
			// Codes 4 and 10 only close the dialog and leave the user on the form, while 7 also
			// finishes the activity.
			case 4:
				stopProgressDialog();
				break;
			case 7:
				stopProgressDialog();
				try {
					getActivity().finish();
				} catch (Exception e) {
				}
				break;
			case 10:
				stopProgressDialog();
				break;
			case 23:
				// Unlike the login broadcast, this one carries no package restriction.
				Intent relogin = new Intent();
				relogin.setAction(Constants.Action.SESSION_ID_ERROR);
				MyApp.getApp().sendBroadcast(relogin);// 此处为session过期的action
				stopProgressDialog();
				break;
			case 998:
				// 重新提交注册
				new RegisterTask(VersionFlag, Email, CountryCode, PhoneNO, Pwd, RePwd, VerifyCode, IgnoreSafeWarning)
						.execute();
				stopProgressDialog();
				break;
			default:
				stopProgressDialog();
				break;
			}

		}
	}
	
}
