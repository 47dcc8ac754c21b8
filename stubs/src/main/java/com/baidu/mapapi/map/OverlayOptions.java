// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions): the base of the overlay
// builders; it has no members, so the app's own subclasses inherit none.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
