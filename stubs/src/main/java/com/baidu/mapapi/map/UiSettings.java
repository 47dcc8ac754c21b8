// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.UiSettings): the map's gesture settings.
package com.baidu.mapapi.map;

public class UiSettings {

	boolean rotateGesturesEnabled = true;

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
