/*
 * Animates red ripple rings at five fixed spots, each spot with three rings and a label in a
 * bubble above them. startAnimat marks a spot's first ring and starts a Timer whose task posts a
 * message every 40 ms, which the Handler turns into an invalidate. Each onDraw draws the started
 * rings, advances them with refresh, and starts a spot's next ring once the previous one is a
 * third grown. Positions are set as fractions of the width in onMeasure, and nothing is drawn
 * before the first measure.
 */
package com.telvitor.lande.lvjia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.utils.DimensionUtils;
import com.telvitor.lande.lvjia.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WaveView extends View {
	private final String TAG = WaveView.class.getSimpleName();

	/**
	 * Indexed by the HANDLEBAR to ECU constants. Each inner list holds three Wave rings in firing
	 * order.
	 */
	private List<List<Wave>> mLists = null;
	private boolean measureFinished = false;
	private int mWidth;
	private int mHeight;

	private int mMinRadius;
	private int mMaxRadius;

	private Paint mTextPaint = null;
	private Paint mBitmapPaint = null;

	private Bitmap mBitmapPopTop = null;
	private Bitmap mBitmapPopBottom = null;

	public static final int HANDLEBAR = 0;
	public static final int HALL = 1;
	public static final int LOW_POWER = 2;
	public static final int BRAKE = 3;
	public static final int ECU = 4;

	@SuppressLint("HandlerLeak")
	private Handler mhHandler = new Handler() {
		public void handleMessage(Message msg) {
			WaveView.this.invalidate();
		}
	};

	private Timer mAnimatTimer = null;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Logger.i(TAG, "onFinishInflate()");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Rebuilds what onDetachedFromWindow released, so a view attached again can measure and draw.
		if (mLists == null) {
			init();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		Logger.e(TAG, "onDetachedFromWindow()");

		this.stopAnimatTimer();

		if (mBitmapPopTop != null) {
			mBitmapPopTop.recycle();
			mBitmapPopTop = null;
		}

		if (mBitmapPopBottom != null) {
			mBitmapPopBottom.recycle();
			mBitmapPopBottom = null;
		}

		if (mLists != null) {
			mLists.clear();
			mLists = null;
		}
	}

	private void init() {

		float textSize = DimensionUtils.dpToPixels(getContext(), 16);

		mTextPaint = new Paint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(textSize);

		mBitmapPaint = new Paint();
		mBitmapPaint.setAlpha(255);

		if (!this.isInEditMode()) {

			BitmapFactory.Options opts = new BitmapFactory.Options();

			mBitmapPopTop = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.pop_bg_top, opts);
			mBitmapPopBottom = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.pop_bg_bottom, opts);

			// 缩放
			int w = DimensionUtils.dpToPixels(getContext(), 92);
			int h = DimensionUtils.dpToPixels(getContext(), 48);

			mBitmapPopTop = Bitmap.createScaledBitmap(mBitmapPopTop, w, h, true);
			mBitmapPopBottom = Bitmap.createScaledBitmap(mBitmapPopBottom, w, h, true);

		}

		mLists = new ArrayList<List<Wave>>();

		for (int i = 0; i < 5; i++) {

			List<Wave> wavelist = new ArrayList<Wave>();

			for (int j = 0; j < 3; j++) {
				wavelist.add(new Wave());
			}

			mLists.add(wavelist);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// View 居中
		canvas.translate(0, (mHeight - mWidth * 1.0133333333f) / 2);

		if (measureFinished) {

			for (int i = 0; i < mLists.size(); i++) {

				List<Wave> waveList = mLists.get(i);
				float leftMargin = DimensionUtils.dpToPixels(getContext(), 15);

				if (i == ECU) {
					leftMargin = DimensionUtils.dpToPixels(getContext(), 6);
				}

				for (int j = 0; j < waveList.size(); j++) {
					Wave wave = waveList.get(j);

					if (wave.start) {
						canvas.drawCircle(wave.centerX, wave.centerY, wave.radius, wave.paint);

						float left = wave.centerX - mBitmapPopTop.getWidth() / 2;
						// Puts the bubble just above the ring's largest radius, so the rings never
						// overlap it. The text baseline sits at the bubble's mid-height.
						float top = wave.centerY - mMaxRadius - mBitmapPopTop.getHeight();

						canvas.drawBitmap(mBitmapPopTop, left, top, mBitmapPaint);
						canvas.drawText(wave.text, left + leftMargin,
								top + mBitmapPopTop.getHeight() / 2, mTextPaint);

						wave.refresh();

					}

					// A next ring starts once the previous one has made more than 17 growth steps
					// of 1/51 of the range, about 0.7 s at the 40 ms tick.
					float start = mMinRadius + (mMaxRadius - mMinRadius) / 3F;

					if (j == 0 && wave.radius > start) {
						waveList.get(1).start = true;
					}

					if (j == 1 && wave.radius > start) {
						waveList.get(2).start = true;
					}
				}
			}
		}

		super.onDraw(canvas);
	}

	public void startAnimat(int index) {

		if (mLists != null) {

			// index must be one of the five constants, because ArrayList.get throws for any other
			// value. A repeat call while the timer runs only re-marks the first ring.
			List<Wave> waveList = mLists.get(index);
			Wave firstWave = waveList.get(0);
			firstWave.start = true;

			this.startAnimatTimer();
		}
	}

	public void stopAnimat(int index) {

		if (mLists != null) {
			// Resets only this spot's rings. The timer keeps ticking, and the next redraw clears
			// them.
			List<Wave> waveList = mLists.get(index);

			for (Wave wave : waveList) {
				wave.reset();
			}
		}
	}

	public void stopAnimat() {

		if (mLists != null) {
			for (List<Wave> waveList : mLists) {
				for (Wave wave : waveList) {
					wave.reset();
				}
			}

			// Posts one redraw so the reset shows. The timer keeps running until stopAnimatTimer
			// cancels it.
			mhHandler.obtainMessage().sendToTarget();

		}
	}

	public void startAnimatTimer() {

		// Only one timer runs at a time. It fires at once, then every 40 ms.
		if (mAnimatTimer == null) {
			mAnimatTimer = new Timer();
			mAnimatTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mhHandler.obtainMessage().sendToTarget();
				}
			}, 0, 40);
		}
	}

	public void stopAnimatTimer() {

		if (mAnimatTimer != null) {
			mAnimatTimer.cancel();
			mAnimatTimer = null;

			Logger.w(TAG, "stopAnimatTimer()");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		mMaxRadius = DimensionUtils.dpToPixels(getContext(), 39);
		mMinRadius = DimensionUtils.dpToPixels(getContext(), 3);

		// Sets the positions and resets the radii on every measure. After onDetachedFromWindow has
		// set mLists to null, onAttachedToWindow rebuilds it.
		for (int i = 0; i < mLists.size(); i++) {
			for (int j = 0; j < mLists.get(i).size(); j++) {

				Wave wave = mLists.get(i).get(j);

				// Only the radius is reset, not start or alpha, so a ring running during a
				// re-measure restarts from the smallest circle.
				wave.radius = mMinRadius;

				switch (i) {
				case HANDLEBAR:
					wave.centerX = (int) (mWidth * 0.816f);
					wave.centerY = (int) (mWidth * 0.20526315f);
					wave.text = getContext().getString(R.string.ars_10_handlebar);
					break;
				case HALL:
					wave.centerX = (int) (mWidth * 0.232f);
					wave.centerY = (int) (mWidth * 0.92368424f);
					wave.text = getContext().getString(R.string.ars_11_hall);
					break;
				case LOW_POWER:
					wave.centerX = (int) (mWidth * 0.5413333f);
					wave.centerY = (int) (mWidth * 0.50789475f);
					wave.text = getContext().getString(R.string.ars_08_low_power);
					break;
				case BRAKE:
					wave.centerX = (int) (mWidth * 0.55466664f);
					wave.centerY = (int) (mWidth * 0.23157895f);
					wave.text = getContext().getString(R.string.ars_02_brake);
					break;
				case ECU:
					wave.centerX = (int) (mWidth * 0.2f);
					wave.centerY = (int) (mWidth * 0.3736842f);
					wave.text = getContext().getString(R.string.ars_05_ecu);
					break;
				default:
					break;
				}
			}
		}

		measureFinished = true;
	}

	/**
	 * Field initializers run before the constructor body, so alpha is already 0 when the paint
	 * takes it. radius copies mMinRadius at creation, which is 0 before the first measure, and
	 * onMeasure sets it later.
	 */
	private class Wave {

		public Wave() {
			paint = new Paint();
			paint.setColor(Color.RED);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(DimensionUtils.dpToPixels(getContext(), 1.5f));
			paint.setAlpha(alpha);
		}

		Paint paint = null;
		int centerX, centerY;
		boolean start = false;
		int alpha = 0;
		float radius = mMinRadius;

		String text = null;

		void reset() {
			start = false;
			alpha = 0;
			radius = mMinRadius;
			paint.setAlpha(alpha);
		}

		/**
		 * Each tick fades alpha by 5 and grows the radius by 1/51 of the range. From 255 it takes
		 * 50 ticks to reach alpha 5, and the next tick restarts at 255 and the minimum radius, a
		 * 51-tick cycle of about 2 s. A new ring starts at alpha 0 and jumps to 255 on its first
		 * tick.
		 */
		void refresh() {

			if (alpha > 5) {
				alpha -= 5;
				radius += ((mMaxRadius - mMinRadius) / 51f);
			} else {
				alpha = 255;
				radius = mMinRadius;
			}

			paint.setAlpha(alpha);
		}
	}
}
