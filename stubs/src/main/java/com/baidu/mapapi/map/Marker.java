// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker): the overlay that addOverlay returns for
// MarkerOptions, keeping its position, icon and extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private LatLng position;
	BitmapDescriptor icon;
	private Bundle extraInfo;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setPosition(LatLng position) {
		// Nothing is redrawn here, unlike the SDK, which moves the marker on the map at once.
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
