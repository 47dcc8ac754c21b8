// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): a plain ViewGroup owning one BaiduMap.
// It draws no map, only a plain background for the map type, and shows the info window's view (with its
// bottom middle yOffset pixels off its point); a click on a BitmapDescriptor info window calls its listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

	static final int NORMAL_COLOR = 0xFFE8E4D8;
	static final int SATELLITE_COLOR = 0xFF3A5A40;

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(NORMAL_COLOR);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void showInfoWindow(final InfoWindow infoWindow) {
		View child = infoWindow.view != null ? infoWindow.view : infoWindow.bitmap.view;
		if (child == null) {
			return;
		}
		if (infoWindow.listener != null) {
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					infoWindow.listener.onInfoWindowClick();
				}
			});
		}
		if (child.getParent() instanceof ViewGroup) {
			((ViewGroup) child.getParent()).removeView(child);
		}
		addView(child);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (r <= l || b <= t) {
			return;
		}
		map.onLaidOut();
		InfoWindow infoWindow = map.infoWindow;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (infoWindow != null) {
				Point p = map.getProjection().toScreenLocation(infoWindow.position);
				int left = p.x - child.getMeasuredWidth() / 2;
				int top = p.y + infoWindow.yOffset - child.getMeasuredHeight();
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
	}
}
