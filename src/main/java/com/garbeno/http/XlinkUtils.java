/*
 * Static helpers that are never instantiated: network checks through the application's
 * ConnectivityManager, toasts that may be requested from any thread, a per-row view cache for list
 * adapters, and conversions between bytes and binary or hex text. The only state is the
 * main-thread Handler, created lazily by shortTips.
 */
package com.garbeno.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.evtera.MyApp;

/**
 * 网络状态、提示与字节工具
 */
public class XlinkUtils {

	private static Handler mainHandler;

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的是否为 Wi-Fi
	 */
	public static boolean isWifi() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) MyApp.getApp()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager or no active network, both checks return false rather than
		// throwing.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 短提示，可在任意线程调用，在主线程显示
	 */
	public static void shortTips(final String tips) {
		// On the main thread the toast is shown at once. Other threads hand it to the main looper,
		// because a Toast needs a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(MyApp.getApp(), tips, Toast.LENGTH_SHORT).show();
			return;
		}
		// The lock stops two background callers from each creating a Handler; both then use the
		// one stored in mainHandler.
		synchronized (XlinkUtils.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApp.getApp(), tips, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 列表项中按 id 取子视图，取到的视图存在 convertView 的 tag 里，同一行再次使用时不必重新查找
	 */
	@SuppressWarnings("unchecked")
	public static View getAdapterView(View convertView, int id) {
		// Precondition: convertView's tag must be empty or already be this SparseArray. Any other
		// tag object makes the cast fail with ClassCastException.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		// A null lookup result is stored but not trusted, so an id missing from the row is
		// searched for again on every call.
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return child;
	}

	/**
	 * 一个字节的 8 位二进制串，例如 0xAA 为 "10101010"
	 */
	public static String getBinString(byte b) {
		StringBuilder sb = new StringBuilder(8);
		for (int i = 7; i >= 0; i--) {
			sb.append((b >> i) & 1);
		}
		return sb.toString();
	}

	/**
	 * 字节数组的十六进制串（大写，无分隔）
	 */
	public static String getHexBinString(byte[] bs) {
		return getHexBinString(bs, "");
	}

	/**
	 * 字节数组的十六进制串（大写），字节之间用 separator 分隔，例如 "AA:BB:CC"
	 */
	public static String getHexBinString(byte[] bs, String separator) {
		if (bs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bs.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// The & 0xFF stops sign extension, so byte -1 prints as "FF" rather than "FFFFFFFF".
			sb.append(String.format("%02X", bs[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 十六进制串转字节数组，空格与 ':' 被忽略，例如 "ACCF23AB12CD" 为 6 个字节
	 */
	public static byte[] stringToByteArray(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		String s = hex.replace(" ", "").replace(":", "");
		// An odd count of digits drops the last one; for example, "ABC" yields one byte, 0xAB. A
		// non-hex pair makes parseInt throw NumberFormatException.
		byte[] bs = new byte[s.length() / 2];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return bs;
	}

	/**
	 * 把 value 的第 bit 位（0 为最低位）置 1
	 */
	public static byte setByteBit(int bit, byte value) {
		// Bits 0–7 land in the byte. Bit 7 on 0 gives 0x80, which is -128 as a byte, and bit 8 or
		// higher is lost by the cast.
		return (byte) (value | (1 << bit));
	}
}
