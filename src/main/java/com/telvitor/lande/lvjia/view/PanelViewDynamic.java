/*
 * Draws a blurred stroked arc around the view's centre, starting at a set angle and sweeping
 * through an animated angle, with a pointer line at its end. The value can also be shown as text
 * in a supplied TextView. setProgress turns progress into a sweep in degrees and hands it to a
 * ValueAnimator. The animator's listener writes each frame into mLastSweepAngle and invalidates,
 * and onDraw only reads that field. onMeasure creates the animator and paints on its first pass,
 * so setProgress before then stores a target but starts nothing.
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

public class PanelViewDynamic extends View {
	private final String TAG = PanelViewDynamic.class.getSimpleName();

	private TextView mIndicator;
	private int mWidth, mHeight;
	private float mRadius;
	private RectF mRectF;
	/**
	 * Angles are in degrees as drawArc takes them: zero at three o'clock and positive clockwise.
	 * mSweepAngle is the animation's target and mLastSweepAngle the value on screen.
	 */
	private float mStartAngle = 0, mSweepAngle, mMaxProgress = 100;
	private float mStrokeWidth;
	private float mLastSweepAngle = 0.1f;

	// 进度paint
	private Paint mPaintProgress, mPaintPointer;

	private int mProgressColor, mPointerColor;

	private Interpolator interpolator = new AccelerateDecelerateInterpolator();

	private ValueAnimator progressValueAnimator;

	private int duration = 200;  // 动画持续时间

	public PanelViewDynamic (Context context, AttributeSet attrs) {
		super(context, attrs);
		// 使用软件layer，使BlurMaskFilter生效
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setStartAngle (int startAngle) {
		mStartAngle = startAngle;
	}

	public void setMaxProgress (int maxProgress) {
		mMaxProgress = maxProgress;
	}

	public void setProgresssColor (int color) {
		mProgressColor = color;
	}

	public void setPointerColor (int color) {
		mPointerColor = color;
	}

	public void setIndicator (TextView indicator) {
		mIndicator = indicator;
	}

	@Override protected void onDraw (Canvas canvas) {

		if (mIndicator != null) {
			// Turns the shown sweep back into progress with the inverse of setProgress's 142/120
			// factor. A target of 60 becomes the sweep 71.1, which shows as 60.08 cut to 60. The
			// int cast truncates toward zero, so -60.08 shows -60.
			mIndicator.setText(String.valueOf((int) (mLastSweepAngle * 120f / 142f)));
		}

		// Moves the origin to the centre, so mRectF, built around (0,0), and the pointer
		// coordinates need no offset.
		canvas.translate(mWidth / 2, mHeight / 2);
		// 绘制进度
		canvas.drawArc(mRectF, mStartAngle, mLastSweepAngle, false, mPaintProgress);

		float[] coord = getPointerCoordinates(mStartAngle + mLastSweepAngle);
		canvas.drawLine(coord[0], coord[1], coord[2], coord[3], mPaintPointer);
	}

	public void setProgress (float progress) {
		// Values beyond plus or minus the absolute max progress are ignored, and the current
		// target and animation are left as they are.
		if (progress <= Math.abs(mMaxProgress) && progress >= -Math.abs(mMaxProgress)) {
			progress = progress * 142f / 120f;
			// 自适应动画时间
			if (Math.abs(mSweepAngle - progress) < 5) {
				duration = 200;
			} else {
				duration = 120;
			}

			// The 0.1 offset, away from zero, keeps the sweep non-zero, so the arc still draws at
			// zero progress, matching the initial mLastSweepAngle.
			mSweepAngle = progress + (progress < 0 ? -0.1f : 0.1f);
			animateProgressValue();
		}
	}

	// 初始化画笔、rect等组件
	private void initPaint () {
		// The paints are built once, on the first measure only, so later color setters have no
		// effect after that. The rect and stroke width follow each measure.
		if (mRectF == null) {
			mRectF = new RectF(-mRadius, -mRadius, mRadius, mRadius);

			mPaintProgress = new Paint();
			mPaintProgress.setAntiAlias(true);
			mPaintProgress.setStrokeWidth(mStrokeWidth);
			mPaintProgress.setColor(mProgressColor);
			mPaintProgress.setStyle(Paint.Style.STROKE);
			// 磨砂效果
			mPaintProgress.setMaskFilter(new BlurMaskFilter(48, BlurMaskFilter.Blur.SOLID));

			mPaintPointer = new Paint();
			mPaintPointer.setStrokeWidth(4.0f);
			mPaintPointer.setColor(mPointerColor);
		}
		mRectF.set(-mRadius, -mRadius, mRadius, mRadius);
		mPaintProgress.setStrokeWidth(mStrokeWidth);
	}

	@Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获取view的宽度和高度
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		// For a width of 400, half is 200, the stroke is 9 and the radius is 119.5. The stroke's
		// outer edge then lands at 124, which is 62% of 200.
		mStrokeWidth = (mWidth / 2) * 0.045f;

		// 将半径设定为View宽度一半的62%, 并使弧线居中在该圆上
		mRadius = (mWidth / 2) * 0.62f - mStrokeWidth / 2;

		if (progressValueAnimator == null) {
			initValueAnimator();
		}
		initPaint();
	}

	private void initValueAnimator () {
		progressValueAnimator = new ValueAnimator();
		progressValueAnimator.setInterpolator(interpolator);
		progressValueAnimator.addUpdateListener(new ProgressAnimatorListenerImp());
	}

	private void animateProgressValue () {
		if (progressValueAnimator != null) {
			// Starts from the sweep now on screen, so a new target set mid-animation continues
			// from where the arc is instead of jumping.
			progressValueAnimator.setFloatValues(mLastSweepAngle, mSweepAngle);
			progressValueAnimator.setDuration(duration);
			progressValueAnimator.setStartDelay(20);
			progressValueAnimator.start();
		}
	}

	private class ProgressAnimatorListenerImp implements ValueAnimator.AnimatorUpdateListener {

		@Override public void onAnimationUpdate (ValueAnimator valueAnimator) {

			Float value = (Float) valueAnimator.getAnimatedValue();
			mLastSweepAngle = value;

			invalidate();
		}

	}

	// 根据角度计算针坐标
	private float[] getPointerCoordinates (float degrees) {
		float[] coord = new float[4];
		// The pointer runs along this angle from 60% of the radius out to the stroke's outer edge,
		// with y growing downward as on the canvas.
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
