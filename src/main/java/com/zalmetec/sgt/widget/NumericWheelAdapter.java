package com.zalmetec.sgt.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items minValue..maxValue of a WheelView, each followed by the text type (a unit such as "时").
 * Every item is drawn as a TextView styled by configureTextView.
 */
public class NumericWheelAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private int textSize = 24;
	private String textType = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}

	public int getItemsCount() {
		// Both ends are included: 1970..2024 gives 55 items.
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		// Index 0 is minValue: index 2 with minValue 1 and textType "时" gives "3时".
		return (minValue + index) + textType;
	}

	/** Fills view (a new TextView when null) with the item at index. */
	public TextView getItem(int index, TextView view) {
		// A passed view is reused and only restyled, so WheelView can draw every row with one
		// TextView.
		if (view == null) {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		configureTextView(view);
		view.setText(getItemText(index));
		return view;
	}

	protected void configureTextView(TextView view) {
		// 6 dp above and below, converted to pixels: 18 px at density 3.
		int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setTextColor(0xFF333333);
		view.setGravity(Gravity.CENTER);
		// setTextSize(int) takes sp.
		view.setTextSize(textSize);
		// One line keeps every row the same height, which WheelView measures only once.
		view.setLines(1);
	}
}
