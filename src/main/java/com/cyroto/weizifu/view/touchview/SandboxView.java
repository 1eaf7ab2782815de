package com.cyroto.weizifu.view.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Draws a photo from the view's top left corner: one finger moves it, a pinch scales it about
 * the fingers' midpoint.
 */
public class SandboxView extends View {
	private Bitmap mBitmap = null;
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector = null;
	private float mLastX, mLastY;

	public SandboxView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, mMatrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				invalidate();
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays goes on moving the photo from where it is
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(stay);
			mLastY = event.getY(stay);
			break;
		default:
			break;
		}
		return true;
	}
}
