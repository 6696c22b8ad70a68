/*
 * Places the picture through two matrices: mBaseMatrix fits the drawable to the view and is
 * rebuilt by update() whenever a global layout finds a new drawable or view size, while
 * mSuppMatrix holds the user's zoom and pan on top of it. Each touch goes to the scale detector
 * and then to the gesture detector. Every gesture edits mSuppMatrix and then calls
 * checkAndDisplayMatrix, which corrects the position, hands base times supp to the ImageView and
 * tells the matrix listener. getScale reads mSuppMatrix only, so 1.0 means fitted.
 */
package com.dalrator.sdk.ui.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted to the view (centred), pinching zooms
 * between 1x and 3x around the fingers, a double tap switches between fitted and 2x, and a
 * zoomed picture is dragged within its edges. At an edge the drag is left to the parent
 * (a ViewPager turns the page). A single tap on the picture is reported with the tap's place
 * as fractions (0..1) of the picture's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * These limits apply to mSuppMatrix, so they are relative to the fitted size, not to the
	 * drawable's pixels.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	/** Hears single taps on the picture. */
	public static interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/** Hears every change of the picture's displayed rectangle. */
	public static interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private OnMatrixChangedListener mMatrixChangeListener;
	private Drawable mLastDrawable;
	private int mLastWidth;
	private int mLastHeight;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				ViewTreeObserver observer = v.getViewTreeObserver();
				// Removing first keeps one registration when the listener added in the constructor
				// is still on this observer.
				observer.removeGlobalOnLayoutListener(PhotoViewAttacher.this);
				observer.addOnGlobalLayoutListener(PhotoViewAttacher.this);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
			}
		});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here lets the detector go on to report scrolls and taps for the
				// gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Example: at scale 1.0 the target is 2 and the factor 2; at 2.5 the target is 1
				// and the factor 0.4; at 1.995 the 0.01 margin counts it as 2, so it goes back to
				// fitted.
				float target = getScale() < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : MIN_SCALE;
				float factor = target / getScale();
				mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
				checkAndDisplayMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				// dx and dy are the distance since the last event, positive when the fingers move
				// left or up, hence the negation.
				mSuppMatrix.postTranslate(-dx, -dy);
				checkAndDisplayMatrix();
				RectF rect = getDisplayRect();
				// Checked after the correction: dragging right (dx < 0) with the left edge pinned
				// at 0 means that edge is on screen, so the parent may take the drag; the 0.5 px
				// margin absorbs float rounding.
				boolean atEdge = rect == null || (dx < 0 && rect.left >= -0.5f)
						|| (dx > 0 && rect.right <= mImageView.getWidth() + 0.5f);
				requestParentIntercept(!atEdge);
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Example: scale 2.8 with factor 1.2 would give 3.36, clamped to 3, so the
						// applied factor becomes 3 / 2.8, about 1.071.
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
						factor = target / scale;
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
						return true;
					}
				});
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each new touch keeps the parent from intercepting; onScroll gives the drag back once
			// the picture is at an edge.
			requestParentIntercept(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Consuming every event while a drawable is set keeps the rest of the gesture coming here.
		return true;
	}

	/** A new picture or a new size of the view: fit the picture again. */
	@Override
	public void onGlobalLayout() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable != mLastDrawable || mImageView.getWidth() != mLastWidth
				|| mImageView.getHeight() != mLastHeight) {
			update();
		}
	}

	private void update() {
		mLastDrawable = mImageView.getDrawable();
		mLastWidth = mImageView.getWidth();
		mLastHeight = mImageView.getHeight();
		mBaseMatrix.reset();
		// Without a drawable or before the view is measured, the base stays the identity.
		if (mLastDrawable != null && mLastWidth > 0 && mLastHeight > 0) {
			RectF src = new RectF(0, 0, mLastDrawable.getIntrinsicWidth(), mLastDrawable.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, mLastWidth, mLastHeight);
			// Example: a 400x200 picture in a 300x300 view is scaled by 0.75 to 300x150 and moved
			// down 75 to centre it.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	private void requestParentIntercept(boolean disallow) {
		ViewParent parent = mImageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// mSuppMatrix only gets equal x/y scales and translations, so MSCALE_X is the zoom factor.
		return mValues[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies supp after base, so zoom and pan work in view coordinates on the
		// fitted picture.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// mDisplayRect is reused; each call overwrites the rectangle returned by the previous one.
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** Keeps the picture centred where it is smaller than the view, and its edges outside otherwise. */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		int width = mImageView.getWidth();
		int height = mImageView.getHeight();
		if (rect != null && width > 0 && height > 0) {
			float dx = 0;
			float dy = 0;
			if (rect.width() <= width) {
				// Example: a width of 600 in a 300 view with left at 20 gives dx = -20; a width of
				// 300 is centred whatever its left.
				dx = (width - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < width) {
				dx = width - rect.right;
			}
			if (rect.height() <= height) {
				dy = (height - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < height) {
				dy = height - rect.bottom;
			}
			// The correction goes into mSuppMatrix itself, so later gestures start from the
			// corrected place.
			mSuppMatrix.postTranslate(dx, dy);
		}
		mImageView.setImageMatrix(getDrawMatrix());
		if (mMatrixChangeListener != null) {
			RectF displayRect = getDisplayRect();
			if (displayRect != null) {
				mMatrixChangeListener.onMatrixChanged(displayRect);
			}
		}
	}
}
