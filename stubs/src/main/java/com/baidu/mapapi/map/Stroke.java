// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Stroke): the outline of a circle overlay.
package com.baidu.mapapi.map;

public class Stroke {

	final int width;
	final int color;

	public Stroke(int width, int color) {
		this.width = width;
		this.color = color;
	}
}
