/*
 * Reads the saved position through SPUtils with an Integer default and maps it to a Theme by enum
 * order, so position 4 is YELLOW, and reordering or inserting constants changes what saved
 * positions mean.
 */
package com.garbeno.util;

import android.content.Context;

import com.calterel.R;

/**
 * 皮肤颜色。设置界面把选中的颜色位置存在 SPUtils 的 change_theme_key 下，
 * 位置的顺序与设置界面色板的顺序一致，默认位置 4。
 */
public class ThemeUtils {

	public enum Theme {
		RED, BROWN, BLUE, BLUE_GREY, YELLOW, DEEP_PURPLE, PINK, GREEN
	}

	private static final int DEFAULT_POSITION = 4;

	/**
	 * 当前保存的皮肤
	 */
	public static Theme getCurrentTheme(Context context) {
		int position = (Integer) SPUtils.get(context,
				context.getResources().getString(R.string.change_theme_key), DEFAULT_POSITION);
		Theme[] themes = Theme.values();
		if (position < 0 || position >= themes.length) {
			// A position outside 0..7 falls back to the default instead of throwing.
			position = DEFAULT_POSITION;
		}
		return themes[position];
	}

	/**
	 * 皮肤对应的颜色资源
	 */
	public static int changeTheme(Theme theme) {
		switch (theme) {
		case RED:
			return R.color.red;
		case BROWN:
			return R.color.brown;
		case BLUE:
			return R.color.blue;
		case BLUE_GREY:
			return R.color.blue_grey;
		case DEEP_PURPLE:
			return R.color.deep_purple;
		case PINK:
			return R.color.pink;
		case GREEN:
			return R.color.green;
		case YELLOW:
		// Any constant without its own case also gets yellow.
		default:
			return R.color.yellow;
		}
	}
}
