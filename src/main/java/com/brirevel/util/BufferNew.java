/*
 * Decodes binary frames from the server and acts on the command they carry. getObjectByBytes
 * checks two fixed check-code patterns, reads the command byte at offset 42 and hands the frame to
 * a handler for login replies, app version notices, configuration reads and writes, or pushed
 * text. Handlers read little-endian fields at fixed offsets (the per-message payload starts at 48,
 * its parameter block at 96) and save settings to the "phone" table through SceneHelper. They also
 * push new server and gateway addresses into CrashApplication and answer through
 * application.sendCMD with commands built by TDO. Each answer needs the phone MAC, read from the
 * "loginSp" preferences or, when that is unset, from GetLocalMac.
 */
package com.brirevel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calterel.R;
import com.brirevel.network.GetLocalMac;
import com.brirevel.network.Phone;
import com.brirevel.network.SceneHelper;
import com.brirevel.network.TDO;
import com.brirevel.network.WIFIAdmin;
import com.brirevel.service.DownAPKService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Each instance is bound to one activity and uses that activity's CrashApplication for session,
 * address and send operations. Some fields are written by one handler and read later on other
 * threads, such as appSize and httploadaddress by the download callback and issuedmarknum by the
 * message dialog.
 */
public class BufferNew {

	private static boolean interceptFlag = false;
	/**
	 * Cast from activity.getApplication() in the constructor, so the app's Application class must
	 * be CrashApplication or construction throws ClassCastException.
	 */
	private CrashApplication application;
	private WIFIAdmin wifiAdmin;

	private int appSize = 0;

	/**
	 * Static, so it is shared by every instance; mobileVersionInformation resets it to "" before
	 * each version reply and then fills it from the frame.
	 */
	private static String appDownloadAddress;

	private int downLoadFileSize;
	private int fileSize;
	long lastClick = 0;

	private static ProgressBar pb;
	private static TextView tv;

	/**
	 * Time in milliseconds of the last version reply that got past the length checks; it limits
	 * the update prompt to at most one per 10 seconds.
	 */
	long apksystemttime = 0;

	/**
	 * Two-digit lowercase hex of frame byte 40, for example byte 0x02 gives "02".
	 */
	private String version;

	private Activity activity;

	private String appName;

	private String appVersion;
	/**
	 * Read from the version reply; getUpdateVersion uses the HTTP download service when it is 1
	 * and the TCP download path for any other value.
	 */
	private int appDownload;
	private String appDownloadCode;
	private String appDownloadHash;

	private String appVersion1;
	/**
	 * Full HTTP download URL built in mobileVersionInformation and read only later, when the user
	 * confirms the update dialog.
	 */
	private String httploadaddress;
	
	/**
	 * Held in a field so the anonymous Runnable in issued can show it; each issued frame sets it
	 * to null and then overwrites it.
	 */
	private String issuedmarknum;
	protected String DATABASE_PATH = "";
	private static Dialog downloadDialog;

	/**
	 * Keeps the activity for preferences, database access and dialogs, and takes the
	 * CrashApplication from it once.
	 */
	public BufferNew(Activity activity) {

		this.activity = activity;
		application = (CrashApplication) activity.getApplication();
	}

	/**
	 * 解析服务器回复报文，逐帧进行解析并调用对应的方法
	 * 
	 * @param b
	 */
	public void getObjectByBytes(byte[] b) {
		TDO bui = new TDO();
		// 94 bytes is the least that lets the fixed header reads below stay in range, since the
		// last fixed field, the local MAC, ends at b[93]; shorter or null frames are dropped
		// without a reply.
		if (b == null || b.length < 94) {
			return;
		}

		// The descriptive helpers called here only read the header and their results are thrown
		// away; the dispatch below depends only on the two check results and b[42].
		remoteErrorCode(b);
		// 请求服务器返回消息 或 服务器下发消息
		concat(Integer.toHexString(b[3] & 0xff));// 远程版本号(1byte)
		remoteSourceAddress(b);
		remoteDestinationAddress(b);

		// Bytes 20..27 must match the remote check pattern; the result is combined with the local
		// check before any handler runs.
		Boolean remoteCheckCode = checkCode(b);// 远程校验码 -- 正确 true
		// 错误 false
		remoteAllMessageLength(b);

		// The only header value kept in a field; the other decoders only read the frame.
		version = concat(Integer.toHexString(b[40] & 0xff));// 本地版本号
		localPackageType(b);// 本地包类型
		localCommandWord(b);// 本地命令
		localMessageLength(b);// 本地消息长度(2byte)
		localDeviceType(b);// 本地设备类型
		Boolean localCheckCode = localCheckCode(b);// 本地效验码
		localMacAddress(b);
		// 远程校验码和本地校验码都为 true 时才按命令码处理报文
		// 设备请求服务器 82（手机登录服务器）--83（手机登出服务器）--84（手机心跳）--85（
		// 手机升级通知）--86（手机获取版本信息）
		// 服务器推送手机 87（读取） 、88（写）、 91 （服务器下发信息）
		if (remoteCheckCode == true && localCheckCode == true) {
			// Masked with 0xff so the signed byte becomes 0..255 and can match the decimal case
			// labels.
			int actionCode = b[42] & 0xff;
			switch (actionCode) {
			// 82 is the server's answer to the phone login.
			case 82:
				phoneLogin(b);
				break;
			// 85 and 86 both go to the version handler, which sends an empty acknowledgement only
			// for 85 (0x55).
			case 85:
			case 86:
				mobileVersionInformation(b);// 手机升级通知 / 手机获取版本信息
				break;
			case 87:
				redPhone(b);// 组装读取手机配置信息响应报文 0x57
				break;
			case 88:
				writrPhone(b);// 组装写入手机配置信息响应报文 0x58
				break;
			case 91:
				// 服务器消息下发指令
				issued(b);
				break;

			// Codes such as 83 (logout) and 84 (heartbeat) fall here and are ignored.
			default:
				break;
			}

		}
	}

	/**
	 * 远端错误码
	 * 
	 * @param b
	 * @return
	 */
	private static String remoteErrorCode(byte[] b) {
		// Maps the error byte at offset 2 to text; values above 4 or negative bytes give null.
		String errCode = null;

		if (b[2] == 0x00) {
			errCode = "没有错误";
		} else if (b[2] == 0x01) {
			errCode = "数据转发错误";
		} else if (b[2] == 0x02) {
			errCode = "消息长度错误";
		} else if (b[2] == 0x03) {
			errCode = "校验码错误";
		} else if (b[2] == 0x04) {
			errCode = "登录服务器地址错误";
		}

		return errCode;
	}

	/**
	 * 远端源地址
	 * 
	 * @param b
	 * @return
	 */

	private static String remoteSourceAddress(byte[] b) {
		// concat pads every octet to two hex digits, so source bytes 0x0A,0xFF,0x01,0x02,0x03,0x04
		// at offsets 4..9 give "0a:ff:01:02:03:04".
		String remoteSource = "";
		String firstMACnum = concat(Integer.toHexString(b[4] & 0xff));
		String secondMACnum = concat(Integer.toHexString(b[5] & 0xff));
		String thirdMACnum = concat(Integer.toHexString(b[6] & 0xff));
		String fourthMACnum = concat(Integer.toHexString(b[7] & 0xff));
		String fifthMACnum = concat(Integer.toHexString(b[8] & 0xff));
		String sixthMACnum = concat(Integer.toHexString(b[9] & 0xff));

		if (firstMACnum.length() == 1) {
			firstMACnum = "0" + firstMACnum;
		}
		remoteSource = firstMACnum + ":" + secondMACnum + ":" + thirdMACnum
				+ ":" + fourthMACnum + ":" + fifthMACnum + ":" + sixthMACnum;
		return remoteSource;
	}

	/**
	 * 远端目的地址
	 * 
	 * @param b
	 * @return
	 */

	private static String remoteDestinationAddress(byte[] b) {
		// Same formatting as remoteSourceAddress, applied to the destination MAC at offsets
		// 12..17.
		String remoteMACNum = "";
		String firstMACnum = concat(Integer.toHexString(b[12] & 0xff));
		String secondMACnum = concat(Integer.toHexString(b[13] & 0xff));
		String thirdMACnum = concat(Integer.toHexString(b[14] & 0xff));
		String fourthMACnum = concat(Integer.toHexString(b[15] & 0xff));
		String fifthMACnum = concat(Integer.toHexString(b[16] & 0xff));
		String sixthMACnum = concat(Integer.toHexString(b[17] & 0xff));
		if (firstMACnum.length() == 1) {
			firstMACnum = "0" + firstMACnum;
		}
		remoteMACNum = firstMACnum + ":" + secondMACnum + ":" + thirdMACnum
				+ ":" + fourthMACnum + ":" + fifthMACnum + ":" + sixthMACnum;
		return remoteMACNum;
	}

