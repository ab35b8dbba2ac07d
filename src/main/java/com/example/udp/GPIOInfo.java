/*
 * Holds a device's switch and lock state, power readings kept as strings, and a schedule table of
 * ten parallel arrays whose slots share one index. Set* methods replace a whole field or array and
 * Read* methods return it, with no checks in between. The public string_* fields hold fixed key
 * names for these values; no method here reads them.
 */
package com.example.udp;

public class GPIOInfo{
	private String RemoteMac;
	private int qca_time;
	private int OnOff;
	private int Lock; 
	private String RealTimePower;
	private String TotalPower;
	/**
	 * Unlike the other key-name fields this one has no initial value, so it stays null until
	 * something assigns it.
	 */
	public String string_gpio;
	public String string_Gpio = "gpio";
	public String string_Lock = "Lock"; 
	public String string_RealTimePower = "RealTimePower";
	public String string_TotalPower = "TotalPower"; //总功率
	public String string_qca_time = "qca_time";
	public String string_week = "week";
	public String string_use = "use";
	public String string_id = "id";
	public String string_EnableOpenTime = "EnableOpenTime";
	public String string_OpenHour = "OpenHour";
	public String string_OpenMinute = "OpenMinute";
	public String string_EnableCloseTime = "EnableCloseTime";
	public String string_CloseHour = "CloseHour";
	public String string_CloseMinute = "CloseMinute";
	public String string_label = "label";

	/**
	 * Must stay declared above the arrays: field initializers run in order, so each array below is
	 * sized with 8, and changing num afterwards never resizes them.
	 */
	private int num=8;
	/**
	 * All ten arrays start with 8 default slots (ints 0, booleans false, labels null), so every
	 * slot reads as empty until a setter replaces the array.
	 */
	private int[] Week = new int[num]; //一周的天数
	private boolean[] EnableOpenTime = new boolean[num];
	private int[] OpenHour = new int[num];
	private int[] OpenMinute = new int[num] ;
	private boolean[] EnableCloseTime = new boolean[num];
	private int[] CloseHour= new int[num];
	private int[] CloseMinute = new int[num] ;
	private String[] label= new String[num];
	private int[] use = new int[num];
	private int[] id = new int[num];
	
	public void SetRemoteMac(String CRemoteMac) {
		this.RemoteMac=CRemoteMac;
	}
	
	public String ReadRemoteMac() {
		return this.RemoteMac;
	}
	
	public void SetQcaTime(int ctime) {
		this.qca_time=ctime;
	}
	
	public int readQcaTime() {
		return this.qca_time;
	}
	
	public void SetOnoff(int conoff) {
		this.OnOff=conoff;
	}
	
	public int ReadOnoff() {
		return this.OnOff;
	}
	
	public void SetLock(int clock) {
		this.Lock=clock;
	}
	
	public int ReadLock() {
		return this.Lock;
	}
	
	public void SetRealTimePower(String crtp) {
		this.RealTimePower=crtp;
	}
	
	public String ReadRealTimePower() {
		return this.RealTimePower;
	}
	
	public void SetTotalPower(String ctp) {
		this.TotalPower=ctp;
	}
	
	public String ReadTotalPower() {
		return this.TotalPower;
	}
	
	/**
	 * Stores the caller's array itself, not a copy, so later writes by the caller show through
	 * ReadWeek and its length need not be num; the other array setters below behave the same way.
	 */
	public void SetWeek(int[] cweek) {
		this.Week=cweek;
	}
	
	/**
	 * Returns the live internal array, so writing into it changes this object's schedule.
	 */
	public int [] ReadWeek() {
		return this.Week;
	}
	
	public void SetUse(int[] cuse) {
		this.use=cuse;
	}
	
	public int[] ReadUse() {
		return this.use;
	}
	
	public void SetId(int[] cid) {
		this.id=cid;
	}
	
	public int[] ReadId() {
		return this.id;
	}
	
	public void SetEnableOpenTime(boolean[] cenableopentime) {
		this.EnableOpenTime=cenableopentime;
	}
	
	public boolean[] ReadEnableOpenTime() {
		return this.EnableOpenTime;
	}
	
	public void SetOpenHour(int[] Chour) {
		this.OpenHour=Chour;
	}
	
	public int[] ReadOpenHour() {
		return this.OpenHour;
	}
	
	public void SetOpenMinute(int[] Cminute) {
		this.OpenMinute=Cminute;
	}
	
	public int[] ReadOpenMinute() {
		return this.OpenMinute;
	}
	
	public void SetEnableCloseTime(boolean[] CEnableOpenTime) {
		this.EnableCloseTime=CEnableOpenTime;
	}
	
	public boolean[] ReadEnableCloseTime() {
		return this.EnableCloseTime;
	}
	
	public void SetCloseHour(int[] CHour) {
		this.CloseHour=CHour;
	}
	
	public int[] ReadCloseHour() {
		return this.CloseHour;
	}
	
	public void SetCloseMinute(int[] CMinute) {
		this.CloseMinute=CMinute;
	}
	
	public int[] ReadCloseMinute() {
		return this.CloseMinute;
	}
	
	public void SetLabel(String[] Clabel) {
		this.label=Clabel;
	}
	
	public String[] ReadLabel() {
		return this.label;
	}

}
