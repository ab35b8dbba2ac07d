package com.garbeno.modle;

/**
 * A Wi-Fi network the user marked as the office network.
 */
public class Atoffice_Wifi_Name extends Wifi_Name {
}
