/*
 * Lets a user reset a password by phone, reusing the registration layout with the confirm-password
 * and email fields hidden. "Get code" sends the phone number to the forgot-password request and
 * starts a 60-second countdown that disables the button; OK sends the phone, code and new password
 * to the reset request and finishes the activity on success. Focus listeners show a per-field hint
 * in one shared TextView. mToast is reused for every message, and progressDialog is created lazily
 * and dropped on dismiss.
 */
package com.garbeno.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calterel.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.http.HttpAgent2;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.MyApp;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 手机找回密码页面
 */
public class PhoenForgetFragment extends Fragment {

	protected String Pwd;
	protected String Pwdag;
	/**
	 * Holds the last number for which a code was requested; the get-code click sets it.
	 */
	protected String PhoneorEnail;
	private ClearEditText pwd, pwdag, phonenume, code, Email;
	private Button getcode, btn_ok;
	private TextView textView;
	private View view;
	/**
	 * Created in initEvent and cancelled in onDestroyView.
	 */
	private TimeCount time;// 验证码时间
	private CustomProgressDialog progressDialog = null;
	private Toast mToast;
	private static final String TAG = "PhoenRegisterFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_enroll, container, false);
		initView();
		initEvent();

		return view;
	}

	// 显示进度条
	private void startProgressDialog() {
		// The dialog is built only when absent; stopProgressDialog nulls it, so the next call
		// builds a fresh one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog
					.setMessage(getResources().getString(R.string.User_registration));
		}
		progressDialog.show();
	}

	// 隐藏进度条
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 提示框
	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the text shown instead of queueing behind
		// it.
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}


	/**
	 * 手机找回密码
	 */
	private void onForgetpwd(final String uid) {
		
		HttpAgent2.getInstance().onForgetpwd(uid,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Utils.showHttpConstant(getActivity(), statusCode,
								responseString);
						Log.e(TAG, "手机找回密码：" + responseString);
						// Status 0 is skipped because no response body is parsed in that case.
						// Otherwise the body is read as {"error":{"code":...}}, only code 4041011
						// produces a toast, and any parse error is swallowed.
						if (statusCode!=0) {
							try {

								JSONObject json=new JSONObject(responseString);
								JSONObject jsonError=json.getJSONObject("error");								
								int code=jsonError.getInt("code");
								Log.i(TAG, "Code:"+code);
								if (code == 4041011) {//无此用户，请重新输入
									showToast(getResources().getString(R.string.username_error));
								}

							} catch (Exception e) {}
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.i("onForgetpwd:", responseString.toString()+"成功s"+headers.toString());
						showToast(getResources().getString(R.string.phone_verify_prompt)
								+ uid);

					}
				});
	}

	/**
	 * 事件
	 */
	private void initEvent() {
		// Each field shows its own hint in the shared textView while it has focus, and pwd and
		// pwdag use the same string. When focus moves between fields, the old field hides the
		// label and the new one shows it again.
		phonenume.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
		code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
		pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
		pwdag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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

		// 60000 ms in total with 1000 ms ticks, so the button label counts down from about 60 in
		// one-second steps.
		time = new TimeCount(60000, 1000);
		getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty number shakes the field and shows a toast; no request is sent and the
				// countdown does not start.
				if (TextUtils.isEmpty(phonenume.getText())) {
					phonenume.setShakeAnimation();
					showToast(getResources().getString(R.string.phone_ese));
				} else {
					PhoneorEnail = phonenume.getText().toString();
					onForgetpwd(PhoneorEnail);// 忘记密码接口
					Log.i(TAG, PhoneorEnail + "获取验证码");
					// The countdown starts without waiting for the response; only onFinish makes
					// the button clickable again.
					time.start();

				}

			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phonenume.getText())) {
					phonenume.setShakeAnimation();
					showToast(getResources().getString(R.string.phone_ese));
				} else {
					 String phone_ese = phonenume.getText().toString();
					String resetpwd = pwd.getText().toString();
					 String coder = code.getText().toString();
					// At least five characters are needed: length 4 is rejected and 5 is accepted.
					// The code field is not checked here, so an empty code is still sent.
					if (resetpwd.length() < 5) {
						Toast.makeText(MyApp.getApp(),getResources().getString(R.string.simple_password_six),
								Toast.LENGTH_SHORT).show();

					} else {
						onFoundbackpwd(phone_ese, coder, resetpwd);
					}

				}

			}
		});
	}

	/**
	 * 重置密码
	 */
	private void onFoundbackpwd(String uid, String code, String newpassword) {
		HttpAgent2.getInstance().onFoundbackpwd(uid, code, newpassword,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// stopProgressDialog does nothing when no dialog exists.
						stopProgressDialog();
						Utils.showHttpConstant(getActivity(), statusCode,
								responseString);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.i("onFoundbackpwd:", responseString.toString());
						stopProgressDialog();
						// getActivity() returns null if the fragment has detached before the
						// response, and nothing more is done then.
						if (getActivity() == null) {
							return;
						}
						showToast(getResources().getString(R.string.modify_success));
						// Finishing the host activity closes the whole reset screen after the
						// server accepts the new password.
						getActivity().finish();
					}
				});
	}

	@Override
	public void onDestroyView() {
		// Cancelling stops onTick and onFinish from touching getcode after its view is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroyView();
	}

	private void initView() {
		pwd = (ClearEditText) view.findViewById(R.id.user_pwd_enroll);
		pwdag = (ClearEditText) view.findViewById(R.id.user_pwdag_enroll);
		phonenume = (ClearEditText) view.findViewById(R.id.user_phoen_enroll);
		code = (ClearEditText) view.findViewById(R.id.user_code_enroll);
		Email = (ClearEditText) view.findViewById(R.id.user_maill_enroll);
		getcode = (Button) view.findViewById(R.id.btn_getcode);
		btn_ok = (Button) view.findViewById(R.id.btn_ok_enroll);
		
		textView = (TextView) view.findViewById(R.id.textView);
		// With pwdag and Email hidden, only the phone, code and one password are read.
		pwdag.setVisibility(View.GONE);
		Email.setVisibility(View.GONE);

	}

	/**
	 * 获取验证码时间监听器
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * TimeCount is an inner class, so it uses the fragment's getcode button and getResources.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the re-request text, clickability and active background once the countdown
			// ends.
			getcode.setText(getResources().getString(R.string.againgetcode));
			getcode.setClickable(true);
			getcode.setBackgroundResource(R.drawable.login_submit_on);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button disabled and shows whole seconds left by integer
			// division, so 42300 ms shows 42 followed by the SResend text.
			getcode.setBackgroundResource(R.drawable.login_submit_on_off);
			getcode.setClickable(false);
			getcode.setText(millisUntilFinished / 1000+ getResources().getString(R.string.SResend));
		}
	}
}
