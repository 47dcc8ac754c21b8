package com.telvitor.lande.lvjia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvitor.lande.lvjia.utils.DimensionUtils;

/**
 * An on/off switch: a rounded track, green when on and grey when off, with a white knob on the
 * right when on and on the left when off. A click toggles it; setChecked and a click both report
 * the state to the OnChangeListener.
 */
public class MySwitch extends View {

	public interface OnChangeListener {
		void onChange(MySwitch s, boolean checked);
	}

	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFFBDBDBD;

	private boolean mChecked;
	private OnChangeListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable, so a tap reaches performClick, which toggles.
		setClickable(true);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
		if (mListener != null) {
			// Fires on every call, even when the value does not change, and for setChecked from
			// code as well as clicks.
			mListener.onChange(this, checked);
		}
	}

	@Override
	public boolean performClick() {
		// Toggles before super, so OnClickListeners already see the new state.
		setChecked(!mChecked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 48 x 26 dp, unless the parent's spec limits or fixes the size.
		setMeasuredDimension(resolveSize(DimensionUtils.dpToPixels(getContext(), 48), widthMeasureSpec),
				resolveSize(DimensionUtils.dpToPixels(getContext(), 26), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		// A corner radius of half the height makes round ends. At 26 dp the knob radius is 10.4
		// dp, leaving 2.6 dp clear.
		float r = h / 2;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob centre sits one radius in from the right end when on, from the left end when
		// off.
		canvas.drawCircle(mChecked ? getWidth() - r : r, r, r * 0.8f, mPaint);
	}
}
