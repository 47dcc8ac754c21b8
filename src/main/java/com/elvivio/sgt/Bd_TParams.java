/*
 * Mutable holder for a server reply: return message, code, extra, error, and latitude and
 * longitude, all kept as strings. The getReturn and setReturn accessors map to the Returnmsg field
 * even though their names differ from it.
 */
package com.elvivio.sgt;

public class Bd_TParams {

	private String Returnmsg;
	private String Fcode;
	private String Fother;
	private String Ferr;
	private String Flat;
	private String Flng;

	public String getReturn() {
		return Returnmsg;
	}

	public String getFcode() {
		return Fcode;
	}

	public String getFother() {
		return Fother;

	}

	public String getFerr() {
		return Ferr;
	}

	public String getFlat() {
		return Flat;
	}

	public String getFlng() {
		return Flng;
	}

	public void setReturn(String returnMsg) {
		this.Returnmsg = returnMsg;
	}

	public void setFcode(String fcode) {
		this.Fcode = fcode;
	}

	public void setFother(String fother) {
		this.Fother = fother;

	}

	public void setFerr(String ferr) {
		this.Ferr = ferr;
	}

	public void setFlat(String flat) {
		this.Flat = flat;
	}

	public void setFlng(String flng) {
		this.Flng = flng;
	}

}
