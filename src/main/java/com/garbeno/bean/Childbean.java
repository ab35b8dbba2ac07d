/*
 * Keeps one name in a static field, shared by every caller.
 */
package com.garbeno.bean;

public class Childbean {
	private static String name;

	
	public static String getName() {
		return name;
	}

	public static void setName(String name) {
		Childbean.name = name;
	}


	
	
}
