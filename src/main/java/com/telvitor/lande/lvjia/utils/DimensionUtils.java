/*
 * Converts dp to whole pixels with the display's density. The cast truncates, so 1 dp at density
 * 1.5 gives 1.
 */
package com.telvitor.lande.lvjia.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public class DimensionUtils {

	public static int dpToPixels(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
