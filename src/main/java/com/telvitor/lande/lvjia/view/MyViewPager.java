package com.telvitor.lande.lvjia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the ARS screen (activity_ars).
 */
public class MyViewPager extends ViewPager {

	/**
	 * Only the two-argument constructor, so it is used from layout XML.
	 */
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
