/*
 * Shows a drawable through one matrix built from two others: baseMatrix fits and centres the
 * image, and zoomMatrix holds the user's pinch scaling and one-finger panning on top of it. Every
 * change ends in applyMatrix, which rebuilds displayMatrix (base, then zoom) and sets it on the
 * view. resetZoom rebuilds the base and clears the zoom whenever the drawable or the view size
 * changes. Each touch event goes to the ScaleGestureDetector first. Panning happens only above 1x
 * with a single finger down.
 */
package com.belsaro.android.lib.gui.widget.pinchimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that zooms with a pinch, between 1x and MAX_ZOOM, around the pinch's focus, and
 * pans a zoomed image with one finger. A new image starts fitted to the view.
 */
public class PinchImageView extends ImageView {

	private static final float MAX_ZOOM = 5.0f;

	/**
	 * Fit-and-centre transform computed by resetZoom; stays identity until both the drawable and
	 * the view have a positive size.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Pinch scale and pan translation in view pixels, applied after baseMatrix.
	 */
	private final Matrix zoomMatrix = new Matrix();
	/**
	 * Holder reused for base times zoom, so no Matrix is allocated on each change.
	 */
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Scale of zoomMatrix relative to the fitted image, kept within [1, MAX_ZOOM]; it is tracked
	 * here because the matrix also carries translation.
	 */
	private float zoom = 1.0f;
	private float lastX;
	private float lastY;
	private ScaleGestureDetector scaleDetector;

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// setImageMatrix only takes effect under the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the new total zoom; for example, at zoom 4 a gesture factor of 1.5 gives
				// 6, which is clamped to 5.
				float newZoom = Math.max(1.0f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				// The step actually applied: 5 / 4 = 1.25 in that case, and 1 when already at 1x
				// and pinching in, so the image never shrinks below fitted.
				float factor = newZoom / zoom;
				zoom = newZoom;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// At 1x, any pan left over is dropped so the image sits exactly in its fitted
				// place again.
				if (zoom == 1.0f) {
					zoomMatrix.reset();
				}
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	private void resetZoom() {
		zoom = 1.0f;
		zoomMatrix.reset();
		baseMatrix.reset();
		Drawable d = getDrawable();
		// Without a drawable, a positive intrinsic size or a laid-out view, the base stays
		// identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			// A 400x300 view with an 800x400 image gives min(0.5, 0.75) = 0.5, so 400x200 drawn,
			// then shifted by (0, 50) to centre it.
			float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(zoomMatrix);
		setImageMatrix(displayMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// No panning while a pinch runs, with two or more fingers, or at 1x.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1.0f) {
				zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				applyMatrix();
			}
			// Updated even when nothing pans, so the next pan delta starts from here and does not
			// jump after a pinch.
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The lifting pointer is excluded: if pointer 0 lifts, tracking continues from pointer
			// 1, otherwise from pointer 0.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
