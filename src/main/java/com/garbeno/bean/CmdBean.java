package com.garbeno.bean;

import com.garbeno.http.XlinkUtils;

import java.io.Serializable;

/**
 * One named command: name, strCmd and its cached bytes belong to each instance.
 */
public class CmdBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] data;
	public String name;// 名字
	public String strCmd;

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
	public byte[] getData() {
		if (data == null) {
			data = XlinkUtils.stringToByteArray(strCmd);
		}
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
