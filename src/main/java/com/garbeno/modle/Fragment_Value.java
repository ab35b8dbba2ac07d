/*
 * One shared string, null until setValue is first called; each call replaces it for every reader.
 */
package com.garbeno.modle;

/**
 * The number of bound devices, as text, handed from the device list to the personal centre. The
 * value is static, so every caller shares it.
 */
public class Fragment_Value {
	private static String value;

	public static String getValue() {
		return value;
	}

	public static void setValue(String value) {
		Fragment_Value.value = value;
	}
}
