/*
 * Holds one static table. It has a single entry, so only index 0 is in range.
 */
package com.brirevel.view;

import com.calterel.R;

/**
 * App look settings. SKIN_tog holds the "on" background of the slide switch for each skin
 * (index = the "pifu_id" preference).
 */
public class SystemSetting {
	public static final int[] SKIN_tog = { R.drawable.background_green };
}
