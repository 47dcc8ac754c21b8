// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay): an overlay on the map, keeping the
// options it was added with. It has no public members, so the app's own subclasses inherit none.
package com.baidu.mapapi.map;

/**
 * The SDK's Overlay has public members such as remove(), unlike this stub.
 */
public class Overlay {

	OverlayOptions options;
}
