// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): a plain ViewGroup owning one BaiduMap.
// It draws no map, only a plain background for the map type with the overlays on it (markers as their icons
// with the bottom middle on their point), and shows the info window's view (with its bottom middle yOffset
// pixels off its point); a click on a BitmapDescriptor info window calls its listener, a tap on a marker's
// icon the marker-click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapView extends ViewGroup {

	static final int NORMAL_COLOR = 0xFFE8E4D8;
	static final int SATELLITE_COLOR = 0xFF3A5A40;

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

	/**
	 * Lifecycle calls do nothing in this stub, unlike the SDK's MapView, which resumes, pauses and
	 * frees its map rendering here.
	 */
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

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Projection projection = map.getProjection();
		for (int i = 0; projection != null && i < map.overlays.size(); i++) {
			OverlayOptions o = map.overlays.get(i).options;
			if (o instanceof PolylineOptions) {
				Path path = new Path();
				for (LatLng ll : ((PolylineOptions) o).points) {
					Point p = projection.toScreenLocation(ll);
					if (path.isEmpty())
						path.moveTo(p.x, p.y);
					else
						path.lineTo(p.x, p.y);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(((PolylineOptions) o).width);
				paint.setColor(((PolylineOptions) o).color);
				canvas.drawPath(path, paint);
			} else if (o instanceof CircleOptions) {
				CircleOptions c = (CircleOptions) o;
				Point p = projection.toScreenLocation(c.center);
				float r = projection.metersToEquatorPixels(c.radius);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(c.fillColor);
				canvas.drawCircle(p.x, p.y, r, paint);
				if (c.stroke != null) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(c.stroke.width);
					paint.setColor(c.stroke.color);
					canvas.drawCircle(p.x, p.y, r, paint);
				}
			} else if (o instanceof DotOptions) {
				Point p = projection.toScreenLocation(((DotOptions) o).center);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(((DotOptions) o).color);
				canvas.drawCircle(p.x, p.y, ((DotOptions) o).radius, paint);
			} else if (map.overlays.get(i) instanceof Marker) {
				Drawable icon = icon((Marker) map.overlays.get(i));
				if (icon != null)
					icon.draw(canvas);
			}
		}
		super.dispatchDraw(canvas);
	}

	/** The marker's resource icon, its bounds set with the bottom middle on the marker's point; null for none. */
	private Drawable icon(Marker marker) {
		// Only icons from a resource id are drawn in this stub, unlike the SDK, which draws a
		// marker from any BitmapDescriptor.
		if (marker.icon == null || marker.icon.resourceId == 0 || marker.getPosition() == null)
			return null;
		Drawable d = getResources().getDrawable(marker.icon.resourceId);
		Point p = map.getProjection().toScreenLocation(marker.getPosition());
		d.setBounds(p.x - d.getIntrinsicWidth() / 2, p.y - d.getIntrinsicHeight(), p.x + (d.getIntrinsicWidth() + 1) / 2, p.y);
		return d;
	}

	/** A tap on a marker's icon (the topmost first) goes to the marker-click listener. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drags and pinches do nothing in this stub, unlike the SDK's MapView, which pans and
		// zooms the map on them.
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null && map.getProjection() != null)
			for (int i = map.overlays.size() - 1; i >= 0; i--) {
				Drawable icon = map.overlays.get(i) instanceof Marker ? icon((Marker) map.overlays.get(i)) : null;
				if (icon != null && icon.getBounds().contains((int) event.getX(), (int) event.getY())) {
					map.markerClickListener.onMarkerClick((Marker) map.overlays.get(i));
					break;
				}
			}
		return true;
	}
}
