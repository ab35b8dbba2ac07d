/*
 * Picks each character uniformly from 62 letters and digits with a new Random per call; length 0
 * gives an empty string, and a negative length makes the StringBuilder constructor throw.
 */
package com.garbeno.util;

import java.util.Random;

/**
 * 随机字符串
 */
public class CharacterUtils {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * length 个字母或数字组成的随机串
	 */
	public static String getRandomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
