/*
 * Shows the shared enrollment form cut down to one email field and a confirm button, and asks the
 * server to start a password reset for that address. The click handler checks the field, opens a
 * progress dialog and passes the address to onForgetpwd, which sends it through HttpAgent2. Its
 * callback closes the dialog, then either reports the HTTP error or confirms and closes the host
 * activity. The dialog and the toast are kept in fields, so each step reuses or clears the same
 * instance.
 */
package com.garbeno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.garbeno.http.HttpAgent2;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;

import org.apache.http.Header;

public class EmailForgetFragment extends Fragment {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the registration form layout; initView then hides the parts a reset does not
        // need.
        view = inflater.inflate(R.layout.personal_enroll, container, false);

        // initView must run first, because initEvent attaches listeners to the fields that
        // initView assigns and they would still be null otherwise.
        initView();
        initEvent();
        return view;
    }

    /**
     * Keeps one Toast per fragment and only swaps its text, so a new message replaces the visible
     * one instead of queuing behind it.
     */
    private void showToast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
        }
        mToast.show();
    }


    private void initEvent() {
        // The hint line under the form is shown only while the email field has focus and is hidden
        // again when focus leaves.
        Email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getResources().getString(R.string.Getemail));
                } else {
                    textView.setVisibility(View.GONE);
                }

            }
        });


        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field shakes and shows a toast without opening the dialog or contacting
                // the server.
                if (TextUtils.isEmpty(Email.getText())) {
                    Email.setShakeAnimation();
                    showToast(getResources().getString(R.string.phone_ese));
                    return;
                }
                String phone_ese = Email.getText().toString();
                Log.i("phone_ese", phone_ese);
                // The dialog opens before the format check, so the invalid-format branch below
                // must close it again.
                startProgressDialog();

                // Only text accepted by Utils.isEmial reaches the network; anything else closes
                // the dialog and shows the format error.
                if (Utils.isEmial(phone_ese)) {
                    onForgetpwd(phone_ese);

                } else {
                    stopProgressDialog();
                    showToast(getResources().getString(R.string.email_format_error));
                }


            }
        });


    }

    /**
     * The address is passed as uid, and both callbacks close the progress dialog first, so it does
     * not stay open after either a reply or a failure.
     */
    private void onForgetpwd(String uid) {
        HttpAgent2.getInstance().onForgetpwd(uid, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                stopProgressDialog();
                Utils.showHttpConstant(getActivity(), statusCode, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("onForgetpwd:", responseString.toString() + "成功s" + headers.toString());
                stopProgressDialog();
                // The reply can arrive after the fragment has left its activity; getActivity() is
                // then null, and the toast and finish are skipped.
                if (getActivity() == null) {
                    return;
                }
                showToast(getResources().getString(R.string.forgeteuitlmail));

                getActivity().finish();

            }
        });

    }


    /**
     * Builds the dialog lazily and sets its message only when it is created; because
     * stopProgressDialog nulls the field, each start after a stop creates a fresh dialog.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.User_registration));
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Hides both password fields, the code row and the phone field, leaving the email field, hint
     * text and button as the visible controls.
     */
    private void initView() {
        pwd = (ClearEditText) view.findViewById(R.id.user_pwd_enroll);
        pwdag = (ClearEditText) view.findViewById(R.id.user_pwdag_enroll);
        phonenume = (ClearEditText) view.findViewById(R.id.user_phoen_enroll);
        Email = (ClearEditText) view.findViewById(R.id.user_maill_enroll);
        btn_ok = (Button) view.findViewById(R.id.btn_ok_enroll);
        textView = (TextView) view.findViewById(R.id.textView);
        codelayout = (LinearLayout) view.findViewById(R.id.code_layout);
        pwd.setVisibility(View.GONE);
        pwdag.setVisibility(View.GONE);
        codelayout.setVisibility(View.GONE);
        phonenume.setVisibility(View.GONE);

    }

}
