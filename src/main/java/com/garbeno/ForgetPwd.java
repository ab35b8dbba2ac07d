/*
 * Reuses RegisterActivity's screen and overrides only the title and the tab pages. Index 0 gets
 * the phone page, and every other index gets the email page.
 */
package com.garbeno;

import android.support.v4.app.Fragment;

import com.calterel.R;
import com.garbeno.fragment.EmailForgetFragment;
import com.garbeno.fragment.PhoenForgetFragment;

/**
 * 找回密码：手机找回和邮箱找回两页，界面与注册相同。
 */
public class ForgetPwd extends RegisterActivity {

	@Override
	protected int titleRes() {
		return R.string.account_forget_pwd;
	}

	@Override
	protected Fragment newTab(int i) {
		return i == 0 ? new PhoenForgetFragment() : new EmailForgetFragment();
	}
}
