/*
 * Draws a charge/discharge gauge as a blurred arc and pointer centred in the view, with the sign
 * of the sweep picking direction and colours. setProgress scales progress by 2 degrees per unit
 * when positive and by 82/35 degrees otherwise, then animates from the shown sweep to that target.
 * The update listener stores each frame in mLastSweepAngle, recolours both paints and the
 * indicator by sign, and invalidates. onDraw clamps negative sweeps at -82 degrees and writes only
 * non-negative values to the TextView. setProgress does nothing until the first onMeasure has
 * created the paints.
 */
package com.telvitor.lande.lvjia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.utils.Conversion;

/**
 * 以View中心点为原点，y轴向下为正
 */
public class PanelViewDynamic2 extends View {
	private TextView mIndicator;
	private int mWidth, mHeight;
	private float mRadius;
	private RectF mRectF;
	private float mStartAngle = 0f, mSweepAngle, mMaxProgress = 360f;
	private float mStrokeWidth;
	private float mLastSweepAngle = 0f;

	// 进度paint
	private Paint mPaintProgress, mPaintPointer;

	private final float MAX_SWEEP_ANGLE = 82;  // 放电最大填充弧度
	private final float POSITIVE_UNIT   = 2f;  // 充电进度单位弧度
	private final float NEGATIVE_UNIT   = MAX_SWEEP_ANGLE / 35f;  // 放电进度单位弧度

	private Interpolator interpolator = new AccelerateDecelerateInterpolator();

	private ValueAnimator progressValueAnimator;

	private int duration = 1500;  // 动画持续时间

	private final int[] mPositiveColors, mNegativeColors;

	{
		// Instance initializers run after the View super constructor, so getResources is usable
		// here. For each sign, index 0 is the arc colour and index 1 the pointer colour.
		mPositiveColors = new int[] {
				getResources().getColor(R.color.charge_oval),
				getResources().getColor(R.color.charge_pointer)
		};

		mNegativeColors = new int[] {
				getResources().getColor(R.color.discharge_oval),
				getResources().getColor(R.color.discharge_pointer)
		};
	}

	public PanelViewDynamic2 (Context context, AttributeSet attrs) {
		super(context, attrs);

		initValueAnimator();
		// 使用软件layer，使BlurMaskFilter生效
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public float getProgress () {
		// The unit is picked by the sign of the sweep. For example, a sweep of -41
		// gives -41 / (82/35) = -17.5.
		float unit = mLastSweepAngle < 0 ? NEGATIVE_UNIT : POSITIVE_UNIT;
		return mLastSweepAngle / unit;
	}

	public void setStartAngle (float startAngle) {
		mStartAngle = startAngle;
	}

	public void setIndicator (TextView indicator) {
		mIndicator = indicator;
	}

	public void setMaxProgress (int maxProgress) {
		mMaxProgress = maxProgress;
	}

	public void setDuration (int duration) {
		this.duration = duration;
	}

	@Override protected void onDraw (Canvas canvas) {

		// Only non-negative sweeps update the text, so during discharge it keeps the last charge
		// value. Dividing by 2, the positive unit, turns the sweep back into progress: a sweep of
		// 60 passes 30.
		if (mIndicator != null && mLastSweepAngle >= 0) {
			mIndicator.setText(Conversion.keep1Dec(Math.abs(mLastSweepAngle / 2)));
		}

		canvas.translate(mWidth / 2, mHeight / 2);

		// The clamp overwrites the stored sweep, so getProgress then reports at most 35 units
		// below zero. A target of -40 animates to -93.7, which is drawn and kept as -82.
		if (mLastSweepAngle < -MAX_SWEEP_ANGLE) {
			mLastSweepAngle = -MAX_SWEEP_ANGLE;  // 最大放电角度
		}

		// The extra 0.1 degree is added only when drawing, so a zero sweep still shows while
		// mLastSweepAngle and getProgress stay exact.
		canvas.drawArc(mRectF, mStartAngle, mLastSweepAngle + 0.1f, false, mPaintProgress);

		float[] coord = getPointerCoordinates(mStartAngle + mLastSweepAngle);
		canvas.drawLine(coord[0], coord[1], coord[2], coord[3], mPaintPointer);
	}

	public void setProgress (float progress, int duration) {
		// Calls before the first onMeasure are dropped, duration included. This guard also keeps
		// the update listener, which recolours both paints, from running before they exist.
		if (mPaintProgress != null) {
			this.duration = duration;
			// Zero takes the negative branch but gives a sweep of 0 either way. Progress 10 gives
			// 20 degrees and -35 gives -82.
			mSweepAngle = progress <= 0 ? progress * NEGATIVE_UNIT : progress * POSITIVE_UNIT;
			this.animateProgressValue();
		}
	}

	// 初始化画笔、rect等组件
	private void initPaint () {
		if (mRectF == null) {
			mRectF = new RectF(-mRadius, -mRadius, mRadius, mRadius);

			mPaintProgress = new Paint();
			mPaintProgress.setAntiAlias(true);
			// Starts with the discharge colours, and the listener replaces them on the first
			// animation frame.
			mPaintProgress.setColor(mNegativeColors[0]);
			mPaintProgress.setStyle(Paint.Style.STROKE);
			mPaintProgress.setStrokeWidth(mStrokeWidth);
			// 磨砂效果
			mPaintProgress.setMaskFilter(new BlurMaskFilter(48, BlurMaskFilter.Blur.SOLID));

			mPaintPointer = new Paint();
			mPaintPointer.setStrokeWidth(4.0f);
			mPaintPointer.setColor(mNegativeColors[1]);
		}
		mRectF.set(-mRadius, -mRadius, mRadius, mRadius);
		mPaintProgress.setStrokeWidth(mStrokeWidth);
	}

	@Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获取view的宽度和高度
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		mStrokeWidth = (mWidth / 2) * 0.045f;

		// 将半径设定为View宽度一半的62%, 并使弧线居中在该圆上
		mRadius = (mWidth / 2) * 0.62f - mStrokeWidth / 2;

		initPaint();
	}

