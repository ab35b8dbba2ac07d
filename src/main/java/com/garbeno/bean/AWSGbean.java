/*
 * Built the same way as AWSDbean: it has setters only, the caller creates and attaches the nested
 * CBean and AvsBean objects, and any field never set stays null or 0.
 */
package com.garbeno.bean;

/**
 * The gateway part ("g") of the sub-device upload that AWSUtils builds with Gson: the field names
 * are the JSON keys, {"v":..., "m":..., "n":..., "c":{"avs":{"d":..., "p":..., "v":...}}}.
 */
public class AWSGbean {
	private String v;
	private String m;
	private String n;
	private CBean c;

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

	public static class CBean {
		private AvsBean avs;

		public void setAvs(AvsBean avs) {
			this.avs = avs;
		}

		public static class AvsBean {
			private String d;
			private String p;
			/**
			 * Unlike the outer v, this v is an int, so it is written as a JSON number.
			 */
			private int v;

			public void setD(String d) {
				this.d = d;
			}

			public void setP(String p) {
				this.p = p;
			}

			public void setV(int v) {
				this.v = v;
			}
		}
	}
}
