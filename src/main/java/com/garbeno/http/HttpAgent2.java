/*
 * Wraps a device-platform REST API (accounts, third-party login, push registration, device
 * subscription and sharing, messages, firmware, custom data tables, homes) as one lazily created
 * singleton over a shared AsyncHttpClient. Each public method builds a body with the package's
 * RequestParams (sent as JSON through getJsonEntity) or loopj query params, picks an endpoint from
 * the URL fields (user-scoped ones have the stored user_id inserted), and passes it to a private
 * send helper with the headers from getHeaders. Responses go only to the caller's handler; Login
 * is the only method here that reads one. Session state (access_token, refresh_token, user_id) is
 * set by init after a successful login, and Login calls init again to replace it in place.
 */
package com.garbeno.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.Utils;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAgent2 {
	private static final String TAG = "HttpAgent2";
	/**
	 * The single shared instance, created by getInstance or init and never cleared, so all callers
	 * share one session and one client.
	 */
	private static HttpAgent2 instance;
	private final String url = "http://console.vendor.example:8887";
	/**
	 * Sent as corp_id in the register, login, third-party login, forgot and found-back bodies,
	 * which are the calls made before a session exists.
	 */
	private final String corp_id = "YOUR_CORP_ID";
	/**
	 * Every endpoint below is an absolute URL built by prefixing url, except Subscribe, GetDevices
	 * and Property, which are path suffixes appended after a user id.
	 */
	private final String getTokenCodeUrl = url + "/v2/user_register/verifycode";

	private final String registerTokenUrl = url + "/v2/user_register";
	private final String LoginUrl = url + "/v2/user_auth";
	private final String Reset = url + "/v2/user/password/reset";// 修改密码
	private final String Forgot = url + "/v2/user/password/forgot";// 重置密码_发送短信
	private final String Foundback = url + "/v2/user/password/foundback";// 重置密码

	/**
	 * Ends with a slash so that User + user_id forms the user path; with user_id 42 and Property
	 * this gives url + "/v2/user/42/property".
	 */
	private final String User = url + "/v2/user/";
	private final String Subscribe = "/subscribe";
	/**
	 * Ends in "version=", so the caller's version string becomes the query value as given, with no
	 * encoding applied.
	 */
	private final String GetDevices = "/subscribe/devices?version=";
	private final String Property = "/property";
	/**
	 * Both end with a slash so a table name can be appended directly; tabletUrl serves
	 * single-object create, change, delete and get, and datastUrl serves the query in GetDatas.
	 */
	private final String tabletUrl = url + "/v2/data/";
	private final String datastUrl = url + "/v2/datas/";
	private final String refreshUrl = url + "/v2/user/token/refresh";
	private final String newestversionUrl = url + "/v2/upgrade/device/newest_version";
	private final String updeviceUrl = url + "/v2/upgrade/device";
	private final String sharedeviceUrl = url + "/v2/upgrade/device";
	private final String sharedevice = url + "/v2/share/device";
	private final String cancelsharedeviceUrl = url + "/v2/share/device/cancel";
	private final String acceptsharedeviceUrl = url + "/v2/share/device/accept";
	private final String denysharedeviceUrl = url + "/v2/share/device/deny";
	private final String listsharedeviceUrl = url + "/v2/share/device/list";
	private final String deletesharedeviceUrl = url + "/v2/share/device/delete";
	/**
	 * The query string fixes the avatar type, and uploadHeadportrait posts the raw image bytes to
	 * this URL.
	 */
	private final String headportraitUrl = url + "/v2/user/avatar/upload?avatarType=jpg";
	private final String ThirdpartyloginUrl = url + "/v2/user_auth_third";
	private final String CreateHome = url + "/v2/home";

	private static final String Content_Type = "Content-Type";
	/**
	 * In expressions this name means the JSON content-type string, but in type positions such as
	 * Header[] Java still resolves it to the imported org.apache.http.Header.
	 */
	private static final String Header = "application/json; charset=UTF-8";
	private static final String Access_Token = "Access-Token";
	/**
	 * Static and shared by every request; it is assigned in the constructor, so it exists once the
	 * singleton has been created.
	 */
	private static AsyncHttpClient client;

	/**
	 * Session fields written only by init; they are null, null and 0 until then, so a user-scoped
	 * call made earlier uses "/v2/user/0" and sends a null Access-Token value.
	 */
	private String access_token;
	private String refresh_token;

	private int user_id;

	private HttpAgent2() {
		client = new AsyncHttpClient();
	}

	/**
	 * Builds the two headers every request helper receives: a JSON Content-Type and the session
	 * token. The token is read when the request is built, so calls made after init carry the new
	 * token, while requests already built keep the old one.
	 */
	private Header[] getHeaders() {
		Header[] headers = new Header[2];
		getInstance();
		headers[0] = new XHeader(Content_Type, Header, null);
		String access_token = getInstance().access_token;
		headers[1] = new XHeader(Access_Token, access_token, null);
		return headers;
	}

	/**
	 * Lazily creates the singleton on first use; the object it returns holds no tokens until init
	 * runs.
	 */
	public static HttpAgent2 getInstance() {
		if (instance == null) {
			instance = new HttpAgent2();
		}
		return instance;
	}

	/**
	 * Creates the singleton if needed, otherwise overwrites its three session fields. The client
	 * is not recreated, so requests already queued keep running. The appid argument becomes
	 * user_id, which every user-scoped URL embeds.
	 */
	public static void init(String access_token, int appid, String refresh_token) {
		if (instance == null) {
			instance = new HttpAgent2();
			instance.access_token = access_token;
			instance.user_id = appid;
			instance.refresh_token = refresh_token;
		} else {
			getInstance().access_token = access_token;
			getInstance().user_id = appid;
			getInstance().refresh_token = refresh_token;
		}
	}

	// APi请求：获取Token的验证码
	public void onGetTokenCode(String phoneoremail, TextHttpResponseHandler listener) {
		// Utils.isEmial chooses the key, so the body carries exactly one of email or phone, never
		// both; the same split is used by register, login, forgot, found-back and the
		// contact-change calls.
		RequestParams params = new RequestParams();
		if (Utils.isEmial(phoneoremail)) {
			params.put("email", phoneoremail);
		} else {
			params.put("phone", phoneoremail);
		}
		params.put("corp_id", corp_id);
		post(getTokenCodeUrl, params.getJsonEntity(), listener, getHeaders());
	}

	// APi请求：用户注册
	public void onRegisterToken(String uid, String nickname, String code, String pwd, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		if (Utils.isEmial(uid)) {
			params.put("email", uid);
		} else {
			params.put("phone", uid);
		}
		params.put("nickname", nickname);
		params.put("corp_id", corp_id);
		params.put("verifycode", code);
		params.put("password", pwd);
		params.put("source", 2);
		// The registration language follows the device locale as judged by CrashHandler.isZh:
		// "zh-cn" when it reports Chinese, otherwise "en-us".
		if (CrashHandler.init(MyApp.getApp()).isZh(MyApp.getApp())) {
			params.put("local_lang", "zh-cn");
		} else {
			params.put("local_lang", "en-us");
		}
		post(registerTokenUrl, params.getJsonEntity(), listener, getHeaders());
	}

	// APi请求：登录（平台账号）
	public void doLogin(String user, String pwd, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("corp_id", corp_id);
		if (Utils.isEmial(user)) {
			params.put("email", user);
		} else {
			params.put("phone", user);
		}
		params.put("password", pwd);
		post(LoginUrl, params.getJsonEntity(), listener, getHeaders());
	}

	// APi请求：登录（第三方账号）
	public void doThirdLogin(int source,String open_id,String access_token,String name, String plugin_id,
			TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("corp_id", corp_id);
		params.put("source", source);
		params.put("open_id", open_id);
		params.put("access_token", access_token);
		params.put("name", name);
		params.put("resource", 2);
		params.put("plugin_id", plugin_id);
		post(ThirdpartyloginUrl, params.getJsonEntity(), listener, getHeaders());
	}


	//APi请求：绑定第三方账号
	public void onBindthird(String open_id, String access_token,String source,TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("open_id", open_id);
		params.put("access_token", access_token);
		params.put("source", source);
		put2(User + user_id + "/bind_third", params.getJsonEntity(), listener, getHeaders());
	}

	//APi请求：解绑第三方账号
	public void onUnbindthird(String source,TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("source", source);
		put2(User + user_id + "/unbind_third", params.getJsonEntity(), listener, getHeaders());
	}

	// APi请求：更改密码
	public void onResetPwd(String old_password, String new_password, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("old_password", old_password);
		params.put("new_password", new_password);
		put2(Reset, params.getJsonEntity(), listener, getHeaders());
	}

	// APi请求：更改昵称
	public void onNickname(String nickname, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("nickname", nickname);
		put2(User + user_id, params.getJsonEntity(), listener, getHeaders());
	}

	// APi请求：GCM注册
	public void onGCM(String device_token, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("app_id", Constants.APP_ID);
		params.put("device_token", device_token);
		post2(User + user_id + "/gcm_register", params.getJsonEntity(), listener, getHeaders());
		// The log line runs right after the request is queued, so it always prints before the
		// asynchronous response arrives.
		Log.i(TAG, "URL:" + User + user_id + "/gcm_register" + "    PARAMS:" + params.getStringData());
	}

	// APi请求：GCM反注册
	public void onDeleteGCM(TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("app_id", Constants.APP_ID);
		post2(User + user_id + "/gcm_unregister", params.getJsonEntity(), listener, getHeaders());
	}

	// APi请求：获取用户信息
	public void onGetuser(TextHttpResponseHandler listener) {
		// The GET calls use the library's own RequestParams, which become a query string; it is
		// empty here, so only the URL and headers matter.
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(User + user_id, params, listener, getHeaders());
	}

	// APi请求：密码重置(发送短信)
	public void onForget(String user, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("corp_id", corp_id);
		if (Utils.isEmial(user)) {
			params.put("email", user);
		} else {
			params.put("phone", user);
		}
		post(Forgot, params.getJsonEntity(), listener, getHeaders());

	}

	// APi请求：密码重置(获取验证码结果发送)
	public void onForgetpwd(String user, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("corp_id", corp_id);
		if (Utils.isEmial(user)) {
			params.put("email", user);
		} else {
			params.put("phone", user);
		}
		post(Forgot, params.getJsonEntity(), listener, getHeaders());
		Log.i(TAG, "params：" + params.getStringData());
	}

	// APi请求：密码重置(提交验证码和新密码)
	public void onFoundbackpwd(String user, String code, String new_password, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("corp_id", corp_id);
		if (Utils.isEmial(user)) {
			params.put("email", user);
			Log.i(TAG, "email" + user);
		} else {
			params.put("phone", user);
			Log.i(TAG, "phone" + user);
		}
		params.put("verifycode", code);
		params.put("new_password", new_password);
		post(Foundback, params.getJsonEntity(), listener, getHeaders());
		Log.i(TAG, "phone" + user);

	}

	// APi请求：订阅设备
	public void Binsubscribe(String product_id, String device_id, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("product_id", product_id);
		params.put("device_id", device_id);
		post2(User + user_id + Subscribe, params.getJsonEntity(), listener, getHeaders());
	}

	// APi请求：删除订阅设备
	public void Cancelsubscribe(String device_id, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("device_id", device_id);
		post2(User + user_id + "/unsubscribe", params.getJsonEntity(), listener, getHeaders());
		Log.i(TAG, "URL:" + User + user_id + "/unsubscribe" + "device_id:" + device_id);
	}

	// API请求：获取消息记录
	public void GetMessages(String offset, String limit, int deviceid, TextHttpResponseHandler listener)
			throws JSONException {
		// Without a device filter the body holds only offset and limit, which both travel as
		// strings.
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);
		// deviceid 0 means no filter. For deviceid 17 the body gains
		// "query":{"from":{"$in":[17]}}. The nested objects can be filled after they are attached,
		// because JSONObject.put stores the object itself.
		if (deviceid != 0) {
			JSONObject query = new JSONObject();
			JSONObject from = new JSONObject();
			JSONArray device = new JSONArray();
			query.put("from", from);
			from.put("$in", device);
			device.put(deviceid);
			params.put("query", query);
		}

		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：删除消息记录
	public void DeleteMessages(String data, TextHttpResponseHandler listener) {
		StringEntity entity = null;
		try {
			// The caller's string is sent as the body unchanged, so it must already be the JSON
			// the delete endpoint expects; UTF-8 is always available in Java, so the catch does
			// not run in practice.
			entity = new StringEntity(data.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post2(User + user_id + "/message_delete", entity, listener, getHeaders());
	}

	// API请求：获取消息记录
	public void GetMessagesID(String offset, String limit, int deviceid, String create_date,
			TextHttpResponseHandler listener) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);
		// As in GetMessages, but when a device is given the query also requires create_date >=
		// create_date; for device 17 and "2020" it yields
		// {"create_date":{"$gte":"2020"},"from":{"$in":[17]}}.
		if (deviceid != 0) {
			JSONObject query = new JSONObject();
			JSONObject from = new JSONObject();
			JSONObject id = new JSONObject();
			JSONArray device = new JSONArray();
			query.put("create_date", id);
			id.put("$gte", create_date);
			query.put("from", from);
			from.put("$in", device);
			device.put(deviceid);
			params.put("query", query);

		}

		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：获取消息记录
	public void GetMessagesID(String offset, String limit, JSONArray device, String create_date,
			TextHttpResponseHandler listener) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);

		// A null array drops the whole query, including the date bound, so the call then pages
		// through all messages with no date filter.
		if (device != null) {
			JSONObject query = new JSONObject();
			JSONObject from = new JSONObject();
			JSONObject id = new JSONObject();
			query.put("create_date", id);
			id.put("$gte", create_date);
			query.put("from", from);
			from.put("$in", device);
			params.put("query", query);
		}

		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：设备属性设置
	public void SetdeviceProperty(String product_id, int deviceid, String key, String value,
			TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		// The property name is supplied by the caller, so each call sends a single {key: value}
		// pair; setting several properties takes several calls.
		params.put(key, value);
		post2(url + "/v2/product/" + product_id + "/device/" + deviceid + "/property", params.getJsonEntity(), listener,
				getHeaders());
	}

	// API请求：设备属性获取
	public void GetdeviceProperty(String product_id, int deviceid, TextHttpResponseHandler listener) {
		// Reads properties with a POST whose body is an empty params object, to the same device
		// property path that SetdeviceProperty writes.
		RequestParams params = new RequestParams();
		post2(url + "/v2/product/" + product_id + "/device/" + deviceid + "/property", params.getJsonEntity(), listener,
				getHeaders());
	}

	// API请求：获取历史信息
	public void GetMessages(String offset, String limit, JSONArray device, TextHttpResponseHandler listener)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);

		// Same as the device-filter overload above, but the caller supplies the full device id
		// array for "$in".
		if (device != null) {
			JSONObject query = new JSONObject();
			JSONObject from = new JSONObject();
			query.put("from", from);
			from.put("$in", device);
			params.put("query", query);
		}

		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：获取历史信息
	public void GetMessages(String offset, String limit, JSONArray device, boolean is_pushhs,
			TextHttpResponseHandler listener) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);

		if (device != null) {
			JSONObject query = new JSONObject();
			JSONObject from = new JSONObject();
			JSONObject is_push = new JSONObject();
			JSONArray is_pushs = new JSONArray();
			query.put("from", from);
			query.put("is_push", is_push);
			// Adds a second condition, so results must match both the device list and is_push in
			// [is_pushhs]; with no device array neither filter is sent.
			is_push.put("$in", is_pushs);
			is_pushs.put(is_pushhs);
			from.put("$in", device);
			params.put("query", query);
		}

		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：消息读取
	public void MessageRead(String offset, String limit, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);
		// Sends only paging values to message_read, so the server decides which messages in that
		// window are marked read.
		post2(User + user_id + "/message_read", params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：创建数据表tablet
	public void Puttablet(String table_name, String Device, String User, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("Devices", Device);
		params.put("User", User);
		post2(tabletUrl + table_name, params.getJsonEntity(), listener, getHeaders());
		Log.i(TAG, "创建数据表%Puttablet" + "Url:" + tabletUrl + table_name + "        params:" + params.getStringData());
	}

	// API请求：修改数据表tablet
	public void Chagedata(String table_name, String object_id, String Device, String User,
			TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("Devices", Device);
		params.put("User", User);
		put2(tabletUrl + table_name + "/" + object_id, params.getJsonEntity(), listener, getHeaders());
		Log.i(TAG, "修改数据表" + "Url:" + tabletUrl + table_name + "/" + object_id + "        params:"
				+ params.getStringData());
	}

	// API请求：删除数据表tablet
	public void Deletedata(String table_name, String object_id, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		// The record is identified by table name and object id in the path alone; the params
		// object built here carries no fields.
		delte2(tabletUrl + table_name + "/" + object_id, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：获取数据
	public void GetData(String table_name, String object_id, TextHttpResponseHandler listener) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(tabletUrl + table_name + "/" + object_id, params, listener, getHeaders());
		Log.i(TAG, "Url:" + tabletUrl + table_name + "/" + object_id + "        params:" + params);
	}

	// API请求：查询数据
	public void GetDatas(String table_name, String Users, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		try {
			// filter limits the returned fields to User and Devices, and query matches records
			// whose User is in [Users]. The local User object hides the URL field in this block.
			JSONArray filter = new JSONArray();
			filter.put("User");
			filter.put("Devices");
			params.put("filter", filter);
			JSONObject query = new JSONObject();
			JSONObject User = new JSONObject();
			JSONArray Username = new JSONArray();
			query.put("User", User);
			User.put("$in", Username);
			Username.put(Users);
			params.put("query", query);
			// Sent inside the try, so if building the JSON throws, no request goes out and the
			// listener is never called.
			post2(datastUrl + table_name, params.getJsonEntity(), listener, getHeaders());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "Url:" + tabletUrl + table_name + "        params:" + params.getStringData());
	}

	// APi请求：批量查询设备信息
	public void Getsubscribe(String version_id, TextHttpResponseHandler listener) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		// Lists the user's subscribed devices; version_id is appended raw after "version=".
		get2(User + user_id + GetDevices + version_id, params, listener, getHeaders());
	}

	// API请求：用户属性设置
	public void SetProperty(String key, String value, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		// User properties mirror the device-property calls: POST creates, GET reads all, PUT
		// changes, and POST to "/property/<key>" with an empty body reads one.
		params.put(key, value);
		post2(User + user_id + Property, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：用户属性获取
	public void GetProperty(TextHttpResponseHandler listener) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(User + user_id + Property, params, listener, getHeaders());
	}

	// API请求：用户属性修改
	public void ChageProperty(String key, String value, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put(key, value);
		put2(User + user_id + Property, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：获取单个用户属性
	public void GetOneProperty(String key, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		post2(User + user_id + Property + "/" + key, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：修改邮箱/手机序获取验证码
	public void OnGetCodeChage(String user, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		String Urlphoenoremail;
		// The target address chooses both the body key and the path: an email posts to
		// "/v2/user/<id>/email_verifycode", a phone to "/v2/user/<id>/phone/sms_verifycode".
		if (Utils.isEmial(user)) {
			params.put("email", user);
			Urlphoenoremail = "/email_verifycode";
		} else {
			params.put("phone", user);
			Urlphoenoremail = "/phone/sms_verifycode";
		}
		post2(User + user_id + Urlphoenoremail, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：修改邮箱/手机序
	public void OnChagePhoneorEmail(String user, String verifycode, String password, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		String Urlphoenoremail;
		// Completes the change started by OnGetCodeChage: PUT to "/email" or "/phone" with the new
		// address, the code and the account password.
		if (Utils.isEmial(user)) {
			params.put("email", user);
			Urlphoenoremail = "/email";
		} else {
			params.put("phone", user);
			Urlphoenoremail = "/phone";
		}
		params.put("verifycode", verifycode);
		params.put("password", password);
		put2(User + user_id + Urlphoenoremail, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：刷新token
	public void onRefresh(TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		// Sends the stored refresh_token; the response is handed to the listener only, so the new
		// tokens take effect only once something passes them to init.
		params.put("refresh_token", refresh_token);
		post2(refreshUrl, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：获取最新版本
	public void onVersion(String product_id, String device_id, TextHttpResponseHandler listener) {
		// Both firmware calls send the same product and device pair; onVersion asks for the newest
		// version and onUpdevice requests the upgrade.
		RequestParams params = new RequestParams();
		params.put("product_id", product_id);
		params.put("device_id", device_id);
		post2(newestversionUrl, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：更新固件
	public void onUpdevice(String product_id, String device_id, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("product_id", product_id);
		params.put("device_id", device_id);
		post2(updeviceUrl, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：取消分享设备
	public void CancelSharedevice(String invite_code, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("invite_code", invite_code);
		post2(cancelsharedeviceUrl, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：接受分享设备
	public void AcceptSharedevice(String invite_code, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("invite_code", invite_code);
		post2(acceptsharedeviceUrl, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：拒绝分享设备
	public void DenySharedevice(String invite_code, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("invite_code", invite_code);
		post2(denysharedeviceUrl, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：获取分享记录列表
	public void ListSharedevice(TextHttpResponseHandler listener) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(listsharedeviceUrl, params, listener, getHeaders());
	}

	// API请求：删除记录
	public void DeleteSharedevice(String invite_code, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		delte2(deletesharedeviceUrl + "/" + invite_code, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：分享设备
	public void Sharedevice(String user, String device_id, String mode, TextHttpResponseHandler listener) {
		// Shares a device with another user; the body carries the device, the recipient, the
		// expire value and the mode string given by the caller.
		RequestParams params = new RequestParams();
		params.put("device_id", device_id);
		params.put("user", user);
		params.put("expire", 7200);
		params.put("mode", mode);
		post2(sharedeviceUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * Builds the same body as Sharedevice but posts it to the share endpoint held in sharedevice.
	 */
	public void Sharedevices(String user, String device_id, String mode, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("device_id", device_id);
		params.put("user", user);
		params.put("expire", 7200);
		params.put("mode", mode);
		post2(sharedevice, params.getJsonEntity(), listener, getHeaders());
	}

	public void uploadHeadportrait(Bitmap bitmap, TextHttpResponseHandler listener) {
		// Utils.getBitmapByte decides the image encoding; the resulting bytes are posted unchanged
		// as the body to the avatar URL.
		byte[] datas = Utils.getBitmapByte(bitmap);
		ByteArrayEntity entity = new ByteArrayEntity(datas);
		post2(headportraitUrl, entity, listener, getHeaders());
	}

	/**
	 * Send helper used only by the account calls made before login (code request, register,
	 * logins, password recovery); the JSON body is given "text/html" as its content type.
	 */
	private void post(String url, HttpEntity entity, AsyncHttpResponseHandler handler, Header[] headers) {
		client.post(MyApp.getInstance(), url, entity, "text/html", handler);
		client.addHeader(Content_Type, Header);
	}

	/**
	 * Main POST helper used by the calls that need a session: the headers from getHeaders go with
	 * this one request, and the library's Context argument groups requests for cancellation.
	 */
	private void post2(String url, HttpEntity entity, AsyncHttpResponseHandler handler, Header[] headers) {
		client.post(MyApp.getInstance(), url, headers, entity, "text/html", handler);
	}

	/**
	 * GET helper: the library appends the params to the URL as a query string, and the headers are
	 * sent with the request.
	 */
	private void get2(String url, com.loopj.android.http.RequestParams entity, AsyncHttpResponseHandler handler,
			Header[] headers) {
		client.get(MyApp.getInstance(), url, headers, entity, handler);
	}

	private void delte2(String url, HttpEntity entity, AsyncHttpResponseHandler handler, Header[] headers) {
		client.delete(MyApp.getApp(), url, headers, handler);
	}

	/**
	 * PUT counterpart of post2, used for updates to the user, passwords, bindings, data records
	 * and device names.
	 */
	private void put2(String url, HttpEntity entity, AsyncHttpResponseHandler handler, Header[] headers) {
		client.put(MyApp.getInstance(), url, headers, entity, "text/html", handler);
	}

	// 令牌失效类错误时，用保存的账号密码重新登录
	public void Login(Context context, int statusCode, String response) {
		// A status of 0 means no HTTP response arrived, so there is no error body to read and
		// nothing is done.
		if (statusCode != 0) {

			try {
				// Expects a body like {"error":{"code":...}}; a body that is not JSON, or lacks
				// these fields, throws, is caught below, and no re-login is tried.
				int code = new JSONObject(response).getJSONObject("error").getInt("code");
				if (code == 4031001 || code == 4031002 || code == 4031003 || code == 4001010) {
					// Credentials come from the "userInfo" preferences under USER_NAME and
					// PASSWORD; if they are missing, both default to empty strings and the login
					// is still sent.
					SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo",
							Context.MODE_PRIVATE);
					String ClientName = sharedPreferences.getString("USER_NAME", "");
					String Password = sharedPreferences.getString("PASSWORD", "");
					// Only the session is renewed here; the request that failed is not repeated,
					// so the caller has to send it again after the new tokens arrive.
					getInstance().doLogin(ClientName, Password, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							JLog.e(TAG, "登陆错误");

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String response) {
							JLog.i(TAG, "重新登陆成功");
							try {
								// Reads the new user_id and tokens from the login response and
								// installs them with init, so later getHeaders calls and user URLs
								// use them; if a field is missing, the JSONException is caught and
								// the old session stays.
								JSONObject json = new JSONObject(response);
								int appid = json.getInt("user_id");
								json.getString("authorize");
								String Token = json.getString("access_token");
								String refresh = json.getString("refresh_token");
								HttpAgent2.init(Token, appid, refresh);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void post3(String url, byte[] data, AsyncHttpResponseHandler handler, Header[] headers) {
		ByteArrayEntity entity = new ByteArrayEntity(data);
		client.post(MyApp.getInstance(), url, headers, entity, "text/html", handler);
	}

	// API请求：创建家庭
	public void OnCreateHome(String name, TextHttpResponseHandler listener) {
		// Creates a home with only a name; the server ties it to the session sent in the
		// Access-Token header.
		RequestParams params = new RequestParams();
		params.put("name", name);
		post2(CreateHome, params.getJsonEntity(), listener, getHeaders());
	}

	// API请求：设置子设备
	public void SetSubDevice(String product_id, int deviceid, String data, TextHttpResponseHandler listener) {
		StringEntity entity = null;
		try {
			// As in DeleteMessages, the caller's string is the complete JSON body for the device's
			// subdevices path.
			entity = new StringEntity(data.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post2(url + "/v2/product/" + product_id + "/device/" + deviceid + "/subdevices", entity, listener,
				getHeaders());
	}

	// API请求：修改设备名
	public void SetDevicename(String product_id, int deviceid, String name, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		// Renames a device with a PUT to the device path itself, with {"name": name} as the body.
		put2(url + "/v2/product/" + product_id + "/device/" + deviceid, params.getJsonEntity(), listener, getHeaders());
	}

}
