/*
 * Lays an off-screen mask bitmap in one colour over an ImageView and lets touches erase it.
 * beginRubbler sets up a CLEAR-mode stroke paint and builds the mask. onSizeChanged rebuilds the
 * mask fully covered at the new size. onTouchEvent grows a path and draws it onto the mask, and
 * onDraw paints the mask over the picture. canFinishScratch counts the transparent mask pixels.
 */
package com.cyroto.weizifu.view.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A scratch card. beginRubbler covers the picture with a mask of one colour; finger strokes clear
 * the mask, and canFinishScratch turns true once FINISH_PERCENT percent of it is cleared. Without
 * beginRubbler it is a plain ImageView.
 */
public class GuaguaImageView extends ImageView {
	private static final int FINISH_PERCENT = 50;

	private boolean mRubbler = false;
	private int mMaskColor;
	private float mTouchTolerance;
	private Paint mClearPaint = null;
	private Path mPath = new Path();
	private float mLastX, mLastY;

	private Bitmap mMaskBitmap = null;
	private Canvas mMaskCanvas = null;

	public GuaguaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void beginRubbler(int maskColor, int strokeWidth, float touchTolerance) {
		mRubbler = true;
		mMaskColor = maskColor;
		mTouchTolerance = touchTolerance;

		mClearPaint = new Paint();
		mClearPaint.setAntiAlias(true);
		mClearPaint.setStyle(Paint.Style.STROKE);
		mClearPaint.setStrokeCap(Paint.Cap.ROUND);
		mClearPaint.setStrokeJoin(Paint.Join.ROUND);
		mClearPaint.setStrokeWidth(strokeWidth);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Before layout the width and height are 0, so createMask returns early and onSizeChanged
		// builds the mask later.
		createMask(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change discards all scratching so far, because the new mask is painted solid.
		createMask(w, h);
	}

	private void createMask(int w, int h) {
		if (!mRubbler || w <= 0 || h <= 0) {
			return;
		}
		mMaskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mMaskCanvas = new Canvas(mMaskBitmap);
		mMaskCanvas.drawColor(mMaskColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMaskBitmap != null) {
			canvas.drawBitmap(mMaskBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMaskCanvas == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves shorter than mTouchTolerance on both axes are skipped, so the last accepted
			// point stays the curve's control point.
			if (Math.abs(x - mLastX) >= mTouchTolerance || Math.abs(y - mLastY) >= mTouchTolerance) {
				mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			break;
		default:
			break;
		}
		// The whole path since ACTION_DOWN is drawn again on every event; CLEAR sets the pixels it
		// covers to alpha 0, which canFinishScratch counts.
		mMaskCanvas.drawPath(mPath, mClearPaint);
		invalidate();
		return true;
	}

	public boolean canFinishScratch() {
		Bitmap mask = mMaskBitmap;
		if (mask == null) {
			return false;
		}
		int w = mask.getWidth();
		int h = mask.getHeight();
		int[] pixels = new int[w * h];
		mask.getPixels(pixels, 0, w, 0, 0, w, h);

		int cleared = 0;
		for (int pixel : pixels) {
			if (Color.alpha(pixel) == 0) {
				cleared++;
			}
		}
		// Cross-multiplying avoids a division. For example, a 200 by 100 mask has 20000 pixels and
		// needs at least 10000 cleared, since 10000 * 100 >= 20000 * 50.
		return cleared * 100 >= pixels.length * FINISH_PERCENT;
	}
}