	/**
	 * 远端校验码
	 * 
	 * @param b
	 * @return
	 */
	private static boolean checkCode(byte[] b) {
		// True only when all eight bytes at offsets 20..27 equal the fixed pattern; a single
		// differing byte stops every handler.
		Boolean checkCode;
		// 检查远端校验码
		if (b[20] == 0x6C && b[21] == 0x5C && b[22] == 0x5C && b[23] == 0x6C
				&& b[24] == 0x5C && b[25] == 0x6C && b[26] == 0x5C
				&& b[27] == 0x6C) {
			checkCode = true;
		} else {
			checkCode = false;
		}
		return checkCode;
	}

	// 远端消息长度
	private static int remoteAllMessageLength(byte[] b) {
		TDO bui = new TDO();
		// Copies offsets 36..39 and converts them with TDO.little_bytesToInt; no caller uses the
		// result.
		byte[] remotelength = new byte[4];
		for (int i = 0; i < 4; i++) {
			remotelength[i] = b[i + 36];
		}
		int remoteFinalLength = bui.little_bytesToInt(remotelength);
		return remoteFinalLength;
	}

	/**
	 * 本地包类型
	 * 
	 * @param b
	 * @return
	 */

	private static String localPackageType(byte[] b) {
		// Package type at offset 41: 1 send, 2 answer, 3 error; any other value gives null.
		String localCommand = null;
		if (b[40 + 1] == 0x01) {
			localCommand = "发送类型";
		} else if (b[40 + 1] == 0x02) {
			localCommand = "应答类型";
		} else if (b[40 + 1] == 0x03) {
			localCommand = "错误类型";
		}

		return localCommand;
	}

	/**
	 * 命令码解析 本地命令
	 * 
	 * @param b
	 * @return
	 */

	private static String localCommandWord(byte[] b) {
		// b[42] 为本地命令码

		String localCommandWord = null;
		// Same unsigned command byte that getObjectByBytes switches on.
		int actionCode = b[42] & 0xff;
		String[] locCommand = { "定时开关", "连接命令", "读配置信息", "写配置信息", "设置登录密码",
				"绑定手机mac地址", "设置和查询时间", "恢复出厂设置", "设备发现",
				"启动更新智能插座程序", "设置蓝色LED的开关状态", "设置服务器地址", "获取版本号",
				"自动化测试结束指令", "设置计量系数和校准器模式", "设置权限", "开关", "查询功率" };
		// Codes 1..18 index the table at code - 1, so code 3 gives "读配置信息"; code 0 and codes above
		// 18 skip this table.
		if (actionCode > 0 && actionCode < 18 + 1) {
			for (int i = 0; i < locCommand.length; i++) {
				localCommandWord = locCommand[(actionCode - 1)];
			}
		} else if ((actionCode > (0x50 + 1) && actionCode < (0x50 + 8 + 1))
				|| actionCode == (80 + 11)) {
			// This branch covers 82..88 and 91 only; 89, 90 and the other values outside both
			// ranges return null.
			if (actionCode == (80 + 2)) {
				localCommandWord = "手机登录服务器";
			} else if (actionCode == (80 + 3)) {
				localCommandWord = "手机登出服务器";
			} else if (actionCode == (80 + 4)) {
				localCommandWord = "手机心跳";
			} else if (actionCode == (80 + 5)) {
				localCommandWord = "手机升级通知";
			} else if (actionCode == (80 + 6)) {
				localCommandWord = "手机获取版本信息";
			} else if (actionCode == (80 + 7)) {
				localCommandWord = "读取手机配置指令";
			} else if (actionCode == (80 + 8)) {
				localCommandWord = "写入手机配置指令";
			} else if (actionCode == (80 + 11)) {
				localCommandWord = "服务器信息下发";
			}
		}
		return localCommandWord;
	}

	/**
	 * 本地消息长度
	 * 
	 * @param b
	 * @return
	 */

	private static int localMessageLength(byte[] b) {
		TDO bui = new TDO();
		// Local message length is the two bytes at offsets 44..45.
		byte[] remotelength = new byte[2];
		for (int i = 0; i < 2; i++) {
			remotelength[i] = b[i + 42 + 2];
		}
		int remoteFinalLength = bui.little_bytesToInt(remotelength);
		return remoteFinalLength;
	}

	/**
	 * 本地消息设备类型
	 * 
	 * @param b
	 * @return
	 */
	private static String localDeviceType(byte[] b) {
		TDO bui = new TDO();
		// Device type is the two bytes at offsets 46..47; any value outside the listed ones gives
		// "其他设备".
		byte[] remotelength = new byte[2];
		for (int i = 0; i < 2; i++) {
			remotelength[i] = b[i + 42 + 4];
		}
		int locDeviceType = bui.little_bytesToInt(remotelength);
		String localDevice = null;
		if (locDeviceType == 0) {
			localDevice = "插座";
		} else if (locDeviceType == 1) {
			localDevice = "窗帘";
		} else if (locDeviceType == 2) {
			localDevice = "微波炉";
		} else if (locDeviceType == 3) {
			localDevice = "电饭煲";
		} else if (locDeviceType == 4) {
			localDevice = "机械型电热水器";
		} else if (locDeviceType == 5) {
			localDevice = "智能型电热水器";
		} else if (locDeviceType == 6) {
			localDevice = "蘑菇灯";
		} else if (locDeviceType == 6) {
			localDevice = "世博创开关面板";
		} else {
			localDevice = "其他设备";
		}

		return localDevice;
	}

	/**
	 * 本地校验码效验
	 * 
	 * @param b
	 * @return
	 */

	private static boolean localCheckCode(byte[] b) {
		// True only when offsets 52..55 match the four-byte local pattern.
		Boolean localCheckCode;
		// 检查本地校验码
		if (b[52] == 0x5C && b[53] == 0x6C && b[54] == 0x5C && b[55] == 0x6C) {
			localCheckCode = true;
		} else {
			localCheckCode = false;
		}

		return localCheckCode;
	}

	/**
	 * 本地MAC地址
	 * 
	 * @param b
	 * @return
	 */
	private static String localMacAddress(byte[] b) {
		String remoteMACNum = "";
		// The local MAC is read from offsets 88..93, which is why getObjectByBytes needs at least
		// 94 bytes.
		String firstMACnum = concat(Integer.toHexString(b[88] & 0xff));// MAC地址与IP地址一样从高位向低位
		String secondMACnum = concat(Integer.toHexString(b[89] & 0xff)); // 处理byte
																			// 负数转换为int
																			// 加0xff
		String thirdMACnum = concat(Integer.toHexString(b[90] & 0xff));
		String fourthMACnum = concat(Integer.toHexString(b[91] & 0xff));
		String fifthMACnum = concat(Integer.toHexString(b[92] & 0xff));
		String sixthMACnum = concat(Integer.toHexString(b[93] & 0xff));
		if (firstMACnum.length() == 1) {
			firstMACnum = "0" + firstMACnum;
		}
		remoteMACNum = firstMACnum + ":" + secondMACnum + ":" + thirdMACnum
				+ ":" + fourthMACnum + ":" + fifthMACnum + ":" + sixthMACnum;
		return remoteMACNum;
	}

