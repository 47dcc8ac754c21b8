/*
 * Draws one drawable resource, decoded and scaled to a square 79% of the view's width, centred in
 * the view. setImage swaps the resource once the view has a width. The bitmap is released on
 * detach and decoded again on the next measure or draw.
 */
package com.telvitor.lande.lvjia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvitor.lande.lvjia.R;

public class PanelViewShift extends View {
	private final String TAG = PanelViewShift.class.getSimpleName();

	private int mWidth, mHeight;

	// 背景图片paint
	private Paint mPaint;

	// 背景图片资源
	private Bitmap mBgBitmap;
	private int mImgId = R.drawable.shift_p;

	public PanelViewShift (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected void onDraw (Canvas canvas) {
		initBitmap();
		// 0.395 is half of 0.79, so the square is centred. In a 400 x 600 view the 316-pixel
		// bitmap sits at left 42, top 142.
		float left = mWidth / 2 - mWidth * 0.395f;
		float top = mHeight / 2 - mWidth * 0.395f;
		canvas.drawBitmap(mBgBitmap, left, top, mPaint);
	}

	// 初始化画笔、图形等组件
	private void initPaint () {
		if (mPaint == null) {
			mPaint = new Paint();
		}
	}

	/**
	 * After the bitmap is recycled it is set to null, so if the view is measured or drawn again
	 * initBitmap decodes it once more.
	 */
	@Override protected void onDetachedFromWindow () {
		super.onDetachedFromWindow();
		if (mBgBitmap != null) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
	}

	@Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获取view的宽度和高度
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		initPaint();
		initBitmap();
	}

	public void setImage (int imgId) {
		// Ignored before the first measure, while mWidth is still 0, and when the same resource is
		// already shown.
		if (mWidth != 0 && imgId != mImgId) {
			mImgId = imgId;
			mBgBitmap = BitmapFactory.decodeResource(getResources(), imgId);
			int scaleSize = (int)(mWidth * 0.79f);
			mBgBitmap = Bitmap.createScaledBitmap(mBgBitmap, scaleSize, scaleSize, true);
			invalidate();
		}
	}

	private void initBitmap () {
		if (mBgBitmap == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 1;
			mBgBitmap = BitmapFactory.decodeResource(getResources(), mImgId, opt);
			int scaleSize = (int)(mWidth * 0.79f);
			mBgBitmap = Bitmap.createScaledBitmap(mBgBitmap, scaleSize, scaleSize, true);
		}
	}

}
