/*
 * Mutable holder for a record with code, latitude, longitude, Frad, error and status, all as
 * strings. Callers parse any numeric values themselves, and each field stays null until set.
 */
package com.elvivio.sgt;

public class TWl {

	private String Fcode;
	private String Flat;
	private String Flng;
	private String Frad;
	private String Ferr;
	private String FStaus;

	public String getFcode() {
		return Fcode;
	}

	public String getFlat() {
		return Flat;
	}

	public String getFlng() {
		return Flng;
	}

	public String getFrad() {
		return Frad;
	}

	public String getFerr() {
		return Ferr;
	}

	public String getFStaus() {
		return FStaus;
	}

	public void setFcode(String fcode) {
		Fcode = fcode;
	}

	public void setFlat(String flat) {
		Flat = flat;
	}

	public void setFlng(String flng) {
		Flng = flng;
	}

	public void setFrad(String frad) {
		Frad = frad;
	}

	public void setFerr(String ferr) {
		Ferr = ferr;
	}

	public void setFStaus(String fstaus) {
		FStaus = fstaus;
	}

}
