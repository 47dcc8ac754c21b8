/*
 * Mutable holder for one stop: a GeoPoint plus three preformatted text values. Nothing is
 * validated, and each field stays null until set.
 */
package com.elvivio.sgt;

public class TStopinfo {

	// 位置,停留时长,开始时间,结束时间
	private GeoPoint point;
	private String stayText, beginText, endText;

	public GeoPoint getPoint() {
		return point;
	}

	public String getStayText() {
		return stayText;
	}

	public String getBeginText() {
		return beginText;
	}

	public String getEndText() {
		return endText;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	public void setStayText(String stayText) {
		this.stayText = stayText;
	}

	public void setBeginText(String beginText) {
		this.beginText = beginText;
	}

	public void setEndText(String endText) {
		this.endText = endText;
	}

}