	// 手机登陆
	private void phoneLogin(byte[] b) {
		TDO bui = new TDO();
		// The login payload reads up to the two-byte parameter count at offsets 120..121, so
		// frames shorter than 122 bytes are dropped with no reply.
		if (b.length < 48 + 74) {
			return;
		}
		// Payload layout: session ID at 96..103, UID at 104..111, answer time at 112..119 (all via
		// TDO.byteToLong), then the parameter count.
		byte[] markSessionID = new byte[8];
		byte[] markUID = new byte[8];
		byte[] markansweringTime = new byte[8];
		byte[] number = new byte[2];
		for (int i = 0; i < 8; i++) {
			markSessionID[i] = b[i + 48 + 48];
		}
		for (int i = 0; i < 8; i++) {
			markUID[i] = b[i + 48 + 56];
		}
		for (int i = 0; i < 8; i++) {
			markansweringTime[i] = b[i + 48 + 64];
		}
		for (int i = 0; i < 2; i++) {
			number[i] = b[i + 48 + 72];
		}
		Long SessionID = bui.byteToLong(markSessionID);
		Long UID = bui.byteToLong(markUID);
		Long answerTime = bui.byteToLong(markansweringTime);
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<Integer> canshulist = new ArrayList<Integer>();
		ArrayList<Integer> lengthlist = new ArrayList<Integer>();
		ArrayList<String> contentlist = new ArrayList<String>();
		// Guard that num two-byte IDs plus num two-byte lengths, 4 * num bytes from offset 122,
		// fit in the frame before either loop reads them.
		int num = bui.little_bytesToInt(number);
		if (num < 0 || !inBounds(b, 48 + 74, num * 4)) {
			return;
		}
		if (num != 0) {
			int position = 0;
			// IDs sit at 122 + 2i. The index of ID 260 (0x104) is kept so that entry is decoded as
			// text; if it appears twice, the later index wins.
			for (int i = 0; i < num; i++) {
				byte[] mark = new byte[2];
				for (int j = 0; j < 2; j++) {
					mark[j] = b[j + 48 + 74 + i * 2];
				}
				int canshu = bui.little_bytesToInt(mark);
				if ("260".equals(Integer.toString(canshu))) {
					position = i;
				}
				canshulist.add(canshu);
			}

			// The lengths follow the IDs, so with num = 2 the IDs use 122..125 and the lengths
			// 126..129.
			for (int i = 0; i < num; i++) {
				byte[] length = new byte[2];
				for (int j = 0; j < 2; j++) {
					length[j] = b[j + 48 + 74 + num * 2 + i * 2];
				}
				int changdu = bui.little_bytesToInt(length);
				lengthlist.add(changdu);
			}

			// Running total of the earlier content lengths; with num = 2 content starts at 130,
			// and if the first length is 4 the second entry starts at 134.
			int sum1 = 0;
			for (int i = 0; i < num; i++) {
				int sum = lengthlist.get(i);
				String marknum = null;
				// Each entry is bounds-checked before copying; one bad length ends the whole login
				// handling, so nothing is stored and no heartbeat is sent.
				if (sum < 0 || !inBounds(b, 48 + 74 + num * 4 + sum1, sum)) {
					return;
				}
				byte[] content = new byte[lengthlist.get(i)];
				for (int j = 0; j < lengthlist.get(i); j++) {
					// For i == 0, sum1 is still 0, so both branches read from the same start
					// offset.
					if (i == 0) {
						content[j] = b[j + 48 + 74 + num * 2 + num * 2];
					} else if (i > 0) {
						content[j] = b[j + 48 + 74 + num * 2 + num * 2 + sum1];
					}
				}
				sum1 = sum1 + sum;
				// Decoding rule: the 0x104 entry and any entry longer than 7 bytes become UTF-8
				// text cut at the first zero byte; shorter entries become a decimal integer from
				// TDO.little_bytesToInt.
				if (canshulist.contains(0x0104) && i == position) {
					try {
						marknum = new String(content, "utf-8");
						String[] a = marknum.split(new String(new byte[1],
								"utf-8"));
						if (a.length > 0) {
							marknum = a[0];
						}
					} catch (UnsupportedEncodingException e) {

					}
				} else if (sum > 7) {
					try {
						marknum = new String(content, "utf-8");
						String[] a = marknum.split(new String(new byte[1],
								"utf-8"));
						if (a.length > 0) {
							marknum = a[0];
						}
					} catch (UnsupportedEncodingException e) {

					}
				} else {
					marknum = Integer.toString(bui.little_bytesToInt(content));
				}
				contentlist.add(marknum);
			}
		}

		// Parameter ID to decoded value. A repeated ID keeps its last value, and numeric values
		// stay strings until Integer.parseInt is called on them below.
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		if (canshulist.size() > 0) {
			for (int i = 0; i < canshulist.size(); i++) {
				map.put(canshulist.get(i), contentlist.get(i));
			}
		}
		// WIFIAdmin setup errors are ignored so the login handling goes on without it.
		try {
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
		} catch (Exception e) {
		}
		SharedPreferences loginSp = activity.getSharedPreferences(
				"loginSp", Context.MODE_PRIVATE);
		// Default "1" marks an unset preference; unset or all-zero stored MACs are replaced by the
		// address from GetLocalMac, which is then used for the heartbeat and the version request.
		String phonemac = loginSp.getString("mac", "1");
		if ("00:00:00:00:00:00".equals(phonemac) || phonemac == null
				|| "1".equals(phonemac)) {
			phonemac = GetLocalMac.getLocalMacAddressFromIp(activity);
		}
		System.out.println("phonemac" + phonemac);
		// Only the first stored phone row is compared against; with no rows a new Phone is used
		// and the insert branch below runs.
		ArrayList<Phone> list = Phone.selectAll(activity);
		Phone phone = new Phone();
		if (list.size() > 0) {
			phone = list.get(0);
		}
		SceneHelper sceneHelper = new SceneHelper(activity);
		SQLiteDatabase db = sceneHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		/*
		 * 判断数据库表中是否有数据，有则更新
		 */
		boolean seviceIpIsUpdate = true;
		boolean seviceportIsUpdate = true;
		// A stored row exists: only values that differ from it are sent to CrashApplication and
		// written to the database.
		if (list.size() > 0) {
			// Each address pair is handled the same way: if both parts are present and either
			// differs, both are applied; otherwise a changed single part is applied with the
			// stored value as the other part.
			if (map.get(0x401) != null && map.get(0x402) != null
					&& (!phone.getSevice().getIp().equals(map.get(0x401))
					|| !(Integer.toString(phone.getSevice().getPort())
							.equals(map.get(0x402))))) {

				application.setSeviceIpAndPort(
						getIpString(bigIntToByte(
								Integer.parseInt(map.get(0x401)), 4)),
						Integer.parseInt(map.get(0x402)));
			} else if (map.get(0x401) != null
					&& !phone.getSevice().getIp().equals(map.get(0x401))) {

				application.setSeviceIpAndPort(
						getIpString(bigIntToByte(
								Integer.parseInt(map.get(0x401)), 4)),
						phone.getSevice().getPort());
			} else if (map.get(0x402) != null
					&& !(Integer.toString(phone.getSevice().getPort())
							.equals(map.get(0x402)))) {

				application.setSeviceIpAndPort(phone.getSevice().getIp(),
						Integer.parseInt(map.get(0x402)));
			}

			if (map.get(0x201) != null && map.get(0x202) != null
					&& (!phone.getGatewaySevice().getIp()
							.equals(map.get(0x201))
					|| !(Integer.toString(phone.getGatewaySevice().getPort())
							.equals(map.get(0x202))))) {

				application.setGatewayIpAndPort(map.get(0x201),
						Integer.parseInt(map.get(0x202)));
			} else if (map.get(0x201) != null
					&& !phone.getGatewaySevice().getIp()
							.equals(map.get(0x201))) {

				application.setGatewayIpAndPort(map.get(0x201), phone
						.getGatewaySevice().getPort());
			} else if (map.get(0x202) != null
					&& !(Integer.toString(phone.getGatewaySevice().getPort())
							.equals(map.get(0x202)))) {

				application.setGatewayIpAndPort(phone.getGatewaySevice()
						.getIp(), Integer.parseInt(map.get(0x202)));
			}

			if (map.get(0x301) != null && map.get(0x302) != null
					&& (!phone.getStandbyGatewaySevice().getIp()
							.equals(map.get(0x301))
					|| !(Integer.toString(
							phone.getStandbyGatewaySevice().getPort()).equals(
							map.get(0x302))))) {

				application.setStandbyGatewayIpAndPort(map.get(0x301),
						Integer.parseInt(map.get(0x302)));
			} else if (map.get(0x301) != null
					&& !phone.getStandbyGatewaySevice().getIp()
							.equals(map.get(0x301))) {

				application.setStandbyGatewayIpAndPort(map.get(0x301), phone
						.getStandbyGatewaySevice().getPort());
			} else if (map.get(0x302) != null
					&& !(Integer.toString(
							phone.getStandbyGatewaySevice().getPort()).equals(
							map.get(0x302)))) {

				application.setStandbyGatewayIpAndPort(phone
						.getStandbyGatewaySevice().getIp(),
						Integer.parseInt(map.get(0x302)));
			}
			if (SessionID != null
					&& !(Long.toString(application.getSessionId())
							.equals(SessionID))) {
				application.setSessionId(SessionID);
				application.setHeartCMD(bui.getHeart_CMD_2_0(SessionID,
						getMacByte(phonemac)));
			}

			// The UID is written on every login reply, even when nothing else changed.
			values.put("uid", UID);
			if (map.get(0x201) != null
					&& !phone.getGatewaySevice().getIp().equals(map.get(0x201))) {
				values.put("gatewaySevice_ip", map.get(0x201));
			}
			if (map.get(0x202) != null
					&& !(Integer.toString(phone.getGatewaySevice().getPort())
					.equals(map.get(0x202)))) {
				values.put("gatewaySevice_port",
						Integer.parseInt(map.get(0x202)));
			}
			if (map.get(0x203) != null && !(Integer.toString(
					phone.getGatewaySevice().getCommunicationType()).equals(
					map.get(0x203)))) {
				values.put("gatewaySevice_communicationType",
						Integer.parseInt(map.get(0x203)));
			}
			if (map.get(0x301) != null
					&& !(phone.getStandbyGatewaySevice().getIp()
					.equals(map.get(0x301)))) {
				values.put("standbyGatewaySevice_ip", map.get(0x301));
			}
			if (map.get(0x302) != null && !(Integer.toString(
					phone.getStandbyGatewaySevice().getPort()).equals(
					map.get(0x302)))) {
				values.put("standbyGatewaySevice_port",
						Integer.parseInt(map.get(0x302)));
			}
			if (map.get(0x303) != null && !(Integer.toString(
					phone.getStandbyGatewaySevice().getCommunicationType())
					.equals(map.get(0x303)))) {
				values.put("standbyGatewaySevice_communicationType",
						Integer.parseInt(map.get(0x303)));
			}
			if (map.get(0x401) != null && !(phone.getSevice()
					.getIp()
					.equals(getIpString(bigIntToByte(
							Integer.parseInt(map.get(0x401)), 4))))) {
				values.put(
						"sevice_ip",
						getIpString(bigIntToByte(
								Integer.parseInt(map.get(0x401)), 4)));
			}

			if (map.get(0x402) != null && !(Integer.toString(phone.getSevice().getPort()).equals(map
					.get(0x402)))) {

				values.put("sevice_port", map.get(0x402));
			}
			if (map.get(0x403) != null && !(Integer.toString(phone.getSevice().getCommunicationType())
					.equals(map.get(0x403)))) {

				values.put("sevice_communicationType", map.get(0x403));
			}
			if (map.get(0x404) != null && !(Double.toString(phone.getHeartRound()).equals(map.get(0x404)))) {

				values.put("heartRound", map.get(0x404));
			}
			if (map.get(0x405) != null && !(Double.toString(phone.getTimeout()).equals(map.get(0x405)))) {

				values.put("timeout", map.get(0x405));
			}

			// "1=1" matches every row of the phone table; the update is skipped when no column
			// changed.
			String whereClause = "1=1";
			if (values.size() > 0) {
				db.update("phone", values, whereClause, null);
			}
			db.close();

		} else {
			// First login with no stored row: every received value is inserted, and the session ID
			// and heartbeat command are set before the insert.
			if (SessionID != null) {
				application.setSessionId(SessionID);
				application.setHeartCMD(bui.getHeart_CMD_2_0(SessionID,
						getMacByte(phonemac)));
			}
			values.put("uid", UID);
			if (map.containsKey(0x201)) {
				values.put("gatewaySevice_ip", map.get(0x201));
			}
			if (map.containsKey(0x202)) {
				values.put("gatewaySevice_port",
						Integer.parseInt(map.get(0x202)));
			}
			if (map.containsKey(0x203)) {
				values.put("gatewaySevice_communicationType",
						Integer.parseInt(map.get(0x203)));
			}
			if (map.containsKey(0x301)) {
				values.put("standbyGatewaySevice_ip", map.get(0x301));
			}
			if (map.containsKey(0x302)) {
				values.put("standbyGatewaySevice_port",
						Integer.parseInt(map.get(0x302)));
			}
			if (map.containsKey(0x303)) {
				values.put("standbyGatewaySevice_communicationType",
						Integer.parseInt(map.get(0x303)));
			}
			// The two flags are cleared when there is nothing stored to compare with or the stored
			// value already equals the received one, and the block at the end of this branch runs
			// only when a flag was cleared.
			if (map.containsKey(0x401)) {
				if (phone.getSevice() == null
						|| (phone.getSevice().getIp() == null)) {
					seviceIpIsUpdate = false;
				} else if (phone
						.getSevice()
						.getIp()
						.equals(getIpString(bigIntToByte(
								Integer.parseInt(map.get(0x401)), 4)))) {
					seviceIpIsUpdate = false;
				}

				values.put(
						"sevice_ip",
						getIpString(bigIntToByte(Integer.parseInt(map.get(0x401)),
								4)));
			}
			if (map.containsKey(0x402)) {
				if (phone.getSevice() == null
						|| (phone.getSevice().getPort() == 0)) {
					seviceportIsUpdate = false;
				} else if (phone.getSevice().getPort() == (Integer
						.parseInt(map.get(0x402)))) {
					seviceportIsUpdate = false;
				}
				values.put("sevice_port", Integer.parseInt(map.get(0x402)));
			}
			if (map.containsKey(0x403)) {
				values.put("sevice_communicationType",
						Integer.parseInt(map.get(0x403)));
			}
			// The heartbeat period and reply timeout go to CrashApplication at once, in addition
			// to the database.
			if (map.containsKey(0x404)) {
				values.put("heartRound", map.get(0x404));
				application.setDelay(Double.parseDouble(map.get(0x404)));
			}
			if (map.containsKey(0x405)) {
				values.put("timeout", map.get(0x405));
				application.setTimeout(Long.parseLong(map.get(0x405)));
			}
			// Insert happens before the login command is built, since getLogin_CMD2_0 is handed
			// the phone record.
			db.insert("phone", null, values);
			db.close();

			// 组装发送登录指令
			application.setLoginCMD(new TDO()
					.getLogin_CMD2_0(0L, activity, phone, 0));

			// 更新session-id和心跳报文
			if (SessionID != null) {
				// Repeats the session and heartbeat update after the login command is built.
				application.setSessionId(SessionID);
				application.setHeartCMD(bui.getHeart_CMD_2_0(SessionID,
						getMacByte(phonemac)));
			}

			if (!seviceIpIsUpdate || !seviceportIsUpdate) {
				application.setSeviceIpAndPort(
						getIpString(bigIntToByte(
								Integer.parseInt(map.get(0x401)), 4)),
						Integer.parseInt(map.get(0x402)));
			}

			// A gateway or standby gateway is set only when both IP and port arrived and the port
			// is not 0.
			if (map.get(0x201) != null && map.get(0x202) != null
					&& Integer.parseInt(map.get(0x202)) != 0) {
				application.setGatewayIpAndPort(map.get(0x201),
						Integer.parseInt(map.get(0x202)));
			}
			if (map.get(0x301) != null && map.get(0x302) != null
					&& Integer.parseInt(map.get(0x302)) != 0) {
				application.setStandbyGatewayIpAndPort(map.get(0x301),
						Integer.parseInt(map.get(0x302)));
			}

		}
		// Runs on both branches after the settings are applied, so the heartbeat uses the session
		// just received.
		application.sendHeart();

		try {
			Log.e("Buffernew/获取版本信息!!!!!!!!!!!!!!!!!!!!!!!!!", "发送查询!!!!!!!!!!!!!!!");
			System.out.println("" + Arrays.toString(getMacByte(phonemac)));

			// Sends the app version request built from the session, the phone record and the MAC
			// bytes; encoding and missing resource errors are only printed.
			application.sendCMD(bui.getService_App_Version_CDM_2_0(
					SessionID, activity, phone, getMacByte(phonemac)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	// 更新手机APP 报文解析
	private void phoneUpgradeNotification(byte[] b) {
	}

	/**
	 * 手机版本信息
	 * 
	 * @param b
	 */
	private void mobileVersionInformation(byte[] b) {
		Log.i("BufferNew/手机版本信息", "获取手机版本信息");
		TDO bui = new TDO();
		// The version payload ends with the message length at offsets 162..163, so frames shorter
		// than 164 bytes are dropped.
		if (b.length < 48 + 116) {
			return;
		}

		// Reset first so a frame that fails a later check leaves empty values, not those of an
		// earlier reply.
		appName = "";
		appVersion = null;
		appSize = 0;
		appDownload = 0;
		appDownloadCode = "";
		appDownloadHash = "";
		appDownloadAddress = "";
		byte[] markappName = new byte[8];
		byte[] markappVersion = new byte[2];
		byte[] markappSize = new byte[4];
		byte[] markappDownload = new byte[2];
		byte[] markappDownloadSize = new byte[2];
		byte[] markappDownloadCode = new byte[32];
		byte[] markappDownloadHash = new byte[16];
		byte[] markappMessageSize = new byte[2];
		// Layout from offset 96: name 8 bytes, version 2, size 4, download flag 2, address length
		// 2, auth code 32, hash 16, message length 2; the address and then the message follow from
		// offset 164.
		for (int i = 0; i < 8; i++) {
			markappName[i] = b[i + 48 + 48];
		}
		for (int i = 0; i < 2; i++) {
			markappVersion[i] = b[i + 48 + 56];
		}
		for (int i = 0; i < 4; i++) {
			markappSize[i] = b[i + 48 + 58];
		}
		for (int i = 0; i < 2; i++) {
			markappDownload[i] = b[i + 48 + 62];
		}
		for (int i = 0; i < 2; i++) {
			markappDownloadSize[i] = b[i + 48 + 64];
		}
		for (int i = 0; i < 32; i++) {
			markappDownloadCode[i] = b[i + 48 + 66];
		}
		for (int i = 0; i < 16; i++) {
			markappDownloadHash[i] = b[i + 48 + 98];
		}
		for (int i = 0; i < 2; i++) {
			markappMessageSize[i] = b[i + 48 + 114];
		}
		try {
			appName = new String(markappName, "utf-8");
		} catch (Exception e) {
		}
		// Sequence number at offsets 48..51, echoed in the acknowledgement for code 0x55.
		byte[] informationXuliehao = new byte[4];
		for (int i = 0; i < 4; i++) {
			informationXuliehao[i] = b[i + 48];
		}
		int xuliehao = bui.little_bytesToInt(informationXuliehao);
		// High byte first with a dot, so b[105] = 1 and b[104] = 2 give "1.2", which is compared
		// with the installed versionName.
		appVersion = (b[48 + 57] & 0xff) + "." + (b[48 + 56] & 0xff);
		
		// Numeric form high * 256 + low; with the same bytes the two boxed Shorts add as ints to
		// 258, giving "258" for the download URL.
		appVersion1 = (Short.valueOf(((b[48 + 57] & 0xff) * 256) + "")
				+ Short.valueOf((b[48 + 56] & 0xff) + "")) + "";
		appSize = bui.little_bytesToInt(markappSize);
		appDownload = bui.little_bytesToInt(markappDownload);
		int appDownloadSize = bui.little_bytesToInt(markappDownloadSize);
		try {
			appDownloadCode = new String(markappDownloadCode, "utf-8");
			appDownloadHash = new String(markappDownloadHash, "utf-8");
		} catch (Exception e) {
		}
		int appMessageSize = bui.little_bytesToInt(markappMessageSize);
		// Both variable parts must fit: the address from 164 and the message right after it.
		if (!inBounds(b, 48 + 116, appDownloadSize)
				|| !inBounds(b, 48 + 116 + appDownloadSize, appMessageSize)) {
			return;
		}
		byte[] markappDownloadAddress = new byte[appDownloadSize];
		for (int j = 0; j < appDownloadSize; j++) {
			markappDownloadAddress[j] = b[j + 48 + 116];
		}
		try {
			appDownloadAddress = new String(markappDownloadAddress, "utf-8");
		} catch (Exception e) {
		}
		byte[] markappMessage = new byte[appMessageSize];
		for (int j = 0; j < appMessageSize; j++) {
			markappMessage[j] = b[j + 48 + 116 + appDownloadSize];
		}
		try {
			String appMessage = new String(markappMessage, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		// The installed app's versionName from PackageManager, used for the update comparison
		// below.
		String versionName = null;
		try {
			PackageInfo pi = application.getPackageManager().getPackageInfo(
					application.getPackageName(), 0);
			versionName = pi.versionName;
			int versionCode = pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
		} catch (Exception e) {
		}
		SharedPreferences loginSp = activity.getSharedPreferences(
				"loginSp", Context.MODE_PRIVATE);
		// This handler defaults to an all-zero MAC and has no GetLocalMac fallback; getMacByte
		// turns it into six zero bytes.
		String phonemac = loginSp.getString("mac", "00:00:00:00:00:00");
		phonemac.replace(":", "-");
		// MAC with colons removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff" in the URL.
		String mac1 = phonemac.replace(":", "");

		httploadaddress = appDownloadAddress + "?firmType=2" + "&firmKey="
				+ appName + "&version=" + appVersion1 + "&authCode="
				+ appDownloadCode + "&mac=" + mac1;
		// Expected download size, handed to CrashApplication for the TCP download path.
		application.setTCPdownBagSize(appSize);
		// Only the upgrade notice, code 0x55, is acknowledged with the empty command; a reply to
		// code 86 is not.
		if (b[42] == 0x55) {
			application.sendCMD(bui.getNull_CMD2_0(application.getSessionId(),
					b[42], getMacByte(phonemac), xuliehao));// 发送空
																								// 报文
		}
		// An update prompt needs a different version and more than 10 seconds since the last
		// version reply; the progress dialog is dismissed first.
		if (!versionName.equals(appVersion)
				&& ((System.currentTimeMillis() - apksystemttime) > 10000)) {

			if (application.getProgressAlertDialog() != null) {
				application.getProgressAlertDialog().dismiss();; // 完成弹出更新界面
			}

			// The dialog is built on a worker thread, so Looper.prepare gives that thread the
			// looper a dialog's handler needs, and Looper.loop keeps it running to serve the
			// dialog's clicks.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					getUpdateVersion(appVersion, appDownloadHash,
							appDownload, appDownloadCode, appName,
							phonemac, appDownloadAddress, markappVersion);
					Looper.loop();
				}
			}).start();

		} else if (versionName.equals(appVersion)
				&& ((System.currentTimeMillis() - apksystemttime) > 10000)) {
			if (application.getProgressAlertDialog() != null) {
				application.getProgressAlertDialog().dismiss();; // 完成弹出更新界面
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					Looper.loop();
				}
			}).start();
		}
		// Set after every version reply that passed the bounds checks, so a second reply within 10
		// seconds shows no dialog.
		apksystemttime = System.currentTimeMillis();
	}

