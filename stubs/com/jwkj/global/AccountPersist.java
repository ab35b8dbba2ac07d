// Stand-in for the camera SDK's AccountPersist (com.jwkj.global): keeps the active camera account
// in SharedPreferences.
package com.jwkj.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jwkj.entity.Account;

public class AccountPersist {
    private static final String PREFS = "jwkj_active_account";
    private static AccountPersist instance;

    public static synchronized AccountPersist getInstance() {
        if (instance == null) {
            instance = new AccountPersist();
        }
        return instance;
    }

    /** The active account, null when none (or after an empty Account was set). */
    public Account getActiveAccountInfo(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(p.getString("three_number", null))) {
            return null;
        }
        Account account = new Account();
        account.three_number = p.getString("three_number", null);
        account.phone = p.getString("phone", null);
        account.email = p.getString("email", null);
        account.sessionId = p.getString("sessionId", null);
        account.rCode1 = p.getString("rCode1", null);
        account.rCode2 = p.getString("rCode2", null);
        account.countryCode = p.getString("countryCode", null);
        return account;
    }

    public void setActiveAccount(Context context, Account account) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("three_number", account.three_number)
                .putString("phone", account.phone)
                .putString("email", account.email)
                .putString("sessionId", account.sessionId)
                .putString("rCode1", account.rCode1)
                .putString("rCode2", account.rCode2)
                .putString("countryCode", account.countryCode)
                .commit();
    }
}
