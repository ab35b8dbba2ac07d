/*
 * Static helpers shared across the app: text for alarm pushes, mappings between scene or linkage
 * action codes and their display strings, Android notifications and dialogs for alarms and share
 * invitations, and small conversions such as MAC formats, weekday masks and error toasts. Alarm
 * text flows from a push key, split by Gettype and GetAlarm, into Alarm and sensorText, and then
 * to ShowDialog or CreateInform. getSceneactivon turns a device type and an action code into a
 * label, and Sceneactivon and Linkactivon read those same labels back into numbers, so the string
 * resources are the contract between them. The only mutable state is the lazily registered share
 * receiver, which the share notification's buttons depend on.
 */
package com.garbeno.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.calterel.R;
import com.evtera.MyApp;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 告警文字、场景动作、推送通知与一些小工具。
 *
 * 告警的 body_loc_key 形如 "ALRMING_17"：最后一个 "_" 之后是设备类型（Gettype），之前是告警名（GetAlarm）。
 * 场景与联动的执行动作：0xFF00 关 / 撤防，0xFF01 开 / 外出布防 / 布防，0xFF02 在家布防；
 * Zigbee 插座另有 0x000..0x101（bit0 电源，bit8 USB）、255 USB 关、511 USB 开；
 * 灯 65025 开，1 + 255*k 为亮度（k*100/255 %）。
 */
public class Utils {
	/**
	 * Notification channel used for every notification built here on API 26 and later; newBuilder
	 * creates it on first use.
	 */
	private static final String CHANNEL_ID = "alarm";
	/**
	 * Broadcast actions for the two buttons on a share invitation; shareIntent sends them, and the
	 * receiver from registerShareReceiver tells them apart.
	 */
	private static final String ACTION_ACCEPT_SHARE = "com.calterel.ACCEPT_SHARE";
	private static final String ACTION_DENY_SHARE = "com.calterel.DENY_SHARE";
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

	/**
	 * Action codes shared by scene tasks and their labels; getSceneactivon maps them to text and
	 * Sceneactivon maps the text back.
	 */
	private static final int ACTION_OFF = 0xFF00;
	private static final int ACTION_ON = 0xFF01;
	private static final int ACTION_HOME = 0xFF02;
	private static final int LIGHT_ON = 65025;
	private static final int USB_OFF = 255;
	private static final int USB_ON = 511;

	/**
	 * Registered at most once per process by registerShareReceiver; null means no invitation
	 * notification has been shown yet.
	 */
	private static BroadcastReceiver shareReceiver;

	// ---------------------------------------------------------------- 小工具

