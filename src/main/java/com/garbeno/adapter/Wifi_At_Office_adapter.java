/*
 * Shows office Wi-Fi names with the same list behaviour as Wifi_At_Home_adapter. The constructor
 * hands the list straight to it, and only icon() is overridden, to pick the office drawable.
 */
package com.garbeno.adapter;

import android.content.Context;

import com.calterel.R;
import com.garbeno.modle.Atoffice_Wifi_Name;

import java.util.ArrayList;

/**
 * The Wi-Fi names marked as office network, as Choisce_Wifi reads them from "at_office_wifi".
 */
public class Wifi_At_Office_adapter extends Wifi_At_Home_adapter {

    public Wifi_At_Office_adapter(Context context, ArrayList<Atoffice_Wifi_Name> apk_list) {
        super(context, apk_list);
    }

    @Override
    protected int icon() {
        return R.drawable.at_office;
    }
}
