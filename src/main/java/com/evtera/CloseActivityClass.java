/*
 * One shared static LinkedList with no synchronization. Screens add themselves to it in onCreate.
 */
package com.evtera;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 打开过的界面，退出时逐个关闭
 */
public class CloseActivityClass {
	public static List<Activity> activityList = new LinkedList<Activity>();
}
