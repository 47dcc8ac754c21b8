/*
 * Gives the screen width in pixels and converts dp to pixels. dp2Px keeps the fraction, so 3 dp at
 * density 1.5 gives 4.5.
 */
package com.telvitor.lande.lvjia.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float dp2Px(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
