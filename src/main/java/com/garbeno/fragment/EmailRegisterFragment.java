/*
 * Registers a new account by email through two server calls in sequence. The confirm button checks
 * that both password fields match and hold at least six characters, opens a progress dialog and
 * calls onRegisterToken, which posts the address and password through HttpAgent2. When that reply
 * carries an email value, RegisterTask runs NetManager.register on a background thread and
 * branches on the returned error code in onPostExecute. Code 0 broadcasts the credentials for
 * login and closes the activity; other codes retry, broadcast a session error or just close the
 * dialog. The single progress dialog stays open across both calls, and each branch dismisses it.
 */
package com.garbeno.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class EmailRegisterFragment extends Fragment {
	protected String Pwd;
	protected String Pwdag;
	
	protected String PhoneorEnail;
	private LinearLayout codelayout;
	private ClearEditText pwd, pwdag, phonenume, Email;
	private TextView textView;
	private Button btn_ok;
	private View view;
	private Toast mToast;
	private CustomProgressDialog progressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflates the same form used for password reset; here initView hides only the phone field
		// and the code row, so both password fields stay visible.
		view = inflater.inflate(R.layout.personal_enroll, container,false);

		// initView must come before initEvent, because the listeners are attached to the views
		// that initView looks up.
		initView();
		initEvent();
		return view;
	}

	/*
	 * 通过email注册
	 */
	private void onRegisterToken(final String uid, String code, final String pwd) {
		Log.i("onRegisterToken", "uid" + uid);
		// The address fills the first two argument positions and the code is empty; pwd is final
		// so the response callback can pass it on to RegisterTask.
		HttpAgent2.getInstance().onRegisterToken(uid, uid, code, pwd,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] arg1,
							String str, Throwable arg3) {
						Utils.showHttpConstant(getActivity(), statusCode, str);
						stopProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String str) {
						Log.i("onRegister:", str.toString());
						try {
							// A reply that is not JSON or has no "email" key throws JSONException
							// and lands in the catch, which closes the dialog and shows a generic
							// error; on success the dialog stays open for RegisterTask.
							JSONObject jsoObject = new JSONObject(str);
							String email = jsoObject.getString("email");
							// Arguments are version flag "1", the address taken from the reply,
							// empty country code and phone number, the password as both password
							// and repeat, an empty verify code and "1" for ignoreSafeWarning.
							new RegisterTask("1", email, "", "", pwd, pwd,
									"", "1").execute();
							showToast(getResources().getString(R.string.sentmail));
						} catch (JSONException e) {
							stopProgressDialog();
							T.showShort(MyApp.getApp(), R.string.operator_error);
						}

					}
				});

	}

	
	private void showToast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(str);
		}
		mToast.show();
	}

	private void initEvent() {
		Email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(
							R.string.Getemail));
				} else {
					textView.setVisibility(View.GONE);
				}

			}
		});
		// Both password fields show the same hint while focused, sharing the hint line with the
		// email field.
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

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String user = Email.getText().toString();
				String pw = pwd.getText().toString();
				String pwag = pwdag.getText().toString();
				// The password must equal its repeat and be at least six characters long (length >
				// 5); the dialog opens and the request starts only when this passes.
				if (pw.equals(pwag) && pw != "" && pw.length() != 0		&& pw.length() > 5) {
					startProgressDialog();
					onRegisterToken(user, "", pw);
				} else {
					// The message is picked by length first: "abc12" typed twice has length 5 and
					// gets the six-character message, while "abcdef" against "abcdeg" passes the
					// length test and gets the mismatch message.
					if (pw.length() < 6) {
						Toast.makeText(
								MyApp.getApp(),
								getResources().getString(
										R.string.simple_password_six),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								MyApp.getApp(),
								getResources().getString(
										R.string.differentpassword),
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.User_registration));
		}

		progressDialog.show();
	}

	/**
	 * Nulling the field makes the next startProgressDialog build a new dialog and turns a repeated
	 * stop into a no-op.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void initView() {
		pwd = (ClearEditText) view.findViewById(R.id.user_pwd_enroll);
		pwdag = (ClearEditText) view.findViewById(R.id.user_pwdag_enroll);
		phonenume = (ClearEditText) view.findViewById(R.id.user_phoen_enroll);
		Email = (ClearEditText) view.findViewById(R.id.user_maill_enroll);
		btn_ok = (Button) view.findViewById(R.id.btn_ok_enroll);
		textView = (TextView) view.findViewById(R.id.textView);
		codelayout = (LinearLayout) view.findViewById(R.id.code_layout);
		codelayout.setVisibility(View.GONE);
		phonenume.setVisibility(View.GONE);

	}

	/**
	 * Keeps every registration argument in its own field because doInBackground gets nothing from
	 * execute(); inside this class, Email and Pwd refer to these strings, not to the fragment's
	 * fields of the same names.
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

		public RegisterTask(String versionFlag, String email,
				String countryCode, String phoneNO, String pwd, String rePwd,
				String verifyCode, String ignoreSafeWarning) {
			super();
			VersionFlag = versionFlag;
			Email = email;
			CountryCode = countryCode;
			PhoneNO = phoneNO;
			Pwd = pwd;
			RePwd = rePwd;
			VerifyCode = verifyCode;
			IgnoreSafeWarning = ignoreSafeWarning;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Waits one second on the worker thread before calling NetManager.register, whose
			// result is passed to onPostExecute on the main thread.
			Utils.sleepThread(1000);
			return NetManager.getInstance(MyApp.getApp()).register(VersionFlag,
					Email, CountryCode, PhoneNO, Pwd, RePwd, VerifyCode,
					IgnoreSafeWarning);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The background result is cast to JSONObject and turned into a RegisterResult;
			// error_code is read with Integer.parseInt, so a value that is not a decimal integer
			// throws NumberFormatException here.
			JSONObject jsobject = (JSONObject) result;
			RegisterResult rr = NetManager.createRegisterResult(jsobject);
			switch (Integer.parseInt(rr.error_code)) {

			// Codes 4 and 10 only close the dialog, with no message shown.
			case 4:
				stopProgressDialog();
				break;
			case 0:
				// On code 0, the address and password are broadcast under REPLACE_EMAIL_LOGIN,
				// limited to this app's package by setPackage, and then the activity is closed.
				Intent i = new Intent();
				i.setAction(Constants.Action.REPLACE_EMAIL_LOGIN);
				i.setPackage(MyApp.getApp().getPackageName());
				i.putExtra("username", Email);
				i.putExtra("password", Pwd);
				MyApp.getApp().sendBroadcast(i);
				stopProgressDialog();
				// The task can finish after the fragment has detached, so finish is called only
				// while an activity is still attached.
				if (getActivity() != null) {
					getActivity().finish();
				}

				break;
			case 10:
			
				stopProgressDialog();
				break;
			// Code 7 closes the dialog and the activity without broadcasting anything.
			case 7:
				
               stopProgressDialog();
				if (getActivity() != null) {
					getActivity().finish();
				}
				break;

			// A new task starts with the same arguments, and then the dialog is closed, so the
			// repeat attempt runs with no dialog on screen; every 998 reply starts another
			// attempt.
			case 998:
				// 重试注册
				new RegisterTask(VersionFlag, Email, CountryCode, PhoneNO, Pwd,
						RePwd, VerifyCode, IgnoreSafeWarning).execute();
				stopProgressDialog();
				break;
			// Code 23 broadcasts SESSION_ID_ERROR with no extras and no package restriction.
			case 23:
				Intent intent = new Intent();
				intent.setAction(Constants.Action.SESSION_ID_ERROR);
				MyApp.getApp().sendBroadcast(intent);
				stopProgressDialog();
				break;
			// Any code not listed above closes the dialog and shows the generic operator error
			// toast.
			default:
				stopProgressDialog();
				T.showShort(MyApp.getApp(), R.string.operator_error);
				break;
			}
		}

	}

}
