package com.cyroto.weizifu.view.scaleview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture, fitted to the view at scale 1, zooms about the view's centre: a
 * pinch zooms it within the min and max scales, and a double tap steps min, mid, max, then back
 * to min.
 */
public class ScaleImageView extends ImageView {
	private float mMinScale = 1.0f;
	private float mMidScale = 2.0f;
	private float mMaxScale = 3.0f;
	private float mScale = 1.0f;

	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector = null;
	private GestureDetector mGestureDetector = null;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mScale * detector.getScaleFactor());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale < mMidScale) {
					zoomTo(mMidScale);
				} else if (mScale < mMaxScale) {
					zoomTo(mMaxScale);
				} else {
					zoomTo(mMinScale);
				}
				return true;
			}
		});
	}

	public void setMinScale(float minScale) {
		mMinScale = minScale;
	}

	public void setMidScale(float midScale) {
		mMidScale = midScale;
	}

	public void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set a drawable before this class's fields exist.
		if (mMatrix != null) {
			mScale = 1.0f;
			updateMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			// A pinch belongs to the picture, not to a paging parent.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private void zoomTo(float scale) {
		mScale = Math.max(mMinScale, Math.min(mMaxScale, scale));
		updateMatrix();
	}

	private void updateMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		float fit = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);

		mMatrix.reset();
		mMatrix.postScale(fit, fit);
		mMatrix.postTranslate((getWidth() - dw * fit) / 2, (getHeight() - dh * fit) / 2);
		mMatrix.postScale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(mMatrix);
	}
}