	private void redPhone(byte[] b) {
		// 组装 通用回复指令
		TDO bui = new TDO();
		// Answers a read-configuration request (code 87); the frame must hold at least the
		// two-byte field at offsets 96..97.
		if (b.length < 48 + 48 + 2) {
			return;
		}
		// Copy of everything from offset 96; only its first two bytes are read.
		byte[] bufferNew = new byte[b.length - 48 - 48];// 所有命令字长度
		byte[] buff = new byte[2];
		System.arraycopy(b, 48 + 48, bufferNew, 0, b.length - (48 + 48));
		ArrayList<Integer> calength = new ArrayList<Integer>();// 参数列表
		for (int i = 0; i < 2; i++) {
			buff[i] = bufferNew[i];
		}
		// The two bytes at offsets 96..97 as an integer, passed to get0x57_CMD2_0 with the
		// session, MAC and stored phone row to build the answer.
		int changdu = bui.little_bytesToInt(buff);

		Phone phone = new Phone();
		ArrayList<Phone> phonelist = Phone.selectAll(activity);
		if (phonelist.size() > 0) {
			phone = phonelist.get(0);
		}

		try {
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
		} catch (Exception e) {
		}
		SharedPreferences loginSp = activity.getSharedPreferences(
				"loginSp", Context.MODE_PRIVATE);
		String phonemac = loginSp.getString("mac", "1");
		if ("00:00:00:00:00:00".equals(phonemac) || phonemac == null
				|| "1".equals(phonemac)) {
			phonemac = GetLocalMac.getLocalMacAddressFromIp(activity);
		}
		// Answers with the phone's stored configuration; the frame's own parameter list is not
		// parsed here.
		application.sendCMD(bui.get0x57_CMD2_0(
				application.getSessionId(), changdu, getMacByte(phonemac),
				activity, phone));// 发送读取手机配置指令

	}

