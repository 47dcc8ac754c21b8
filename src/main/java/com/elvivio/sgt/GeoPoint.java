/*
 * Holds a point as integer micro-degrees. The double constructor multiplies by 1e6 and truncates
 * toward zero, so 12.5 becomes 12500000 and -0.0000015 becomes -1. equals needs the exact same
 * class and both ints equal, and hashCode hashes toString, so equal points hash alike.
 */
package com.elvivio.sgt;

public class GeoPoint {
	private int latitudeE6, longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public GeoPoint(double latitude, double longitude) {
		this((int) (1E6 * latitude), (int) (1E6 * longitude));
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

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj.getClass() != getClass())
			return false;
		if ((latitudeE6 == ((GeoPoint) obj).latitudeE6)
				&& (longitudeE6 == ((GeoPoint) obj).longitudeE6)) {
			return true;
		}
		return false;
	}

}
