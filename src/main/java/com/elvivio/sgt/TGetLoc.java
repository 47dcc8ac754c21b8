package com.elvivio.sgt;

public class TGetLoc {

	private String Fcode;// 车辆信息
	private String Flat;// 纬度
	private String Flng;// 经度
	private String Fglat;// 谷歌纬度
	private String Fglng;// 谷歌经度
	private String Fdate;// 时间
	private String Fadd;// 地址信息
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

	public void setFcode(String paramString) {
		Fcode = paramString;
	}

	public void setFlat(String paramString) {
		Flat = paramString;
	}

	public void setFlng(String paramString) {
		Flng = paramString;
	}

	public void setFglat(String paramString) {
		Fglat = paramString;
	}

	public void setFglng(String paramString) {
		Fglng = paramString;
	}

	public void setFdate(String paramString) {
		Fdate = paramString;
	}

	public void setFadd(String paramString) {
		Fadd = paramString;
	}

	public void setFerr(String paramString) {
		Ferr = paramString;
	}

	public void setFspeed(String paramString) {
		FSpeed = paramString;
	}

	public void setFStaus(String paramString) {
		FStaus = paramString;
	}

	public void setFStaus2(String paramString) {
		FStaus2 = paramString;
	}

	public void setFname(String paramString) {
		Fname = paramString;
	}

	public void setFDLstaus(String paramString) {
		FDLstaus = paramString;
	}

	public void setGsmStaus(String paramString) {
		gsmStaus = paramString;
	}
}
