/*
 * Pairs a time string with an electricity string, both stored exactly as given.
 */
package com.garbeno.bean;

public class Electricitybean {
	private String Time;
	private String Electricity;
	
	
	public String getElectricity() {
		return Electricity;
	}
	public void setElectricity(String electricity) {
		Electricity = electricity;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}

	
	
}
