/*
 * Not meant to be used as an instance: every getter and setter is static, so whichever screen last
 * called a setter decides what every other screen reads. Each field is null until it is first set.
 */
package com.garbeno.bean;

/**
 * The logged-in user's profile. Every field is static, so all screens share one value, as with
 * Childbean.
 */
public class Userbean {
	private static String userName;
	private static String nickName;
	private static String cellPhone;
	private static String email;
	private static String iamgeURL;
	private static String birthday;
	private static String gender;

	public static String getUserName() {
		return userName;
	}

	/**
	 * Setters only overwrite the value, with no validation and no change notification, so a reader
	 * sees a new value only the next time it calls the getter.
	 */
	public static void setUserName(String userName) {
		Userbean.userName = userName;
	}

	public static String getNickName() {
		return nickName;
	}

	public static void setNickName(String nickName) {
		Userbean.nickName = nickName;
	}

	public static String getCellPhone() {
		return cellPhone;
	}

	public static void setCellPhone(String cellPhone) {
		Userbean.cellPhone = cellPhone;
	}

	public static String getEmail() {
		return email;
	}

	public static void setEmail(String email) {
		Userbean.email = email;
	}

	/**
	 * The avatar URL; the accessor keeps the field's spelling.
	 */
	public static String getIamgeURL() {
		return iamgeURL;
	}

	public static void setIamgeURL(String iamgeURL) {
		Userbean.iamgeURL = iamgeURL;
	}

	public static void setBirthday(String birthday) {
		Userbean.birthday = birthday;
	}

	public static void setGender(String gender) {
		Userbean.gender = gender;
	}
}
