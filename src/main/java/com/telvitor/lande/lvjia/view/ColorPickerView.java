package com.telvitor.lande.lvjia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.telvitor.lande.lvjia.R;

/**
 * A colour wheel of the seven backlight colours, one sector each, with the chosen colour in the
 * middle. Angles are in degrees, clockwise from three o'clock, and the sectors follow
 * SettingActivity.getColorCode, so the colour under the finger is the one whose code is sent.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onTouchUp(int color, float angle);

		void onTouchMove(int color, float angle);
	}

	// 背光灯颜色编号 1-7 的颜色 (同 SettingActivity.mColors)
	private static final int[] COLOR_IDS = { R.color.red, R.color.green, R.color.blue, R.color.yellow,
			R.color.purple, R.color.wathet, R.color.white };
	// Sector i runs from EDGES[i] (excluded) to EDGES[i + 1] degrees and shows colour code CODES[i].
	private static final int[] EDGES = { 30, 85, 120, 170, 250, 265, 340, 390 };
	/**
	 * CODES[i] is a 1-based colour code, drawn as COLOR_IDS[code - 1].
	 */
	private static final int[] CODES = { 5, 3, 6, 2, 7, 4, 1 };

	private int mWidth, mHeight;
	private int mColor;
	private OnColorChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	/**
	 * Takes height before width. colorCode must be 1..7 and sets the centre colour.
	 */
	public ColorPickerView(Context context, int height, int width, int colorCode) {
		super(context);
		mHeight = height;
		mWidth = width;
		mColor = getCodeColor(colorCode);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	@SuppressWarnings("deprecation")
	private int getCodeColor(int code) {
		// code must be 1..7; 0 or 8 throws ArrayIndexOutOfBoundsException.
		return getResources().getColor(COLOR_IDS[code - 1]);
	}

	private int getAngleColor(float angle) {
		// Angles up to 30 are moved past 360 into the last sector (340..390): 10 degrees becomes
		// 370, code 1.
		float a = angle <= EDGES[0] ? angle + 360 : angle;
		int i = 0;
		// a is in (30, 390], so the loop stops by i = 6. Example: 100 passes 85 but not 120,
		// giving i = 1 and code 3.
		while (a > EDGES[i + 1]) {
			i++;
		}
		return getCodeColor(CODES[i]);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed by the constructor, whatever the parent offers.
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// 90% of half the shorter side leaves a margin around the wheel and its outline.
		float r = Math.min(cx, cy) * 0.9f;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < CODES.length; i++) {
			mPaint.setColor(getCodeColor(CODES[i]));
			// true draws each arc as a wedge from the centre. The sweep is the sector's width,
			// e.g. 55 degrees from 30 to 85.
			canvas.drawArc(mOval, EDGES[i], EDGES[i + 1] - EDGES[i], true, mPaint);
		}
		mPaint.setColor(mColor);
		// The centre disc, at 40% of the radius, covers the wedge tips and shows the chosen
		// colour.
		canvas.drawCircle(cx, cy, r * 0.4f, mPaint);
		// 轮廓, 使白色扇区在白色背景上也看得见
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, r, mPaint);
		canvas.drawCircle(cx, cy, r * 0.4f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Screen y grows downwards, so atan2 gives angles clockwise from three o'clock, as drawArc
		// uses. Twelve o'clock comes out as -90, then 270.
		float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		if (angle < 0) {
			angle += 360;
		}
		// The centre colour follows the finger on every event, even outside the wheel.
		mColor = getAngleColor(angle);
		invalidate();
		// Other actions, such as ACTION_CANCEL, change the shown colour but tell no listener.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// No null check: setOnColorChangedListener must be called before the first touch.
			// ACTION_DOWN is reported as a move.
			mListener.onTouchMove(mColor, angle);
			break;
		case MotionEvent.ACTION_UP:
			mListener.onTouchUp(mColor, angle);
			break;
		}
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}
}
