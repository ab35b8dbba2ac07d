/*
 * Reuses the home Wi-Fi picker unchanged and only swaps the preferences store name and the screen
 * title through its two hooks.
 */
package com.garbeno.wifi;

import com.calterel.R;

/**
 * Picks the office Wi-Fi names, kept in the "at_office_wifi" preferences in the same form as the
 * home ones.
 */
public class Choisce_atoffice_Wifi extends Choisce_athome_Wifi {

	@Override
	protected String getStoreName() {
		return "at_office_wifi";
	}

	@Override
	protected int getTitleId() {
		return R.string.choice_office_wifi;
	}
}
