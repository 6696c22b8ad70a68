package com.dalrator.sdk.tools.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The volume meter shown in a toast while the video volume changes: a row of rising bars,
 * as many of them lit as the volume ratio (0..1) set by setProgress.
 */
public class VolumnView extends View {

	private static final int BAR_COUNT = 15;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBar = new RectF();
	private float mProgress;

	public VolumnView(Context context) {
		super(context);
	}

	public VolumnView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VolumnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The volume as a ratio of the maximum, 0..1. */
	public void setProgress(float progress) {
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float slot = (float) width / BAR_COUNT;
		float gap = slot / 4;
		int lit = Math.round(mProgress * BAR_COUNT);
		for (int i = 0; i < BAR_COUNT; i++) {
			float barHeight = height * (i + 1) / (float) BAR_COUNT;
			float left = getPaddingLeft() + i * slot;
			mBar.set(left, getPaddingTop() + height - barHeight, left + slot - gap, getPaddingTop() + height);
			mPaint.setColor(i < lit ? Color.WHITE : Color.argb(96, 255, 255, 255));
			canvas.drawRoundRect(mBar, gap / 2, gap / 2, mPaint);
		}
	}
}
