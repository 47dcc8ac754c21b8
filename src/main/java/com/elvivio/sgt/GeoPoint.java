package com.elvivio.sgt;

public class GeoPoint {
	private int latitudeE6, longitudeE6;

	public GeoPoint(int paramInt1, int paramInt2) {
		latitudeE6 = paramInt1;
		longitudeE6 = paramInt2;
	}

	public GeoPoint(double paramDouble1, double paramDouble2) {
		this((int) (1E6 * paramDouble1), (int) (1E6 * paramDouble2));
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public void setLatitudeE6(int latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}

	public void setLongitudeE6(int longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return "GeoPoint: Latitude: " + latitudeE6 + ", Longitude: "
				+ longitudeE6;
	}

	public boolean equals(Object paramObject) {
		if (paramObject == null)
			return false;
		if (paramObject.getClass() != super.getClass())
			return false;
		if ((latitudeE6 == ((GeoPoint) paramObject).latitudeE6)
				&& (longitudeE6 == ((GeoPoint) paramObject).longitudeE6)) {
			return true;
		}
		return false;
	}

}
