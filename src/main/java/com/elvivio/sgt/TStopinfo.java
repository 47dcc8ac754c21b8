package com.elvivio.sgt;

public class TStopinfo {

	// 位置,温度,湿度,备用
	private GeoPoint point;
	private String s1, s2, s3;

	public GeoPoint getPoint() {
		return point;
	}

	public String gets1() {
		return s1;
	}

	public String gets2() {
		return s2;
	}

	public String gets3() {
		return s3;
	}

	public void setPoint(GeoPoint paramGeoPoint) {
		point = paramGeoPoint;
	}

	public void sets1(String paramString) {
		s1 = paramString;
	}

	public void sets2(String paramString) {
		s2 = paramString;
	}

	public void sets3(String paramString) {
		s3 = paramString;
	}

}
