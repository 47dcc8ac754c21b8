// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the map of one MapView. It keeps its
// overlays, centre, zoom, map type and info window, and reports loaded once its view has been laid out
// with a size; getProjection() is non-null from then on.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12;
	int mapType = MAP_TYPE_NORMAL;
	InfoWindow infoWindow;
	boolean myLocationEnabled;
	OnMarkerClickListener markerClickListener;
	private OnMapLoadedCallback loadedCallback;
	private Projection projection;
	private final UiSettings uiSettings = new UiSettings();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/**
	 * Applies the update at once, unlike the SDK, which animates the change over time.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.center != null) {
			center = update.center;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		view.requestLayout();
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		view.setBackgroundColor(mapType == MAP_TYPE_SATELLITE ? MapView.SATELLITE_COLOR : MapView.NORMAL_COLOR);
	}

	/** Removes all overlays and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options instanceof MarkerOptions ? new Marker((MarkerOptions) options) : new Overlay();
		overlay.options = options;
		overlays.add(overlay);
		return overlay;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		this.infoWindow = infoWindow;
		view.showInfoWindow(infoWindow);
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.removeAllViews();
	}

	public Projection getProjection() {
		return projection;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (projection != null) {
			postLoaded();
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Called by the view on each layout with a size: the first one loads the map. */
	void onLaidOut() {
		if (projection == null) {
			projection = new Projection(this);
			postLoaded();
		}
	}

	/** Each callback is called once, on the main thread after the current layout or call. */
	private void postLoaded() {
		view.post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedCallback callback = loadedCallback;
				loadedCallback = null;
				if (callback != null) {
					callback.onMapLoaded();
				}
			}
		});
	}
}
