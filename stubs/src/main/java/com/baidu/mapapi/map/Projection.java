// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Projection): Web-Mercator between LatLng and
// points of the MapView, around the map's current centre (the view's middle) at its current zoom, where
// the whole world is 256 * 2^zoom pixels wide.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private static final double EQUATOR_METERS = 40075016.686;

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng ll) {
		double size = worldPixels();
		return new Point((int) Math.round(map.view.getWidth() / 2.0 + (x(ll.longitude) - x(map.center.longitude)) * size),
				(int) Math.round(map.view.getHeight() / 2.0 + (y(ll.latitude) - y(map.center.latitude)) * size));
	}

	public LatLng fromScreenLocation(Point p) {
		double size = worldPixels();
		double x = x(map.center.longitude) + (p.x - map.view.getWidth() / 2.0) / size;
		double y = y(map.center.latitude) + (p.y - map.view.getHeight() / 2.0) / size;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldPixels() / EQUATOR_METERS);
	}

	private double worldPixels() {
		return 256 * Math.pow(2, map.zoom);
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double r = Math.toRadians(latitude);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}
}
