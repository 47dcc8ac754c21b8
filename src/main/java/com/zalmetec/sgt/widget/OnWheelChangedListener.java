package com.zalmetec.sgt.widget;

/**
 * Told by a WheelView each time its current item changes.
 */
public interface OnWheelChangedListener {
	/**
	 * oldValue and newValue are item indexes, not the numbers shown.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
