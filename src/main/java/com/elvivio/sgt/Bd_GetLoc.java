/*
 * Mutable holder for a location-query result: a code and error string, parallel lists of points,
 * timestamps and speeds, and an array of TGetLoc records. Each setter stores the reference it is
 * given, so later changes to a passed list show through the getters.
 */
package com.elvivio.sgt;

import java.util.List;

public class Bd_GetLoc {

	private String Fcode;
	private String Ferr;
	private List<GeoPoint> Points;
	private List<String> Datetimes;
	private List<String> Speed;
	private TGetLoc[] Loc;

	public String getFcode() {
		return Fcode;
	}

	public String getFerr() {
		return Ferr;
	}

	public List<GeoPoint> getPoints() {
		return Points;
	}

	public List<String> getDatetimes() {
		return Datetimes;
	}

	public List<String> getSpeed() {
		return Speed;
	}
	
	public TGetLoc[] getLoc() {
		return Loc;
	}

	public void setFcode(String fcode) {
		Fcode = fcode;
	}

	public void setFerr(String ferr) {
		Ferr = ferr;
	}
	

	public void setPoints(List<GeoPoint> points) {
		Points = points;
	}

	public void setDatetimes(List<String> datetimes) {
		Datetimes = datetimes;
	}

	public void setSpeed(List<String> speed) {
		Speed = speed;
	}
	public void setLoc(TGetLoc[] l) {
		Loc = l;
	}
}
