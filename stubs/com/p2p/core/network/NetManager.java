// Stand-in for the camera SDK's NetManager (com.p2p.core.network): the camera cloud account calls.
// The cloud is this class: it keeps the accounts it registered (SharedPreferences) and answers
// from them. error_code: 0 ok; login 2 no such account, 3 wrong password; register 4 bad e-mail,
// 7 e-mail or phone already used; account info 23 session not valid.
package com.p2p.core.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class NetManager {
    private static final String PREFS = "p2p_cloud_accounts";
    private static final String NO_ANSWER = "-1";
    private static NetManager instance;
    private SharedPreferences store;
    private final Random random = new Random();

    /** The accounts are read from the given context's preferences from then on. */
    public static synchronized NetManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetManager();
        }
        synchronized (instance) {
            instance.store = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
        return instance;
    }

    /** Logs in with the e-mail or phone of a registered account. */
    public synchronized JSONObject login(String username, String password) {
        JSONArray accounts = accounts();
        JSONObject account = find(accounts, "email", username);
        if (account == null) {
            account = find(accounts, "phone", username);
        }
        if (account == null) {
            return answer("2");
        }
        if (!account.optString("password").equals(password)) {
            return answer("3");
        }
        JSONObject result = answer("0");
        try {
            account.put("sessionId", String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1)));
            save(accounts);
            result.put("contactId", account.optString("contactId"));
            result.put("phone", account.optString("phone"));
            result.put("email", account.optString("email"));
            result.put("countryCode", account.optString("countryCode"));
            result.put("sessionId", account.optString("sessionId"));
            result.put("rCode1", String.valueOf(random.nextInt(Integer.MAX_VALUE)));
            result.put("rCode2", String.valueOf(random.nextInt(Integer.MAX_VALUE)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * versionFlag, rePwd, verifyCode and ignoreSafeWarning go unread here, while the SDK's call
     * sends them with the request to its cloud.
     */
    public synchronized JSONObject register(String versionFlag, String email, String countryCode,
                                            String phoneNO, String pwd, String rePwd,
                                            String verifyCode, String ignoreSafeWarning) {
        if (!TextUtils.isEmpty(email) && !email.contains("@")) {
            return answer("4");
        }
        JSONArray accounts = accounts();
        if ((!TextUtils.isEmpty(email) && find(accounts, "email", email) != null)
                || (!TextUtils.isEmpty(phoneNO) && find(accounts, "phone", phoneNO) != null)) {
            return answer("7");
        }
        JSONObject result = answer("0");
        try {
            String contactId = String.valueOf(1000001 + accounts.length());
            JSONObject account = new JSONObject();
            account.put("contactId", contactId);
            account.put("email", email == null ? "" : email);
            account.put("phone", phoneNO == null ? "" : phoneNO);
            account.put("countryCode", countryCode == null ? "" : countryCode);
            account.put("password", pwd);
            accounts.put(account);
            save(accounts);
            result.put("contactId", contactId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public synchronized JSONObject getAccountInfo(String contactId, String sessionId) {
        JSONObject account = find(accounts(), "contactId", contactId);
        if (account == null || TextUtils.isEmpty(sessionId)
                || !sessionId.equals(account.optString("sessionId"))) {
            return answer("23");
        }
        JSONObject result = answer("0");
        try {
            result.put("email", account.optString("email"));
            result.put("phone", account.optString("phone"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** Ends the session; returns 0. */
    public synchronized int exit_application(String contactId, String sessionId) {
        JSONArray accounts = accounts();
        JSONObject account = find(accounts, "contactId", contactId);
        if (account != null && sessionId != null && sessionId.equals(account.optString("sessionId"))) {
            account.remove("sessionId");
            save(accounts);
        }
        return 0;
    }

    public static LoginResult createLoginResult(JSONObject json) {
        LoginResult result = new LoginResult();
        result.error_code = errorCode(json);
        if (json != null) {
            result.contactId = json.optString("contactId", null);
            result.phone = json.optString("phone", null);
            result.email = json.optString("email", null);
            result.sessionId = json.optString("sessionId", null);
            result.rCode1 = json.optString("rCode1", null);
            result.rCode2 = json.optString("rCode2", null);
            result.countryCode = json.optString("countryCode", null);
        }
        return result;
    }

    public static RegisterResult createRegisterResult(JSONObject json) {
        RegisterResult result = new RegisterResult();
        result.error_code = errorCode(json);
        if (json != null) {
            result.contactId = json.optString("contactId", null);
        }
        return result;
    }

    public static GetAccountInfoResult createGetAccountInfoResult(JSONObject json) {
        GetAccountInfoResult result = new GetAccountInfoResult();
        result.error_code = errorCode(json);
        if (json != null) {
            result.email = json.optString("email", null);
            result.phone = json.optString("phone", null);
        }
        return result;
    }

    private static String errorCode(JSONObject json) {
        return json == null ? NO_ANSWER : json.optString("error_code", NO_ANSWER);
    }

    private static JSONObject answer(String errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", errorCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private JSONArray accounts() {
        try {
            return new JSONArray(store.getString("accounts", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void save(JSONArray accounts) {
        store.edit().putString("accounts", accounts.toString()).commit();
    }

    private static JSONObject find(JSONArray accounts, String key, String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account != null && value.equals(account.optString(key))) {
                return account;
            }
        }
        return null;
    }
}