	/**
	 * 是否为邮箱地址（否则按手机号处理）
	 */
	public static boolean isEmial(String str) {
		// Null is treated as not an email, so callers fall back to the phone-number path.
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * 位图压成 JPEG 字节
	 */
	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail; JPEG has no alpha channel, so transparency is not
		// kept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	public static void sleepThread(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Setting the interrupt flag again lets the caller's thread still see the interruption
			// after this early return.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 在两种 MAC 写法之间转换："ACCF23112233" 与 "AC:CF:23:11:22:33" 互转
	 */
	public static String getMac(String mac) {
		// Null passes through as null.
		if (mac == null) {
			return null;
		}
		// Any colon means the separated form, so all colons are stripped; otherwise the string is
		// cut into pairs joined by colons.
		if (mac.indexOf(':') >= 0) {
			return mac.replace(":", "");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length(); i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			// Math.min keeps an odd-length input from running past the end: 'ABC' becomes 'AB:C'.
			sb.append(mac, i, Math.min(i + 2, mac.length()));
		}
		return sb.toString();
	}

	/**
	 * 设备类型对应的产品ID，769 网关，1041 插座（2048 计量插座也用插座的产品ID）
	 */
	public static String getPID(int devicetype) {
		// Any other device type has no product ID and yields null, which callers must handle.
		if (devicetype == 769) {
			return Constants.Zigbee_PRODUCTID;
		} else if (devicetype == 1041 || devicetype == 2048) {
			return Constants.Socket_PRODUCTID;
		}
		return null;
	}

	/**
	 * 所有设备的 id
	 */
	public static JSONArray getdeviceid() {
		// Ids are collected in the order DeviceManage returns its devices; with no devices the
		// array is empty.
		JSONArray ids = new JSONArray();
		for (Device device : DeviceManage.getInstance().getDevices()) {
			ids.put(device.getDeviceId());
		}
		return ids;
	}

	/**
	 * 周期的文字。bit0..bit6 为星期一..星期天，bit7 只是定时标志；没有哪天为执行一次
	 */
	public static String getwk(Context context, int wk) {
		// Masking with 0x7F drops bit7, so the timer flag on its own, e.g. 0x80, still reads as
		// run once.
		int days = wk & 0x7F;
		if (days == 0) {
			return context.getString(R.string.PerformOnce);
		}
		if (days == 0x7F) {
			return context.getString(R.string.everyday);
		}
		int[] names = { R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday,
				R.string.Friday, R.string.Saturday, R.string.Sunday };
		StringBuilder sb = new StringBuilder();
		// Days are listed Monday first and separated by spaces, e.g. wk 0x85 gives days 0x05,
		// which is Monday and Wednesday.
		for (int i = 0; i < 7; i++) {
			if ((days & (1 << i)) != 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(context.getString(names[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * 请求失败的提示：没有网络、云端的错误码，或云端给的 msg
	 */
	public static void showHttpConstant(Context context, int statusCode, String response) {
		// A null context falls back to the application, so a toast can still be shown from
		// callbacks that have no activity.
		if (context == null) {
			context = MyApp.getApp();
		}
		String tips;
		// Status 0 means the request got no response at all, so only the network message is shown.
		if (statusCode == 0) {
			tips = context.getString(R.string.network_error);
		} else {
			// This generic text stays if the body is not JSON, lacks error.code, or any lookup
			// throws, because the catch below swallows every exception.
			tips = context.getString(R.string.operator_error);
			try {
				JSONObject error = new JSONObject(response).getJSONObject("error");
				int code = error.getInt("code");
				switch (code) {
				case 4001003:
					tips = context.getString(R.string.vfcode_timeout);
					break;
				case 4001004:
					tips = context.getString(R.string.vfcode_error);
					break;
				case 4001005:
					tips = context.getString(R.string.phone_used);
					break;
				case 4001007:
					tips = context.getString(R.string.password_error);
					break;
				case 4001008:
				case 4041011:
					tips = context.getString(R.string.account_no_exist);
					break;
				default:
					// For codes without their own string, the server's msg is shown when it is
					// non-empty; otherwise the generic text stays.
					String msg = error.optString("msg");
					if (msg.length() > 0) {
						tips = msg;
					}
					break;
				}
			} catch (Exception e) {
			}
		}
		Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 应用是否不在前台
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing ActivityManager or process list is reported as background, so callers take the
		// background path when the state is unknown.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am
				.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// The process is matched by pid or by a process name equal to the package name; any
			// importance other than foreground counts as background.
			if (info.pid == pid || context.getPackageName().equals(info.processName)) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// A process that is not found in the list also counts as background.
		return true;
	}

	// ---------------------------------------------------------------- 告警文字

	/**
	 * body_loc_key 里的设备类型，例如 "ALRMING_17" 为 17，"ARM_0" 为 0；没有时为 0
	 */
	public static int Gettype(String loc_key) {
		// A null key gives type 0, the same as a gateway-level key such as 'ARM_0'.
		if (loc_key == null) {
			return 0;
		}
		// With no underscore, lastIndexOf gives -1, so the whole key is passed to stringToInt.
		return Stringtotype.stringToInt(loc_key.substring(loc_key.lastIndexOf('_') + 1));
	}

	/**
	 * body_loc_key 里的告警名，例如 "TAMPER_ALARM_17" 为 "TAMPER_ALARM"
	 */
	public static String GetAlarm(String loc_key) {
		if (loc_key == null) {
			return "";
		}
		// Without an underscore, the whole key is the alarm name.
		int i = loc_key.lastIndexOf('_');
		return i < 0 ? loc_key : loc_key.substring(0, i);
	}

	/**
	 * 告警名与设备类型对应的文字，与 HeimanServer 对传感器状态的文字一致；未知的告警名原样返回
	 */
	public static String Alarm(Context context, String alarm, int type) {
		// Arm-state and battery keys map to fixed strings whatever the type; alarm and resume keys
		// depend on the sensor type through sensorText.
		if (alarm == null) {
			return "";
		}
		switch (alarm) {
		case "ARM":
			return context.getString(R.string.Out_alert);
		case "HOME_ARM":
			return context.getString(R.string.At_home);
		case "DISARM":
			return context.getString(R.string.DeviceDisarm);
		case "TH_OK":
			return context.getString(R.string.Noalarmr);
		case "LOW_POWER":
			return context.getString(R.string.Low_power_tips);
		case "ALRMING":
			// For a sensor type sensorText does not know, the raw alarm name, e.g. 'ALRMING', is
			// returned as the fallback.
			return sensorText(context, type, true, alarm);
		case "ALRM_RESUME":
			return sensorText(context, type, false, alarm);
		case "TAMPER_ALARM":
			// Tamper keys put the tamper label before the sensor text; an unknown type passes an
			// empty fallback, which leaves just the label.
			return context.getString(R.string.Tamper) + sensorText(context, type, false, "");
		case "TAMPER_RESUME":
			return context.getString(R.string.Tamper) + sensorText(context, type, true, "");
		default:
			return alarm;
		}
	}

	private static String sensorText(Context context, int type, boolean alarming, String unknown) {
		// alarming chooses between each sensor's two texts; types 49 and 50 share the SOS texts,
		// and the alarming form joins two strings with two spaces.
		switch (type) {
		case 17:
			return context.getString(alarming ? R.string.Doors_or_windows_open
					: R.string.Doors_or_windows_closed);
		case 18:
			return context.getString(alarming ? R.string.Water_immersion
					: R.string.Water_level_recovery);
		case 19:
			return context.getString(alarming ? R.string.Someone_passing_by
					: R.string.No_one_passes);
		case 20:
			return context.getString(alarming ? R.string.Smoke : R.string.No_smoke);
		case 22:
			return context.getString(alarming ? R.string.Gas_sensing_alarm
					: R.string.Gas_sensing_normal);
		case 24:
			return context.getString(alarming ? R.string.co_alarm : R.string.co_normal);
		case 49:
		case 50:
			return alarming ? context.getString(R.string.Sos) + "  "
					+ context.getString(R.string.Sos_alarm) : context.getString(R.string.Sos);
		default:
			return unknown;
		}
	}

	// ---------------------------------------------------------------- 场景与联动

	/**
	 * 执行动作对应的文字（场景任务列表所示）
	 */
	public static String getSceneactivon(Context context, int devicetype, int action) {
		// Each device type accepts its own action codes; a code the type does not know ends in the
		// noset text.
		switch (devicetype) {
		case 769:
			if (action == ACTION_OFF) {
				return context.getString(R.string.DeviceDisarm);
			} else if (action == ACTION_ON) {
				return context.getString(R.string.Out_alert);
			} else if (action == ACTION_HOME) {
				return context.getString(R.string.At_home);
			}
			break;
		case 17:
		case 19:
			if (action == ACTION_OFF) {
				return context.getString(R.string.DeviceDisarm);
			} else if (action == ACTION_ON) {
				return context.getString(R.string.Arming);
			}
			break;
		case 1:
			if (action == LIGHT_ON) {
				return context.getString(R.string.Lights_have_been_turned_on);
			} else if (action == ACTION_OFF) {
				return context.getString(R.string.Lights_have_been_turned_off);
			} else if (action >= 1 && action < LIGHT_ON) {
				return context.getString(R.string.Lantern_brightness) + ":"
						+ ((action - 1) / 255 * 100 / 255);
			}
			break;
		case 67:
		case 1041:
			// Socket codes are checked first; any other code drops into the default branch, so the
			// generic 0xFF00 and 0xFF01 still read as power off and on.
			switch (action) {
			case USB_OFF:
				return context.getString(R.string.usboff);
			case USB_ON:
				return context.getString(R.string.usbon);
			case 0x101:
				return context.getString(R.string.PNUN);
			case 0x001:
				return context.getString(R.string.PNUF);
			case 0x100:
				return context.getString(R.string.PFUN);
			case 0x000:
				return context.getString(R.string.PFUF);
			}
			// fall through: power on / off
		default:
			// Device types without a case of their own, and sockets with none of the codes above,
			// understand only the generic power codes.
			if (action == ACTION_OFF) {
				return context.getString(R.string.poweroff);
			} else if (action == ACTION_ON) {
				return context.getString(R.string.poweron);
			}
			break;
		}
		return context.getString(R.string.noset);
	}

	/**
	 * 任务文字对应的执行动作（getSceneactivon 的反向）；"灯亮度:NN" 为亮度 NN%；未知为 -1
	 */
	public static int Sceneactivon(Context context, String taskname) {
		if (taskname == null) {
			return -1;
		}
		// The prefix must match getSceneactivon's format exactly, the label followed by a colon,
		// or brightness tasks are not recognised.
		String brightness = context.getString(R.string.Lantern_brightness) + ":";
		if (taskname.startsWith(brightness)) {
			int level = Stringtotype.stringToInt(taskname.substring(brightness.length()));
			// 255*k 的 k 取 level*255/100 向上取整，反算 k*100/255 正好为 level
			int k = (level * 255 + 99) / 100;
			// E.g. level 50 gives k = (12750+99)/100 = 128 and action 32641, which getSceneactivon
			// shows as 50 again.
			return 1 + 255 * k;
		}
		// Labels are compared as localized text, so several device types share one code: disarm,
		// power off and lights off all become 0xFF00.
		if (taskname.equals(context.getString(R.string.DeviceDisarm))
				|| taskname.equals(context.getString(R.string.poweroff))
				|| taskname.equals(context.getString(R.string.Lights_have_been_turned_off))) {
			return ACTION_OFF;
		}
		if (taskname.equals(context.getString(R.string.Out_alert))
				|| taskname.equals(context.getString(R.string.Arming))
				|| taskname.equals(context.getString(R.string.poweron))) {
			return ACTION_ON;
		}
		if (taskname.equals(context.getString(R.string.At_home))) {
			return ACTION_HOME;
		}
		if (taskname.equals(context.getString(R.string.Lights_have_been_turned_on))) {
			return LIGHT_ON;
		}
		if (taskname.equals(context.getString(R.string.usboff))) {
			return USB_OFF;
		}
		if (taskname.equals(context.getString(R.string.usbon))) {
			return USB_ON;
		}
		// The four socket power and USB combinations map back to the codes getSceneactivon shows
		// for types 67 and 1041.
		if (taskname.equals(context.getString(R.string.PNUN))) {
			return 0x101;
		}
		if (taskname.equals(context.getString(R.string.PNUF))) {
			return 0x001;
		}
		if (taskname.equals(context.getString(R.string.PFUN))) {
			return 0x100;
		}
		if (taskname.equals(context.getString(R.string.PFUF))) {
			return 0x000;
		}
		// Text that matches none of the labels, including any text from another locale, ends here.
		return -1;
	}

	/**
	 * 联动条件文字对应的触发值，与设备上报的状态值比较（HeimanServer.actionlink）：
	 * 门开 / 有人 / 浸水 / 开 为 1，门关 / 无人 / 水位恢复 / 关 为 0，USB 开 3、关 2，
	 * 网关在家布防 2、外出布防 1、撤防 0；未知为 -1
	 */
	public static int Linkactivon(Context context, String condition) {
		if (condition == null) {
			return -1;
		}
		// The values depend only on the label text, so the same number means open, occupied,
		// flooded, on or out-armed depending on the device being linked.
		int[] ones = { R.string.Doors_or_windows_open, R.string.Someone_passing_by,
				R.string.Water_immersion, R.string.poweron, R.string.Lights_have_been_turned_on,
				R.string.Out_alert };
		int[] zeros = { R.string.Doors_or_windows_closed, R.string.No_one_passes,
				R.string.Water_level_recovery, R.string.poweroff,
				R.string.Lights_have_been_turned_off, R.string.DeviceDisarm };
		for (int id : ones) {
			if (condition.equals(context.getString(id))) {
				return 1;
			}
		}
		for (int id : zeros) {
			if (condition.equals(context.getString(id))) {
				return 0;
			}
		}
		if (condition.equals(context.getString(R.string.usbon))) {
			return 3;
		}
		// USB off and home arm both give 2.
		if (condition.equals(context.getString(R.string.usboff))
				|| condition.equals(context.getString(R.string.At_home))) {
			return 2;
		}
		return -1;
	}

	// ---------------------------------------------------------------- 推送的通知与对话框

	/**
	 * 告警通知。点开后进入该传感器的告警记录；按设置决定是否通知、响铃、震动。
	 *
	 * @param id 通知 id（推送的消息 id）
	 */
	public static void CreateInform(Context context, String title, String content, int id,
			String name, int type, String mac, String zigbeeMac, String sound) {
		// The push-notify setting gates everything; when it is off nothing is posted at all, not
		// even silently.
		SharePreferenceUtil settings = MyApp.getApp().getSpUtil();
		if (!settings.isAllowPushNotify()) {
			return;
		}
		Intent intent = new Intent();
		// The target activity is named by a string, so renaming that class breaks the tap target
		// without a compile error.
		intent.setClassName(context.getPackageName(), "com.garbeno.zigbee.Zigbee_Controldiary");
		intent.putExtra("gateway-mac", mac);
		// 网关自身的布防 / 撤防记录在告警记录里用类型 99
		intent.putExtra("device-type", type == 0 ? 99 : type);
		intent.putExtra("device-name", name);
		intent.putExtra("zigbeeMac", zigbeeMac);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Using the notification id as request code gives each alarm its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extras when the same id is posted again.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | immutable());

		// Lights are always on; sound and vibration are added only when their settings allow, e.g.
		// both allowed gives lights, sound and vibrate together.
		int defaults = Notification.DEFAULT_LIGHTS;
		if (settings.isAllowVoice()) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (settings.isAllowVibrate()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification.Builder builder = newBuilder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		// Posting with an id already on screen replaces that notification instead of adding
		// another.
		getManager(context).notify(id, builder.build());
	}

	/**
	 * 分享设备的邀请通知，带“接受”“拒绝”两个按钮，按下后把结果发给云端
	 */
	public static void showNotification(Context context, String invite_code, String device_id,
			int messageId) {
		// The receiver must exist before a button can be pressed, so it is registered here on the
		// application context, which outlives the caller.
		registerShareReceiver(context.getApplicationContext());
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// If the package has no launcher entry, an empty intent keeps the content intent non-null.
		if (launch == null) {
			launch = new Intent();
		}
		PendingIntent content = PendingIntent.getActivity(context, messageId, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | immutable());
		// Both buttons carry the invite code and messageId, so the receiver can cancel this
		// notification and send the answer to the server.
		Notification.Builder builder = newBuilder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.tips))
				.setContentText(context.getString(R.string.device) + ": " + device_id)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(content)
				.addAction(0, context.getString(R.string.ok),
						shareIntent(context, ACTION_ACCEPT_SHARE, invite_code, messageId))
				.addAction(0, context.getString(R.string.cancel),
						shareIntent(context, ACTION_DENY_SHARE, invite_code, messageId));
		getManager(context).notify(messageId, builder.build());
	}

	/**
	 * 应用在前台时的告警对话框，显示在当前界面上；没有当前界面时改为通知
	 */
	public static void ShowDialog(final String name, final String alarm, final int type,
			final String timer, final String mac, final String devicename, final String zigbeeMac,
			final String loc_key, final String sound) {
		// Dialogs must be shown on the main thread, so the work is posted there, which lets
		// callers invoke this from push or network threads.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String message = timer + "  " + alarm;
				Activity activity = MyApp.getApp().getCurrentActivity();
				// With no live activity there is nothing to attach a dialog to, so the alarm
				// becomes a notification instead.
				if (activity == null || activity.isFinishing()) {
					// The id is a hash of gateway, device, key and time, so the same event shown
					// twice replaces one notification instead of stacking.
					CreateInform(MyApp.getApp(), name, message,
							(mac + zigbeeMac + loc_key + timer).hashCode(), name, type, mac,
							zigbeeMac, sound);
					return;
				}
				// The dialog only shows the message; OK just dismisses it.
				new AlertDialog.Builder(activity)
						.setTitle(name)
						.setMessage(message)
						.setPositiveButton(R.string.ok, null)
						.show();
			}
		});
	}

	private static Notification.Builder newBuilder(Context context) {
		// API 26 and later require a channel; it is created once with high importance and reused,
		// while older versions use the builder without a channel.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = getManager(context);
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getString(R.string.Alerts), NotificationManager.IMPORTANCE_HIGH));
			}
			return new Notification.Builder(context, CHANNEL_ID);
		}
		return new Notification.Builder(context);
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static int immutable() {
		// API 23 and later get FLAG_IMMUTABLE so the system cannot change these intents' extras;
		// older versions have no such flag.
		return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
	}

	private static PendingIntent shareIntent(Context context, String action, String invite_code,
			int messageId) {
		Intent intent = new Intent(action);
		// Limiting the intent to this package keeps the broadcast inside the app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("invite_code", invite_code);
		intent.putExtra("messageId", messageId);
		// Hashing the action plus messageId gives the accept and deny buttons of each invitation
		// their own request codes.
		int request = (action + messageId).hashCode();
		return PendingIntent.getBroadcast(context, request, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | immutable());
	}

	private static synchronized void registerShareReceiver(Context context) {
		// Only the first call registers; the synchronized check stops two threads from both
		// registering.
		if (shareReceiver != null) {
			return;
		}
		shareReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String invite_code = intent.getStringExtra("invite_code");
				// The invitation notification is removed as soon as either button is pressed,
				// before the request returns.
				getManager(context).cancel(intent.getIntExtra("messageId", 0));
				TextHttpResponseHandler handler = new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// On success the app broadcasts Constants.ACTION_NAME with 1; on failure
						// the same toast as for other requests is shown.
						MyApp.getApp().sendBroad(Constants.ACTION_NAME, 1);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						showHttpConstant(MyApp.getApp(), statusCode, responseString);
					}
				};
				// Any action other than accept is handled as deny; the filter below lets only
				// these two actions in.
				if (ACTION_ACCEPT_SHARE.equals(intent.getAction())) {
					HttpAgent2.getInstance().AcceptSharedevice(invite_code, handler);
				} else {
					HttpAgent2.getInstance().DenySharedevice(invite_code, handler);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ACCEPT_SHARE);
		filter.addAction(ACTION_DENY_SHARE);
		// API 33 and later require an explicit export flag; RECEIVER_NOT_EXPORTED stops other apps
		// from sending these actions.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(shareReceiver, filter);
		}
	}
}