	/**
	 * 解析读取手机配置信息报文，返回参数名与内容的对应表
	 * 
	 * @param b
	 * @return
	 */
	private static HashMap<String, String> redPhoneConfigurationInformation(
			byte[] b) {
		// Returns a map from readable parameter name to UTF-8 text; frames too short for the
		// count, or with lengths out of range, give an empty map.
		TDO bui = new TDO();
		if (b.length < 48 + 50) {
			return new HashMap<String, String>();
		}
		byte[] number = new byte[2];// 参数个数
		for (int i = 0; i < 2; i++) {
			number[i] = b[i + 48 + 48];
		}
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<Integer> lengthlist = new ArrayList<Integer>();
		ArrayList<String> contentlist = new ArrayList<String>();
		int num = bui.little_bytesToInt(number);
		if (num < 0 || !inBounds(b, 48 + 52, num * 2)) {
			return new HashMap<String, String>();
		}
		if (num != 0) {
			for (int i = 0; i < num; i++) {
				byte[] mark = new byte[2];
				for (int j = 0; j < 2; j++) {
					mark[j] = b[j + 48 + 50 + i * 2];
				}
				int canshu = bui.little_bytesToInt(mark);
				// Names come from phoneParameters, so an ID outside its ranges gives a null key.
				String canshuming = phoneParameters(canshu);
				namelist.add(canshuming);
			}

			for (int i = 0; i < num; i++) {
				byte[] length = new byte[2];
				for (int j = 0; j < 2; j++) {
					length[j] = b[j + 48 + 52 + i * 2];
				}
				int changdu = bui.little_bytesToInt(length);
				lengthlist.add(changdu);
			}

			for (int i = 0; i < num; i++) {
				int sum = lengthlist.get(i);
				String marknum = null;
				if (sum < 0
						|| !inBounds(b, i == 0 ? 48 + 54 : 48 + 54 + sum, sum)) {
					return new HashMap<String, String>();
				}
				byte[] content = new byte[lengthlist.get(i)];
				for (int j = 0; j < lengthlist.get(i); j++) {
					if (i == 0) {
						content[j] = b[j + 48 + 54];
					} else if (i > 0) {
						content[j] = b[j + 48 + 54 + sum];
					}
				}
				try {
					int doubleSum = sum + sum;
					marknum = new String(content, "utf-8");
				} catch (UnsupportedEncodingException e) {

				}
				contentlist.add(marknum);
			}

		}

		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < namelist.size(); i++) {
			map.put(namelist.get(i), contentlist.get(i));
		}
		return map;
	}

	private void writrPhone(byte[] b) {
		// 发送通用响应
		// 组装 写入手机配置指令
		TDO bui = new TDO();
		// Write-configuration request (code 88) with the parameter count at offsets 96..97;
		// shorter frames get no answer.
		if (b.length < 48 + 50) {
			return;
		}
		byte[] number = new byte[2];// 参数个数
		for (int i = 0; i < 2; i++) {
			number[i] = b[i + 48 + 48];
		}
		ArrayList<Integer> namelist = new ArrayList<Integer>();
		ArrayList<Integer> lengthlist = new ArrayList<Integer>();
		ArrayList<String> contentlist = new ArrayList<String>();
		int num = bui.little_bytesToInt(number);
		// Checks that num IDs and num lengths (4 * num bytes from offset 98) fit before either
		// loop reads them.
		if (num < 0 || !inBounds(b, 48 + 50, num * 4)) {
			return;
		}
		int position = 0;
		int uidposition = 0;
		if (num != 0) {
			for (int i = 0; i < num; i++) {
				byte[] mark = new byte[2];
				for (int j = 0; j < 2; j++) {
					mark[j] = b[j + 48 + 50 + i * 2];
				}
				int canshu = bui.little_bytesToInt(mark);
				// Remembers where 260 (0x104, text) and 267 (0x10b, UID) sit; both stay 0 when
				// absent, which is harmless because each use first checks that the list contains
				// the ID.
				if ("260".equals(Integer.toString(canshu))) {
					position = i;
				}
				if ("267".equals(Integer.toString(canshu))) {
					uidposition = i;
				}
				namelist.add(canshu);
			}

			for (int i = 0; i < num; i++) {
				byte[] length = new byte[2];
				for (int j = 0; j < 2; j++) {
					length[j] = b[j + 48 + 50 + num * 2 + i * 2];
				}
				int changdu = bui.little_bytesToInt(length);
				lengthlist.add(changdu);
			}

			int sum1 = 0;
			for (int i = 0; i < num; i++) {
				int sum = lengthlist.get(i);
				String marknum = null;
				// Content starts at 98 + 4 * num and each entry follows the last; any entry out of
				// range drops the request with no acknowledgement.
				if (sum < 0 || !inBounds(b, 48 + 50 + num * 4 + sum1, sum)) {
					return;
				}
				byte[] content = new byte[lengthlist.get(i)];
				for (int j = 0; j < lengthlist.get(i); j++) {
					if (i == 0) {
						content[j] = b[j + 48 + 50 + num * 2 + num * 2];
					} else if (i > 0) {
						content[j] = b[j + 48 + 50 + num * 2 + num * 2 + sum1];
					}
				}

				sum1 = sum1 + sum;
				// Same decoding as the login reply, plus the 0x10b entry decoded as a 64-bit UID
				// via TDO.byteToLong.
				if (namelist.contains(0x0104) && i == position) {
					try {
						marknum = new String(content, "utf-8");
						String[] a = marknum.split(new String(new byte[1],
								"utf-8"));
						if (a.length > 0) {
							marknum = a[0];
						}
					} catch (UnsupportedEncodingException e) {

					}
				} else if (namelist.contains(0x010b) && i == uidposition) {
					marknum = Long.toString(bui.byteToLong(content));
				} else if (sum > 7) {
					try {
						marknum = new String(content, "utf-8");
						String[] a = marknum.split(new String(new byte[1],
								"utf-8"));
						if (a.length > 0) {
							marknum = a[0];
						}
					} catch (UnsupportedEncodingException e) {

					}
				} else {
					marknum = Integer.toString(bui.little_bytesToInt(content));
				}
				contentlist.add(marknum);
			}

		}

		// Duplicate IDs keep the last value.
		HashMap<Integer, String> map = new HashMap<Integer, String>();

		for (int i = 0; i < namelist.size(); i++) {
			map.put(namelist.get(i), contentlist.get(i));
		}

		Phone phone = new Phone();
		ArrayList<Phone> list = Phone.selectAll(activity);
		if (list.size() > 0) {
			phone = list.get(0);
		}

		SceneHelper sceneHelper = new SceneHelper(activity);
		SQLiteDatabase db = sceneHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		// Account, email, password, UID, web server and key columns are written whenever present;
		// address and timing columns only when they differ from the stored row.
		if (map.containsKey(0x103)) {

			value.put("proVersion", Integer.parseInt(map.get(0x103)));
		}
		if (map.containsKey(0x108)) {

			value.put("account", map.get(0x108));
		}
		if (map.containsKey(0x109)) {

			value.put("email", map.get(0x109));
		}
		if (map.containsKey(0x10a)) {

			value.put("password", map.get(0x10a));
		}
		if (map.containsKey(0x10b)) {

			value.put("uid", Long.parseLong(map.get(0x10b)));
		}
		if (map.containsKey(0x201)
				&& !(phone.getGatewaySevice().getIp().equals(map.get(0x201)))) {
			value.put("gatewaySevice_ip", map.get(0x201));
		}
		if (map.containsKey(0x202)
				&& !(Integer.toString(phone.getGatewaySevice().getPort())
						.equals(map.get(0x202)))) {
			value.put("gatewaySevice_port", Integer.parseInt(map.get(0x202)));
		}
		if (map.containsKey(0x203)
				&& !(Integer.toString(
						phone.getGatewaySevice().getCommunicationType()).equals(
						map.get(0x203)))) {
			value.put("gatewaySevice_communicationType",
					Integer.parseInt(map.get(0x203)));
		}
		if (map.containsKey(0x301)
				&& !(phone.getStandbyGatewaySevice().getIp().equals(map
						.get(0x301)))) {
			value.put("standbyGatewaySevice_ip", map.get(0x301));
		}
		if (map.containsKey(0x302)
				&& !(Integer.toString(
						phone.getStandbyGatewaySevice().getPort()).equals(
						map.get(0x302)))) {
			value.put("standbyGatewaySevice_port",
					Integer.parseInt(map.get(0x302)));
		}
		if (map.containsKey(0x303)
				&& !(Integer.toString(
						phone.getStandbyGatewaySevice().getCommunicationType())
						.equals(map.get(0x303)))) {
			value.put("standbyGatewaySevice_communicationType",
					Integer.parseInt(map.get(0x303)));
		}
		// The stored IP is compared with the dotted form of the integer, the same conversion used
		// when writing it.
		if (map.containsKey(0x401)
				&& !(phone
						.getSevice()
						.getIp()
						.equals(getIpString(bigIntToByte(
								Integer.parseInt(map.get(0x0401)), 4))))) {
			value.put("sevice_ip",
					getIpString(bigIntToByte(Integer.parseInt(map.get(0x0401)), 4)));
		}
		if (map.containsKey(0x402)
				&& !(Integer.toString(phone.getSevice().getPort()).equals(map
						.get(0x402)))) {
			value.put("sevice_port", Integer.parseInt(map.get(0x402)));
		}
		if (map.containsKey(0x403)) {
			value.put("sevice_communicationType",
					Integer.parseInt(map.get(0x403)));
		}
		if (map.containsKey(0x404)
				&& !(Double.toString(phone.getHeartRound()).equals(map
						.get(0x404)))) {
			// Heartbeat period and timeout are also applied to CrashApplication at once, besides
			// being stored.
			value.put("heartRound", Double.parseDouble(map.get(0x404)));
			application.setDelay(Double.parseDouble(map.get(0x404)));
		}
		if (map.containsKey(0x405)
				&& !(Double.toString(phone.getTimeout()).equals(map.get(0x405)))) {
			value.put("timeout", Long.parseLong(map.get(0x405)));
			application.setTimeout(Long.parseLong(map.get(0x405)));
		}
		if (map.containsKey(0x501)) {

			value.put("webSevice_ip", map.get(0x501));
		}
		if (map.containsKey(0x502)) {

			value.put("webSevice_port", Integer.parseInt(map.get(0x502)));
		}
		if (map.containsKey(0x701)) {

			value.put("globalKey", map.get(0x701));
		}
		if (map.containsKey(0x702)) {

			value.put("communicationKey", map.get(0x702));
		}
		if (map.containsKey(0x703)) {

			value.put("usingKey", map.get(0x703));
		}

		// Updates every row of the phone table and runs only when at least one column was set.
		String whereClause = "1=1";
		if (value.size() > 0) {
			db.update("phone", value, whereClause, null);
		}
		db.close();
		// Applies address changes to CrashApplication with the same three-case rule as the login
		// handler.
		if (map.get(0x401) != null && map.get(0x402) != null
				&& (!phone.getSevice().getIp().equals(map.get(0x401))
				|| !(Integer.toString(phone.getSevice().getPort()).equals(
						map.get(0x402))))) {
			application.setSeviceIpAndPort(
					getIpString(bigIntToByte(Integer.parseInt(map.get(0x401)),
							4)), Integer.parseInt(map.get(0x402)));
		} else if (map.get(0x401) != null
				&& !phone.getSevice().getIp().equals(map.get(0x401))) {
			application.setSeviceIpAndPort(
					getIpString(bigIntToByte(Integer.parseInt(map.get(0x401)),
							4)), phone.getSevice().getPort());
		} else if (map.get(0x402) != null
				&& !(Integer.toString(phone.getSevice().getPort()).equals(map
						.get(0x402)))) {
			application.setSeviceIpAndPort(phone.getSevice().getIp(),
					Integer.parseInt(map.get(0x402)));
		}

		if (map.get(0x201) != null && map.get(0x202) != null
				&& (!phone.getGatewaySevice().getIp().equals(map.get(0x201))
				|| !(Integer.toString(phone.getGatewaySevice().getPort())
						.equals(map.get(0x202))))) {
			application.setGatewayIpAndPort(map.get(0x201),
					Integer.parseInt(map.get(0x202)));
		} else if (map.get(0x201) != null
				&& !phone.getGatewaySevice().getIp().equals(map.get(0x201))) {
			application.setGatewayIpAndPort(map.get(0x201), phone
					.getGatewaySevice().getPort());
		} else if (map.get(0x202) != null
				&& !(Integer.toString(phone.getGatewaySevice().getPort())
						.equals(map.get(0x202)))) {
			application.setGatewayIpAndPort(phone.getGatewaySevice().getIp(),
					Integer.parseInt(map.get(0x202)));
		}

		if (map.get(0x301) != null && map.get(0x302) != null
				&& (!phone.getStandbyGatewaySevice().getIp()
						.equals(map.get(0x301))
				|| !(Integer.toString(
						phone.getStandbyGatewaySevice().getPort()).equals(
						map.get(0x302))))) {
			application.setStandbyGatewayIpAndPort(map.get(0x301),
					Integer.parseInt(map.get(0x302)));
		} else if (map.get(0x301) != null
				&& !phone.getStandbyGatewaySevice().getIp()
						.equals(map.get(0x301))) {
			application.setStandbyGatewayIpAndPort(map.get(0x301), phone
					.getStandbyGatewaySevice().getPort());
		} else if (map.get(0x302) != null
				&& !(Integer.toString(
						phone.getStandbyGatewaySevice().getPort()).equals(
						map.get(0x302)))) {
			application.setStandbyGatewayIpAndPort(phone
					.getStandbyGatewaySevice().getIp(),
					Integer.parseInt(map.get(0x302)));
		}
		// Sequence number at offsets 48..51, returned to the server in the acknowledgement.
		byte[] informationXuliehao = new byte[4];
		for (int i = 0; i < 4; i++) {
			informationXuliehao[i] = b[i + 48];
		}
		int xuliehao = bui.little_bytesToInt(informationXuliehao);
		try {
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
		} catch (Exception e) {

		}
		SharedPreferences loginSp = activity.getSharedPreferences(
				"loginSp", Context.MODE_PRIVATE);
		String phonemac = loginSp.getString("mac", "1");
		if ("00:00:00:00:00:00".equals(phonemac) || phonemac == null
				|| "1".equals(phonemac)) {
			phonemac = GetLocalMac.getLocalMacAddressFromIp(activity);
		}
		// The empty acknowledgement echoes the request code b[42] and the sequence number; it is
		// skipped when no MAC can be found.
		if (phonemac != null) {

			application.sendCMD(bui.getNull_CMD2_0(
					application.getSessionId(), b[42], getMacByte(phonemac),
					xuliehao));
		}
	}

	/**
	 * True when the parameter count at offsets 96..97 is zero; there is no length check, so the
	 * frame must have at least 98 bytes.
	 */
	private static boolean writePhoneConfigurationInformation(byte[] b) {
		TDO bui = new TDO();
		byte[] information = new byte[2];
		for (int i = 0; i < 2; i++) {
			information[i] = b[i + 48 + 48];
		}
		int num = bui.little_bytesToInt(information);
		Boolean a = false;
		if (num == 0) {
			a = true;
		}
		return a;
	}

	private void issued(byte[] b) {
		TDO bui = new TDO();
		// Pushed message (code 91): sequence at 48..51, type at 96..97, text length at 98..99,
		// UTF-8 text from offset 100.
		if (b.length < 48 + 52) {
			return;
		}
		byte[] informationXuliehao = new byte[4];
		byte[] informationType = new byte[2];
		byte[] informationSize = new byte[2];
		for (int i = 0; i < 4; i++) {
			informationXuliehao[i] = b[i + 48];
		}
		for (int i = 0; i < 2; i++) {
			informationType[i] = b[i + 48 + 48];
		}
		for (int i = 0; i < 2; i++) {
			informationSize[i] = b[i + 48 + 50];
		}
		int xuliehao = bui.little_bytesToInt(informationXuliehao);
		int requestType = bui.little_bytesToInt(informationType);
		int length = bui.little_bytesToInt(informationSize);
		// A length running past the end drops the frame before any acknowledgement is sent.
		if (!inBounds(b, 48 + 52, length)) {
			return;
		}
		byte[] informationcontent = new byte[length];
		for (int i = 0; i < length; i++) {
			informationcontent[i] = b[i + 48 + 52];
		}
		issuedmarknum = null;
		try {
			issuedmarknum = new String(informationcontent, "utf-8");
		} catch (UnsupportedEncodingException e) {

		}
		try {
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
		} catch (Exception e) {
		}
		SharedPreferences loginSp = activity.getSharedPreferences(
				"loginSp", Context.MODE_PRIVATE);
		String phonemac = loginSp.getString("mac", "1");
		if ("00:00:00:00:00:00".equals(phonemac) || phonemac == null
				|| "1".equals(phonemac)) {
			phonemac = GetLocalMac.getLocalMacAddressFromIp(activity);
		}
		// The acknowledgement goes out before the dialog is shown, whether or not the user opens
		// it.
		if (phonemac != null) {
			application.sendCMD(bui.getNull_CMD2_0(
					application.getSessionId(), b[42], getMacByte(phonemac),
					xuliehao));
		}
		// As in the version handler, a worker thread with its own looper shows the dialog; the
		// text is read from the field when the dialog is built.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				new AlertDialog.Builder(activity)
						.setTitle(R.dimen.bt_listen_between)
						.setMessage(
								issuedmarknum)
						.setNegativeButton(R.dimen.bt_next_width,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Same test as writePhoneConfigurationInformation: true when the count at 96..97 is zero, and
	 * at least 98 bytes are required.
	 */
	private static boolean informationIssued(byte[] b) {

		TDO bui = new TDO();
		byte[] information = new byte[2];
		for (int i = 0; i < 2; i++) {
			information[i] = b[i + 48 + 48];
		}
		int num = bui.little_bytesToInt(information);
		Boolean a = false;
		if (num == 0) {

			a = true;

		}
		return a;

	}

	/**
	 * 手机参数
	 * 
	 * @param id
	 */
	private static String phoneParameters(int id) {
		// Maps a parameter ID to a readable name; IDs outside the listed ranges give null.
		String mes = null;
		String[] locCommand = { "系统类型", "操作系统版本", "协议版本号", "app名称", "app版本", "MAC",
				"手机号", "帐号", "邮箱", "密码", "UID", "deviceToken", "屏宽(像素)",
				"屏高(像素)", "网关服务器域名", "网关服务器端口号", "网关服务器通信协议类型",
				"备用网关域名", "备用网关端口号", "备用网关通信协议类型", "通信服务器IP",
				"通信服务器Port", "通信服务器通信协议类型", "通信服务器心跳周期(秒)",
				"通信服务器应答超时(毫秒)", "WEB服务器域名", "WEB服务器端口号", "路由器信息SSID",
				"路由器信息BSSID", "路由器信息密码", "路由器信息加密模式", "安全参数全局公钥",
				"安全参数通信密钥", "安全参数应用密钥" };
		// The 0x100 block takes 0x101..0x10e and indexes from zero, so 0x104 gives "app名称" and
		// 0x10b gives "UID".
		if (id > 0x100 && id < 0x100 + 15) {
			for (int i = 0; i < locCommand.length; i++) {
				mes = locCommand[(id - 0x100 - 1)];
			}
		} else if (id > 0x200 && id < 0x200 + 4) {
			for (int i = 0; i < locCommand.length; i++) {
				mes = locCommand[(id - 0x200 + 15 - 1)];
			}
		} else if (id > 0x300 && id < 0x300 + 4) {
			for (int i = 0; i < locCommand.length; i++) {
				mes = locCommand[(id - 0x300 + 15 + 3 - 1)];
			}
		} else if (id > 0x400 && id < 0x400 + 6) {
			for (int i = 0; i < locCommand.length; i++) {
				mes = locCommand[(id - 0x400 + 15 + 3 + 3 - 1)];
			}
		} else if (id > 0x500 && id < 0x500 + 3) {
			for (int i = 0; i < locCommand.length; i++) {
				mes = locCommand[(id - 0x500 + 15 + 3 + 3 + 5 - 1)];
			}
		} else if (id > 0x600 && id < 0x600 + 5) {
			for (int i = 0; i < locCommand.length; i++) {
				mes = locCommand[(id - 0x600 + 7)];
			}
		} else if (id > 0x700 && id < 0x700 + 4) {
			for (int i = 0; i < locCommand.length; i++) {
				mes = locCommand[(id - 0x700 + 31)];
			}
		}

		return mes;
	}

	/**
	 * 返回byte[] 设备发现指令之MAC
	 * 
	 * @param macString
	 * @return
	 */
	public byte[] getMacByte(String macString) {
		// Parses colon-separated hex pairs; "0a:1b:ff:00:00:01" gives bytes 0x0A,0x1B,-1,0,0,1.
		// Null gives six zero bytes, a string with no colons gives a single byte, and non-hex
		// parts throw NumberFormatException.
		byte[] macBytes;
		String[] strArr = null;
		if (macString == null) {
			macBytes = new byte[6];
		} else {
			strArr = macString.split(":");
			macBytes = new byte[strArr.length];
			for (int i = 0; i < strArr.length; i++) {
				int value = Integer.parseInt(strArr[i], 16);// 将十六进制的字符串型转换为十进制数字
				macBytes[i] = (byte) value;// 强制转换为字节型
			}
		}
		return macBytes;
	}

	/**
	 * ip地址byte转字符串型
	 * 
	 * @param ip
	 * @return
	 */
	public String getIpString(byte[] ip) {
		if (ip != null) {

			int a;
			int b;
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < ip.length - 1; i++) {
				a = ip[i] & 0xff;
				sb.append(a);
				sb.append(".");
			}
			b = ip[ip.length - 1] & 0xff;
			sb.append(b);
			return sb.toString();
		} else
			return null;
	}

	/**
	 * 十六进制字符串不足两位时前面补0
	 * 
	 * @param Str
	 * @return 两位的十六进制字符串
	 */
	public static String concat(String Str) {
		// Pads a one-character hex string with a leading zero, "a" becomes "0a"; longer strings
		// are returned unchanged.
		if (Str.length() == 1) {
			Str = "0" + Str;
		}
		return Str;
	}

	/**
	 * 判断报文中从 offset 开始的 length 个字节是否都在数组范围内
	 */
	private static boolean inBounds(byte[] b, int offset, int length) {
		// Written as offset <= b.length - length so offset + length cannot overflow; with b.length
		// 100, offset 98 passes for length 2 and fails for length 3, and negative values always
		// fail.
		return offset >= 0 && length >= 0 && offset <= b.length - length;
	}

	/**
	 * 高位在前，字节型数组进行大端序转换
	 * 
	 * @param ip
	 */
	public static byte[] bigIntToByte(int ip, int size) {
		// Returns the low size bytes of ip, most significant first: 0xC0A80101 with size 4 gives
		// {0xC0,0xA8,0x01,0x01}.
		byte[] a = new byte[size];
		// 表示IP地址为192.168.1.1，BYTE值为-64、-88、1、1单位：十进制
		for (int i = 0; i < size; i++) {
			// For i = 3 the masked value is negative and the arithmetic shift sign-extends it, but
			// the byte cast keeps only the low 8 bits, so the result is still correct. Since Java
			// masks int shift counts to five bits, only sizes up to 4 give distinct bytes.
			a[i] = (byte) ((((0xff) << (i * 8)) & ip) >> (i * 8));
		}
		byte[] b = new byte[size];
		for (int j = 0; j < size; j++) {
			b[j] = a[size - 1 - j];
		}
		return b;
	}

	/**
	 * 低位在前，字节型数组进行小端序转换
	 */
	public static byte[] intToByte(int ip, int size) {
		// Least significant byte first: 0x0102 with size 2 gives {0x02,0x01}.
		byte[] a = new byte[size];
		// 表示IP地址为192.168.1.1，BYTE值为-64、-88、1、1单位：十进制
		for (int i = 0; i < size; i++) {
			a[i] = (byte) ((((0xff) << (i * 8)) & ip) >> (i * 8));
		}
		return a;
	}

	// 获取最新版本
	private void getUpdateVersion(String appVersion1, String appDownloadHash,
			int appDownload, String appDownloadCode, String appName,
			String phonemac, String appDownloadAddress, byte[] appversion) {
		// Shows the update prompt. The HTTP URL and size come from the httploadaddress and appSize
		// fields, the rest from the parameters; the appVersion1 parameter receives the dotted
		// version. Any error while building or showing the dialog is swallowed.
		try {
			AlertDialog download = new AlertDialog.Builder(activity)
					.setTitle(R.dimen.bt_listen_between)
					.setMessage(R.dimen.lock_textsize)
					.setPositiveButton(R.dimen.bt_next_height,
							new DialogInterface.OnClickListener() {
								// 获取新版本
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A download starts only when both CrashApplication flags
									// allow it; otherwise a short toast is shown and nothing is
									// downloaded.
									if (application.getOnlydown()
											&& application.getClickdown()) {

										/************* 安装时间 ***********/
										Time tUpTime = new Time("GMT+8");
										tUpTime.setToNow();
										String strUpTime = Integer
												.toString(tUpTime.year)
												+ "_"
												+ tUpTime.month
												+ "_"
												+ tUpTime.monthDay
												+ "_"
												+ tUpTime.hour
												+ "_"
												+ tUpTime.minute
												+ "_" + tUpTime.second;
										application.setApkDownTime(strUpTime);

										long a = System.currentTimeMillis();
										Toast.makeText(
												activity,
												R.dimen.ldrawer_topBottomBarArrowSize,
												Toast.LENGTH_LONG).show(); // 开始下载
										// Cleared before the download starts, so a second tap
										// fails the check above until the flag is set again
										// elsewhere.
										application.setClickdown(false);
										// A flag of 1 downloads over HTTP through DownAPKService
										// with the expected size and hash for the downloaded file.
										if (appDownload == 1) {
											DownAPKService.startService(
													application,
													activity,
													activity.getResources()
															.getString(
																	R.dimen.Loading_dialog2_width),
													httploadaddress, appSize,
													appDownloadHash);
										} else {
											TDO bui = new TDO();
											// TCP path: the download command is built from the
											// auth code, app name, raw version bytes and MAC
											// bytes.
											byte[] downcmd = bui //组装TCP下载指令
													.sedTCPdown(appDownloadCode,
															appName, appversion,getMacByte(phonemac));
											String ip = appDownloadAddress
													.substring(
															0,
															appDownloadAddress
																	.lastIndexOf(":"));
											String port = appDownloadAddress
													.substring(
															appDownloadAddress
																	.lastIndexOf(":") + 1,
															appDownloadAddress
																	.length());
											int port1 = Integer.parseInt(port);

											// 发送tcp 指令
											application.startDownloadNewApk(ip,
													port1, downcmd, a);
										}
									} else {
										Toast.makeText(
												activity,
												R.dimen.liuliang_total_height,
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton(R.dimen.bt_next_width,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			download.getWindow().clearFlags(131072);// NOT_FOCUSABLE清除后键盘失效
			download.show();
		} catch (Exception e) {
		}
	}

}
