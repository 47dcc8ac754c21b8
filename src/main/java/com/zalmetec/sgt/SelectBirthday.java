package com.zalmetec.sgt;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmetec.sgt.widget.NumericWheelAdapter;
import com.zalmetec.sgt.widget.OnWheelChangedListener;
import com.zalmetec.sgt.widget.WheelView;

import java.util.Calendar;

/**
 * Popup with year, month and day wheels, starting at the date in the given TextView ("2024-3-5",
 * a trailing space allowed) or else today. Submit writes the chosen date back as "year-month-day"
 * with a 1-based month and no padding; cancel leaves it as it was.
 */
public class SelectBirthday extends PopupWindow implements View.OnClickListener {

	/**
	 * Index i of the year wheel is year START_YEAR + i.
	 */
	private static final int START_YEAR = 1970;

	private Activity mContext;
	private WheelView year, month, day;
	private TextView dateTv;
	private String[] dateType;

	public SelectBirthday(Activity context, TextView dateTv) {
		super(context);
		mContext = context;
		this.dateTv = dateTv;
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.birthday, null);
		year = (WheelView) mMenuView.findViewById(R.id.year);
		month = (WheelView) mMenuView.findViewById(R.id.month);
		day = (WheelView) mMenuView.findViewById(R.id.day);
		mMenuView.findViewById(R.id.submit).setOnClickListener(this);
		mMenuView.findViewById(R.id.cancel).setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		// Taken before the calendar is moved to the shown date, so the year wheel always ends at
		// the current year.
		int endYear = calendar.get(Calendar.YEAR);
		String date = dateTv.getText().toString().trim();
		if (date.contains("-")) {
			String[] str = date.split("-");
			// Text with a dash must have three numeric parts, or parsing throws. The text's month
			// is 1-based and Calendar's is 0-based: "2024-3-5" sets March 5.
			calendar.set(Integer.parseInt(str[0]), Integer.parseInt(str[1]) - 1, Integer.parseInt(str[2]));
		}

		// Suffixes: index 0 year, 1 month, 2 day.
		dateType = context.getResources().getStringArray(R.array.date);
		year.setViewAdapter(newAdapter(START_YEAR, endYear, 0));
		// A year before 1970 gives a negative index, which setCurrentItem raises to 0.
		year.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
		month.setViewAdapter(newAdapter(1, 12, 1));
		// Calendar.MONTH is 0-based, as the index of the 1..12 wheel is.
		month.setCurrentItem(calendar.get(Calendar.MONTH));
		// Needs the year and month wheels set first, so it runs here, before the day is chosen.
		updateDays();
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Added after the first items are set, so setup does not rebuild the day wheel each time.
		year.addChangingListener(listener);
		month.addChangingListener(listener);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// A background, even a transparent one, lets the focusable popup close on an outside touch
		// and on Back on older Android versions.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	// The day wheel holds the days of the chosen month; a day past its end becomes the last day.
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Day 1 instead of today's day, so the month cannot roll over: 31 February would become
		// March.
		calendar.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
		// For example, February 2024 has 29 items, so a chosen day 31 becomes 29.
		day.setViewAdapter(newAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 2));
	}

	private NumericWheelAdapter newAdapter(int minValue, int maxValue, int type) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(mContext, minValue, maxValue);
		adapter.setTextSize(20);
		adapter.setTextType(dateType[type]);
		return adapter;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.submit) {
			// The month index is 0-based, so index 2 is written as 3.
			dateTv.setText((START_YEAR + year.getCurrentItem()) + "-" + (month.getCurrentItem() + 1) + "-"
					+ (day.getCurrentItem() + 1));
		}
	}
}
