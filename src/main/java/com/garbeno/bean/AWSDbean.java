/*
 * Has only setters, so an instance is filled field by field and then read by reflection when
 * serialised. Strings and nested objects that are never set stay null, and an unset type stays 0.
 */
package com.garbeno.bean;

import java.util.List;

/**
 * One device entry of the "d" part of the sub-device upload that AWSUtils builds with Gson: the
 * field names are the JSON keys, {"v":..., "m":..., "n":..., "c":{"avs":[...]}, "ex":{"type":...}}.
 */
public class AWSDbean {
	private String v;
	private String m;
	private String n;
	private CBean c;
	private ExBean ex;

	public void setV(String v) {
		this.v = v;
	}

	public void setM(String m) {
		this.m = m;
	}

	public void setN(String n) {
		this.n = n;
	}

	public void setC(CBean c) {
		this.c = c;
	}

	public void setEx(ExBean ex) {
		this.ex = ex;
	}

	public static class CBean {
		private List<Integer> avs;

		/**
		 * The caller's list itself is kept, not copied, so later changes to that list appear in
		 * the output.
		 */
		public void setAvs(List<Integer> avs) {
			this.avs = avs;
		}
	}

	public static class ExBean {
		private int type;

		public void setType(int type) {
			this.type = type;
		}
	}
}
