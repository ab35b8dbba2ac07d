package com.garbeno.bean;

import com.garbeno.http.XlinkUtils;

import java.io.Serializable;

/**
 * Every field except serialVersionUID is static, so all instances share name, strCmd and data, and
 * Java serialization writes none of them.
 */
public class CmdBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private static byte[] data;
	public static String name;// 名字
	public static String strCmd;

	@Override
	public boolean equals(Object o) {
		// Throws ClassCastException when o is not a CmdBean and NullPointerException while name is
		// null.
		return this.name.equals(((CmdBean) o).name);
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	/**
	 * The first call converts strCmd and caches the result. Later changes to strCmd are ignored
	 * until data is reset to null.
	 */
	public static byte[] getData() {
		if (data == null) {
			data = XlinkUtils.stringToByteArray(strCmd);
		}
		return data;
	}

	public void setData(byte[] data) {
		// Writes the shared static cache, so every instance and getData() see the new array.
		this.data = data;
	}
}