	private void initValueAnimator () {
		progressValueAnimator = new ValueAnimator();
		progressValueAnimator.setInterpolator(interpolator);
		progressValueAnimator.addUpdateListener(new ProgressAnimatorListenerImp());
	}

	private void animateProgressValue () {
		if (progressValueAnimator != null) {
			progressValueAnimator.setFloatValues(mLastSweepAngle, mSweepAngle);
			progressValueAnimator.setDuration(duration);
			progressValueAnimator.start();
		}
	}

	private class ProgressAnimatorListenerImp implements ValueAnimator.AnimatorUpdateListener {

		@Override public void onAnimationUpdate (ValueAnimator valueAnimator) {

			Float value = (Float) valueAnimator.getAnimatedValue();
			mLastSweepAngle = value;

			// The colors switch on every frame, so the arc, the pointer and the indicator text
			// change hue at the moment the sweep crosses zero.
			if (value > 0) {  // 充电
				mPaintProgress.setColor(mPositiveColors[0]);
				mPaintPointer.setColor(mPositiveColors[1]);
				if (mIndicator != null) {
					mIndicator.setTextColor(mPositiveColors[0]);
				}
			} else {  // 放电
				// A sweep of exactly 0 falls here and shows the discharge colours.
				mPaintProgress.setColor(mNegativeColors[0]);
				mPaintPointer.setColor(mNegativeColors[1]);
				if (mIndicator != null) {
					mIndicator.setTextColor(mNegativeColors[0]);
				}
			}

			invalidate();
		}

	}

	// 根据角度计算针坐标
	private float[] getPointerCoordinates (float degrees) {
		float[] coord = new float[4];
		// The line runs from 60% of the radius out to the stroke's outer edge, at the arc's end
		// angle.
		double radian = degrees * Math.PI / 180;
		float inner = (float) (mRadius * 0.6f * Math.cos(radian));
		float innery = (float) (mRadius * 0.6f * Math.sin(radian));
		float outer = (float) ((mRadius + mStrokeWidth / 2) * Math.cos(radian));
		float outery = (float) ((mRadius + mStrokeWidth / 2) * Math.sin(radian));
		coord[0] = inner;
		coord[1] = innery;
		coord[2] = outer;
		coord[3] = outery;
		return coord;
	}

}
