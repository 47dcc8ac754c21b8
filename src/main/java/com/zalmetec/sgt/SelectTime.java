/*
 * Shows a popup with hour and minute wheels, prefilled from a TextView holding "H:M" text, and
 * writes the chosen time back to that TextView on submit. A change on either wheel rebuilds the
 * zero-padded time string from both wheels' current items. onClick dismisses the popup and copies
 * that string only when the submit button was pressed. The content is the inflated layout placed
 * inside a ViewFlipper, which starts flipping when the popup is shown.
 */
package com.zalmetec.sgt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalmetec.sgt.widget.NumericWheelAdapter;
import com.zalmetec.sgt.widget.OnWheelChangedListener;
import com.zalmetec.sgt.widget.WheelView;

import java.util.Calendar;

public class SelectTime extends PopupWindow implements View.OnClickListener {

	private Activity mContext;
	private View mMenuView;
	private Button btn_submit, btn_cancel;
	private WheelView hour, minute;
	private ViewFlipper viewfipper;
	private TextView timeTv;
	/**
	 * Defaults used when the TextView text has no colon; they become wheel item indexes, which
	 * equal the values because both wheels start at 0.
	 */
	private int mCurMinute = 1;
	private int mCurHour = 1;

	private String time;
	private String[] timeType;
	private TimeNumericAdapter hourAdapter;
	private TimeNumericAdapter minuteAdapter;

	public SelectTime(Activity context, TextView timeTv) {
		super(context);
		mContext = context;
		this.timeTv = timeTv;
		time = timeTv.getText().toString();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selecttime, null);

		viewfipper = new ViewFlipper(mContext);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		hour = (WheelView) mMenuView.findViewById(R.id.hour);
		minute = (WheelView) mMenuView.findViewById(R.id.minute);

		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);

		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateTime(hour, minute);
			}
		};
		calendar.get(Calendar.HOUR_OF_DAY);
		
		if(time != null) {
			if(time.contains(":")) {
				// Text such as "8:30" sets hour 8 and minute 30; a non-numeric part throws
				// NumberFormatException, and a value past the wheel range is passed to
				// setCurrentItem unchanged.
				String[] str = time.split(":");
				mCurHour = Integer.parseInt(str[0]);
				mCurMinute = Integer.parseInt(str[1]);
			}
		}

		// Entries 0 and 1 of this array are given to the hour and minute adapters as their text
		// type, so the array needs at least two items.
		timeType = mContext.getResources().getStringArray(R.array.time);

			minuteAdapter = new TimeNumericAdapter(context,
					0, 59, 1);
			minuteAdapter.setTextType(timeType[1]);
		minute.setViewAdapter(minuteAdapter);
		minute.setCurrentItem(mCurMinute);
		minute.addChangingListener(listener);

			hourAdapter = new TimeNumericAdapter(context, 0,
					23, 1);
			hourAdapter.setTextType(timeType[0]);
		hour.setViewAdapter(hourAdapter);
		hour.setCurrentItem(mCurHour);
		hour.addChangingListener(listener);

		viewfipper.addView(mMenuView);
		// 6000000 ms is 100 minutes between flips.
		viewfipper.setFlipInterval(6000000);

		this.setContentView(viewfipper);

		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

		this.update();

	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		viewfipper.startFlipping();
	}

	private void updateTime(WheelView hour, WheelView minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
		calendar.set(Calendar.MINUTE, minute.getCurrentItem());
		int hours = hour.getCurrentItem();
		int minutes = minute.getCurrentItem();
		// Pads single digits, so hour 7 and minute 5 give "07:05".
		time = (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes);
	}

	@Override
	public void onClick(View v) {
		// Both buttons close the popup; if no wheel changed, the time string is still the one read
		// from the TextView, so submit writes the original text back.
		dismiss();
		if (v.getId() == R.id.submit) {
			timeTv.setText(time);
		}
	}

	private class TimeNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Current value
		int currentValue;

		public TimeNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			// Text size 24 and, through configureTextView, a sans-serif typeface apply to every
			// item of both wheels.
			setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			// Records the last index the wheel asked text for; this is the only place currentItem
			// is set.
			currentItem = index;
			return super.getItemText(index);
		}
	}

}
