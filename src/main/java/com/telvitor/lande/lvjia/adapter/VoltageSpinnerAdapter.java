/*
 * Supplies the voltage choices for a spinner, taken from ShiftLevel.getVoltages for a controller
 * code. updateList rewrites the list in place and notifies the spinner. getView builds each row as
 * a plain TextView in code, with no layout file, and labels it with the number followed by a "V"
 * suffix.
 */
package com.telvitor.lande.lvjia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvitor.lande.lvjia.obj.ShiftLevel;
import com.telvitor.lande.lvjia.utils.DimensionUtils;
import com.telvitor.lande.lvjia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class VoltageSpinnerAdapter extends BaseAdapter {
	private final String TAG = "VoltageSpinnerAdapter";

	private List<Integer> mVoltages;

	private Context context;

	public VoltageSpinnerAdapter(Context context) {
		this.context = context;
		mVoltages = new ArrayList<>();
		// Starts with the list for controller code 1 until a caller supplies another code.
		updateList(1);
	}

	public void updateList(int controllerCode) {
		int[] voltages = ShiftLevel.getVoltages(controllerCode);
		// A null array means the code is not recognised: the previous voltages stay shown and only
		// an error is logged.
		if (null != voltages) {
			mVoltages.clear();
			for (int i = 0; i < voltages.length; i++) {
				mVoltages.add(voltages[i]);
			}

			notifyDataSetChanged();
		} else
			Logger.e(TAG, "无效的控制器型号：" + controllerCode);
	}

	@Override
	public int getCount() {
		return mVoltages.size();
	}

	@Override
	public Object getItem(int i) {
		return mVoltages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		TextView textView;

		if (null == view) {
			view = new TextView(context);
			textView = (TextView) view;

			// Fixed 84×32 dp row with 6 dp left padding, converted to pixels for the device
			// density.
			int width = DimensionUtils.dpToPixels(context, 84f);
			int height = DimensionUtils.dpToPixels(context, 32f);
			int paddingLeft = DimensionUtils.dpToPixels(context, 6f);

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);

			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(paddingLeft, 0, 0, 0);
		} else
			textView = (TextView) view;

		// A stored 48 is shown as "48V". BaseAdapter's default drop-down view also calls getView,
		// so the open list uses these same rows.
		textView.setText(String.valueOf(mVoltages.get(i)) + "V");

		return view;
	}
}
