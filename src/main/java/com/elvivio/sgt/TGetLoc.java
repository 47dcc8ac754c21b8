/*
 * Mutable holder for one tracked-position record. Every field is a string kept exactly as set,
 * including two coordinate pairs, a date, an address, speed, several status fields and a name. No
 * parsing or checks happen here, so callers convert numbers and dates themselves.
 */
package com.elvivio.sgt;

public class TGetLoc {

	private String Fcode;// 车辆信息
	private String Flat;// 纬度
	private String Flng;// 经度
	private String Fglat;// 谷歌纬度
	private String Fglng;// 谷歌经度
	private String Fdate;// 时间
	private String Fadd;// 地址信息
	/**
	 * The fields from here down have no behaviour beyond their getter and setter; their meaning is
	 * set wherever they are filled.
	 */
	private String Ferr;
	private String FSpeed;
	private String FStaus;
	private String FStaus2;
	private String Fname;
	private String FDLstaus;
	private String gsmStaus;

	public String getFcode() {
		return Fcode;
	}

	public String getFlat() {
		return Flat;
	}

	public String getFlng() {
		return Flng;
	}

	public String getFglat() {
		return Fglat;
	}

	public String getFglng() {
		return Fglng;
	}

	public String getFdate() {
		return Fdate;
	}

	public String getFadd() {
		return Fadd;
	}

	public String getFerr() {
		return Ferr;
	}

	public String getFSpeed() {
		return FSpeed;
	}

	public String getFStaus() {
		return FStaus;
	}

	public String getFStaus2() {
		return FStaus2;
	}

	public String getFname() {
		return Fname;
	}

	public String getFDLstaus() {
		return FDLstaus;
	}

	public String getGsmStaus() {
		return gsmStaus;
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

	public void setFglat(String fglat) {
		Fglat = fglat;
	}

	public void setFglng(String fglng) {
		Fglng = fglng;
	}

	public void setFdate(String fdate) {
		Fdate = fdate;
	}

	public void setFadd(String fadd) {
		Fadd = fadd;
	}

	public void setFerr(String ferr) {
		Ferr = ferr;
	}

	/**
	 * This setter is spelled setFspeed while the getter is getFSpeed, so any code that pairs
	 * accessors by name must use both spellings.
	 */
	public void setFspeed(String fspeed) {
		FSpeed = fspeed;
	}

	public void setFStaus(String fstaus) {
		FStaus = fstaus;
	}

	public void setFStaus2(String fstaus2) {
		FStaus2 = fstaus2;
	}

	public void setFname(String fname) {
		Fname = fname;
	}

	public void setFDLstaus(String fdlstaus) {
		FDLstaus = fdlstaus;
	}

	public void setGsmStaus(String gsmStaus) {
		this.gsmStaus = gsmStaus;
	}
}
