/*
 * Compile-time string constants shared across the app: two product IDs plus an alias, the
 * user-property key for scenes, and broadcast action names. Every action is built from one private
 * prefix, so each starts with "com.calterel.". Because these are static final constants, other
 * classes copy their values in when they are compiled.
 */
package com.garbeno.http;

/**
 * 全局常量：广播、产品ID、应用ID与属性名
 */
public class Constants {
	// 云端给本应用分配的 app_id（GCM 注册与反注册时提交）
	public static final String APP_ID = "YOUR_APP_ID";

	// 产品ID。智能网关（769）与 Wi-Fi 插座（1041）各有一个；PRODUCTID 是插座界面扫描和数据端点所用的默认产品，
	// 即插座。计量插座（2048）没有自己的 xlink 产品，界面用插座的产品ID 为它建 XDevice。
	public static final String Zigbee_PRODUCTID = "58529141178445228e756abd1341ae1c";
	public static final String Socket_PRODUCTID = "9fc2c50412264ce29dae547ff08b941e";
	/**
	 * An alias, not a third product: it always equals Socket_PRODUCTID, so pointing it elsewhere
	 * changes every use that expects the plug.
	 */
	public static final String PRODUCTID = Socket_PRODUCTID;

	// 用户属性中保存智能场景的键
	public static final String SMARTSCENE = "SmartScene";

	/**
	 * Private, so senders and receivers must use the full constants below rather than build names
	 * from this prefix.
	 */
	private static final String PACKAGE = "com.calterel.";

	// 收到设备透传数据（异步 / 同步），extras: "device-mac", "data"
	public static final String BROADCAST_RECVPIPE = PACKAGE + "recv.pipe";
	public static final String BROADCAST_RECVPIPE_SYNC = PACKAGE + "recv.pipe.sync";
	// 设备状态改变，extras: "device-mac", "status"
	public static final String BROADCAST_DEVICE_CHANGED = PACKAGE + "device.changed";
	// 设备数据端点更新，extras: "device-mac", "type", "key", "data"
	public static final String BROADCAST_DEVICE_SYNC = PACKAGE + "device.sync";
	// SDK 启动与登录结果，extra: "status"
	public static final String BROADCAST_ON_START = PACKAGE + "xlink.start";
	public static final String BROADCAST_ON_LOGIN = PACKAGE + "xlink.login";
	// 退出所有界面
	public static final String BROADCAST_EXIT = PACKAGE + "exit";
	// 设备列表或名称改变，extra: "status"
	public static final String ACTION_NAME = PACKAGE + "device.list";
	// 新告警数
	public static final String BROADCAST_NUMBER = PACKAGE + "alarm.number";
	// 传感器告警
	public static final String BROADCAST_ALARM = PACKAGE + "alarm";
	// 发现新固件
	public static final String BROADCAST_UPDEVICE = PACKAGE + "device.update";
	// 切换皮肤
	public static final String BROADCAST_THEME = PACKAGE + "theme";
	// 用户昵称改变，extras: "status", "username"
	public static final String CHANGE_NAME = PACKAGE + "change.name";

	/**
	 * 账号与网络相关的广播
	 */
	public static class Action {
		/**
		 * Here the suffixes are the constant names themselves. For example, ACTION_EXIT is
		 * "com.calterel.ACTION_EXIT", which differs from BROADCAST_EXIT ("com.calterel.exit"), so
		 * a receiver filtering on one never gets the other.
		 */
		public static final String NET_WORK_TYPE_CHANGE = PACKAGE + "NET_WORK_TYPE_CHANGE";
		public static final String ACTION_SWITCH_USER = PACKAGE + "ACTION_SWITCH_USER";
		public static final String SESSION_ID_ERROR = PACKAGE + "SESSION_ID_ERROR";
		public static final String ACTION_EXIT = PACKAGE + "ACTION_EXIT";
		public static final String RECEIVE_MSG = PACKAGE + "RECEIVE_MSG";
		public static final String RECEIVE_SYS_MSG = PACKAGE + "RECEIVE_SYS_MSG";
		public static final String ACTION_UPDATE = PACKAGE + "ACTION_UPDATE";
		public static final String REPLACE_EMAIL_LOGIN = PACKAGE + "REPLACE_EMAIL_LOGIN";
	}
}
