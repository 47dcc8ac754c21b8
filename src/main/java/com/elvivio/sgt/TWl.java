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

	public void setFcode(String paramString) {
		Fcode = paramString;
	}

	public void setFlat(String paramString) {
		Flat = paramString;
	}

	public void setFlng(String paramString) {
		Flng = paramString;
	}

	public void setFrad(String paramString) {
		Frad = paramString;
	}

	public void setFerr(String paramString) {
		Ferr = paramString;
	}

	public void setFStaus(String paramString) {
		FStaus = paramString;
	}

}
