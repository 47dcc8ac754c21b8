/*
 * Mutable holder for a news reply. It has return and count strings, one item's id, date, title,
 * link and icon address, and a JSONArray. The setters store values unchecked, and Fid stays 0
 * until it is set.
 */
package com.elvivio.sgt;

import org.json.JSONArray;

public class Bd_News {
	private String Freturn, Fcount, Ftitle, Flinkurl, Ficourl;
	private int Fid;
	private String Fdate;
	private JSONArray Farray;

	public String getFreturn() {
		return Freturn;
	}

	public String getFcount() {
		return Fcount;
	}

	public int getFid() {
		return Fid;
	}

	public String getFdate() {
		return Fdate;
	}

	public String getFtitle() {
		return Ftitle;
	}

	public String getFlinkurl() {
		return Flinkurl;
	}

	public String getFicourl() {
		return Ficourl;
	}

	public JSONArray getFarray() {
		return Farray;
	}

	public void setFreturn(String f) {
		Freturn = f;
	}

	public void setFcount(String f) {
		Fcount = f;
	}

	public void setFid(int f) {
		Fid = f;
	}

	public void setFdate(String f) {
		Fdate = f;
	}

	public void setFtitle(String f) {
		Ftitle = f;
	}

	public void setFlinkurl(String f) {
		Flinkurl = f;
	}

	public void setFicourl(String f) {
		Ficourl = f;
	}

	public void setFarray(JSONArray f) {
		Farray = f;
	}

}
