/*
 * A mutable holder with no checks in its setters: every field keeps Java's default (0, false or
 * null) until set. getMacIndex is the only derived value. The readings are text while the limits
 * are ints, so the two cannot be compared without parsing. The alarm, battery and plug flags are
 * plain booleans, and onoff stays an int so that any state value passes through unchanged.
 */
package com.garbeno.modle;

/**
 * A sub-device of a Zigbee gateway as the gateway reports it: which device (name, gateway MAC,
 * Zigbee MAC, index, type, model id), its shown state line and online flag, onoff (the sensor
 * state or the light switch), the last event time in seconds and its alarm flags, the battery,
 * the light's level and colour, the climate sensor's readings and limits (temperature and
 * humidity are kept as text; a plug keeps its power in temperature and its energy in humidity),
 * and the plug's relay and USB state.
 */
public class ZigbeeModle {
	private String name;
	private String GW_Mac;
	private String zigbeeMac;
	private int index;
	private int deviceType;
	private String modeID;
	private String device_state;
	private boolean onlineStatus;
	/**
	 * An int, not a boolean, so states other than 0 and 1 are kept as reported.
	 */
	private int onoff;
	/**
	 * Seconds, so multiply by 1000 before handing it to Date: 60 s becomes 60000 ms.
	 */
	private long time;
	private boolean isactAlm;
	private boolean newActAlm;
	private boolean batteryAlm;
	/**
	 * Not range-checked here.
	 */
	private int batteryPercent;
	private int level;
	/**
	 * The colours are ints, while MibGet_ZigbeeGW_RGB_GRB takes longs, so passing them there
	 * widens without loss.
	 */
	private int colorRed;
	private int colorGreen;
	private int colorBlue;
	private String temperature;
	private String humidity;
	private String pressure;
	/**
	 * ckvalid and the four limits are ints, unlike the readings above, which are text.
	 */
	private int ckvalid;
	private int t_up;
	private int t_low;
	private int h_up;
	private int h_low;
	/**
	 * These two match the relay and usb booleans of SetZigbeeGW_Plug(index, relay, usb): channel 1
	 * and channel 2.
	 */
	private boolean relayonoff;
	private boolean usbonoff;

	/**
	 * The key of this device among all gateways: the gateway MAC followed by the index.
	 */
	public String getMacIndex() {
		// Example: GW_Mac "gw" and index 3 give "gw3"; a null GW_Mac gives "null3", since string
		// concatenation turns null into "null".
		return GW_Mac + index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGW_Mac() {
		return GW_Mac;
	}

	public void setGW_Mac(String GW_Mac) {
		this.GW_Mac = GW_Mac;
	}

	public String getZigbeeMac() {
		return zigbeeMac;
	}

	public void setZigbeeMac(String zigbeeMac) {
		this.zigbeeMac = zigbeeMac;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setModeID(String modeID) {
		this.modeID = modeID;
	}

	public String getDevice_state() {
		return device_state;
	}

	public void setDevice_state(String device_state) {
		this.device_state = device_state;
	}

	public boolean isOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(boolean onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public int getOnoff() {
		return onoff;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Whether the sensor is in its alarm state; the accessor is named as the field.
	 */
	public boolean isactAlm() {
		return isactAlm;
	}

	public void setIsactAlm(boolean isactAlm) {
		this.isactAlm = isactAlm;
	}

	public boolean isNewActAlm() {
		return newActAlm;
	}

	public void setNewActAlm(boolean newActAlm) {
		this.newActAlm = newActAlm;
	}

	public boolean isBatteryAlm() {
		return batteryAlm;
	}

	public void setBatteryAlm(boolean batteryAlm) {
		this.batteryAlm = batteryAlm;
	}

	public int getBatteryPercent() {
		return batteryPercent;
	}

	public void setBatteryPercent(int batteryPercent) {
		this.batteryPercent = batteryPercent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getColorRed() {
		return colorRed;
	}

	public void setColorRed(int colorRed) {
		this.colorRed = colorRed;
	}

	public int getColorGreen() {
		return colorGreen;
	}

	public void setColorGreen(int colorGreen) {
		this.colorGreen = colorGreen;
	}

	public int getColorBlue() {
		return colorBlue;
	}

	public void setColorBlue(int colorBlue) {
		this.colorBlue = colorBlue;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getPressure() {
		return pressure;
	}

	public int getCkvalid() {
		return ckvalid;
	}

	public void setCkvalid(int ckvalid) {
		this.ckvalid = ckvalid;
	}

	public int getT_up() {
		return t_up;
	}

	public void setT_up(int t_up) {
		this.t_up = t_up;
	}

	public int getT_low() {
		return t_low;
	}

	public void setT_low(int t_low) {
		this.t_low = t_low;
	}

	public int getH_up() {
		return h_up;
	}

	public void setH_up(int h_up) {
		this.h_up = h_up;
	}

	public int getH_low() {
		return h_low;
	}

	public void setH_low(int h_low) {
		this.h_low = h_low;
	}

	public boolean isRelayonoff() {
		return relayonoff;
	}

	public void setRelayonoff(boolean relayonoff) {
		this.relayonoff = relayonoff;
	}

	public boolean isUsbonoff() {
		return usbonoff;
	}

	public void setUsbonoff(boolean usbonoff) {
		this.usbonoff = usbonoff;
	}
}
